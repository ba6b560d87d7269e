/*
 * Hosts one expression field typed into with a CalculatorKeyboard drawn inside the fragment rather
 * than the system soft keyboard. newInstance packs hint, initial text, example text and a mode
 * into arguments, and onCreate reads them back. onCreateView builds the keyboard, fills the field
 * and only then attaches listeners. When the bit with value 2 is set in mode, the fragment offers
 * to paste operator-looking clipboard text. In that mode it also rewrites multi-character
 * insertions through processText, which maps symbols, turns prefix '!' into postfix ''' and
 * inserts '.' for implicit multiplication. When the keyboard reports done, the text goes to the
 * host's UriResultListener as a Uri with path DONE and a TEXT query parameter.
 */
package calc.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import remote.RemoteSymbolStore;
import keypad.CalculatorKeyboard;

import java.util.HashMap;

import nrapps.android.digitalcalculator.R;

public class KeyboardFragment extends Fragment implements CalculatorKeyboard.DoneListener {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_HINT = "HINT", ARG_TEXT = "TEXT",
            ARG_MODE = "MODE", ARG_EXAMPLE_TEXT = "EXAMPLE_TEXT";
    private String hint, text, exampleText;
    private int mode;
    private CalculatorKeyboard keyboardHelper;
    private FrameLayout keyboardContainer;
    private TextInputEditText editText;
    private TextInputLayout textLayout;
    private View convertedTextView;
    private TextView pasteTextView;
    /**
     * Set in onAttach and cleared in onDetach; onDone checks it for null, so a detached fragment
     * sends nothing.
     */
    UriResultListener listener;

    /**
     * Copies the expression and inserts '.' between each adjacent pair for which
     * CalculatorKeyboard.canImplicitlyMultiply returns true; if it does for 'A' and 'B', "AB"
     * becomes "A.B". The input must be non-empty, since charAt(0) is read unconditionally;
     * processText returns empty input before calling this.
     */
    private String addSeparators(String expression) {
        StringBuilder splitExpression = new StringBuilder();
        splitExpression.append(expression.charAt(0));

        for (int i = 1; i < expression.length(); i++) {
            if (CalculatorKeyboard.canImplicitlyMultiply(expression.charAt(i - 1),
                    expression.charAt(i))) {
                splitExpression.append('.');
            }
            splitExpression.append(expression.charAt(i));
        }

        return splitExpression.toString();
    }

    /**
     * Repeatedly finds the first '!' and moves it behind its operand as a ''': the operand is the
     * single next character or, if that is '(', the group up to its matching ')'. The operand
     * shifts one place left over the '!' and ''' fills the freed last place, so the length is
     * kept. "!A+B" becomes "A'+B" and "!(A+B)" becomes "(A+B)'". A '!' at the end or before an
     * unclosed '(' stops the loop, and the rest is returned as it is.
     */
    private String convertNegations(String formula) {
        String negationSymbol = "!";// ! negation
        String postfixNegation = "'";// ' negation
        int negationPosition = -1;

        do {
            negationPosition = formula.indexOf(negationSymbol.charAt(0));
            if (negationPosition >= 0) {
                if (negationPosition < formula.length() - 1) {
                    int notEndIndex = negationPosition + 1;

                    if (formula.charAt(notEndIndex) == '(') {
                        int count = 0;
                        boolean complete = false;
                        // count rises on '(' and falls on ')'; it first returns to zero at the
                        // matching ')', whose index becomes the end of the operand.
                        while (notEndIndex < formula.length()) {
                            if (formula.charAt(notEndIndex) == ')') count--;
                            if (formula.charAt(notEndIndex) == '(') count++;
                            if (count == 0) {
                                complete = true;
                                break;
                            }
                            notEndIndex++;
                        }
                        if (!complete) notEndIndex = -1;
                    }

                    if (notEndIndex > 0) {
                        char temp[] = formula.toCharArray();

                        for (int i = negationPosition; i < notEndIndex; i++) {
                            temp[i] = temp[i + 1];
                        }
                        temp[notEndIndex] = postfixNegation.charAt(0);
                        formula = new String(temp);
                    } else {
                        // unbalanced parentheses: stop converting
                        return formula;
                    }
                } else {
                    return formula;
                }
            }
        } while (negationPosition >= 0);

        return formula;
    }

