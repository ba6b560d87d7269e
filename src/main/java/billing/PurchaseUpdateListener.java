/*
 * Receives purchase updates from the billing client through dispatchResult, sending each purchase
 * to processPurchase on success and only logging the response code on failure.
 */
package billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

class PurchaseUpdateListener implements BillingManager.ResultCallback<List<Purchase>> {

    final BillingManager billingManager;

    PurchaseUpdateListener(BillingManager manager) {
        this.billingManager = manager;
    }

    @Override
    public void onSuccess(List<Purchase> data) {
        // When reached through dispatchResult, data is never null, since onSuccess is called only
        // with a non-null payload.
        for (Purchase purchase : data) {
            // will handle server verification
            // and updating the local cache
            billingManager.processPurchase(purchase);
        }
    }

    @Override
    public void onFailure(int errCode) {
        Log.d("NrBillingHelper", "Error code in purchaseUpdateListener : "+errCode);
    }
}
