// Stand-in for AppBrain's analytics (events with a value): records to android.util.Log.
package com.appbrain;

import android.util.Log;

public final class e_2 {

    e_2() {
    }

    /** logEvent(name, value) */
    public void a(String name, int value) {
        Log.i("AppBrain", "event " + name + " " + value);
    }
}
