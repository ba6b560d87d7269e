// Stand-in for Play Billing's SkuDetailsParams (the stand-in client has no product details to look up).
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    /** newBuilder() */
    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        /** build() */
        public SkuDetailsParams a() {
            return new SkuDetailsParams();
        }
    }
}
