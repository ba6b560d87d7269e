/*
 * Builds and handles the keys of an on-screen calculator keypad. Subclasses inflate their layouts
 * and call addButtons or addSizedButtons, which create styled buttons, tag each one as a key with
 * its label, and route its clicks back here. onClick sorts views by their plain integer tag: key
 * views send their mapped label to the KeypadListener, and action views send an action code.
 * Action code 2 is the exception: it asks the KeypadSwitchListener to swap keypads instead. A long
 * press on action code 4 calls onClear.
 */
package keypad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import nrapps.android.digitalcalculator.R;

public abstract class BaseKeypad implements View.OnClickListener, View.OnLongClickListener {
    private KeypadListener listener;
    protected Context context;
    /**
     * Null until setSwitchListener is called; until then onClick silently ignores the switch
     * action.
     */
    KeypadSwitchListener switchListener;
    protected int paddingPx, marginPx;

    public BaseKeypad(Context context, KeypadListener listener) {
        this.listener = listener;
        this.context = context;

        // Converted once from 10dp padding and 1dp margin; for example, at a density of 3.0 these
        // are 30 px and 3 px.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    private Button createButton(String buttonText) {
        return createSizedButton(buttonText, -1);
    }

    /**
     * A positive width gives the button that fixed pixel width. Any other value (such as -1 from
     * createButton) gives zero width with weight 1, so such buttons split the row's free space
     * equally.
     */
    private Button createSizedButton(String buttonText, int width) {
        Button button = new Button(context);
        button.setText(buttonText);
        LinearLayout.LayoutParams params;
        if (width > 0) {
            params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        } else {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        }
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        button.setLayoutParams(params);
        button.setBackgroundResource(R.drawable.keypad_button_selector);
        button.setTextColor(Color.WHITE);
        button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        button.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

        // Dummy keys use the empty label and act as blank placeholders that keep a row's column
        // count.
        if (buttonText.equals(Private_Keypad_Objects.Dummy_Label)) {
            button.setClickable(false);
        }
        return button;
    }

    /**
     * Returns -1 when labels is empty; otherwise it returns the last button's getMeasuredWidth()
     * at the moment that button is added.
     */
    protected int addButtons(LinearLayout parentLayout, String[] labels) {
        int width = -1;
        for (int i = 0; i < labels.length; i++) {
            Button button = createButton(labels[i]);
            // The plain tag marks the view as a key for onClick, and the raw label goes under
            // KEY_LABEL so onClick can pass it through mapLabel.
            button.setTag(Private_Keypad_Objects.KEY);
            button.setTag(R.id.KEY_LABEL, labels[i]);
            // Setting a click listener makes the view clickable again even for a dummy key, so the
            // empty-label check in onClick is what keeps blank keys silent.
            button.setOnClickListener(this);
            parentLayout.addView(button);
            width = button.getMeasuredWidth();
        }
        return width;
    }

    protected int addSizedButtons(LinearLayout parentLayout, String[] labels, int width) {
        int setWidth = -1;
        for (int i = 0; i < labels.length; i++) {
            Button button = createSizedButton(labels[i], width);
            button.setTag(Private_Keypad_Objects.KEY);
            button.setTag(R.id.KEY_LABEL, labels[i]);
            button.setOnClickListener(this);
            parentLayout.addView(button);
            setWidth = button.getWidth();
        }
        return setWidth;
    }

    public int computeButtonWidth(int noOfButtons, int containerWidth) {
        // Each button carries a margin on both sides, so 2 margins per button are subtracted
        // before dividing. For example, a 1080 px container with 4 buttons and a 3 px margin gives
        // (1080 - 24) / 4 = 264. The result is floored by integer division, and noOfButtons of 0
        // throws ArithmeticException.
        return (containerWidth - marginPx * (2 * noOfButtons)) / noOfButtons;
    }

    /**
     * Turns a display label into the text that gets inserted; for example, "OR +" becomes "+".
     * Digits, letters and other labels pass through unchanged.
     */
    protected String mapLabel(String rawLabel) {
        switch (rawLabel) {
            case CalculatorButtonLabels.OR_LABEL:
                return Private_Keypad_Objects.OR_KEY;
            case CalculatorButtonLabels.AND_LABEL:
                return Private_Keypad_Objects.AND_KEY;
            case CalculatorButtonLabels.NOT_LABEL:
                return Private_Keypad_Objects.NOT_KEY;
            case CalculatorButtonLabels.XOR_LABEL:
                return Private_Keypad_Objects.XOR_KEY;
        }
        return rawLabel;
    }

    void setSwitchListener(KeypadSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    interface KeypadSwitchListener {
        void onSwitch(BaseKeypad basekeypad);
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener carries an int under the plain tag, set either here or in
        // the subclasses' createView; a view without one would fail this cast.
        int viewType = (int) view.getTag();
        if (viewType == Private_Keypad_Objects.KEY) {
            String rawText = (String) view.getTag(R.id.KEY_LABEL);

            if (!rawText.equals("")) {
                listener.onKey(mapLabel(rawText));
            }
        } else if (viewType == Private_Keypad_Objects.ACTION) {
            int key = (int) view.getTag(R.id.KEY_ACTION);
            // The switch action is handled here and never reaches listener.onAction.
            if (key == 2) { // switch keypad
                if (switchListener != null)
                    switchListener.onSwitch(this);
            } else
                listener.onAction(key);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int viewType = (int) view.getTag();
        // Returning true consumes the long press, so Android does not also deliver a click. Only
        // the clear action with code 4 reacts to a long press.
        if (viewType == Private_Keypad_Objects.ACTION && (int) view.getTag(R.id.KEY_ACTION) == 4) { // clear all
            listener.onClear();
            return true;
        }

        return false;
    }

    /**
     * Text shown on the boolean operator keys; mapLabel reduces each one to its symbol.
     */
    static class CalculatorButtonLabels {
        static final String NOT_LABEL = "NOT '";
        static final String OR_LABEL = "OR +";
        static final String AND_LABEL = "AND .";
        static final String XOR_LABEL = "XOR \u2295";
    }

    static class Private_Keypad_Objects {
        /**
         * KEY and ACTION are the view-type values stored in each button's plain tag, and the
         * string constants are the symbols actually inserted.
         */
        static final int KEY = 10, ACTION = 11;
        static final String Dummy_Label = "";
        static final String OR_KEY = "+";
        static final String AND_KEY = ".";
        static final String NOT_KEY = "'";
        static final String XOR_KEY = "\u2295";
    }
}
