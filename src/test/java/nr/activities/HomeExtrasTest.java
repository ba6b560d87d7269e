/*
 * Home-screen extras, each run on a freshly started home activity: ads and their analytics events,
 * sharing, the help menu, the affiliate screen fed from the database, and keyboard symbols loaded
 * from the database. The affiliate and symbol tests use the "AAFA" and "symbols" paths, and the
 * keyboard test leaves an entry in RemoteSymbolStore's static symbol map, so clearDatabase resets
 * those after every test so no test sees another's data.
 */
package nr.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calc.fragments.HelpFragment;
import calc.fragments.KeyboardFragment;
import nrapps.android.digitalcalculator.R;
import remote.RemoteSymbolStore;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    @After
    public void clearDatabase() {
        FirebaseDatabase.getInstance().f("AAFA").l(null);
        FirebaseDatabase.getInstance().f("symbols").l(null);
        RemoteSymbolStore.getSymbolMap().remove("\u2214");
    }

    @Test
    public void homeAdsLoadThroughTheStandInsAndReportTheirErrorsToAnalytics() {
        MainActivity main = AppHost.startHome();
        ViewGroup banner = main.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Each analytics log line starts with the event name, so only the first
            // space-separated word is kept.
            events.add(item.msg.split(" ")[0]);
        }
        // Both the banner load and the interstitial load report their failure as an analytics
        // event.
        assertTrue(events.contains("FANBannerError"));
        assertTrue(events.contains("FANInterstitialError"));
    }

    @Test
    public void shareFromMinimizationStartsAChooserWithTheStoreLink() {
        MainActivity main = AppHost.startHome();
        AppHost.tapHomeRow(main, R.id.minimizeList, 0);
        AppHost.shownFragment(main).getView().findViewById(R.id.shareAppIcon).performClick();
        // Sharing goes through a system chooser that wraps the actual ACTION_SEND intent, read
        // back from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=nrapps.android.digitalcalculator"));
    }

    @Test
    public void helpMenuShowsTheHelpSections() {
        MainActivity main = AppHost.startHome();
        shadowOf(main).clickMenuItem(R.id.help);
        // Idling runs the work the menu click queued on the main thread before the shown fragment
        // is read.
        ShadowLooper.idleMainLooper();
        Fragment help = AppHost.shownFragment(main);
        assertTrue(help instanceof HelpFragment);
        RecyclerView list = help.getView().findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.heading);
        assertEquals("Conversion and calculation", first.getText().toString());
    }

    @Test
    public void affiliateScreenShowsTheStoredTitleOrNoData() {
        MainActivity main = AppHost.startHome();
        main.findViewById(R.id.amazonAffiliateSectionTitle).performClick();
        AmazonAffiliateActivity affiliate = AppHost.startNext(main, AmazonAffiliateActivity.class);
        TextView title = affiliate.findViewById(R.id.affiliateSectionTitle);
        // With nothing stored yet, the title falls back to the no-data string.
        assertEquals(main.getString(R.string.no_aff_data), title.getText().toString());

        Map<String, Object> node = new HashMap<>();
        node.put("sectionTitle", "Books");
        node.put("showSection", true);
        FirebaseDatabase.getInstance().f("AAFA").l(node);
        // The title changes with no restart of the screen, so the screen follows later changes of
        // that data.
        assertEquals("Books", title.getText().toString());
    }

    @Test
    public void loadedSymbolGroupIsConvertedByTheKeyboard() {
        Map<String, Object> group = new HashMap<>();
        group.put("normal", "+");
        group.put("special", Collections.singletonList("\u2214"));
        FirebaseDatabase.getInstance().f("symbols/plus").l(group);
        RemoteSymbolStore.loadSymbols();
        assertEquals("A+B", new KeyboardFragment().processText("A\u2214B"));
    }
}
