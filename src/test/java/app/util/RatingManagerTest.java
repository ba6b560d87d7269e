/*
 * Checks when the rating prompt becomes due. A fresh manager with no stored times does not prompt.
 * Once the stored install and last-rating times are four days old, opening the home screen makes
 * it prompt and starts a review request, which fails under the test runtime and is logged. After
 * each test the cached manager is cleared by reflection so the next getInstance reads the
 * preferences again.
 */
package app.util;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import nr.activities.MainActivity;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    /** The manager is built once per process; each start in this test builds it anew. */
    @After
    public void forgetManager() throws Exception {
        // Clears the static singleton so the next getInstance builds a new manager from the stored
        // preferences.
        Field instance = RatingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static boolean ratingErrorLogged() {
        // Looks for the analytics log line written when the in-app review request fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("ERROR_In_App_Rating")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startMoreThanThreeDaysAfterThePreviousOneRequestsAReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears any manager cached earlier in this process, so the first check sees an empty
        // preference file.
        forgetManager();
        assertFalse(RatingManager.getInstance(app).shouldPromptRating());
        forgetManager();

        // Four days is 345,600,000 ms, past the three-day gap the prompt needs.
        long installed = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        // commit writes synchronously, so the values are stored before the home screen starts. The
        // same name serves as the file name and as the install-time key.
        app.getSharedPreferences("RATING_PREFS", Context.MODE_PRIVATE).edit()
                .putLong("RATING_PREFS", installed).putLong("LAST_RATING_TIME", installed).commit();
        MainActivity main = AppHost.startHome();
        assertTrue(RatingManager.getInstance(main).shouldPromptRating());
        // The start keeps the install time.
        assertEquals(installed, app.getSharedPreferences("RATING_PREFS", Context.MODE_PRIVATE).getLong("RATING_PREFS", 0));
        // No Play Store here: the review request fails and the failure is logged.
        for (int i = 0; i < 200 && !ratingErrorLogged(); i++) {
            // Polls for up to 200 × 25 ms, about five seconds, idling the main looper so the
            // failure callback can run.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ratingErrorLogged());
    }
}
