// Stand-in for Firebase Functions' FirebaseFunctionsException: the error of a refused call.
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {

    /**
     * Firebase defines many codes; only UNAVAILABLE exists here.
     */
    public enum Code { UNAVAILABLE }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    /** getCode() */
    public Code b() {
        return code;
    }

    /** getDetails() */
    public Object c() {
        return details;
    }
}
