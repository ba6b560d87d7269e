/*
 * Converts a number among four code forms held in four fields: BCD, excess, 8421 and 2421. Exactly
 * one field must hold text. The Convert button passes all four field texts, while pressing Done in
 * a field passes only that field's text and blanks for the others. updateFields finds the single
 * filled field and hands its index and text to BaseUtils.convertCodes. On success it writes all
 * four results back into the fields; otherwise a toast explains the failure. Because a success
 * fills every field, a later Convert press sees several filled fields until Clear is used, while
 * Done in a single field still converts from that field.
 */
package calc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import logic.minimize.BaseUtils;
import app.util.StringUtils;

import nrapps.android.digitalcalculator.R;

public class BcdExcessFragment extends Fragment {


    TextView bcdNumInput, excessNumInput, num8421Input, num2421Input, helpText;
    Button convertButton, clearButton;

    /**
     * One listener serves all four fields, and the view id picks field index 0 to 3. This is the
     * same order updateFields uses to index its input and to write results back. Returning false
     * leaves the Done action unconsumed, so the default editor handling still runs.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                switch (v.getId()) {
                    case R.id.BCDNum:
                        convertFromField(0);
                        break;
                    case R.id.ExcessNum:
                        convertFromField(1);
                        break;
                    case R.id.Num_8421:
                        convertFromField(2);
                        break;
                    case R.id.Num2421:
                        convertFromField(3);
                        break;
                }

            }
            return false;
        }
    };

    private void convertAll() {
        AnalyticsUtils.logCurrentScreen(getActivity());
        String BCDInputText = bcdNumInput.getText().toString();
        String ExcessInputText = excessNumInput.getText().toString();
        String Num8421InputText = num8421Input.getText().toString();
        String Num2421InputText = num2421Input.getText().toString();
        updateFields(BCDInputText, ExcessInputText, Num8421InputText, Num2421InputText);
    }

    /**
     * Only the chosen field's text is passed on and the other three are sent as empty strings, so
     * leftover contents of already converted fields are ignored. If the chosen field itself is
     * empty, updateFields sees no filled field and shows the "enter any number" toast.
     */
    private void convertFromField(int field) {
        AnalyticsUtils.logCurrentScreen(getActivity());
        String inputText = null;
        String bcd = "";
        String excess = "";
        String num8421 = "";
        String num2421 = "";
        switch (field) {
            case 0:
                inputText = bcdNumInput.getText().toString();
                bcd = inputText;
                break;
            case 1:
                inputText = excessNumInput.getText().toString();
                excess = inputText;
                break;
            case 2:
                inputText = num8421Input.getText().toString();
                num8421 = inputText;
                break;
            case 3:
                inputText = num2421Input.getText().toString();
                num2421 = inputText;
                break;
        }
        updateFields(bcd, excess, num8421, num2421);
    }

    /**
     * input uses the same 0 to 3 numbering that findSingleFilledIndex returns. On success,
     * results[0] to results[3] go back to the BCD, excess, 8421 and 2421 fields in that order. A
     * null from convertCodes shows the invalid-number toast and leaves the fields as they were
     * typed.
     */
    private void updateFields(String bcd, String excess, String num8421, String num2421) {
        String[] input = {bcd, excess, num8421, num2421};

        int field = findSingleFilledIndex(bcd, excess, num8421, num2421);

        if (field >= 0) {
            String[] results = BaseUtils.convertCodes(field, input[field]);
            if (results != null) {
                bcdNumInput.setText(results[0]);
                excessNumInput.setText(results[1]);
                num8421Input.setText(results[2]);
                num2421Input.setText(results[3]);
                return;
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_number), Toast.LENGTH_SHORT).show();
                return;
            }


        } else if (field == -1) {
            Toast.makeText(getActivity(), getString(R.string.error_enter_any_number), Toast.LENGTH_SHORT).show();
        } else if (field == -2) {
            Toast.makeText(getActivity(), getString(R.string.error_enter_one_number), Toast.LENGTH_SHORT).show();
        }

    }

    // index of the only filled field, -1 if none is filled, -2 if several are
    private int findSingleFilledIndex(String bcd, String excess, String num8421, String num2421) {


        String[] input = {bcd, excess, num8421, num2421};

        int filledInput = -1;
        // filledInput starts at -1. The first non-empty entry stores its index, and any later
        // non-empty entry turns it into -2, which then stays -2 because it is no longer -1. For
        // example, only excess filled gives 1, while BCD and 8421 both filled gives 0 and then -2.
        for (int i = 0; i < input.length; i++) {
            if (!input[i].isEmpty()) {
                filledInput = (filledInput == -1) ? i : -2;

            }
        }

        return filledInput;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast only enforces the host contract: a host that does not implement
            // UriResultListener makes attaching fail with a ClassCastException.
            UriResultListener mListener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bcdexcess_conversion, container, false);


        bcdNumInput = v.findViewById(R.id.BCDNum);
        excessNumInput = v.findViewById(R.id.ExcessNum);
        num8421Input = v.findViewById(R.id.Num_8421);
        num2421Input = v.findViewById(R.id.Num2421);

        helpText = v.findViewById(R.id.helpText);
        helpText.setText(R.string.help_enter_one_press_convert);

        convertButton = v.findViewById(R.id.convertButton);
        clearButton = v.findViewById(R.id.clearButton);


        // Reads all four fields at once, so this button converts only when the user has left
        // exactly one of them filled.
        convertButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                StringUtils.hideKeyboard(getActivity());
                convertAll();
            }
        });
        // Clear empties the four inputs only; the help text keeps its instructions.
        clearButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                bcdNumInput.setText("");
                excessNumInput.setText("");
                num8421Input.setText("");
                num2421Input.setText("");
            }
        });

        bcdNumInput.setOnEditorActionListener(editorActionListener);

        excessNumInput.setOnEditorActionListener(editorActionListener);

        num8421Input.setOnEditorActionListener(editorActionListener);

        num2421Input.setOnEditorActionListener(editorActionListener);


        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

}
