/*
 * Opens each number tool from the home list and drives it through its fields and buttons: general
 * and custom base conversion, binary and Gray code, BCD codes with upgrade access, arithmetic in a
 * base, and r and r-1 complements. open stores the shown fragment's view, and the helpers type
 * into fields, press buttons and read back fields and toasts. Access granted for the BCD tool is
 * cleared after each test.
 */
package calc.fragments;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ads.usage.UsageThreshold;
import nr.activities.MainActivity;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The number tools (home items 0-5), each opened from the home list and used through its screen. */
@RunWith(RobolectricTestRunner.class)
public class NumberToolsTest {

    /**
     * Both are set by open and used by every helper.
     */
    private MainActivity main;
    private View screen;

    @After
    public void resetAccess() {
        // Clears the access the BCD test grants so it does not carry into other tests.
        UsageThreshold.setBalance(0);
    }

    private void open(int list, int row, Class<?> type) {
        main = AppHost.startHome();
        AppHost.tapHomeRow(main, list, row);
        // Fails early if the row opened a different screen.
        assertTrue(type.isInstance(AppHost.shownFragment(main)));
        screen = AppHost.shownFragment(main).getView();
    }

    private TextView field(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    private String shown(int id) {
        return field(id).getText().toString();
    }

    /** Presses a button and returns the toast it shows (or the last one). */
    private String press(int id) {
        // Resetting first means a press that raises no toast does not return an older one.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private String msg(int id) {
        return main.getString(id);
    }

    @Test
    public void generalConversion() {
        open(R.id.conversionList, 0, GeneralConversionFragment.class);
        type(R.id.DecNum, "255");
        press(R.id.convertButton);
        // 255 is 11111111 in binary, FF in hex and 377 in octal.
        assertEquals("11111111", shown(R.id.BinNum));
        assertEquals("FF", shown(R.id.HexNum));
        assertEquals("377", shown(R.id.OctNum));

        type(R.id.HexNum, "1A");
        // The done action converts from that field alone: hex 1A is 26, binary 11010.
        field(R.id.HexNum).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("26", shown(R.id.DecNum));
        assertEquals("11010", shown(R.id.BinNum));

        // Every field now holds a value, and the tool asks for exactly one.
        assertEquals(msg(R.string.error_enter_one_number), press(R.id.convertButton));
        press(R.id.clearButton);
        assertEquals(msg(R.string.error_enter_any_number), press(R.id.convertButton));
        type(R.id.OctNum, "78");
        // 8 is not an octal digit.
        assertEquals(msg(R.string.error_invalid_number), press(R.id.convertButton));
    }

    @Test
    public void customBaseConversion() {
        open(R.id.conversionList, 1, CustomConversionFragment.class);
        type(R.id.b1, "16");
        type(R.id.b2, "2");
        type(R.id.num1, "1A");
        press(R.id.convertButton);
        // The answer is shown in parentheses, with its base in a separate field.
        assertEquals("( 11010 )", shown(R.id.num2));
        assertEquals("2", shown(R.id.ansBase));

        type(R.id.b1, "1");
        type(R.id.num1, "1");
        // Base 1 is rejected.
        assertEquals(msg(R.string.incorrect_base_or_number), press(R.id.convertButton));
        type(R.id.b1, "37");
        // 37 is above the highest base the tool takes.
        assertEquals(msg(R.string.base_too_high), press(R.id.convertButton));
    }

    @Test
    public void binaryAndGray() {
        open(R.id.conversionList, 2, BinaryGrayFragment.class);
        type(R.id.binaryNum, "1011");
        press(R.id.convertButton);
        // Gray code keeps the first bit and XORs each later pair: 1, 1⊕0, 0⊕1, 1⊕1 gives 1110.
        assertEquals("1110", shown(R.id.greyCodeNum));
        // Pressing again with both fields filled gives the enter-any-number error.
        assertEquals(msg(R.string.error_enter_any_number), press(R.id.convertButton));
        type(R.id.binaryNum, "");
        press(R.id.convertButton);
        // With binary empty, the tool converts back from the Gray field.
        assertEquals("1011", shown(R.id.binaryNum));
    }

    @Test
    public void bcdCodesWithUpgradeAccess() {
        // BCD is locked without access, so access is granted first.
        UsageThreshold.setBalance(UsageThreshold.getUsageLimit());
        open(R.id.conversionList, 3, BcdExcessFragment.class);
        type(R.id.BCDNum, "25");
        press(R.id.convertButton);
        // Excess-3 adds 3 to each digit: 2+3=5 and 5+3=8 give 0101 1000; in 2421, 2 is 0010 and 5
        // is 1011.
        assertEquals("0101 1000", shown(R.id.ExcessNum));
        assertEquals("0010 0101", shown(R.id.Num_8421));
        assertEquals("0010 1011", shown(R.id.Num2421));

        press(R.id.clearButton);
        type(R.id.ExcessNum, "0000");
        // 0000 is not a valid Excess-3 digit.
        assertEquals(msg(R.string.error_invalid_number), press(R.id.convertButton));
        press(R.id.clearButton);
        type(R.id.Num2421, "0101");
        // 0101 is not a digit code in the 2421 form the tool uses.
        assertEquals(msg(R.string.error_invalid_number), press(R.id.convertButton));
    }

    @Test
    public void arithmeticInABase() {
        open(R.id.calculationList, 0, ArithExpFragment.class);
        type(R.id.base, "16");
        type(R.id.arithExp, "A+5*2");
        press(R.id.convertButton);
        // Multiplication binds first: A+5*2 is 10+10=20, which is 14 in hex.
        assertEquals("14", shown(R.id.ans));
        type(R.id.base, "10");
        type(R.id.arithExp, "-(7-10)");
        press(R.id.convertButton);
        // Unary minus on a parenthesized group: -(7-10) is 3.
        assertEquals("3", shown(R.id.ans));

        type(R.id.base, "2");
        type(R.id.arithExp, "12");
        // The digit 2 does not exist in base 2.
        assertEquals(msg(R.string.base_number_mismatch), press(R.id.convertButton));
        type(R.id.arithExp, "1/0");
        // Division by zero gives the evaluation error.
        assertEquals(msg(R.string.evaludation_error), press(R.id.convertButton));
        type(R.id.base, "x");
        assertEquals(msg(R.string.invalid_base), press(R.id.convertButton));
        type(R.id.base, "40");
        assertEquals(msg(R.string.base_too_high), press(R.id.convertButton));
    }

    @Test
    public void rAndRMinusOneComplement() {
        open(R.id.calculationList, 1, RComplementFragment.class);
        type(R.id.base, "2");
        type(R.id.num, "0110");
        press(R.id.convertButton);
        // The r-1 complement flips each bit of 0110 to 1001; adding 1 gives the r complement 1010.
        assertEquals("1010", shown(R.id.rComp));
        assertEquals("1001", shown(R.id.r_1Comp));
        // The point stays in place; the carry out of the leftmost digit is dropped.
        type(R.id.base, "10");
        type(R.id.num, "0.0");
        press(R.id.convertButton);
        // The 9s complement of 0.0 is 9.9; adding 0.1 gives 10.0, and dropping the carry leaves
        // 0.0.
        assertEquals("0.0", shown(R.id.rComp));
        assertEquals("9.9", shown(R.id.r_1Comp));

        type(R.id.base, "1");
        assertEquals(msg(R.string.invalid_base), press(R.id.convertButton));
        // An invalid base also clears the previous answer.
        assertEquals("", shown(R.id.rComp));
    }
}
