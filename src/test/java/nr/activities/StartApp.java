package nr.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

/**
 * The app's start in its host, Robolectric (a device with no Custom Tabs browser): builds the
 * launcher activity, passes the terms screen
 * it asks for on a first start, prints the texts of each screen reached and saves a PNG of it under
 * target/screenshots/. It asserts nothing. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.startFirstTime();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        // Null when home started nothing; then home is captured directly.
        if (next != null) {
            Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, next).setup().get();
            show(welcome, "welcome");
            welcome.findViewById(R.id.acceptButton).performClick();
            // The result is handed back by hand, as the system would on a device.
            Shadows.shadowOf(main).receiveResult(next, Shadows.shadowOf(welcome).getResultCode(), null);
        }
        // Runs what the result posted before home is captured.
        ShadowLooper.idleMainLooper();
        show(main, "home");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The host's next frame: lay out what changed since the last one, then draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result is ignored, so an existing folder is fine; the path is relative to the
        // working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so text inside hidden groups is never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
