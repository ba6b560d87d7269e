/*
 * Connects the two keypads to an EditText. It builds a QwertyKeypad and a NumberKeypad with the
 * same flags, registers itself as their switch listener and key listener, and turns their keys and
 * actions into edits of editText. Flag bit 2 turns on implicit multiplication, and bit 8 makes
 * showKeypad start with the qwerty layout. showKeypad and onSwitch both build the chosen keypad's
 * view at the container's current width. setEditText must be called before any key arrives,
 * because insertText does not check for null.
 */
package keypad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import nrapps.android.digitalcalculator.R;

public class CalculatorKeyboard implements BaseKeypad.KeypadSwitchListener, KeypadListener {

    private ViewGroup container;
    private QwertyKeypad qwertyKeypad;
    private NumberKeypad numberKeypad;
    private boolean implicitMultiply = false;

    private int flags;

    //reference to the edittext which needs editing
    EditText editText;

    public interface DoneListener {
        void onDone();
    }

    private DoneListener doneListener;

    public CalculatorKeyboard(ViewGroup container, Context context, int flags) {
        this.flags = flags;
        this.container = container;

        qwertyKeypad = new QwertyKeypad(context, this, flags);
        numberKeypad = new NumberKeypad(context, this, flags);

        //set switch listeners
        qwertyKeypad.setSwitchListener(this);
        numberKeypad.setSwitchListener(this);

        // The same bit 2 also makes both keypads show their boolean operator keys.
        implicitMultiply = (flags & 2) != 0;
    }

    private void insertText(String text) {
        // A selection of -1 (none) is clamped to 0, so the text then goes at the start.
        int selStart = Math.max(editText.getSelectionStart(), 0);
        int selEnd = Math.max(editText.getSelectionEnd(), 0);

        // Only a single letter or '(' is upper-cased and checked for implicit multiplication;
        // mapped operator symbols and multi-character text pass untouched.
        if (text.length() == 1 && (Character.isLetter(text.charAt(0)) || text.charAt(0) == '(')) {
            text = text.toUpperCase();

            // The character before the replaced range decides, whichever way it was selected.
            int rangeStart = Math.min(selStart, selEnd);
            // For example, with implicitMultiply on and "2" before the cursor, typing "a" inserts
            // ".A", which gives "2.A".
            if (implicitMultiply)
                if (rangeStart > 0)
                    if (canImplicitlyMultiply(editText.getText().toString().charAt(rangeStart - 1), text.charAt(0)))
                        text = "." + text;
        }

        // Using min and max lets a selection made backwards be replaced the same way as one made
        // forwards.
        editText.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), text, 0, text.length()); //insert text at pos
    }

    /**
     * Returns true when an operand (a letter, a digit, ')' or a complement mark) is followed by a
     * letter or '('. For example, ')' then '(' gives true, while '+' then 'A' gives false.
     */
    public static boolean canImplicitlyMultiply(char lastChar, char nextChar) {
        boolean isLastCharVar = (Character.isLetter(lastChar) || Character.isDigit(lastChar) || lastChar == ')' || lastChar == '\''),
                isNextCharVarOrPranthesis = Character.isLetter(nextChar) || nextChar == '(';
        return isNextCharVarOrPranthesis && isLastCharVar;
    }

    @Override
    public void onAction(int actionType) {
        // Keys can arrive before setEditText has been called; actions are then dropped.
        if (editText == null)
            return;
        switch (actionType) {
            case 1: // space
                insertText(" ");
                break;
            case 3: // delete
                if (editText.getText().toString().length() > 0) {
                    int selStart = editText.getSelectionStart();
                    int selEnd = editText.getSelectionEnd();
                    // With no real selection this deletes the single character before the caret;
                    // for example, "AB" with the caret at 2 becomes "A". Nothing happens at
                    // position 0 or when either end is -1.
                    if (selStart == -1 || selEnd == -1 || selStart == selEnd) {
                        if (selStart > 0 && selEnd != -1)
                            editText.getText().delete(selStart - 1, selEnd);
                    } else {
                        editText.getText().delete(Math.min(selStart, selEnd), Math.max(selStart, selEnd)); // removes highlighted text without deleting character before it
                    }
                }
                break;
            case 0: // done
                if (doneListener != null)
                    doneListener.onDone();
                break;
            // A short click on clear only shows a hint; the actual clearing comes from onClear,
            // which BaseKeypad calls on a long press.
            case 4: // clear all, only on long click
                Toast.makeText(editText.getContext(), editText.getContext().getResources().getText(R.string.long_press_to_delete_everything), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onClear() {
        editText.setText("");
    }

    @Override
    public void onSwitch(BaseKeypad basekeypad) {
        // Each switch inflates a fresh view of the other keypad, so nothing typed is lost, but
        // that keypad's button fields now point at the new view.
        container.removeAllViews();
        if (basekeypad instanceof QwertyKeypad) {
            container.addView(numberKeypad.createView(container.getWidth()));
        } else if (basekeypad instanceof NumberKeypad) {
            container.addView(qwertyKeypad.createView(container.getWidth()));
        }
    }

    @Override
    public void onKey(String key) {
        insertText(key);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public void showKeypad() {
        // Key widths are computed from the container width, so a width of 0 (before layout) is
        // rejected with an exception.
        if (container.getWidth() > 0) {
            container.removeAllViews();
            if ((flags & 8) != 0)
                container.addView(qwertyKeypad.createView(container.getWidth()));
            else
                container.addView(numberKeypad.createView(container.getWidth()));
        } else
            throw new RuntimeException("Keyboard Container width is not calculated yet !!!. Call after onWindowFocusChanged");
    }
}
