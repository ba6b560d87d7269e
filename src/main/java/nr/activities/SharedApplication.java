package nr.activities;

import android.app.Application;

/**
 * The app's Application; getInstance returns it once it is created.
 */
public class SharedApplication extends Application {

    private static SharedApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SharedApplication getInstance() {
        return instance;
    }
}
