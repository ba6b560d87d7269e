/*
 * Robolectric tests drive the truth-table screens through MainActivity, reading results back from
 * the views after each tap. They start the home screen via AppHost, open a truth-table list row,
 * then either type an expression or click output cells. The helpers walk the container, whose
 * first child is the table and whose first table row is the header. UsageThreshold's balance is
 * static state shared across tests: a test raises it to the usage limit to reach gated screens,
 * and the @After hook sets it back to 0.
 */
package nr.fragments.truthtable;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

import app.ads.usage.UsageThreshold;
import logic.views.KMap;
import nr.activities.InAppPurchaseActivity;
import nr.activities.MainActivity;
import nr.activities.ShowQuineMethodAnsActivity;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TruthTableScreensTest {

    @After
    public void noAccess() {
        // The balance is static and outlives a test, so resetting it keeps one test's granted
        // access from unlocking screens in the next.
        UsageThreshold.setBalance(0);
    }

    private static ViewGroup table(Activity a) {
        // Null when no table is shown, as after an expression that fails to parse.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.truthTableContainer)).getChildAt(0);
    }

    private static View cell(Activity a, int row, int col) {
        // Row 0 is the header, so data row r is child r+1; with three variables, data rows run
        // 0..7 and the output is column 3.
        return ((ViewGroup) table(a).getChildAt(row + 1)).getChildAt(col);
    }

    private static String text(View v) {
        return ((TextView) v.findViewById(R.id.textView)).getText().toString();
    }

    /** The table as text, one row per line. */
    private static String rows(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < table(a).getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table(a).getChildAt(r);
            // Cell texts are joined with no separator, so the header reads "ABCFn" and a data row
            // reads its inputs followed by its output, such as "0011".
            for (int c = 0; c < row.getChildCount(); c++) sb.append(text(row.getChildAt(c)));
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, so its effects are visible before the
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void generate(MainActivity main, String expression) {
        ((TextView) main.findViewById(R.id.booleanExpressionText)).setText(expression);
        // Cleared so that a later assertNull on the latest toast shows that this generate raised
        // none.
        ShadowToast.reset();
        click(main, R.id.convertButton);
    }

    @Test
    public void generatorTableMessagesAndDesignLock() {
        MainActivity main = AppHost.startHome();
        AppHost.tapHomeRow(main, R.id.truthTableList, 0);
        generate(main, "");
        assertEquals(main.getString(R.string.invalid_expression), ShadowToast.getTextOfLatestToast());
        // An expression that does not parse leaves the table cleared.
        generate(main, "A.+");
        assertNull(table(main));
        generate(main, "A.B+C");
        assertNull(ShadowToast.getTextOfLatestToast());
        // For A.B+C, row 011 gives 1 through C, and row 110 gives 1 through A.B; rows 000, 010 and
        // 100 are the only zeros.
        assertEquals("ABCFn\n0000\n0011\n0100\n0111\n1000\n1011\n1101\n1111\n", rows(main));
        click(main, R.id.designCircuitButton);
        // With a balance of 0, the design button asks for a purchase and the generator fragment
        // stays shown.
        assertNotNull(AppHost.startNext(main, InAppPurchaseActivity.class));
        assertTrue(AppHost.shownFragment(main) instanceof TruthTableGeneratorFragment);
    }

    @Test
    public void sixVariableDesignDetailsOpenTabulation() {
        MainActivity main = AppHost.startHome();
        // Granted before the screen opens, so the design button below leads to the circuit
        // fragment instead of the purchase screen.
        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        AppHost.tapHomeRow(main, R.id.truthTableList, 0);
        generate(main, "A.B+C.D+E.F");
        click(main, R.id.designCircuitButton);
        assertTrue(AppHost.shownFragment(main) instanceof TruthTableCircuitFragment);
        // Six variables give 2^6 = 64 data rows plus the header.
        assertEquals(65, table(main).getChildCount());
        // Data row 3 is 000011, so E.F = 1; column 6 is the output, after the input columns A..F
        // at 0..5.
        assertEquals("1", text(cell(main, 3, 6)));
        click(main, R.id.checkDetailsButton);
        // With six variables, this button is labelled for the tabulation method; with three
        // variables, the next test expects the K-map label.
        assertEquals(main.getString(R.string.tabulation_method), shown(main, R.id.kmaptabButton));
        click(main, R.id.kmaptabButton);
        assertNotNull(AppHost.startNext(main, ShowQuineMethodAnsActivity.class));
    }

    @Test
    public void circuitDesignCellsDetailsKmapAndVariableCount() {
        MainActivity main = AppHost.startHome();
        AppHost.tapHomeRow(main, R.id.truthTableList, 1);
        View out = cell(main, 2, 3);
        StringBuilder cycle = new StringBuilder();
        // Each click advances the output cell; the three clicks read 1, X, 0, so row 2 ends at 0.
        for (int i = 0; i < 3; i++) {
            out.performClick();
            cycle.append(text(out));
        }
        assertEquals("1X0", cycle.toString());
        // Rows 1 and 3 get one click each and become 1, while row 7 gets two and becomes X, giving
        // the minterms and don't-care checked below.
        for (int row : new int[]{1, 3, 7, 7}) cell(main, row, 3).performClick();

        click(main, R.id.checkDetailsButton);
        assertEquals("1 3", shown(main, R.id.minterms));
        assertEquals("0 2 4 5 6", shown(main, R.id.maxterms));
        assertEquals("7", shown(main, R.id.dontCares));
        // The SOP and POS strings also carry don't-care 7 (A.B.C and (A'+B'+C')), while the
        // minimal form A'.C covers only 1 and 3.
        assertEquals("A'.B'.C+A'.B.C+A.B.C", shown(main, R.id.sop));
        assertEquals("(A+B+C).(A+B'+C).(A'+B+C).(A'+B+C').(A'+B'+C).(A'+B'+C')", shown(main, R.id.pos));
        assertEquals("A'.C", shown(main, R.id.minExp));
        assertEquals(main.getString(R.string.kmap), shown(main, R.id.kmaptabButton));
        click(main, R.id.kmaptabButton);
        // Still at balance 0 here, so the K-map is gated; the same click after granting the
        // balance shows the KMap view.
        assertNotNull(AppHost.startNext(main, InAppPurchaseActivity.class));
        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        click(main, R.id.kmaptabButton);
        KMap map = main.findViewById(R.id.kmap);
        assertEquals(Arrays.asList(1, 3), map.getMinTerms());
        assertEquals(Arrays.asList(7), map.getDontCares());
        assertEquals(Arrays.asList("A", "B", "C"), map.getVarNames());

        main.onBackPressed();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(main, R.id.numVariablesText);
        // The variable-count sheet is looked up by the tag it was shown with.
        VariableEditSheet sheet = (VariableEditSheet) main.getSupportFragmentManager().findFragmentByTag("BOTTOM_SHEET_TAG");
        ((TextView) sheet.getView().findViewById(R.id.inputText)).setText("4");
        sheet.getView().findViewById(R.id.convertButton).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is still unconfirmed, so the table keeps three variables: 8 data rows plus
        // the header.
        assertEquals(9, table(main).getChildCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming rebuilds the table for four variables (16 rows plus the header), and the
        // minterm set starts empty.
        assertEquals(17, table(main).getChildCount());
        assertEquals(new TreeSet<Integer>(), new TreeSet<>(((logic.views.TruthTableView) table(main)).getMinterms()));
        // The system builds a sheet that is open while the screen turns again.
        click(main, R.id.numVariablesText);
        // No assertion follows; the test passes as long as recreating the activity and idling the
        // looper throw nothing.
        main.recreate();
        ShadowLooper.idleMainLooper();
    }
}
