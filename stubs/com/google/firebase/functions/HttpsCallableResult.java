// Stand-in for Firebase Functions' HttpsCallableResult: the data a function answers with.
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    /** getData() */
    public Object a() {
        return data;
    }
}
