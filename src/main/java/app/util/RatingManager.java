/*
 * Keeps an install timestamp and the previous start time in private preferences. It uses them to
 * decide whether to ask for an in-app rating through the Play Core review API.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import calc.fragments.AnalyticsUtils;

/**
 * Decides when to ask for an in-app rating and launches the review flow.
 */
public class RatingManager {
    /**
     * Created once by getInstance; later calls ignore their context argument.
     */
    private static RatingManager instance;
    private SharedPreferences prefs;
    private Context context;
    private long installTime;
    private long lastRatingTime;

    private RatingManager(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getApplicationContext()
                .getSharedPreferences("RATING_PREFS", Context.MODE_PRIVATE);

        long now = System.currentTimeMillis();

        // The install time is stored under the preference file's own name and is written only on
        // the first construction.
        if (!prefs.contains("RATING_PREFS")) {
            prefs.edit().putLong("RATING_PREFS", now).apply();
            installTime = now;
        } else {
            installTime = prefs.getLong("RATING_PREFS", now);
        }
        // The last start is kept apart, so the install time stays.
        lastRatingTime = prefs.getLong("LAST_RATING_TIME",installTime);
        // This is overwritten on every construction, so lastRatingTime holds the start before this
        // one. On the first run it equals installTime.
        prefs.edit().putLong("LAST_RATING_TIME",now).apply();
    }

    public static RatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new RatingManager(context);
        }
        return instance;
    }

    private long daysBetween(long t1, long t2) {
        if (t1 > t2) {
            return 0;
        }
        // Counts whole days, truncated by integer division, so 2.9 days gives 2; a reversed pair
        // gives 0.
        return (t2 - t1) / 1000 / (24*60*60);
    }

    /**
     * @param installTime
     * @param lastRatingTime
     */
    private boolean shouldShowRating(long installTime, long lastRatingTime) {
        long now = System.currentTimeMillis();
        long firstDaysCount = 3;
        long nextDayCount = 7;

        // don't show rating within the first three days
        if (daysBetween(installTime, now) < firstDaysCount) return false;
        // Example: installed 10 days ago with the previous start 1 day ago gives 9 and 1, so the
        // result is false. A previous start 8 days ago gives 8 > 7, so the result is true.
        long daysSinceLastRating = daysBetween(lastRatingTime, now);
        long firstPromptDays = daysBetween(installTime, lastRatingTime);

        // show if the last time lies within three days of install,
        // otherwise only after more than a week since then
         return firstPromptDays < firstDaysCount || daysSinceLastRating > nextDayCount;
    }

    public boolean shouldPromptRating() {
        return shouldShowRating(installTime, lastRatingTime);
    }

    public void requestReview(Activity context) {
        ReviewManager reviewManager = ReviewManagerFactory.create(this.context);
        // The flow is requested with the application context but launched with the passed
        // Activity. The shown event is logged when the launch completes, whatever its result.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        reviewManager.launchReviewFlow(context, task.getResult()).addOnCompleteListener(s -> {
                            AnalyticsUtils.logEvent(context, "In_App_Rating_Shown", null);
                        });
                    } else {
                        AnalyticsUtils.logEvent(context, "ERROR_In_App_Rating", null);
                    }
                }
        );
    }
}
