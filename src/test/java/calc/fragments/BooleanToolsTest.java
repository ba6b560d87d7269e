/*
 * Drives the Boolean tools from the home list through their views. These are canonical SOP/POS
 * with its menu switch, expression minimization with and without upgrade access, single-output
 * minimization from minterms, and the tabulation tables. AsyncTask work runs inline, so run()
 * enters input, taps convert, idles the main looper so the post-execute step runs, and reads the
 * output field. One test queues the work instead, to recreate the screen while a computation is
 * still running.
 */
package calc.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.ads.usage.UsageThreshold;
import app.regex.ExpressionMinimizer;
import logic.minimize.BaseUtils;
import nr.activities.InAppPurchaseActivity;
import nr.activities.MainActivity;
import nr.activities.SOPCircuitActivity;
import nr.activities.ShowQuineMethodAnsActivity;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home items 6 and 11-13 through the home list and their screens. */
@RunWith(RobolectricTestRunner.class)
public class BooleanToolsTest {

    /**
     * Set anew by each open call; click reads the activities this screen starts.
     */
    private MainActivity main;

    /**
     * Runs before each test; the recreate test replaces this executor with a queue.
     */
    @Before
    public void runTasksInPlace() {
        // AsyncTask background work runs on the calling thread; onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void noAccess() {
        // Clears any access a test granted so it does not unlock screens in later tests.
        UsageThreshold.setBalance(0);
    }

