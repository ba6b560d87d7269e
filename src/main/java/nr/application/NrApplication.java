package nr.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.AdsInitializer;
import billing.BillingManager;
import remote.RemoteSymbolStore;

public class NrApplication extends Application {

    public static boolean enabled;

    /**
     * Persistence is set first, before other start-up work can touch the remote store.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RemoteSymbolStore.setPersistence();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        AdsInitializer.initialize(this);
        BillingManager.init(this);
    }
}
