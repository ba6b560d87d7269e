/*
 * Converts a number between decimal, binary, hexadecimal and octal using four text fields. Each
 * path builds a four-slot string array in the fixed order decimal, binary, hex, octal and passes
 * it to convertValues. convertValues requires exactly one non-empty slot, checks it against its
 * radix, converts it to all four radixes and writes the results back into the fields. The Convert
 * button reads all four fields, so it refuses to run while more than one is filled. Pressing Done
 * on one field passes only that field, so it converts even when the others still hold earlier
 * results. Errors are reported by toast and leave the fields unchanged.
 */
package calc.fragments;

import android.annotation.SuppressLint;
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

import app.util.FeedbackForm;
import app.util.StringUtils;
import logic.minimize.BaseUtils;

import nrapps.android.digitalcalculator.R;

public class GeneralConversionFragment extends Fragment {

    /**
     * The four radix fields map to slot indexes 0 decimal, 1 binary, 2 hex and 3 octal, and every
     * switch and array in this class relies on that order.
     */
    TextView DecText, BinText, HexText, OctText, helpText;

    Button convertButton;
    Button clearButton;

    /**
     * Reads every field as it stands, so a screen still showing an earlier conversion counts as
     * several filled slots and gets the one-number toast until it is cleared.
     */
    private void convertAll() {
        AnalyticsUtils.logCurrentScreen(getActivity());
        String DecNum = DecText.getText().toString();
        String BinNum = BinText.getText().toString();
        String HexNum = HexText.getText().toString();
        String OctNum = OctText.getText().toString();

        String Num[] = {DecNum, BinNum, HexNum, OctNum};
        convertValues(Num);
    }

    /**
     * The other slots are blanked only in the array, not on screen, so findSingleFilledIndex sees
     * one candidate; if the chosen field itself is empty it returns -1 and the enter-a-number
     * toast shows.
     */
    private void convertFrom(int index) {
        AnalyticsUtils.logCurrentScreen(getActivity());
        String val = null;

        switch (index) {
            case 0:
                val = DecText.getText().toString();
                break;
            case 1:
                val = BinText.getText().toString();
                break;
            case 2:
                val = HexText.getText().toString();
                break;
            case 3:
                val = OctText.getText().toString();
                break;
        }

        // Slot order must match the index passed in, 0 to 3.
        String Num[] = {"", "", "", ""};
        Num[index] = val;
        convertValues(Num);
    }

