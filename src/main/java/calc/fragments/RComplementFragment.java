/*
 * Finds the R's complement and (R-1)'s complement of a number in a base the user types. The Done
 * button validates both inputs and writes the two BaseUtils results; invalid input or any
 * exception blanks both results and shows a toast. The number field takes no system input:
 * focusing or clicking it calls openKeyboardFor from KeyboardInputFragment. Text returned through
 * onActivityResult is written into the number field.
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

import logic.minimize.BaseUtils;
import app.util.StringUtils;

import nrapps.android.digitalcalculator.R;

public class RComplementFragment extends KeyboardInputFragment {

    EditText baseInput, numberInput;
    TextView rMinusOneComplementText, rComplementText, helpText;

    Button clearButton;
    Button convertButton;

    /**
     * Skips the toast when the fragment has no activity, since Toast needs a context.
     */
    private void showToast(String message) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(),
                    message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Every failure path clears both results, so no earlier complement stays beside changed input.
     */
    private void calculateComplements() {
        AnalyticsUtils.logCurrentScreen(getActivity());

        String baseRaw = baseInput.getText().toString();
        String num = numberInput.getText().toString();
        try {
            // A base that is not an int, such as "ten", makes Integer.valueOf throw inside
            // validateInputs; the exception is caught below as an unknown error.
            if (validateInputs(baseRaw, num)) {
                rComplementText.setText(BaseUtils.rComplement(num, baseRaw));
                rMinusOneComplementText.setText(BaseUtils.rMinusOneComplement(num, baseRaw));
            } else {
                rMinusOneComplementText.setText("");
                rComplementText.setText("");
            }
        } catch (Exception e) {
            showToast(getString(R.string.unknown_error));
            e.printStackTrace();
            rMinusOneComplementText.setText("");
            rComplementText.setText("");
        }
    }

    static void logMessage(String message) {
        Log.d("RCompFrag", message);
    }

    /**
     * Checks in order: base present, number present, base at least 2, number valid in that base;
     * the first failure shows its toast and returns false. Base "1" with a number stops at the
     * third check with the invalid-base toast.
     */
    private boolean validateInputs(String baseText, String numberText) {
        if (baseText.isEmpty()) {
            showToast(getString(R.string.invalid_base));
            return false;
        }
        if (numberText.isEmpty()) {
            showToast(getString(R.string.error_invalid_number));
            return false;
        }
        int base = Integer.valueOf(baseText);
        if (base < 2) {
            showToast(getString(R.string.invalid_base));
            return false;
        }
        // The base goes to BaseUtils as its original text, not the parsed int.
        if (!BaseUtils.isValidNumber(numberText, baseText)) {
            showToast(getString(R.string.error_invalid_number));
            return false;
        }
        return true;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logMessage("onActivity called..");
        // Writes the returned text into the number field; the complements are recalculated only
        // for result code 10101. A cancelled keyboard returns no data, and the field stays.
        if (data == null || data.getExtras() == null)
            return;
        String text = data.getExtras().getString("TEXT");
        logMessage("Text received ===> " + text);
        numberInput.setText(text);

        if (resultCode == 10101)
            calculateComplements();
    }

    /**
     * Attaching throws ClassCastException unless the host activity implements UriResultListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rand_r_1_complement, container, false);

        rMinusOneComplementText = v.findViewById(R.id.r_1Comp);
        rComplementText = v.findViewById(R.id.rComp);

        baseInput = v.findViewById(R.id.base);
        numberInput = v.findViewById(R.id.num);

        clearButton = v.findViewById(R.id.clearButton);
        convertButton = v.findViewById(R.id.convertButton);

        helpText = v.findViewById(R.id.helpText);
        helpText.setText(R.string.help_r_complement);

        // Initial focus goes to the base field, not the number field, whose focus listener would
        // open the keyboard straight away.
        baseInput.requestFocus();

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rMinusOneComplementText.setText("");
                rComplementText.setText("");
                baseInput.setText("");
                numberInput.setText("");

            }
        });

        // The convert button is relabelled Done; clicking it hides the soft keyboard and runs the
        // calculation.
        convertButton.setText(R.string.done);

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.hideKeyboard(getActivity());
                calculateComplements();
            }
        });

        // Opening on focus covers moving into the field; the click listener below covers a tap on
        // the field that already has focus, which fires no focus change.
        numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    openKeyboardFor(numberInput, "Enter Number to find the R's and R-1's complement",
                            20);
            }
        });

        numberInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboardFor(numberInput, "Enter Number to find the R's and R-1's complement",
                        20);
            }
        });

        // TYPE_NULL keeps the system soft keyboard from opening for this field, so its text comes
        // from the keyboard result in onActivityResult.
        numberInput.setInputType(InputType.TYPE_NULL);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
