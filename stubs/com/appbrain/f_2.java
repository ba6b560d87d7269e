// Stand-in for the AppBrain SDK entry point (init, test devices, analytics): records to android.util.Log.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class f_2 {

    private static final e_2 ANALYTICS = new e_2();

    private f_2() {
    }

    /** addTestDevice(id) */
    public static void a(String id) {
        Log.i("AppBrain", "test device " + id);
    }

    /** getAppBrainAnalytics() */
    public static e_2 c() {
        return ANALYTICS;
    }

    /** init(context) */
    public static void d(Context context) {
        Log.i("AppBrain", "init: AppBrain is not available");
    }
}
