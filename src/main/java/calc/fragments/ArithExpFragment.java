/*
 * Evaluates an arithmetic expression in a base the user chooses and shows the answer. The base
 * text is checked first. Then the expression is normalized, split into tokens by a lexer, and
 * turned by a parser into a list of strings that an evaluator consumes together with the base; a
 * null at any stage stops the work with a toast. The expression field takes no system keyboard
 * input. Tapping or focusing it opens the keyboard activity through the base class, and the text
 * comes back in onActivityResult, which can also start an evaluation at once. The host activity
 * must implement UriResultListener or attaching fails.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tabs.arith.ArithmeticEvaluator;
import tabs.arith.ArithmeticLexer;
import tabs.arith.ArithmeticParserTable;
import parser2.Lexer;
import parser2.Parser;
import parser2.Token;
import logic.minimize.BaseUtils;
import app.util.StringUtils;
import app.util.FeedbackForm;

import java.util.ArrayList;

import nrapps.android.digitalcalculator.R;

public class ArithExpFragment extends KeyboardInputFragment {

    Button convertButton, clearButton;
    EditText baseInput, expressionInput;
    TextView helpText, answerText, exampleText, exampleBaseText;

    /**
     * A fresh lexer and parser are built on every call, so no state carries over between
     * evaluations. The caller treats any null returned from here as invalid syntax, whether the
     * lexer rejected the characters or the parser returned null.
     */
    private ArrayList<String> infixToPostfix(String input) {
        Lexer lexer = new ArithmeticLexer();
        Parser converter = new ArithmeticParserTable();
        ArrayList<Token> tokens = lexer.tokenize(input.toCharArray());
        if (tokens == null) {
            return null;
        }
        return converter.parse(tokens);
    }

    static void logDebug(String str) {
        Log.d("ArithExpFrag", str);
    }


    void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Runs on the UI thread, either from the Calculate button or from a keyboard result with the
     * immediate-evaluation code. Each failure shows exactly one toast and returns without touching
     * the answer field.
     */
    void convertExpression() {

        AnalyticsUtils.logCurrentScreen(getActivity());
        String baseValue = baseInput.getText().toString();
        int base;
        try {

            // Integer.valueOf throws for empty or non-numeric text such as "" or "hex", and the
            // catch below turns that into the invalid-base toast. A value like "40" parses but is
            // refused because it is above 36, the largest radix that digits 0-9 and letters a-z
            // can express.
            base = Integer.valueOf(baseValue);
            if (base > 36) {
                showToast(getString(R.string.base_too_high));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.invalid_base));
            return;
        }
        String expression = expressionInput.getText().toString();
        expression = BaseUtils.normalizeExpression(expression);
        ArrayList<String> infixPostfixed = infixToPostfix(expression);
        if (infixPostfixed == null) {
            showToast(getString(R.string.invalid_syntax));
            return;
        }
        ArithmeticEvaluator evaluator = new ArithmeticEvaluator();
        String answer = evaluator.evaluate(infixPostfixed, base);
        // evaluate signals failure with null, and the reason is then read back from the same
        // evaluator instance through getErrorCode. Codes not matched below keep the generic error
        // text.
        if (answer == null) {
            // get error code
            String errorMessage = getString(R.string.error);
            int errorCode = evaluator.getErrorCode();
            if (errorCode == ArithmeticEvaluator.errorInvalidNumber)
                errorMessage = getString(R.string.base_number_mismatch);
            else if (errorCode == ArithmeticEvaluator.errorFormat)
                errorMessage = getString(R.string.negative_base);
            else if (errorCode == ArithmeticEvaluator.errorDivideByZero)
                errorMessage = getString(R.string.evaludation_error);
            showToast(errorMessage);
        } else
            answerText.setText(answer);


    }

    /**
     * For request 1020 the base class runs first, re-enabling the field and setting its text. This
     * override then copies the returned text into the expression field for any request that has
     * extras, and it evaluates at once only for result code 10101.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivity called..");
        if (data == null || data.getExtras() == null)
            return;
        String expr = data.getExtras().getString("TEXT");
        logDebug("Text received ===> " + expr);
        expressionInput.setText(expr);
        // result code asking for immediate evaluation
        if (resultCode == 10101)
            convertExpression();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast only enforces the host contract: an activity that does not implement
            // UriResultListener makes attaching fail with a ClassCastException.
            UriResultListener mListener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_arith_exp_eval, container, false);


        convertButton = v.findViewById(R.id.convertButton);
        clearButton = v.findViewById(R.id.clearButton);
        baseInput = v.findViewById(R.id.base);
        expressionInput = v.findViewById(R.id.arithExp);
        helpText = v.findViewById(R.id.helpText);
        answerText = v.findViewById(R.id.ans);
        exampleText = v.findViewById(R.id.exampleText);
        exampleBaseText = v.findViewById(R.id.exampleTextBase);


        helpText.setText(R.string.help_custom_base_calc);
        // The example label is assembled at runtime from string resources: "Eg : 16 - ", then the
        // hexadecimal label, a space and the calculation heading.
        String baseText = "Eg : 16 - " + getString(R.string.hexadecimal) + " ";

        baseText += getString(R.string.calculation_heading);

        exampleBaseText.setText(baseText);

        // Clear resets the base, expression and answer fields. Nothing else needs resetting,
        // because each evaluation builds its own lexer, parser and evaluator.
        clearButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseInput.setText("");
                expressionInput.setText("");
                answerText.setText("");
            }
        });
        convertButton.setText(getString(R.string.Calculate));


        convertButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.hideKeyboard(getActivity());
                convertExpression();
            }
        });


        // keypad mode 20 for the calculator keyboard
        expressionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The custom keyboard opens as soon as the field gains focus, and the example text
                // is passed along as the keyboard's example string.
                if (hasFocus) {


                    openKeyboardFor(expressionInput, exampleText.getText().toString(), 20);
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so this click listener
        // covers repeated taps.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openKeyboardFor(expressionInput, exampleText.getText().toString(), 20);
            }
        });

        // TYPE_NULL keeps the system soft keyboard from opening for this field, so its text
        // arrives only from the keyboard activity result.
        expressionInput.setInputType(InputType.TYPE_NULL);


        // The feedback form object is built around the feedback section view of this fragment's
        // layout.
        FeedbackForm feedbackForm = new FeedbackForm(getActivity(), v.findViewById(R.id.feedbackFormSection));


        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }


}
