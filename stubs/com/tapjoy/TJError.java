// Stand-in for Tapjoy's TJError.
package com.tapjoy;

public class TJError {

    /**
     * Tapjoy's TJError also carries a code; here only the message.
     */
    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
