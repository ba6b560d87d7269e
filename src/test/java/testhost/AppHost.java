package testhost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nr.activities.MainActivity;
import nrapps.android.digitalcalculator.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the screen tests: a device with no Custom Tabs browser, the app
 * started from its launcher, and taps on home list rows.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the launcher as on a first start: the terms are not accepted yet. */
    public static MainActivity startFirstTime() {
        Application app = RuntimeEnvironment.getApplication();
        // Declared before the activity is built, so the activity finds no Custom Tabs service
        // while it starts.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during startup run before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts the launcher for a user who accepted the terms earlier. */
    public static MainActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so the activity built next reads the terms as
        // accepted.
        app.getSharedPreferences(app.getString(R.string.policy_accepted_preference), Context.MODE_PRIVATE)
                .edit().putBoolean(app.getString(R.string.is_policy_accepted), true).commit();
        return startFirstTime();
    }

    /** Taps a row of one of the home lists (conversionList, calculationList, kmapList, ...). */
    public static void tapHomeRow(MainActivity main, int listId, int row) {
        ((ViewGroup) main.findViewById(listId)).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The fragment shown in the main container. */
    public static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
    }

    /** The activity the given one asked to start, built and shown, or null. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when no activity was started or a different one was. getNextStartedActivity also
        // takes the intent off the queue.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
