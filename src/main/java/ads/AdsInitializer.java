/*
 * Starts the ads SDK and registers this class as its init listener, so the SDK's result message is
 * logged when setup finishes; nothing happens when the SDK already reports itself initialized.
 */
package ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public class AdsInitializer implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AdsInitializer())
                    .initialize();
            // Test devices are added only on the path that starts initialization, so a later call
            // on an initialized SDK skips them.
            AdSettings.addTestDevice("TEST_DEVICE_ID_1");
            AdSettings.addTestDevice("TEST_DEVICE_ID_2");
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // Success and failure are not told apart here; both only log the SDK's message.
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
