/*
 * Shows the upgrade screen: one paid product row per entry in productIds, plus a free option that
 * leads to a Tapjoy offerwall where the user earns currency. onCreate wires the views, builds the
 * adapter over the shared prices and purchaseStates arrays, sets up the offerwall and calls
 * loadProducts, which fills skuDetails and those arrays from BillingManager and redraws the list.
 * Tapping Buy runs startPurchase, which checks the network, existing purchases and loaded details
 * before launching the billing flow; a successful purchase is detected by the SkuRegistry
 * purchases observer, not by the purchase callback. Tapjoy callbacks coordinate a progress dialog
 * and the waitingForContent flag so offerwall content pops up only after the user asked for it,
 * and balance responses are stored in UsageThreshold.
 */
package nr.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import billing.BillingManager;
import billing.SkuRegistry;
import app.ads.usage.UsageThreshold;
import app.util.DialogUtils;
import calc.fragments.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nrapps.android.digitalcalculator.R;

public class InAppPurchaseActivity extends BaseActivity implements com.tapjoy.TJPlacementListener, com.tapjoy.TJGetCurrencyBalanceListener, com.tapjoy.TJEarnedCurrencyListener, com.tapjoy.TJVideoListener {

    private final static String TAG = "InAppPurchaseActivityNr";
    /**
     * Index i here lines up with prices[i], purchaseStates[i] and adapter row i; a new product
     * also needs matching entries from getTitles and getFeatureList, because getCount uses the
     * titles length and getView indexes features by position.
     */
    private static final String[] productIds = {
            "digicalc.basic.upgrade"
    };
    ProductListAdapter adapter;
    /**
     * Filled by loadProducts, keyed by c() of each returned detail; startPurchase looks details up
     * by product id and reloads them when the entry is missing.
     */
    HashMap<String, SkuDetails> skuDetails;
    BillingManager billingManager;
    /**
     * Checked in the Tapjoy callbacks before any toast or dialog, so nothing is shown once the
     * activity is gone or finishing.
     */
    WeakReference<Activity> activityRef;
    /**
     * Shared by reference with the adapter; loadProducts writes into it and then hands the same
     * array to updatePrices.
     */
    private final String[] prices = new String[productIds.length];
    /**
     * Also shared by reference with the adapter, so states written in loadProducts appear after
     * updatePrices triggers notifyDataSetChanged; a null entry shows as an enabled Buy button.
     */
    private final SkuRegistry.SkuState[] purchaseStates = new SkuRegistry.SkuState[productIds.length];
    ListView productList;
    Button consumeButton;
    /**
     * Set on each Buy tap and cleared by purchasesListener only once the purchased list contains
     * it; while non-null, every purchases emission dismisses the progress dialog.
     */
    private String selectedSku;

    public static void start(Context context) {
        Intent starter = new Intent(context, InAppPurchaseActivity.class);
        context.startActivity(starter);
    }

    private static void logDebug(String s) {
        Log.d(TAG, s);
    }

