/*
 * Drives the upgrade flow from the home list. It opens the upgrade screen from the locked BCD row
 * and checks the product row while billing offers no product. The free Bits route unlocks the row
 * once the currency balance reaches the usage limit. A purchase reported by billing is refused by
 * verification, and an upgrade already marked purchased answers with a dialog. reset runs before
 * and after each test, clearing billing, the SKU registry, the usage balance, the Tapjoy balance
 * and the static lock marks, so no access carries between tests.
 */
package billing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.tapjoy.Tapjoy;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.ads.usage.UsageThreshold;
import calc.fragments.BcdExcessFragment;
import calc.fragments.HomeScreenFragment;
import logic.views.BitsFillView;
import nr.activities.BitsIndicatorActivity;
import nr.activities.InAppPurchaseActivity;
import nr.activities.MainActivity;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String SKU = "digicalc.basic.upgrade";

    /**
     * Registered as both setup and teardown, so state left by another test class is cleared too.
     */
    @Before
    @After
    public void reset() throws Exception {
        // Clears purchases queued on the test billing client, so a purchase added by one test does
        // not reach the next.
        BillingClient.clearPurchasesForTest();
        SkuRegistry.setSkuState(SKU, SkuRegistry.SkuState.NOT_SET);
        SkuRegistry.skuLiveData.setValue(new ArrayList<>());
        UsageThreshold.setBalance(0);
        Tapjoy.clearCurrencyBalanceForTest();
        // The home list's lock marks are static: lock the upgrade rows again.
        for (String list : new String[]{"conversionItems", "kmapItems", "minimizeItems"}) {
            // The three home lists are static arrays whose items keep a locked flag, so a row
            // unlocked in one test would stay unlocked.
            Field items = HomeScreenFragment.class.getDeclaredField(list);
            items.setAccessible(true);
            for (Object item : (Object[]) items.get(null)) {
                Field key = item.getClass().getDeclaredField("featureKey");
                Field locked = item.getClass().getDeclaredField("locked");
                key.setAccessible(true);
                locked.setAccessible(true);
                // Only items with a feature key are upgrade rows and get locked again; items
                // without one stay open.
                locked.set(item, key.get(item) != null);
            }
        }
    }

    private static InAppPurchaseActivity openUpgrade() {
        return openUpgrade(AppHost.startHome());
    }

    /** Taps the locked BCD row of the home list and opens the upgrade screen it asks for. */
    private static InAppPurchaseActivity openUpgrade(MainActivity main) {
        // Row 3 of the conversion list is the BCD row, which is locked until access is granted.
        AppHost.tapHomeRow(main, R.id.conversionList, 3);
        InAppPurchaseActivity upgrade = AppHost.startNext(main, InAppPurchaseActivity.class);
        assertNotNull(upgrade);
        // Runs the work the upgrade screen posted on start, such as its product query, before the
        // caller inspects it.
        ShadowLooper.idleMainLooper();
        return upgrade;
    }

    private static View productRow(InAppPurchaseActivity upgrade) {
        ListView list = upgrade.findViewById(R.id.listView);
        // Builds the first row straight from the adapter, so it does not depend on the list having
        // been laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Returns a running count so callers can compare it before and after an action.
     */
    private static int logged(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the message view of the most recent dialog, which must be an AppCompat AlertDialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void upgradeScreenOffersTheUpgradeAndGrantsNothingWhileBillingIsUnavailable() {
        InAppPurchaseActivity upgrade = openUpgrade();
        assertEquals(upgrade.getString(R.string.upgrades), upgrade.getSupportActionBar().getTitle().toString());
        View row = productRow(upgrade);
        assertEquals(upgrade.getString(R.string.basic_upgrade), ((TextView) row.findViewById(R.id.heading)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().contains(upgrade.getString(R.string.kmap_unlock_str)));
        // Billing returns no product details here, so no price is shown.
        assertEquals("", ((TextView) row.findViewById(R.id.price)).getText().toString());
        View free = upgrade.findViewById(R.id.freeOption);
        assertEquals(upgrade.getString(R.string.unlock_all_content), ((TextView) free.findViewById(R.id.heading)).getText().toString());
        assertEquals(upgrade.getString(R.string.free), ((TextView) free.findViewById(R.id.price)).getText().toString());

        // The count is taken before the tap, so the check below sees exactly one new error per
        // tap.
        int loads = logged("FirebaseCrashlytics", "Error in showAvailableProducts");
        row.findViewById(R.id.buyButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(loads + 1, logged("FirebaseCrashlytics", "Error in showAvailableProducts"));
        // The failed purchase attempt must not mark the upgrade as bought.
        assertFalse(SkuRegistry.isUpgradePurchased());
    }

    @Test
    public void freeOptionShowsBitsAndABalanceAtTheLimitUnlocksTheHomeList() {
        MainActivity main = AppHost.startHome();
        InAppPurchaseActivity upgrade = openUpgrade(main);
        ViewGroup conversions = main.findViewById(R.id.conversionList);
        // Before any access is granted, the BCD row shows its lock icon.
        assertEquals(View.VISIBLE, conversions.getChildAt(3).findViewById(R.id.lockedIcon).getVisibility());
        upgrade.findViewById(R.id.freeOption).performClick();
        // The free option starts an activity; the test builds it from the same intent so it gets
        // the extras the upgrade screen sent.
        Intent request = shadowOf(upgrade).getNextStartedActivity();
        BitsIndicatorActivity bits = Robolectric.buildActivity(BitsIndicatorActivity.class, request).setup().get();
        // The text shows balance over limit, here 0 out of 500.
        assertEquals("0 / 500 Bits", ((TextView) bits.findViewById(R.id.bitsText)).getText().toString());
        assertTrue(bits.findViewById(R.id.bitsFillView) instanceof BitsFillView);

        bits.findViewById(R.id.earnBitsButton).performClick();
        assertTrue(bits.isFinishing());
        // Hands the Bits screen's result back to the upgrade screen, which cannot reach Tapjoy
        // here and says so in a toast.
        shadowOf(upgrade).receiveResult(request, shadowOf(bits).getResultCode(), null);
        assertEquals("Check internet connection !!!", ShadowToast.getTextOfLatestToast());

        // What the Tapjoy SDK does once connected: it answers the balance query with the balance.
        Tapjoy.setCurrencyBalanceForTest("Bits", UsageThreshold.getUsageLimit());
        // The balance query returns the preset balance, equal to the usage limit, which is enough
        // to unlock.
        Tapjoy.getCurrencyBalance(upgrade);
        // Pausing and resuming the home screen makes the home list recheck access.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, conversions.getChildAt(3).findViewById(R.id.lockedIcon).getVisibility());
        AppHost.tapHomeRow(main, R.id.conversionList, 3);
        // An unlocked row opens its tool in place and starts no upgrade activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppHost.shownFragment(main) instanceof BcdExcessFragment);
    }

    @Test
    public void purchaseFromBillingIsRefusedByVerification() {
        // The purchase is queued before the screen opens, so the billing query on start reports
        // it.
        BillingClient.addPurchaseForTest(new Purchase(SKU, "token", "order", Purchase.PurchaseState.PURCHASED));
        // Verification logs each refusal, and the count rises only if the check ran and refused.
        int refusals = logged("Cloud function", "Failure code ==>");
        openUpgrade();
        assertTrue(logged("Cloud function", "Failure code ==>") > refusals);
        assertNotEquals(SkuRegistry.SkuState.PURCHASED, SkuRegistry.getSku(SKU));
        assertFalse(SkuRegistry.isPurchased(SKU));
    }

    @Test
    public void purchasedUpgradeShowsAlreadyUnlocked() {
        InAppPurchaseActivity upgrade = openUpgrade();
        // Marked purchased after the screen opened; idling lets the screen see the new state
        // before the tap.
        SkuRegistry.setSkuState(SKU, SkuRegistry.SkuState.PURCHASED);
        ShadowLooper.idleMainLooper();
        productRow(upgrade).findViewById(R.id.buyButton).performClick();
        assertEquals("You have already unlocked this upgrade.", dialogMessage());
    }
}
