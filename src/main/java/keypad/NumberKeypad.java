/*
 * Builds the numeric keypad view from the number_keypad layout. Each createView call inflates a
 * fresh layout, tags its five fixed action buttons with action codes, and fills five rows with
 * generated keys. Flag bit 2 selects the boolean label set (NOT, AND, OR, XOR); otherwise the
 * arithmetic set is used. Clicks go to BaseKeypad's onClick and onLongClick, which translate them
 * for the KeypadListener.
 */
package keypad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nrapps.android.digitalcalculator.R;

public class NumberKeypad extends BaseKeypad {

    LinearLayout topRow;
    LinearLayout secondRow;
    LinearLayout thirdRow;
    LinearLayout fourthRow;
    LinearLayout bottomRow;
    Button spaceButton;
    Button deleteButton;
    Button switchButton;
    Button doneButton;
    Button clearButton;

    LayoutInflater inflater;
    int flags;

    public NumberKeypad(Context context, KeypadListener listener, int flags) {
        super(context, listener);
        inflater = LayoutInflater.from(context);
        this.flags = flags;
    }

    /**
     * The row and button fields are overwritten on each call, so they refer only to the most
     * recently created view.
     */
    public View createView(int containerWidth) {
        View view = inflater.inflate(R.layout.number_keypad, null);

        topRow = view.findViewById(R.id.row0);
        secondRow = view.findViewById(R.id.row1);
        thirdRow = view.findViewById(R.id.row2);
        fourthRow = view.findViewById(R.id.row3);
        bottomRow = view.findViewById(R.id.row4);

        switchButton = view.findViewById(R.id.switchButton);
        spaceButton = view.findViewById(R.id.spaceButton);
        deleteButton = view.findViewById(R.id.delButton);
        doneButton = view.findViewById(R.id.doneButton);
        clearButton = view.findViewById(R.id.clear);

        // Clear gets both listeners: a click sends action 4 and shows a hint, while a long press
        // clears everything.
        switchButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        clearButton.setOnLongClickListener(this);

        // The ACTION plain tag routes these buttons to the action branch of onClick, where the
        // KEY_ACTION code below is read.
        switchButton.setTag(Private_Keypad_Objects.ACTION);
        doneButton.setTag(Private_Keypad_Objects.ACTION);
        deleteButton.setTag(Private_Keypad_Objects.ACTION);
        spaceButton.setTag(Private_Keypad_Objects.ACTION);
        clearButton.setTag(Private_Keypad_Objects.ACTION);

        // action codes: 0 = done, 1 = space, 2 = switch, 3 = delete, 4 = clear
        switchButton.setTag(R.id.KEY_ACTION, 2);
        doneButton.setTag(R.id.KEY_ACTION, 0);
        deleteButton.setTag(R.id.KEY_ACTION, 3);
        spaceButton.setTag(R.id.KEY_ACTION, 1);
        clearButton.setTag(R.id.KEY_ACTION, 4);

        // Rows 0 to 3 get four weighted keys each. The bottom row's two keys are fixed at one
        // quarter-column width so they line up with the columns above; for example, at
        // containerWidth 1080 with a 3 px margin each one is 264 px.
        if ((flags & 2) != 0) {
            addButtons(topRow, NumberKeyLabels.topLabels);
            addButtons(secondRow, NumberKeyLabels.secondLabels);
            addButtons(thirdRow, NumberKeyLabels.thirdLabels);
            addButtons(fourthRow, NumberKeyLabels.fourthLabels);
            int buttonWidth = computeButtonWidth(4, containerWidth);
            addSizedButtons(bottomRow, NumberKeyLabels.bottomLabels, buttonWidth);
        } else {
            addButtons(topRow, SymbolKeyLabels.topLabels);
            addButtons(secondRow, SymbolKeyLabels.secondLabels);
            addButtons(thirdRow, SymbolKeyLabels.thirdLabels);
            addButtons(fourthRow, SymbolKeyLabels.fourthLabels);
            int buttonWidth = computeButtonWidth(4, containerWidth);
            addSizedButtons(bottomRow, SymbolKeyLabels.bottomLabels, buttonWidth);
        }
        return view;
    }

    /**
     * Each row has four entries to match the four columns, and Dummy_Label fills unused slots with
     * inert blank keys.
     */
    static class NumberKeyLabels {
        static String[] topLabels = {"(", ")", BaseKeypad.CalculatorButtonLabels.NOT_LABEL, BaseKeypad.CalculatorButtonLabels.AND_LABEL};
        static String[] secondLabels = {"7", "8", "9", BaseKeypad.CalculatorButtonLabels.OR_LABEL};
        static String[] thirdLabels = {"4", "5", "6", BaseKeypad.Private_Keypad_Objects.Dummy_Label};
        static String[] fourthLabels = {"1", "2", "3", BaseKeypad.CalculatorButtonLabels.XOR_LABEL};
        static String[] bottomLabels = {"0", BaseKeypad.Private_Keypad_Objects.Dummy_Label};
    }

    static class SymbolKeyLabels {
        static String[] topLabels = {"(", ")", "/", "+"};
        static String[] secondLabels = {"7", "8", "9", "-"};
        static String[] thirdLabels = {"4", "5", "6", "*"};
        static String[] fourthLabels = {"1", "2", "3", BaseKeypad.Private_Keypad_Objects.Dummy_Label};
        /**
         * The "." key here is a decimal point, whereas in the boolean set "." comes from mapping
         * AND.
         */
        static String[] bottomLabels = {"0", "."};
    }
}
