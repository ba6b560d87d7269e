// Stand-in for Play Billing's SkuDetails. The stand-in BillingClient has no product details, so none is made.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getOriginalJson() */
    public String a() {
        return "{\"productId\":\"" + sku + "\",\"price\":\"" + price + "\"}";
    }

    /** getPrice() */
    public String b() {
        return price;
    }

    /** getSku() */
    public String c() {
        return sku;
    }
}
