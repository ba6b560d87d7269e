/*
 * Drives the in-app keyboard screen opened from two fields. One is the number field of the
 * r-complement tool, the other the expression field of the canonical SOP/POS tool. Keys are found
 * by their label inside the keyboard container and clicked. Results are handed back to the home
 * screen to check the field's text and whether the tool converts. Pasting and the paste-text rules
 * of the keyboard fragment are also checked.
 */
package keypad;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import calc.fragments.KeyboardFragment;
import nr.activities.KeyboardActivity;
import nr.activities.MainActivity;
import nrapps.android.digitalcalculator.R;
import testhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The in-app keyboard, opened from a number field and from a logic expression field. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Set by each test to the keyboard built from the intent the field started.
     */
    private KeyboardActivity keyboard;

    private Button key(String label) {
        // Searches only inside the key container, so labels elsewhere on the screen are not
        // matched.
        return find(keyboard.findViewById(R.id.keyBoardContainer), label);
    }

    /**
     * Depth-first search returning the first button with the exact label, or null when none
     * exists.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    private void press(String... labels) {
        for (String label : labels) key(label).performClick();
    }

    private void action(int id) {
        // Action keys are found by id inside the key container.
        keyboard.findViewById(R.id.keyBoardContainer).findViewById(id).performClick();
    }

    private String typed() {
        return ((TextView) keyboard.findViewById(R.id.editText)).getText().toString();
    }

    @Test
    public void numberFieldKeysDoneAndBack() {
        MainActivity main = AppHost.startHome();
        AppHost.tapHomeRow(main, R.id.calculationList, 1);
        View screen = AppHost.shownFragment(main).getView();
        ((TextView) screen.findViewById(R.id.base)).setText("2");
        TextView num = screen.findViewById(R.id.num);
        // Tapping the field starts the keyboard activity instead of showing the system keyboard.
        num.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Focus is given after setup, as on a device once the window appears.
        keyboard = Robolectric.buildActivity(KeyboardActivity.class, request).setup().windowFocusChanged(true).get();

        press("0", "1", "1");
        action(R.id.spaceButton);
        assertEquals("011 ", typed());
        // Delete removes the trailing space, and then 0 gives 0110.
        action(R.id.delButton);
        press("0");
        action(R.id.doneButton);
        // Done returns result code 10101 with the text.
        assertEquals(10101, shadowOf(keyboard).getResultCode());
        shadowOf(main).receiveResult(request, 10101, shadowOf(keyboard).getResultIntent());
        assertEquals("0110", num.getText().toString());
        // After done, the screen converts at once: the r complement of 0110 in base 2 is 1010.
        assertEquals("1010", ((TextView) screen.findViewById(R.id.rComp)).getText().toString());

        ((TextView) screen.findViewById(R.id.rComp)).setText("");
        // The rComp field was cleared just before, so the check below shows whether back converts.
        num.performClick();
        request = shadowOf(main).getNextStartedActivity();
        // A dialog takes the focus and gives it back: the keyboard is reset, one keypad shown.
        keyboard = Robolectric.buildActivity(KeyboardActivity.class, request).setup()
                .windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true).get();
        // However often focus is lost and regained, only one keypad is in the container and the
        // field's text is kept.
        assertEquals(1, ((ViewGroup) keyboard.findViewById(R.id.keyBoardContainer)).getChildCount());
        assertEquals("0110", typed());
        ShadowToast.reset();
        action(R.id.clear);
        // A single tap only hints that a long press clears.
        assertEquals(keyboard.getString(R.string.long_press_to_delete_everything), ShadowToast.getTextOfLatestToast());
        assertEquals("0110", typed());
        keyboard.findViewById(R.id.keyBoardContainer).findViewById(R.id.clear).performLongClick();
        assertEquals("", typed());
        press("1");
        // The switch key brings up the letter pad, where a gives A and there is no 7 key.
        action(R.id.switchButton);
        press("a");
        assertNull(key("7"));
        keyboard.onBackPressed();
        // Back returns code 10102 with the text.
        assertEquals(10102, shadowOf(keyboard).getResultCode());
        shadowOf(main).receiveResult(request, 10102, shadowOf(keyboard).getResultIntent());
        assertEquals("1A", num.getText().toString());
        // Unlike done, back fills the field without converting.
        assertEquals("", ((TextView) screen.findViewById(R.id.rComp)).getText().toString());
        // A keyboard closed with no result leaves the field as it was.
        num.performClick();
        // A cancelled result carries no intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("1A", num.getText().toString());
    }

    /** The canonical SOP/POS screen (item 6) opens the keyboard in logic mode. */
    private void openLogic() {
        MainActivity main = AppHost.startHome();
        // Row 2 of the calculation list is the canonical SOP/POS tool.
        AppHost.tapHomeRow(main, R.id.calculationList, 2);
        AppHost.shownFragment(main).getView().findViewById(R.id.minTerms).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        keyboard = Robolectric.buildActivity(KeyboardActivity.class, request).setup().windowFocusChanged(true).get();
    }

    @Test
    public void logicModeSeparatesVariablesAndPasteIsConverted() {
        openLogic();
        press("a", "b");
        // In logic mode letters come out in upper case, with an AND dot between adjacent
        // variables.
        assertEquals("A.B", typed());
        // A selection made from its end is deleted like any other.
        android.text.Selection.setSelection(((android.widget.EditText) keyboard.findViewById(R.id.editText)).getText(), 3, 1);
        // The selection covers ".B" with its anchor after the focus; delete still removes it.
        action(R.id.delButton);
        assertEquals("A", typed());

        ClipboardManager clipboard = (ClipboardManager) keyboard.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the second keyboard opens so it is offered for pasting.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "x = a&b"));
        openLogic();
        // The paste offer appears only after a short delay.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView paste = keyboard.findViewById(R.id.pasteTextView);
        assertEquals(View.VISIBLE, paste.getVisibility());
        assertEquals("x = a&b", paste.getText().toString());
        paste.performClick();
        // "x =" dropped, & mapped to AND; pasted letters keep their case (the lexers take both)
        assertEquals("a.b", typed());
        // A notice shows that the pasted text was converted.
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.expressionConvertedText).getVisibility());
    }

    @Test
    public void pastedTextRules() {
        // processText is called on a fragment that was never attached.
        KeyboardFragment f = new KeyboardFragment();
        // A leading ! becomes a trailing ' on the group, and & becomes ".".
        assertEquals("(a+b)'.c", f.processText("!(a+b)&c"));
        // Adjacent letters are split by "." and brackets become parentheses.
        assertEquals("A'.B.(C)", f.processText("!AB[C]"));
        // Text with an unclosed parenthesis is returned unchanged.
        assertEquals("!(a", f.processText("!(a"));
    }
}
