package nr.activities;

import android.app.Application;

/**
 * getInstance returns a field that nothing here assigns, so it yields null unless set elsewhere.
 */
public class SharedApplication extends Application {

    private static SharedApplication instance;

    public static SharedApplication getInstance() {
        return instance;
    }
}
