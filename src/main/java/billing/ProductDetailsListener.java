/*
 * Accepts the product details result and discards it: the constructor keeps no reference and both
 * callbacks do nothing.
 */
package billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

class ProductDetailsListener implements BillingManager.ResultCallback<List<SkuDetails>> {

    ProductDetailsListener(BillingManager manager) {
    }

    @Override
    public void onSuccess(List<SkuDetails> data) {
    }

    @Override
    public void onFailure(int errCode) {
    }
}
