/*
 * Builds the letter keypad view from the qwerty_keypad layout. It wires the five fixed action
 * buttons with the same action codes as NumberKeypad and fills three letter rows with equal
 * fixed-width keys. Below the letters it adds either arithmetic symbols or, when flag bit 2 is
 * set, boolean operators plus an extra visible row holding 1, 0 and XOR. Clicks go to BaseKeypad's
 * handlers.
 */
package keypad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nrapps.android.digitalcalculator.R;

class QwertyKeypad extends BaseKeypad {

    public QwertyKeypad(Context context, KeypadListener listener, int flags) {
        super(context, listener);
        // This context field is declared in this class and hides BaseKeypad.context; createView
        // reads this one, so it must be set here.
        this.context = context;
        this.flags = flags;
    }

    static final String[] xorRowLabels = {"1", "0", BaseKeypad.CalculatorButtonLabels.XOR_LABEL};
    static final String[] operatorRowLabels = {"(", ")", BaseKeypad.CalculatorButtonLabels.NOT_LABEL, BaseKeypad.CalculatorButtonLabels.AND_LABEL, BaseKeypad.CalculatorButtonLabels.OR_LABEL};
    /**
     * Arithmetic operators used when flag bit 2 is clear; "." here is inserted as-is.
     */
    static final String[] symbolLabels = {"(", ")", ".", "/", "*", "+"};
    static final String[] qRowLabels = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"};
    static final String[] aRowLabels = {"a", "s", "d", "f", "g", "h", "j", "k", "l"};
    static final String[] zRowLabels = {"z", "x", "c", "v", "b", "n", "m"};

    LinearLayout qRow;
    LinearLayout aRow;
    LinearLayout zRow;
    LinearLayout operatorRow, operatorRowXor;
    Button spaceButton;
    Button deleteButton;
    Button switchButton;
    Button doneButton;
    Button clearButton;

    LayoutInflater inflater;
    Context context;
    int flags;

    public View createView(int containerWidth) {
        // A new inflater and a fresh layout are created on every call, so each switch back to this
        // keypad gets a new view.
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.qwerty_keypad, null);

        qRow = view.findViewById(R.id.qRow);
        aRow = view.findViewById(R.id.aRow);
        zRow = view.findViewById(R.id.zRow);
        operatorRow = view.findViewById(R.id.operatorRow);
        operatorRowXor = view.findViewById(R.id.operatorRowXor);
        LinearLayout spaceRow = view.findViewById(R.id.spaceRow);
        switchButton = view.findViewById(R.id.switchButton);
        spaceButton = view.findViewById(R.id.spaceButton);
        deleteButton = view.findViewById(R.id.delButton);
        doneButton = view.findViewById(R.id.doneButton);
        clearButton = view.findViewById(R.id.clear);

        switchButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        clearButton.setOnLongClickListener(this);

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

        //adds keys to top rows
        int keyWidth = (containerWidth - 2 * marginPx * qRowLabels.length) / qRowLabels.length;
        addSizedButtons(qRow, qRowLabels, keyWidth);
        addSizedButtons(aRow, aRowLabels, keyWidth);
        addSizedButtons(zRow, zRowLabels, keyWidth);
        if ((flags & 2) == 0) {
            addButtons(operatorRow, symbolLabels);
        } else {
            addButtons(operatorRow, operatorRowLabels);
            // The XOR row only becomes visible in boolean mode; otherwise it stays in the layout's
            // default state.
            operatorRowXor.setVisibility(View.VISIBLE);
            addButtons(operatorRowXor, xorRowLabels);
        }

        return view;
    }
}
