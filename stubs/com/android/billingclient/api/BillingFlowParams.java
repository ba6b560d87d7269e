// Stand-in for Play Billing's BillingFlowParams (the stand-in client refuses every purchase flow).
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    /** newBuilder() */
    public static Builder e() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        /** build() */
        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }
}
