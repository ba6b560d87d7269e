/*
 * Opens web pages in a Custom Tab. The constructor binds to the Custom Tabs service of the browser
 * package named in the call and warms up the client once connected. launchUrl builds a tab with a
 * white toolbar and slide animations and opens the URL. unbind releases the service binding, and
 * the connection object is kept in a field so unbind can hand the same instance back to
 * unbindService.
 */
package tabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.content.ContextCompat;

import nrapps.android.digitalcalculator.R;

public class CustomTabsLauncher {

    private CustomTabsClient service;
    private Context context;
    CustomTabsServiceConnection connection;

    /**
     * Binding is asynchronous: service stays null until onCustomTabsServiceConnected runs.
     */
    public CustomTabsLauncher(Context context) {
        this.context = context;
        //Start the connection with Custom Tabs
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", connection = new CustomTabsServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }


            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                service = client;
                service.warmup(2);
            }
        });
    }

    public void launchUrl(Context context, String url) {
        CustomTabsIntent.Builder builder;
        // Context.getColor exists only from API 23, so older releases read the color through
        // ContextCompat; the animations are the same on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(context.getColor(R.color.white));
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else {
            builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.white));
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        CustomTabsIntent customTabsIntent = builder.build();


        // The referrer is an android-app URI built from this app's package name, telling the
        // opened page which app launched it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.getPackageName()));
        else
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.getPackageName()));

        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    /**
     * Undoes the constructor's binding; pass a Context on which that binding is valid.
     */
    public void unbind(Context context) {
        context.unbindService(connection);
    }

}