    /**
     * Replaces every single character that is a key in the map from RemoteSymbolStore with its
     * mapped string, which may be of any length. Keys longer than one character never match, since
     * lookups use one-character substrings. If nothing matched, the original string is returned.
     */
    private String mapSymbols(String expression) {
        HashMap<String, String> symbolMap = RemoteSymbolStore.getSymbolMap();

        StringBuilder convertedExpression = new StringBuilder();//replace each mapped symbol

        boolean converted = false;
        for (int i = 0; i < expression.length(); i++) {
            String sub = expression.substring(i, i + 1);
            if (symbolMap.containsKey(sub)) {
                convertedExpression.append(symbolMap.get(sub));
                converted = true;
            } else convertedExpression.append(sub);

        }
        if (converted) return convertedExpression.toString();
        return expression;
    }

    /**
     * The field can be selected and shows a cursor, but focusing it does not raise the system soft
     * keyboard, leaving input to the CalculatorKeyboard.
     */
    private void configureEditText() {
        editText.setTextIsSelectable(true);
        editText.setShowSoftInputOnFocus(false);
    }

    private void setupListeners() {

        // Copies the suggested clipboard text into the field, hides the suggestion and puts the
        // cursor at the end.
        pasteTextView.setOnClickListener(v -> {
            editText.setText(pasteTextView.getText().toString());
            pasteTextView.setVisibility(View.GONE);
            editText.setSelection(editText.getText().length());
        });

        // Both the clipboard suggestion and the expression rewriting run only when the bit with
        // value 2 is set in mode.
        if ((mode & 2) != 0) {
            // Tested after insertText has added the initial text, so the clipboard is offered only
            // for a field that starts empty.
            if (editText.getText().toString().isEmpty()) {
                // The check runs 100 ms later on the main thread; by then the fragment may be
                // detached, which is why getActivity is tested inside.
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clipboardManager == null) return;
                                ClipData clipData = clipboardManager.getPrimaryClip();
                                if (clipData != null) {
                                    // Only the first clip item is read, and only text that
                                    // isOperatorText accepts is offered.
                                    ClipData.Item item = clipData.getItemAt(0);
                                    if (item != null && item.getText() != null) {
                                        String text = item.getText().toString();
                                        if (isOperatorText(text)) {
                                            pasteTextView.setVisibility(View.VISIBLE);
                                            pasteTextView.setText(text);
                                        }
                                    }
                                }
                            }
                        }, 100);
            }

            editText.addTextChangedListener(new TextWatcher() {
                // prevText is the last text this watcher accepted or wrote; length is the number
                // of characters inserted by the latest change, set in onTextChanged before
                // afterTextChanged runs.
                String prevText = null;
                int length = 0;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    length = count;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable text) {
                    String enteredText = text.toString();
                    String processed;
                    Log.d("KeyboardFragment", "EnteredText : " + enteredText
                            + "   PrevText : " + prevText);

                    // Only changes that insert more than two characters at once, such as a paste,
                    // are processed, so single keypad presses are left alone; text equal to
                    // prevText is skipped.
                    if (length > 2 && !enteredText.equals(prevText)) {

                        String stripped = enteredText.replaceAll("\\s+", "");

                        // While the text has an '=', the longer side of the last '=' is kept,
                        // dropping a function name on either side. For "F=AB+C", index 1 and
                        // length 6 give 1 < 5, keeping "AB+C"; for "AB+C=F", index 4 and length 6
                        // fail 4 < 2, keeping "AB+C".
                        int equalsIndex = stripped.lastIndexOf('=');
                        int l = stripped.length();
                        String temp = stripped;
                        while (equalsIndex >= 0) {
                            if (equalsIndex < l - equalsIndex) {
                                temp = temp.substring(equalsIndex + 1);
                            } else {
                                temp = temp.substring(0, equalsIndex);
                            }
                            equalsIndex = temp.lastIndexOf('=');
                            l = temp.length();
                        }

                        // A code point count below the char length means the text holds surrogate
                        // pairs; such text is cleared with a toast instead of processed, which
                        // also keeps mapSymbols from splitting a pair.
                        if (temp.codePointCount(0, temp.length()) != temp.length()) {
                            text.replace(0, text.length(), "");
                            prevText = "";
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.invalid_expression), Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        processed = processText(temp);

                        // The field is rewritten only when processing changed the text as entered.
                        // The converted notice shows only when the result also differs from the
                        // whitespace-free text, so whitespace removal alone does not show it.
                        // Writing into the Editable fires this watcher again.
                        if (!enteredText.equals(processed)) {
                            text.replace(0, text.length(), processed);
                            prevText = processed;
                            if (!stripped.equals(processed))
                                convertedTextView.setVisibility(View.VISIBLE);

                        } else prevText = enteredText;
                    }
                }
            });
        }
    }

    /**
     * Replaces the current selection with text, or inserts at the cursor when start equals end.
     * Negative selection values, as when the field has no cursor, are clamped to 0, and the ends
     * are ordered so a backwards selection works.
     */
    private void insertText(String text) {
        if (editText != null) {
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    text, 0, text.length());
        }
    }

    /**
     * Arguments are read back in onCreate; a fragment made without them keeps null strings and a
     * mode of 0.
     */
    public static KeyboardFragment newInstance(String hint, String text, String exampleText, int mode) {
        KeyboardFragment f = new KeyboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HINT, hint);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_MODE, mode);
        args.putString(ARG_EXAMPLE_TEXT, exampleText);
        f.setArguments(args);
        return f;
    }

    private static void logDebug(String message) {
        Log.d("KeyboardFrag", message);
    }

    /**
     * Called by CalculatorKeyboard through the DoneListener set in onCreateView; Uri.Builder
     * encodes the text as the TEXT query parameter.
     */
    @Override
    public void onDone() {
        if (listener != null) {
            logDebug("Launching URI path Done");
            Uri uri = new Uri.Builder()
                    .path("DONE").appendQueryParameter("TEXT", editText.getText().toString()).build();
            listener.onUriResult(uri);
        }
    }

    /**
     * Mapping runs first so any '!' produced by the symbol map is also converted, and separators
     * come last so they are placed around the postfix forms. Null or empty input is returned
     * unchanged, which keeps addSeparators from reading charAt(0) of an empty string.
     */
    public String processText(String expression) {
        if (expression == null || expression.isEmpty()) return expression;
        expression = mapSymbols(expression);
        expression = convertNegations(expression);
        expression = addSeparators(expression);
        return expression;
    }

    /**
     * Valid only after onCreateView has set editText.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * True for text containing '+', '&' or the intersection sign '∩'; null gives false.
     */
    public boolean isOperatorText(String text) {
        return text != null && (text.contains("+") ||
                text.contains("&") || text.contains("\u2229"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hint = getArguments().getString(ARG_HINT);
            text = getArguments().getString(ARG_TEXT);
            mode = getArguments().getInt(ARG_MODE);
            exampleText = getArguments().getString(ARG_EXAMPLE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_keyboard, container, false);

        keyboardContainer = v.findViewById(R.id.keyBoardContainer);

        editText = v.findViewById(R.id.editText);

        textLayout = v.findViewById(R.id.textLayout);
        textLayout.setHelperText(exampleText);

        convertedTextView = v.findViewById(R.id.expressionConvertedText);

        pasteTextView = v.findViewById(R.id.pasteTextView);

        // The keyboard gets the container to draw in, the activity and the same mode; registering
        // this fragment as done listener routes the keyboard's done action to onDone.
        keyboardHelper = new CalculatorKeyboard(keyboardContainer, getActivity(), mode);
        keyboardHelper.setEditText(editText);
        keyboardHelper.setDoneListener(this);

        configureEditText();
        textLayout.setHint(hint);

        // The initial text goes in before setupListeners attaches the watcher, so it is not
        // rewritten, and the clipboard check sees the filled field.
        insertText(text);
        setupListeners();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Asks the keyboard to show its keypad again; needs onCreateView to have run first.
     */
    public void resetKeyboard() {
        keyboardHelper.showKeypad();
    }
}
