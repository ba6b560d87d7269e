// Stand-in for Play Billing's BillingClient: billing is unavailable here. Setup answers BILLING_UNAVAILABLE,
// there are no product details, the purchase flow is refused, and purchases are only those a test adds.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final List<Purchase> purchases = new ArrayList<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /** enablePendingPurchases() */
        public Builder b() {
            return this;
        }

        /** build() */
        public BillingClient a() {
            return new BillingClient();
        }
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next purchase queries also return this purchase. */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test hook: forget the purchases added with addPurchaseForTest. */
    public static synchronized void clearPurchasesForTest() {
        purchases.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers at once on the caller's thread; the real client reports setup later, after it
        // tries to connect.
        listener.onBillingSetupFinished(unavailable());
    }

    /** queryPurchases(type) */
    public Purchase.PurchasesResult d(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(unavailable(), null);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(unavailable());
    }
}
