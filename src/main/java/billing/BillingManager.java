/*
 * Drives in-app purchases with the Play Billing library: it connects lazily, turns purchase
 * updates and stored purchases into SKU states in SkuRegistry, and checks each purchased item
 * through a Firebase callable function before granting it. A purchase moves through
 * processPurchase, verifyPurchase, handlePurchase, acknowledgePurchase and AcknowledgeCallback to
 * grantPurchase, with LocalPurchaseStore holding a persisted upgrade marker and an in-memory set
 * of verified SKUs. Billing calls go through runWhenConnected, which reuses the connection while
 * the shared ready flag is true. init must run before getInstance.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nr.activities.BaseActivity;
import calc.fragments.AnalyticsUtils;

public class BillingManager {

    private static BillingManager instance;
    private final BillingClient billingClient;
    private final LocalPurchaseStore store;
    /**
     * Every purchase update goes through dispatchResult, so a non-OK code or a null list reaches
     * PurchaseUpdateListener.onFailure instead of onSuccess.
     */
    private final PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
        dispatchResult(billingResult, purchases, new PurchaseUpdateListener(this));
    };
    /**
     * Set only by the connection listener: true after a successful setup, false after a failed
     * setup or a disconnect.
     */
    private boolean ready = false;

    /**
     * Filled only by launchPurchaseFlow and read only by handlePurchase, so a purchase restored at
     * startup without a launch in this process is never tracked.
     */
    private HashMap<String, SkuDetails> productDetailsCache = new HashMap<>();

    private BillingManager(Context context) {

        // The registry must hold its SKU keys before queryProductDetails builds its request list
        // from them.
        SkuRegistry.initSkus();

        BillingClient.Builder cBuilder = BillingClient.newBuilder(context.getApplicationContext());
        cBuilder.setListener(purchaseUpdateListener);
        cBuilder.b();
        billingClient = cBuilder.a();

        // ready is still false here, so this starts a connection and the block runs only after
        // setup succeeds; with no error callback, a failed setup just leaves ready false.
        runWhenConnected(() -> {
            queryPurchases();
            queryProductDetails( new ProductDetailsListener(this));
        }, null);

        store = new LocalPurchaseStore(context);

        // restore the upgrade if it was marked locally
        if (store.isMarked()) {
            // Setting PURCHASED also posts the SKU to the registry's LiveData, so observers see
            // the upgrade before any billing response arrives.
            SkuRegistry.setSkuState("digicalc.basic.upgrade", SkuRegistry.SkuState.PURCHASED);
        }

    }

    /**
     * Reached after acknowledgement succeeds, or directly from handlePurchase; a value of e() that
     * the registry does not hold is skipped here, since setSkuState would throw for it.
     */
    final void grantPurchase(Purchase purchase) {
        // remember the upgrade locally
        if (purchase.e().equals("digicalc.basic.upgrade")) {
            store.setMarked();
        }
        // grant access to the purchased SKU
        if (SkuRegistry.getSkus().contains(purchase.e())) {
            SkuRegistry.setSkuState(purchase.e(), SkuRegistry.SkuState.PURCHASED);
        }
    }

    /**
     * A failed connection setup calls this method again, and the library's acknowledge response
     * goes to AcknowledgeCallback, which grants on success and calls this method again on failure.
     */
    final void acknowledgePurchase(Purchase purchase) {
        runWhenConnected(() -> {
            AcknowledgePurchaseParams.Builder acBuilder = AcknowledgePurchaseParams.b();
            acBuilder.b(purchase.c());
            AcknowledgePurchaseParams ack = acBuilder.a();
            this.billingClient.acknowledgePurchase(ack, billingResult -> {
                dispatchVoidResult (billingResult, new AcknowledgeCallback(this, purchase));
            });
        }, errCode -> {
            acknowledgePurchase(purchase);
        });
    }

    private interface ReadyCallback {
        void onReady();
    }

    private interface ErrorCallback {
        void onError(int errCode);
    }

    /**
     * Builds the listener passed to startConnection; the setup result goes through
     * dispatchVoidResult, so only response code 0 counts as success. Either callback may be null.
     */
    private BillingClientStateListener createConnectionListener(ReadyCallback onReady,
                                         ErrorCallback onError) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                dispatchVoidResult(billingResult, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object ignored) {
                        ready = true;
                        if (onReady != null) {
                            onReady.onReady();
                        }
                    }

                    @Override
                    public void onFailure(int errCode) {
                        ready = false;
                        if (onError != null) {
                            onError.onError(errCode);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing ready makes the next runWhenConnected call start a new connection
                // instead of running its block on the dropped one.
                ready = false;
            }
        };
    }

    /**
     * Two-way callback shared by the billing calls: onSuccess gets the payload and onFailure gets
     * the library's response code.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailure(int errCode);
    }

    /**
     * Throws until init has created the singleton.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("getInstance() called before init !!!");
        }
        return instance;
    }

    /**
     * When f() is false, the purchase is tracked if launchPurchaseFlow cached its details and is
     * then acknowledged, so granting waits for the acknowledgement to succeed; when f() is true it
     * is granted at once.
     */
    private void handlePurchase(Purchase purchase) {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.

        if (!purchase.f()) {
            if(productDetailsCache.containsKey(purchase.e())) {
                SkuDetails details = productDetailsCache.get(purchase.e());
                if (details != null) {
                    BaseActivity.trackPurchase(purchase, details);
                }
            }
            acknowledgePurchase(purchase);
        } else {
            grantPurchase(purchase);
            // Grant entitlement to the user on item purchase
        }
    }

    /**
     * Attempts run with resendCount 0, 1, 2 and 3, so a purchase whose verification call keeps
     * failing is tried four times before this returns without a result.
     */
    private void verifyPurchase(Purchase purchase, int resendCount) {

        if (resendCount > 3) {
            return;
        }
        // check if it is in cache or not ?
        if (store.isCached(purchase.e())) {
            handlePurchase(purchase);
        } else {
            requestVerification(purchase)
                    .continueWith(task -> {
                        // The response must be a map with an integer status entry; a missing
                        // status fails the unboxing cast, which fails the continuation, and the
                        // completion listener then retries.
                        Map<String, Object> result = (Map<String, Object>) task.getResult().a();
                        int status = (int)result.get("status");
                        // Only status 200 counts as verified: the SKU joins the in-memory set and
                        // the purchase goes on to handlePurchase. Any other status clears the
                        // whole preference file, upgrade marker included, and the task still
                        // succeeds, so no retry follows.
                        if ( status == 200) {
                            Log.d("Cloud function", "Success purchase Verification.");
                            store.addSku(purchase.e());
                            handlePurchase(purchase);
                        } else {
                            Log.d("Cloud function", "Failure purchase Verification. ");
                            store.clearPrefs();
                        }
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return result;
                    })
                    .addOnCompleteListener( task2 -> {
                        boolean taskResult = task2.isSuccessful();
                                // Only a failed task, from a failed call or an exception in the
                                // continuation, leads to a retry; Firebase function errors are
                                // also logged and reported to Crashlytics first.
                                if (!(task2.isSuccessful()) ) {
                                    Exception e = task2.getException();
                                    if (e instanceof FirebaseFunctionsException) {
                                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                                        FirebaseFunctionsException.Code code = ffe.b();
                                        Object details = ffe.c();
                                        Log.d("Cloud function", "Failure code ==> "+code+"   details ====> "+details);
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    if(!taskResult){
                                        verifyPurchase(purchase, resendCount + 1);
                                    }
                                } else {
                                    // huge success !!!
                                }
                            }
                    );
        }
    }

    /**
     * Creates the singleton only on the first call; later calls and their contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
    }

    /**
     * Runs onReady at once when connected; otherwise each call starts its own connection attempt
     * and runs onReady or onError from that attempt's setup result.
     */
    private void runWhenConnected(ReadyCallback onReady,
                                  ErrorCallback onError) {
        if (ready) {
            onReady.onReady();
        } else {
            this.billingClient.startConnection(createConnectionListener(onReady, onError));
        }
    }

    /**
     * Not wrapped in runWhenConnected; the constructor calls it only from inside its connected
     * block. Each returned purchase goes through processPurchase, and a null list is skipped.
     */
    public void queryPurchases() {
        List<Purchase> purchases =
                this.billingClient.d(BillingClient.SkuType.INAPP).a();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                processPurchase(purchase);
            }
        }
    }

    /**
     * Requests in-app details for every SKU key in the registry and delivers the list through
     * dispatchResult; a failed connection setup reports its code to callback.onFailure.
     */
    public void queryProductDetails(ResultCallback<List<SkuDetails>> callback) {
        runWhenConnected(() -> {

            ArrayList<String> skuList = new ArrayList<>(SkuRegistry.getSkus());
            SkuDetailsParams.Builder pBuilder = SkuDetailsParams.c();
            pBuilder.setSkusList(skuList);
            pBuilder.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(pBuilder.a(), (br, productDetailsList) -> dispatchResult(br, productDetailsList, callback));
        }, callback::onFailure);
    }

    /**
     * Sends the fixed package name and the purchase's e() and c() values to the function named
     * verifyPurchaseEndPoint; verifyPurchase reads the status entry of the response.
     */
    public Task<HttpsCallableResult> requestVerification(Purchase purchase) {
        FirebaseFunctions mFunctions = FirebaseFunctions.f();
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", "nrapps.android.digitalcalculator");
        map.put("productId", purchase.e());
        map.put("token", purchase.c());
        return mFunctions
                .e("verifyPurchaseEndPoint")
                .call(map);
    }

    /**
     * Code 0 is BillingResponseCode.OK; success also needs a non-null payload, so an OK code with
     * a null list goes to onFailure(0).
     */
    public <T> void dispatchResult(BillingResult billingResult,
                                   T object,
                                   ResultCallback<T> callback) {
        int code = billingResult.a();
        if (code == 0 && object != null) {
            callback.onSuccess(object);
        } else {
            callback.onFailure(code);
        }
    }

    public void dispatchVoidResult(BillingResult billingResult,
                                   ResultCallback<Object> callback) {
        /*
         We always return an Object, to avoid returning null.
        */
        dispatchResult(billingResult, new Object(), callback);
    }

    /**
     * PENDING and UNSPECIFIED_STATE set the upgrade SKU's state whatever the purchase's e() is,
     * clearing stored preferences only when e() is the upgrade id; PURCHASED starts verification
     * with a fresh retry count. Any other value changes nothing.
     */
    void processPurchase(Purchase purchase) {
        switch (purchase.b()) {
            case Purchase.PurchaseState.PENDING:
                if (purchase.e().equals("digicalc.basic.upgrade")) {
                    store.clearPrefs();
                }
                SkuRegistry.setSkuState("digicalc.basic.upgrade", SkuRegistry.SkuState.PENDING);
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                if (purchase.e().equals("digicalc.basic.upgrade")) {
                    store.clearPrefs();
                }
                SkuRegistry.setSkuState("digicalc.basic.upgrade", SkuRegistry.SkuState.UNSPECIFIED_STATE);
                break;
            case Purchase.PurchaseState.PURCHASED:
                verifyPurchase(purchase, 0);
        }

    }

    /**
     * Logs one analytics event before connecting and another once connected, caches the details
     * under details.c() for later tracking, then launches the flow. Success here only means the
     * flow started and passes null; the purchase itself arrives later through
     * purchaseUpdateListener.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails details, final ResultCallback<Object> callback) {
        AnalyticsUtils.logEvent(activity, "IAPFlowLaunchingNr", null);
        runWhenConnected(() -> {
            AnalyticsUtils.logEvent(activity, "IAPFlowLaunchedNr", null);
            productDetailsCache.put(details.c(), details);

            BillingFlowParams.Builder fBuilder = BillingFlowParams.e();
            fBuilder.setSkuDetails(details);
            BillingFlowParams pfParams = fBuilder.a();
            int result = billingClient.launchBillingFlow(activity, pfParams).a();
            if (result != BillingClient.BillingResponseCode.OK) {
                callback.onFailure(result);
            } else {
                callback.onSuccess(null);
            }
        }, callback::onFailure);
    }

}
