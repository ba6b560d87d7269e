package tabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import b.c.b.b_2;
import b.c.b.c_2;
import b.c.b.d_2;

import nrapps.android.digitalcalculator.R;

/**
 * Opens a Custom Tabs service connection when constructed and launches URLs with white toolbar
 * color and slide animations.
 */
public class CustomTabsLauncher {

    private b_2 service;
    private Context context;
    d_2 connection;

    public CustomTabsLauncher(Context context) {
        this.context = context;
        //Start the connection with Custom Tabs
        b_2.a(context, "com.android.chrome", connection = new d_2() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }


            @Override
            public void a(ComponentName name, b_2 client) {
                // The client is kept only after the service connects, so it stays null until then.
                service = client;
                service.b(2);
            }
        });
    }

    /**
     * Both SDK branches build the same intent; they differ only in how the white color is
     * resolved.
     */
    public void launchUrl(Context context, String url) {
        c_2.a_2 builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new c_2.a_2();
            builder.e(context.getColor(R.color.white));
            builder.d(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.b(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else {
            builder = new c_2.a_2();
            builder.e(b.h.d.a_2.d(context, R.color.white));
            builder.d(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.b(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        c_2 customTabsIntent = builder.a();


        // Both branches add the same referrer, identifying this app's package as the caller.
        if (Build.VERSION.SDK_INT >= 22)
            customTabsIntent.a.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.getPackageName()));
        else
            customTabsIntent.a.putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.getPackageName()));

        customTabsIntent.a(context, Uri.parse(url));
    }

    /**
     * Only valid after the constructor's bind; the context should be the one that bound.
     */
    public void unbind(Context context) {
        context.unbindService(connection);
    }

}