    /**
     * Branches on the code from findSingleFilledIndex: an index of 0 or more goes on to validation
     * and conversion, -1 means every field is empty, and -2 means two or more are filled, each
     * with its own toast.
     */
    @SuppressLint("SetTextI18n")
    private void convertValues(String Num[]) {
        int valid = findSingleFilledIndex(Num);

        if (valid >= 0) {
            if (isValidNumber(Num, valid)) {
                String result[];
                try {
                    // Any exception during conversion or while writing the results is caught below
                    // and shown as a generic error toast.
                    result = convertToAllRadixes(Num, valid);

                    // result follows the slot order, so result[1] is binary and result[2] hex; the
                    // order of these setText calls does not matter.
                    DecText.setText(result[0]);
                    HexText.setText(result[2]);
                    BinText.setText(result[1]);
                    OctText.setText(result[3]);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.error_invalid_number), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (valid == -1) {
            Toast toast = Toast.makeText(getActivity(),
                    getString(R.string.error_enter_any_number), Toast.LENGTH_SHORT);
            toast.show();
        } else if (valid == -2)// more than 1
        {
            Toast toast = Toast.makeText(getActivity(),
                    R.string.error_enter_one_number, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Maps the slot index to its source radix (0 to 10, 1 to 2, 2 to 16, 3 to 8) and converts the
     * one input into all four radixes, its own included, so the source field is also rewritten.
     * For a binary entry, index 1 gives base 2, and the four calls read the text as base 2.
     */
    private String[] convertToAllRadixes(String Num[], int index) {

        int base = -1;

        switch (index) {
            case 0:
                base = 10;
                break;
            case 1:
                base = 2;
                break;
            case 2:
                base = 16;
                break;
            case 3:
                base = 8;
                break;
        }

        // The third argument picks the target radix of each slot, in the same 10, 2, 16, 8 order
        // as the fields.
        return new String[]{BaseUtils.convertBase(Num[index], base, 10),
                BaseUtils.convertBase(Num[index], base, 2),
                BaseUtils.convertBase(Num[index], base, 16),
                BaseUtils.convertBase(Num[index], base, 8)};
    }

    /**
     * Scans left to right and returns the index of the only non-empty slot, -1 when all are empty,
     * or -2 as soon as a second non-empty slot appears. For {"", "101", "", ""} it returns 1; for
     * {"12", "C", "", ""} it sets 0 at i = 0 and returns -2 at i = 1. Each slot must be non-null,
     * as isEmpty is called on it.
     */
    private int findSingleFilledIndex(String Num[]) {
        boolean found = false;
        int valid = -1;
        for (int i = 0; i < Num.length; i++) {
            if (!Num[i].isEmpty()) {
                if (found) {
                    valid = -2;
                    break;
                } else {
                    valid = i;
                    found = true;
                }
            }
        }
        return valid;
    }

    /**
     * Checks the chosen slot against the radix of its index; an index outside 0 to 3 falls to the
     * default and counts as invalid.
     */
    private boolean isValidNumber(String Num[], int index) {
        boolean valid = true;

        switch (index) {
            case 0: {
                valid = BaseUtils.isValidNumber(Num[index], 10);
                break;
            }
            case 1: {
                valid = BaseUtils.isValidNumber(Num[index], 2);
                break;
            }
            case 2: {
                valid = BaseUtils.isValidNumber(Num[index], 16);
                break;
            }
            case 3: {
                valid = BaseUtils.isValidNumber(Num[index], 8);
                break;
            }
            default: {
                valid = false;
                break;
            }
        }

        return valid;
    }

    /**
     * Shared by all four fields: on the IME Done action it maps the field's view id to its slot
     * index and converts from that field alone.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                int id = view.getId();
                switch (id) {
                    case R.id.DecNum:
                        convertFrom(0);
                        break;

                    case R.id.BinNum:
                        convertFrom(1);
                        break;

                    case R.id.HexNum:
                        convertFrom(2);
                        break;

                    case R.id.OctNum:
                        convertFrom(3);
                        break;
                }

                // Returning false leaves the event unconsumed, so the field's default Done
                // handling still runs.
                return false;
            }

            return false;
        }
    };

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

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
        View v = inflater.inflate(R.layout.fragment_general_conversion, container, false);

        DecText = v.findViewById(R.id.DecNum);
        BinText = v.findViewById(R.id.BinNum);
        HexText = v.findViewById(R.id.HexNum);
        OctText = v.findViewById(R.id.OctNum);

        helpText = v.findViewById(R.id.helpText);
        helpText.setText(R.string.help_enter_one_press_convert);

        convertButton = v.findViewById(R.id.convertButton);
        clearButton = v.findViewById(R.id.clearButton);

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.hideKeyboard(getActivity());
                convertAll();
            }
        });

        // Clearing every field lets the Convert button work again after a conversion has filled
        // all four.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecText.setText("");
                BinText.setText("");
                HexText.setText("");
                OctText.setText("");
            }
        });

        DecText.setOnEditorActionListener(editorActionListener);

        BinText.setOnEditorActionListener(editorActionListener);

        HexText.setOnEditorActionListener(editorActionListener);

        OctText.setOnEditorActionListener(editorActionListener);

        TextView decBaseLabel = v.findViewById(R.id.t12);
        TextView binBaseLabel = v.findViewById(R.id.t22);
        TextView hexBaseLabel = v.findViewById(R.id.t32);
        TextView octBaseLabel = v.findViewById(R.id.t42);

        // Each label gets a ")" with the base as a subscript; the "&nbsp;&nbsp;" pads single-digit
        // bases to the width of two-digit ones.
        decBaseLabel.setText(StringUtils.toHtmlWithSmallSubscript(")", "10"));
        binBaseLabel.setText(StringUtils.toHtmlWithSmallSubscript(")", "&nbsp;&nbsp;2"));
        hexBaseLabel.setText(StringUtils.toHtmlWithSmallSubscript(")", "16"));
        octBaseLabel.setText(StringUtils.toHtmlWithSmallSubscript(")", "&nbsp;&nbsp;8"));

        new FeedbackForm(getActivity(), v.findViewById(R.id.feedbackFormSection));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
