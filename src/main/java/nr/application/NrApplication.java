/*
 * Application startup that, after the base class stores the instance, sets persistence on the
 * remote symbol store, turns on Crashlytics collection, then initializes ads and billing in that
 * order.
 */
package nr.application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.AdsInitializer;
import nr.activities.SharedApplication;
import billing.BillingManager;
import remote.RemoteSymbolStore;

public class NrApplication extends SharedApplication {

    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteSymbolStore.setPersistence();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AdsInitializer.initialize(this);
        BillingManager.init(this);
    }
}
