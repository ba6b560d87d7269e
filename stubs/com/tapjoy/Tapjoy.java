// Stand-in for the Tapjoy SDK (offerwall, currency, events): it never connects. The currency balance
// query fails until a test sets a balance with setCurrencyBalanceForTest.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {

    private static final String TAG = "Tapjoy";
    private static String currencyName;
    private static int currencyBalance;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect: Tapjoy is not available");
        if (listener != null) {
            // Fails before connect returns, where Tapjoy reports the outcome later.
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return false;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        String name;
        int balance;
        synchronized (Tapjoy.class) {
            name = currencyName;
            balance = currencyBalance;
        }
        // Answers at once on the calling thread, where Tapjoy answers asynchronously.
        if (name == null) {
            listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
        } else {
            listener.onGetCurrencyBalanceResponse(name, balance);
        }
    }

    /** Test hook: later getCurrencyBalance calls answer this balance. */
    public static synchronized void setCurrencyBalanceForTest(String name, int balance) {
        currencyName = name;
        currencyBalance = balance;
    }

    /** Test hook: getCurrencyBalance fails again, as it does before any balance is set. */
    public static synchronized void clearCurrencyBalanceForTest() {
        currencyName = null;
        currencyBalance = 0;
    }

    /** Nothing is earned without a connection, so the listener is never called. */
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
    }

    /** No video plays without a connection, so the listener is never called. */
    public static void setVideoListener(TJVideoListener listener) {
    }

    public static void trackPurchase(String skuDetails, String orderId, String purchaseToken, String campaignId) {
        Log.i(TAG, "trackPurchase " + orderId);
    }

    public static void trackEvent(String name) {
        Log.i(TAG, "trackEvent " + name);
    }

    public static void trackEvent(String category, String name, long value) {
        Log.i(TAG, "trackEvent " + category + " " + name + " " + value);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) {
        Log.i(TAG, "trackEvent " + category + " " + name + " " + parameter1 + " " + parameter2 + " " + value);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
