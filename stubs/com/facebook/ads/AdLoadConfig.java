// Stand-in for Facebook Audience Network's ad load configs (AdView/InterstitialAd buildLoadAdConfig()): the listener to report to.
package com.facebook.ads;

public final class AdLoadConfig {

    private final AdListener listener;

    private AdLoadConfig(AdListener listener) {
        this.listener = listener;
    }

    /** Loads nothing: the listener is told there is no ad. */
    void reportNoFill(Ad ad) {
        // Errors arrive before loadAd returns, unlike real loads.
        if (listener != null) {
            listener.onError(ad, new AdError("No fill: Audience Network is not available"));
        }
    }

    public static final class Builder {
        private AdListener listener;

        Builder() {
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(listener);
        }
    }
}
