/*
 * Sends usage and error events to Firebase Analytics, to Tapjoy and to the e_2 object returned by
 * f_2.c(). Each method catches and prints any Exception, so a failing analytics call does not
 * reach its caller. setScreenId stores the current screen in static state that every caller
 * shares. logError and logScreenView report only once that id is zero or more, and logError takes
 * the screen name from MainActivity.getScreenName.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appbrain.e_2;
import com.appbrain.f_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tapjoy.Tapjoy;

import nr.activities.MainActivity;

public class AnalyticsUtils {
    /**
     * Stays -1 until setScreenId is called. Any negative id makes logError and logScreenView skip
     * reporting.
     */
    private static int currentScreenId = -1;

    public static void setScreenId(int id) {
        currentScreenId = id;
    }


    /**
     * Firebase gets the event name with its params, while Tapjoy gets only the name. If the
     * Firebase calls throw, the Tapjoy call is skipped as well, and the exception is printed.
     */
    public static void logEvent(Activity currentActivity, String eventName, Bundle params) {
        try {
            FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(currentActivity);
            mFireBaseAnalytics.logEvent(eventName, params);
            Tapjoy.trackEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed calculation under the action name ErrorTabulation. The Firebase event
     * errCalculation carries the current screen name and the raw minterm and don't-care text, so
     * the failing input can be seen with the event.
     */
    public static void logError(Context context, String mintermStr, String dontCareStr) {
        try {
            if(currentScreenId >= 0) {
                String currentScreen = MainActivity.getScreenName(currentScreenId);
                final String actionName = "ErrorTabulation";
                // Tapjoy is sent the event only while it is connected, and the e_2 object only
                // when f_2.c() returns one.
                if (Tapjoy.isConnected()) {
                    Tapjoy.trackEvent(actionName, currentScreen, mintermStr, dontCareStr, 1);
                }
                e_2 appBrainAnalytics = f_2.c();
                if (appBrainAnalytics != null) {
                    appBrainAnalytics.a(actionName, 1);
                }
                FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, actionName);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, currentScreen);
                params.putString("mintermStr", mintermStr);
                params.putString("dontCareStr", dontCareStr);
                mFireBaseAnalytics.logEvent("errCalculation", params);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the name of the screen stored by setScreenId to logScreenView.
     */
    public static void logCurrentScreen(Activity currentActivity) {
        logScreenView(currentActivity, MainActivity.getScreenName(currentScreenId));
    }

    /**
     * Reports screenName as FragmentUsage to Tapjoy and to the e_2 object, and as a screen_view
     * event to Firebase. The guard checks the stored screen id, not screenName, so a name the
     * caller passes is dropped until setScreenId has set a non-negative id.
     */
    public static void logScreenView(Activity currentActivity, String screenName) {
        try {
            if(currentScreenId >= 0) {
                final String actionName = "FragmentUsage";
                if (Tapjoy.isConnected()) {
                    Tapjoy.trackEvent(actionName, screenName, 1);
                }
                e_2 appBrainAnalytics = f_2.c();
                if (appBrainAnalytics != null) {
                    appBrainAnalytics.a(screenName, 1);
                }
                FirebaseAnalytics mFireBaseAnalytics = FirebaseAnalytics.getInstance(currentActivity);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                mFireBaseAnalytics.logEvent("screen_view", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
