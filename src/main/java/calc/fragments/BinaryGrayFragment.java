/*
 * Converts between a binary number and its Gray code form, using two linked fields. The Convert
 * button passes both field texts, while Done in one field passes that field's text and an empty
 * string for the other. validateInput requires exactly one non-empty text, and that text must be
 * accepted by BaseUtils.isValidNumber for base 2. convertFields then picks the direction from
 * whichever text is empty and writes the BaseUtils result into the opposite field. After a success
 * both fields hold text, so a later Convert press is refused until Clear is used, while Done in
 * either field still converts from that field.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import logic.minimize.BaseUtils;
import app.util.StringUtils;

import nrapps.android.digitalcalculator.R;

public class BinaryGrayFragment extends Fragment {


    EditText binaryInput, greyCodeInput;
    TextView helpText;
    Button convertButton, clearButton;
    /**
     * These two values select the conversion direction. convertFromMode treats any value other
     * than MODE_BINARY as Gray code input.
     */
    private static int MODE_BINARY = 0, MODE_GREY_CODE = 1;

    /**
     * Done in the binary field converts from binary, and Done in the Gray field converts from Gray
     * code; any other id does nothing. Returning false lets the default editor handling for Done
     * still run.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                switch (v.getId()) {
                    case R.id.binaryNum:
                        convertFromMode(MODE_BINARY);
                        break;
                    case R.id.greyCodeNum:
                        convertFromMode(MODE_GREY_CODE);
                        break;
                    default:
                        break;
                }

            }
            return false;
        }
    };

    private void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void convertAll() {
        AnalyticsUtils.logCurrentScreen(getActivity());
        String binaryText = binaryInput.getText().toString();
        String greyCodeText = greyCodeInput.getText().toString();
        convertFields(binaryText, greyCodeText);

    }

    private void convertFromMode(int mode) {
        AnalyticsUtils.logCurrentScreen(getActivity());
        if (mode == MODE_BINARY) {
            String text = binaryInput.getText().toString();
            convertFields(text, "");

        } else {
            String text = greyCodeInput.getText().toString();
            convertFields("", text);
        }
    }

    /**
     * This runs only after validation, so exactly one text is non-empty, and an empty binary text
     * means the Gray field is the source. Each direction writes only the opposite field and leaves
     * the source text as typed.
     */
    private void convertFields(String binaryText, String greyCodeText) {
        if (validateInput(binaryText, greyCodeText)) {
            int mode = (binaryText.isEmpty()) ? MODE_GREY_CODE : MODE_BINARY;

            if (mode == MODE_BINARY) {
                String greyCodeNumber = BaseUtils.binaryToGray(binaryText);
                greyCodeInput.setText(greyCodeNumber);


            } else if (mode == MODE_GREY_CODE) {
                String binaryNumber = BaseUtils.grayToBinary(greyCodeText);
                binaryInput.setText(binaryNumber);

            }
        }
    }

    /**
     * The checks run in order: both filled, then both empty, then the single filled text for base
     * 2. The first check that fails shows its toast and returns false. For example, binary "101"
     * with an empty Gray text passes the first two checks, so only "101" is checked as a base-2
     * number.
     */
    private boolean validateInput(String binaryText, String greyCodeText) {
        boolean binaryEmpty = binaryText.isEmpty(), greyCodeEmpty = greyCodeText.isEmpty();

        if (!binaryEmpty && !greyCodeEmpty) {
            showToast(getString(R.string.error_enter_any_number));
            return false;
        }
        if (binaryEmpty && greyCodeEmpty) {
            showToast(getString(R.string.codes_empty));
            return false;
        }
        String codeToCheck = (binaryEmpty) ? greyCodeText : binaryText;
        if (!BaseUtils.isValidNumber(codeToCheck, 2)) {
            showToast(getString(R.string.invalid_code_entered));
            return false;
        }
        return true;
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
        View v = inflater.inflate(R.layout.fragment_binary_and_grey_code, container, false);


        binaryInput = v.findViewById(R.id.binaryNum);
        greyCodeInput = v.findViewById(R.id.greyCodeNum);
        convertButton = v.findViewById(R.id.convertButton);
        clearButton = v.findViewById(R.id.clearButton);

        helpText = v.findViewById(R.id.helpText);
        helpText.setText(R.string.help_enter_one_press_convert);


        binaryInput.setFocusable(true);
        greyCodeInput.setFocusable(true);

        // Clear empties both fields, so the next Convert press sees a single filled field again.
        clearButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                binaryInput.setText("");
                greyCodeInput.setText("");
            }
        });


        convertButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                StringUtils.hideKeyboard(getActivity());
                convertAll();
            }
        });

        binaryInput.setOnEditorActionListener(editorActionListener);

        greyCodeInput.setOnEditorActionListener(editorActionListener);


        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

}
