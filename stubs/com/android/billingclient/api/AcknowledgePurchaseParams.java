// Stand-in for Play Billing's AcknowledgePurchaseParams (the stand-in client acknowledges nothing).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    /** newBuilder() */
    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        /** setPurchaseToken(token) */
        public Builder b(String purchaseToken) {
            // The token is dropped here.
            return this;
        }

        /** build() */
        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams();
        }
    }
}
