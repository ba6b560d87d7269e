/*
 * Receives the outcome of one purchase acknowledgement: success grants the purchase through the
 * manager, and failure starts another acknowledgement of the same purchase, with no limit on
 * attempts.
 */
package billing;

import com.android.billingclient.api.Purchase;

class AcknowledgeCallback implements BillingManager.ResultCallback<Object> {

    final BillingManager manager;
    final Purchase purchase;

    AcknowledgeCallback(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Object result) {
        // update the cache after the acknowledge goes through
        manager.grantPurchase(purchase);
    }

    @Override
    public void onFailure(int errCode) {
        // retry
        manager.acknowledgePurchase(purchase);
    }
}