    /**
     * Checks run in this order: offline shows the no-internet dialog, an id already in the
     * purchases list shows a notice, missing details start a reload without purchasing (the user
     * has to tap again), and otherwise the billing flow starts. selectedSku is assigned before the
     * checks, so it stays set even when no flow is launched.
     */
    private void startPurchase(int position) {
        selectedSku = productIds[position];
        if (isNetworkConnected()) {
            //check if already purchased.
            ArrayList<String> purchasedSkuList = SkuRegistry.observePurchases().getValue();
            if (purchasedSkuList != null && purchasedSkuList.contains(selectedSku)) {
                DialogUtils.showMessage(this, "Notice", "You have already unlocked this upgrade.");
            } else {
                //not purchased. Can be purchased.
                SkuDetails skuDetail = skuDetails.get(selectedSku);
                if (skuDetail == null) {
                    //sku details is not loaded. Load again.
                    loadProducts();
                } else {
                    // Only failures are reported here; success is left to purchasesListener, which
                    // reacts when SkuRegistry publishes the updated purchase list.
                    BillingManager.ResultCallback<Object> responseListener = new BillingManager.ResultCallback<Object>() {
                        @Override
                        public void onFailure(int reasonCode) {
                            Toast.makeText(InAppPurchaseActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(Object result) {
                            //do nothing.
                        }
                    };
                    billingManager.launchPurchaseFlow(InAppPurchaseActivity.this, skuDetail, responseListener);
                }
            }
        } else {
            showNoInternetError();
        }
    }

    /**
     * Returns one string per product, matching productIds; the whole bullet list is shown as the
     * content of the single product row.
     */
    private String[] getFeatureList() {
        String featuresString = getString(R.string.enjoy_following_features) + "\n" + "\n" +
                "● " + getString(R.string.minexp_steps_unlock) + "\n\n" +
                "● NAND/NOR " + getString(R.string.circuit) + "\n\n" +
                "● " + getString(R.string.truthTableCircuitDesignUnlock) + "\n\n" +
                "● " + getString(R.string.no_popup_ads) + "\n\n" +
                "● " + getString(R.string.kmap_unlock_str) + "\n\n" +
                "● " + getString(R.string.tabulation_method_unlock_str) + "\n\n" +
                "● " + getString(R.string.conversion_unlock_str) + "\n";

        return new String[]{featuresString};
    }

    private String[] getTitles() {
        return new String[]{getString(R.string.basic_upgrade)};
    }

    /**
     * A missing ConnectivityManager or no active network both count as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * The balance answer arrives in onGetCurrencyBalanceResponse; registering the earned-currency
     * listener lets onEarnedCurrency announce rewards.
     */
    private void refreshCurrencyBalance() {
        Tapjoy.getCurrencyBalance((com.tapjoy.TJGetCurrencyBalanceListener) this);
        Tapjoy.setEarnedCurrencyListener((com.tapjoy.TJEarnedCurrencyListener) this);
    }

    @Override
    public void onClick(TJPlacement tjPlacement) {

    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        Log.d(TAG, "getCurrencyBalance returned " + currencyName + ":" + balance);
        UsageThreshold.setBalance(balance);
        UsageThreshold.setCurrencyName(currencyName);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        Log.d("Tapjoy", "getCurrencyBalance error: " + error);
    }

    @Override
    public void onEarnedCurrency(String currency, int amount) {
        Log.d("Tapjoy", "You've just earned " + amount + " " + currency);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                        DialogUtils.showMessage(InAppPurchaseActivity.this, "Congrats !!!", "You have earned " + amount + " " + currency + " !!! Keep earning free bits and unlock more features. ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestSuccess(final TJPlacement placement) {
        logDebug("Request Success");
        if (!placement.isContentAvailable()) {
            if (dismissProgressDialog()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                                Toast.makeText(InAppPurchaseActivity.this, "No content available !!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    /**
     * Queries purchases, then product details. On success, for each product id every returned
     * detail is stored in skuDetails, and the matching one sets prices[i] from b() and
     * purchaseStates[i] from SkuRegistry. Example: if no returned detail matches
     * "digicalc.basic.upgrade", prices[0] becomes "" and purchaseStates[0] keeps its old value
     * (null at first), so the row shows a blank price and an enabled Buy button. On failure the
     * reason code is logged to Crashlytics and the no-internet dialog is shown whatever the code.
     */
    private void loadProducts() {
        billingManager.queryPurchases();
        BillingManager.ResultCallback<List<SkuDetails>> callback = new BillingManager.ResultCallback<List<SkuDetails>>() {
            @Override
            public void onFailure(int reasonCode) {
                logDebug("Error in showAvailableProducts : " + reasonCode);
                String errorMessage = "Error in showAvailableProducts : " + reasonCode;
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(errorMessage);

                crashlytics.recordException(new IllegalStateException("Unable to load prices."));
                showNoInternetError();
            }

            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                for (int i = 0; i < productIds.length; i++) {
                    String skuId = productIds[i];
                    for (SkuDetails skuDetail : skuDetailsList) {
                        skuDetails.put(skuDetail.c(), skuDetail);
                        if (skuDetail.c().equals(skuId)) {
                            prices[i] = skuDetail.b();
                            SkuRegistry.SkuState sku = SkuRegistry.getSku(skuId);
                            purchaseStates[i] = sku;
                        }
                    }

                    // An empty string keeps the row's price text blank instead of passing null to
                    // setText.
                    if (prices[i] == null) {
                        prices[i] = "";
                    }
                }

                adapter.updatePrices(prices);
            }
        };

        billingManager.queryProductDetails(callback);
    }

    private void showNoInternetError() {
        DialogUtils.showMessage(InAppPurchaseActivity.this, "Error !", "No Internet.");
    }

    /**
     * Clears waitingForContent, so a caller waiting for offerwall content must set the flag after
     * calling this, as onActivityResult does.
     */
    @Override
    protected void showProgressDialog(String message, boolean cancellable) {
        super.showProgressDialog(message, cancellable);
        waitingForContent = false;
    }

    /**
     * Created only in setupOfferwall when Tapjoy is connected, so it can stay null;
     * onActivityResult checks for that.
     */
    public TJPlacement offerwallPlacement;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Result of BitsIndicatorActivity started from the free option
        if (requestCode == 1001 && resultCode == RESULT_FIRST_USER + 6) {
            if (Tapjoy.isConnected() && offerwallPlacement != null && offerwallPlacement.isContentReady()) {
                offerwallPlacement.showContent();
            } else {
                if (isNetworkAvailable() && Tapjoy.isConnected() && offerwallPlacement != null) {
                    showProgressDialog("Loading ...", true);
                    waitingForContent = true;
                    offerwallPlacement.requestContent();
                } else {
                    Toast.makeText(this, "Check internet connection !!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        logDebug("onRewardRequest");
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        logDebug("onContentShow");
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        logDebug("OnPurchaseRequest");
    }

    @Override
    public void onVideoStart() {
        Log.i(TAG, "video has started");
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "video has completed");
        Tapjoy.getCurrencyBalance((com.tapjoy.TJGetCurrencyBalanceListener) this);
    }

    @Override
    public void onVideoError(int errorCode) {
        Log.i(TAG, "there was an error with the video: " + errorCode);
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError tjError) {
        logDebug("Request failure ====> " + tjError.message);
        if (dismissProgressDialog()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                            Toast.makeText(InAppPurchaseActivity.this, "Try after sometime !!!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Does nothing while Tapjoy is disconnected, leaving offerwallPlacement null. Otherwise it
     * creates the placement, registers for video events, preloads content and refreshes the
     * balance; the preloaded content reaches onContentReady with waitingForContent false, so it is
     * not shown automatically.
     */
    void setupOfferwall() {
        if (Tapjoy.isConnected()) {
            offerwallPlacement = createPlacement(InAppPurchaseActivity.this, "Billing screen offerwall");
            Tapjoy.setVideoListener(this);
            requestPlacementContent(offerwallPlacement);
            refreshCurrencyBalance();
        }
    }

    /**
     * True only between the user-triggered requestContent in onActivityResult and the next
     * onContentReady; showProgressDialog resets it.
     */
    private boolean waitingForContent;

    @Override
    public void onContentReady(final TJPlacement placement) {
        logDebug("Content is ready");
        if (dismissProgressDialog() && waitingForContent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    placement.showContent();
                }
            });
        }
        waitingForContent = false;
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        logDebug("onContentDismiss");
        refreshCurrencyBalance();
        placement.requestContent();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        activityRef = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("PURCHASE_SKU");
        }
        productList = findViewById(R.id.listView);
        consumeButton = findViewById(R.id.consumeButton);
        // The free option reuses the heading, content and price ids of a product row, labelled as
        // free; clicking it opens BitsIndicatorActivity for request code 1001, handled in
        // onActivityResult.
        View freeOption = findViewById(R.id.freeOption);
        TextView heading = findViewById(R.id.heading);
        TextView content = findViewById(R.id.content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.upgrades));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView price = findViewById(R.id.price);
        heading.setText(getString(R.string.unlock_all_content));
        content.setVisibility(View.GONE);
        price.setText(getString(R.string.free));
        freeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InAppPurchaseActivity.this, BitsIndicatorActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

        View payOnceMessageText = freeOption.findViewById(R.id.payOnceMessageText);

        if (payOnceMessageText != null) {
            payOnceMessageText.setVisibility(View.GONE);
        }

        adapter = new ProductListAdapter(this, getTitles(), getFeatureList(), prices, purchaseStates);
        productList.setAdapter(adapter);
        consumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        consumeButton.setVisibility(View.GONE);
        setupOfferwall();
        View billingContentTray = findViewById(R.id.freeOption);
        View contentView = billingContentTray.findViewById(R.id.content);

        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        if (billingContentTray != null) {
            // Fades the tray in while sliding it up from 100 px below, over 1000 ms after a 200 ms
            // delay.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(billingContentTray, "alpha", 0, 1);
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(billingContentTray, "translationY", 100, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator).with(translateAnimator);
            animatorSet.setDuration(1000);
            animatorSet.setStartDelay(200);
            animatorSet.start();
        }

        skuDetails = new HashMap<>();
        billingManager = BillingManager.getInstance();
        loadProducts();
        // Registering with this activity as lifecycle owner ties delivery of purchase lists to the
        // activity's lifecycle.
        SkuRegistry.observePurchases().observe(this, purchasesListener);
    }

    /**
     * Does nothing unless a purchase was started. It dismisses the progress dialog on every
     * emission; once the list contains the selected id it logs analytics, shows the success
     * message, reloads products so the row's state is read again from SkuRegistry, and clears
     * selectedSku so later emissions are ignored.
     */
    private final Observer<ArrayList<String>> purchasesListener = purchasedProductList -> {
        if (selectedSku != null) {
            dismissProgressDialog();
            if (purchasedProductList.contains(selectedSku)) {
                AnalyticsUtils.logEvent(this, "IAPFlowPurchasedNr", null);
                DialogUtils.showMessage(InAppPurchaseActivity.this, "Success !!!", "Congratulations! The upgrade is successful. Enjoy new features." + "Thanks for supporting us.");
                loadProducts();
                selectedSku = null;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Respond to the action bar's Up/Home button
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows one row per title; the features, prices and purchaseStates arrays are indexed by list
     * position and need at least getCount entries.
     */
    public class ProductListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        String[] titles;
        String[] prices;
        String[] features;
        SkuRegistry.SkuState[] purchaseStates;

        public ProductListAdapter(Context context, String[] titles, String[] features, String[] prices, SkuRegistry.SkuState[] purchaseStates) {
            inflater = LayoutInflater.from(context);
            this.titles = titles;
            this.prices = prices;
            this.features = features;
            this.purchaseStates = purchaseStates;
        }

        /**
         * Swaps in the array and redraws all rows; the activity passes the same array it shared at
         * construction.
         */
        public void updatePrices(String[] prices) {
            this.prices = prices;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.content_inapp_purchase_list, null);
            TextView heading = convertView.findViewById(R.id.heading);
            TextView content = convertView.findViewById(R.id.content);
            TextView price = convertView.findViewById(R.id.price);
            Button button = convertView.findViewById(R.id.buyButton);
            View billingContentTray = convertView.findViewById(R.id.billingContentTray);
            heading.setText(titles[position]);
            content.setText(features[position]);
            // A null array hides the price with INVISIBLE, which keeps its space in the layout.
            if (prices != null) {
                price.setText(prices[position]);
            } else {
                price.setVisibility(View.INVISIBLE);
            }

            if (billingContentTray != null) {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(billingContentTray, "alpha", 0, 1);
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(billingContentTray, "translationY", 100, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alphaAnimator).with(translateAnimator);
                animatorSet.setDuration(1000);
                animatorSet.setStartDelay(200);
                animatorSet.start();
            }
            button.setVisibility(View.VISIBLE);
            if (purchaseStates[position] == SkuRegistry.SkuState.PURCHASED) {
                button.setText(getString(R.string.purchased));
                button.setEnabled(false);
            } else if (purchaseStates[position] == SkuRegistry.SkuState.PENDING) {
                button.setText(getString(R.string.pending));
                button.setEnabled(false);
            } else {
                button.setText(R.string.buy);
                button.setEnabled(true);
            }
            button.setOnClickListener(view -> startPurchase(position));
            return convertView;
        }
    }
}
