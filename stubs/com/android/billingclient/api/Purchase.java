// Stand-in for Play Billing's Purchase. Only a test creates one (see BillingClient.addPurchaseForTest).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    /** What queryPurchases answers. */
    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** getPurchasesList() */
        public List<Purchase> a() {
            return purchases;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseState;

    public Purchase(String sku, String purchaseToken, String orderId, int purchaseState) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    /** getOrderId() */
    public String a() {
        return orderId;
    }

    /** getPurchaseState() */
    public int b() {
        return purchaseState;
    }

    /** getPurchaseToken() */
    public String c() {
        return purchaseToken;
    }

    /** getPurchaseToken(), as BaseActivity.trackPurchase calls it. */
    public String d() {
        return purchaseToken;
    }

    /** getSku() */
    public String e() {
        return sku;
    }

    /** isAcknowledged(): nothing is acknowledged, as acknowledging needs the billing service. */
    public boolean f() {
        return false;
    }
}