    /**
     * Starts a fresh home screen each time, replacing main.
     */
    private Fragment open(int listId, int row) {
        main = AppHost.startHome();
        AppHost.tapHomeRow(main, listId, row);
        return AppHost.shownFragment(main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String run(Fragment f, String minterms) {
        ((TextView) f.getView().findViewById(R.id.minTerms)).setText(minterms);
        f.getView().findViewById(R.id.convertButton).performClick();
        // The result is posted to the main looper, so without idling the output would still hold
        // the old text.
        ShadowLooper.idleMainLooper();
        return text(f.getView(), R.id.output);
    }

    /**
     * Returns null when the click started no activity.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void assertInvalid(Fragment f, String input, int message) {
        // Clears earlier toasts so the assertion sees only the one this input raises.
        ShadowToast.reset();
        assertEquals("", run(f, input));
        assertEquals(f.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void canonicalSopAndPosFromTheMenu() {
        // Row 2 of the calculation list is the canonical SOP/POS tool.
        Fragment f = open(R.id.calculationList, 2);
        assertTrue(f instanceof CanonicalSopPosFragment);
        // A+B' is true for A=0,B=0, A=1,B=0 and A=1,B=1, giving A'.B', A.B' and A.B; the terms are
        // compared as a set because their order may vary.
        assertEquals(new HashSet<>(Arrays.asList("A'.B'", "A.B'", "A.B")),
                new HashSet<>(Arrays.asList(run(f, "A+B'").split("\\+"))));
        // Exclusive or and constants are part of the expression syntax.
        assertEquals("A'.B+A.B'", run(f, "(A \u2295 B).1"));

        // Fills a menu from the activity's options menu and selects POS, as a user would from the
        // overflow menu.
        RoboMenu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.pos));
        // Switching mode clears the previous answer.
        assertEquals("", text(f.getView(), R.id.output));
        // A+B' is false only at A=0,B=1, so the single maxterm is (A+B').
        assertEquals("(A+B')", run(f, "A+B'"));
        // A trailing operator clears the output and shows the invalid-expression toast.
        assertInvalid(f, "A+", R.string.invalid_expression);
    }

    @Test
    public void turningTheScreenWhileComputingClosesTheDialog() {
        ArrayList<Runnable> queued = new ArrayList<>();
        // Queued work does not run yet, so the progress dialog is still up when the screen is
        // recreated.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // Both the canonical SOP/POS tool and the expression minimizer are checked.
        for (int[] item : new int[][]{{R.id.calculationList, 2}, {R.id.minimizeList, 0}}) {
            Fragment f = open(item[0], item[1]);
            ((TextView) f.getView().findViewById(R.id.minTerms)).setText("A+");
            f.getView().findViewById(R.id.convertButton).performClick();
            main.recreate();
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The work that was under way ends without touching the old screen.
            queued.forEach(Runnable::run);
            // Lets the result of the queued work reach the main looper after the old screen is
            // gone.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void minimizeWithoutAccessShowsPreviewAndLocksNandNor() {
        // Row 0 of the minimize list is the expression minimizer, here used with no access.
        Fragment f = open(R.id.minimizeList, 0);
        View v = f.getView();
        // A.B+A.B' combines to A, so the answer is A+C in either order.
        String answer = run(f, "A.B+A.B'+C");
        assertTrue(answer, answer.equals("A+C") || answer.equals("C+A"));
        // Without access only a preview of the steps, one law and one expression, is shown.
        assertTrue(v.findViewById(R.id.stepsPreviewView).isShown());
        assertFalse(text(v.findViewById(R.id.lawPreviewView), R.id.lawTextView).isEmpty());
        assertFalse(text(v.findViewById(R.id.expPreviewView), R.id.expressionTextView).isEmpty());
        assertTrue(v.findViewById(R.id.feedbackForm).isShown());

        // Asking for more steps leads to the upgrade screen.
        assertEquals(InAppPurchaseActivity.class.getName(), opened(click(v, R.id.moreStepsButton)));
        Intent circuit = click(v, R.id.openCircuitButton);
        assertEquals(SOPCircuitActivity.class.getName(), opened(circuit));
        assertEquals(answer, circuit.getStringExtra("SOP"));
        // The plain circuit opens with the answer as its SOP and mode 2.
        assertEquals(2, circuit.getIntExtra("MODE", 0));
        // NAND and NOR circuits need access, so both lead to the upgrade screen.
        assertEquals(InAppPurchaseActivity.class.getName(), opened(click(v, R.id.openNANDCircuitButton)));
        assertEquals(InAppPurchaseActivity.class.getName(), opened(click(v, R.id.openNORCircuitButton)));
        assertEquals(Intent.ACTION_CHOOSER, click(v, R.id.shareAppIcon).getAction());

        ShadowToast.reset();
        run(f, "A+");
        assertEquals(f.getString(R.string.invalid_expression), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void minimizeWithAccessListsStepsAndOpensNandNor() {
        // A balance equal to the usage limit grants access.
        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        Fragment f = open(R.id.minimizeList, 0);
        View v = f.getView();
        String answer = run(f, "A.B+A.B'+C");
        assertTrue(answer, ExpressionMinimizer.isEquivalent(answer, "A+C"));
        RecyclerView steps = v.findViewById(R.id.stepsList);
        assertTrue(steps.isShown());
        assertFalse(v.findViewById(R.id.stepsPreviewView).isShown());
        // Reads the step items straight from the list's adapter.
        ArrayList<ExpressionMinimizeFragment.Step> items = ((ExpressionMinimizeFragment.StepsAdapter) steps.getAdapter()).items;
        assertTrue(items.size() > 2);
        // The last step holds the minimized expression.
        assertTrue(ExpressionMinimizer.isEquivalent(items.get(items.size() - 1).text, "A+C"));

        Intent nand = click(v, R.id.openNANDCircuitButton);
        assertEquals(SOPCircuitActivity.class.getName(), opened(nand));
        // NAND and NOR circuits open with modes 4 and 5.
        assertEquals(4, nand.getIntExtra("MODE", 0));
        assertEquals(5, click(v, R.id.openNORCircuitButton).getIntExtra("MODE", 0));
    }

    @Test
    public void singleOutputMinimization() {
        // Row 1 of the minimize list is single-output minimization from minterms.
        Fragment f = open(R.id.minimizeList, 1);
        assertFalse(f.getView().findViewById(R.id.checkDetails).isShown());
        // Minterms 0,1,2,5,6,7 form a cyclic map with two minimal covers, A'.B'+B.C'+A.C and
        // A'.C'+B'.C+A.B, so only the shape, three products of two literals, is checked.
        String answer = run(f, "0 1 2 5 6 7");
        String[] products = answer.split("\\+");
        assertEquals(answer, 3, products.length);
        for (String p : products) {
            assertEquals(answer, 2, p.split("\\.").length);
        }
        // The answer is 1 exactly on the given minterms, read with A most significant.
        ArrayList<String> vars = new ArrayList<>();
        // Parses the answer back into the minterms it covers; the variable list comes back with C
        // first.
        assertEquals(Arrays.asList(0, 1, 2, 5, 6, 7), BaseUtils.parseMinterms(answer, vars));
        assertEquals(Arrays.asList("C", "B", "A"), vars);

        ((TextView) f.getView().findViewById(R.id.dontCares)).setText("2 3");
        // Minterm 2 is also given as a don't-care, and the overlap is rejected.
        assertInvalid(f, "0 1 2 5", R.string.invalid_minterms);
        ((TextView) f.getView().findViewById(R.id.dontCares)).setText("");
        // A letter in the minterm list is rejected.
        assertInvalid(f, "1 a", R.string.invalid_minterms);
    }

    @Test
    public void tabulationIsLockedThenShowsItsTables() throws Exception {
        // Row 2 of the minimize list is tabulation, which is locked: the tap opens the upgrade
        // screen and the home list stays shown.
        Fragment home = open(R.id.minimizeList, 2);
        assertEquals(InAppPurchaseActivity.class.getName(), opened(shadowOf(main).getNextStartedActivity()));
        assertTrue(home instanceof HomeScreenFragment);

        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        Fragment f = open(R.id.minimizeList, 2);
        View v = f.getView();
        // Before any run there is nothing to show, so no activity starts and a toast asks for
        // minterms.
        assertNull(click(v, R.id.checkDetails));
        assertEquals(f.getString(R.string.enter_minterms), ShadowToast.getTextOfLatestToast());
        run(f, "0 1 2 5 6 7");

        // Builds the tables screen from the intent the details button sends.
        ActivityController<ShowQuineMethodAnsActivity> tables = Robolectric.buildActivity(
                ShowQuineMethodAnsActivity.class, click(v, R.id.checkDetails)).setup();
        // The tables are built again when the screen is recreated (e.g. turned).
        tables.recreate();
        ViewGroup grouping = tables.get().findViewById(R.id.table1Layout);
        ViewGroup chart = tables.get().findViewById(R.id.table2Layout);
        assertEquals(6, grouping.getChildCount());
        // Row 0 of the grouping table shows minterm 0 as 000 marked X, having merged with 1 into
        // 00-.
        assertEquals("000   ( 0 )|  X  |00-   ( 0, 1 )|     ", row(grouping, 0));
        // One header row plus one row for each prime implicant: 0,1 0,2 1,5 2,6 5,7 and 6,7.
        assertEquals(7, chart.getChildCount());
        assertEquals("Taken|Implicant|  0  |  1  |  2  |  5  |  6  |  7  ", row(chart, 0));
        // Implicant 0,1 is marked taken and covers minterms 0 and 1.
        assertEquals("  Y  |0, 1|  X  |  X  |     |     |     |     ", row(chart, 1));
        // Restored after its process ended, the screen has no trace and shows no chart.
        java.lang.reflect.Field trace = ShowQuineMethodAnsActivity.class.getDeclaredField("pendingTrace");
        // Clearing the static trace mimics a restore after the process ended.
        trace.setAccessible(true);
        trace.set(null, null);
        tables.recreate();
        // With no trace the chart has no rows.
        assertEquals(0, ((ViewGroup) tables.get().findViewById(R.id.table2Layout)).getChildCount());
    }

    /**
     * Joins the text of each cell in a table row with "|".
     */
    private static String row(ViewGroup table, int index) {
        ViewGroup row = (ViewGroup) table.getChildAt(index);
        StringBuilder cells = new StringBuilder();
        for (int c = 0; c < row.getChildCount(); c++) {
            cells.append(c > 0 ? "|" : "").append(text(row.getChildAt(c), R.id.textView));
        }
        return cells.toString();
    }
}
