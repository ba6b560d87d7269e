// Stand-in for Firebase Functions (the purchase verification server): every call is refused.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    /** getInstance() */
    public static FirebaseFunctions f() {
        return INSTANCE;
    }

    /** getHttpsCallable(name) */
    public HttpsCallableReference e(String name) {
        return new HttpsCallableReference(name);
    }

    public static final class HttpsCallableReference {
        private final String name;

        HttpsCallableReference(String name) {
            this.name = name;
        }

        /** The server cannot be reached here, so the call always fails. */
        public Task<HttpsCallableResult> call(Object data) {
            return Tasks.forException(new FirebaseFunctionsException(
                    "Function " + name + " is not available", FirebaseFunctionsException.Code.UNAVAILABLE, null));
        }
    }
}
