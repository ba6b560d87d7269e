/*
 * Shared base for the app's activities, covering orientation, ads, Tapjoy, a progress dialog and
 * analytics events. In onCreate the screen is locked to landscape or portrait by the tablet flag.
 * Banner and interstitial ads come from Facebook Audience Network and are skipped once SkuRegistry
 * reports the upgrade as purchased. onResume re-queries purchases and hides the banner, and the
 * Tapjoy session follows onStart and onStop. Subclasses must call loadInterstitialAd before
 * showInterstitialAd can succeed, and connectTapjoy before requestPlacementContent does anything;
 * onDestroy releases whichever ad objects were created.
 */
package nr.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import billing.BillingManager;
import billing.SkuRegistry;

import calc.fragments.AnalyticsUtils;

import nrapps.android.digitalcalculator.R;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Set only by loadBannerAd and destroyed in onDestroy; it stays null when no banner was built.
     */
    private AdView adView;
    /**
     * Replaced on each loadInterstitialAd call and read by showInterstitialAd; it stays null after
     * an upgrade because nothing is ever loaded then.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by showProgressDialog and cleared to null only by dismissProgressDialog.
     */
    protected ProgressDialog progressDialog;


    /**
     * Tablets get landscape and phones get portrait, each in either direction following the
     * sensor.
     */
    private void updateOrientation() {
        if (this.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Static, so it can be called with only the billing objects and no activity. Tapjoy gets
     * skuDetail.a() together with the purchase's order id and token. Any exception from the SKU
     * comparison or the call that follows it is swallowed, so the Tapjoy report made first still
     * stands.
     */
    public static void trackPurchase(Purchase purchase, SkuDetails skuDetail) {
        String orderId = purchase.a();
        String purchaseToken = purchase.d();

        Tapjoy.trackPurchase(skuDetail.a(), orderId, purchaseToken, null);
        try {
            String sku = purchase.e();
            if (sku.equals("digicalc.basic.upgrade")) {
                com.appbrain.f_2.c().a("BASIC_UPGRADE", 1);
            }
        } catch (Exception e) {

        }

    }

    /**
     * The placement only holds the listener; nothing is fetched until requestPlacementContent is
     * called with it.
     */
    protected TJPlacement createPlacement(TJPlacementListener listener, String pointAction) {
        return Tapjoy.getPlacement(pointAction, listener);
    }

    /**
     * Does nothing on layouts that lack banner_container, so any subclass may call it.
     */
    protected void hideBannerContainer() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed. A dialog that exists but is not
     * showing is left in the field, and the method returns false.
     */
    protected boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Returns early when the upgrade is bought or the layout has no banner_container. Each call
     * adds a new AdView to the container, and the field keeps only the latest one. Any exception
     * is printed and not rethrown, so a failed banner never stops the activity.
     */
    protected void loadBannerAd() {
        try {
            if (SkuRegistry.isUpgradePurchased())
                return;
            LinearLayout adContainer = findViewById(R.id.banner_container);
            if (adContainer == null)
                return;
            // Create an ad.
            adView = new com.facebook.ads.AdView(this, "YOUR_FAN_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            if (adView == null)
                return;
            // Add the ad view to your activity layout
            adContainer.addView(adView);

            // The listener only reports to analytics, and errors carry the SDK message under
            // errorMessage; a failed banner is not retried.
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Bundle params = new Bundle();
                    params.putString("errorMessage", adError.getErrorMessage());
                    AnalyticsUtils.logEvent(BaseActivity.this, "FANBannerError", params);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AnalyticsUtils.logEvent(BaseActivity.this, "FANBannerLoaded", null);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AnalyticsUtils.logEvent(BaseActivity.this, "FANBannerClicked", null);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new ad object replaces any earlier one on each call, which is released first; nothing is
     * loaded after an upgrade.
     */
    protected void loadInterstitialAd() {
        if (SkuRegistry.isUpgradePurchased())
            return;
        if (this.interstitialAd != null)
            this.interstitialAd.destroy();
        this.interstitialAd = new InterstitialAd(this, "YOUR_FAN_INTERSTITIAL_PLACEMENT_ID");

        // Only logs events; nothing here reloads after dismissal or error, so another ad needs
        // another loadInterstitialAd call.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AnalyticsUtils.logEvent(BaseActivity.this, "FANInterstitialDisplayed", null);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AnalyticsUtils.logEvent(BaseActivity.this, "FANInterstitialDismissed", null);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Bundle params = new Bundle();
                params.putString("errorMessage", adError.getErrorMessage());
                AnalyticsUtils.logEvent(BaseActivity.this, "FANInterstitialError", params);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AnalyticsUtils.logEvent(BaseActivity.this, "FANInterstitialLoaded", null);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AnalyticsUtils.logEvent(BaseActivity.this, "FANInterstitialClicked", null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Loading is asynchronous, so showInterstitialAd returns false until the SDK reports the
        // ad as loaded.
        this.interstitialAd
                .loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * No active network makes getActiveNetworkInfo return null, which gives false, as does a
     * network that exists but is not connected.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The value comes from a boolean resource, so it can differ between resource configurations.
     */
    protected boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    protected void initAds() {
        com.appbrain.f_2.a("YOUR_APPBRAIN_ID_1");
        com.appbrain.f_2.a("YOUR_APPBRAIN_ID_2");
        com.appbrain.f_2.d(this);
    }

    /**
     * The application context is passed so the SDK does not hold this activity. The connect result
     * arrives through connectListener, and a thrown exception is only printed.
     */
    protected void connectTapjoy(TJConnectListener connectListener) {
        try {
            Tapjoy.connect(this.getApplicationContext(),
                    "YOUR_TAPJOY_SDK_KEY",
                    TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS,
                    connectListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op unless Tapjoy is connected and the placement is non-null without ready content, which
     * avoids requesting content that is already loaded.
     */
    protected void requestPlacementContent(TJPlacement placement) {
        if (Tapjoy.isConnected()) {
            if (placement != null && !placement.isContentReady()) {
                placement.requestContent();
            }
        }
    }

    /**
     * Returns true only when an ad was actually shown; it returns false after an upgrade, before
     * loading finishes, or when the loaded ad has been invalidated. An invalidated ad is not
     * reloaded here.
     */
    protected boolean showInterstitialAd() {
        if (SkuRegistry.isUpgradePurchased()) {
            return false;
        }
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {

            if (interstitialAd.isAdInvalidated()) {
                return false;
            }
            // Show the ad
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Overwrites the field without dismissing an earlier dialog. With a null message the dialog
     * shows only the title.
     */
    protected void showProgressDialog(String message, boolean isCancelable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(isCancelable);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.setTitle("Wait ...");
        progressDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to set the orientation is printed and does not stop creation.
        try {
            updateOrientation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The returned instance is discarded; the call only makes sure analytics exists for this
        // context.
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // The ads are released before the base teardown to free their resources with the activity.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are re-queried on every resume, and the banner container is hidden whenever
        // SkuRegistry already reports the upgrade.
        BillingManager.getInstance().queryPurchases();
        if (SkuRegistry.isUpgradePurchased()) {
            hideBannerContainer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop below, so the SDK sees each visible period of every subclass.
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Tapjoy is told before the base class stops, mirroring onStart, where it is told after.
        Tapjoy.onActivityStop(this);
        super.onStop();
    }


}
