/*
 * A screen that takes minterms and don't-care terms as space-separated numbers, entered through
 * the fragment's own keyboard, and shows the text ExpressionFormatter builds from the solver's
 * terms. Pressing the minimize button runs a MinimizeTask. Its onPreExecute shows a cancelable
 * progress dialog, doInBackground validates the text and runs PrimeImplicantSolver, and
 * onPostExecute shows the result or a toast naming the error. The mode argument picks plain
 * minimization (1010) or minimization that keeps a SolveTrace in result (1011). In mode 1011, the
 * details button passes that trace to ShowQuineMethodAnsActivity.
 */
package calc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import logic.minimize.ExpressionFormatter;
import logic.minimize.PrimeImplicantSolver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import nr.activities.ShowQuineMethodAnsActivity;

import nrapps.android.digitalcalculator.R;

public class SingleFuncMinFragment extends KeyboardInputFragment {
    private static final String MODE_ARG = "MODE_ARG";

    private int mode;
    Button convertButton, clearButton, checkDetailsButton;
    EditText minTermsInput, dontCaresInput;
    TextView output, helpText, exampleText, variableNamesText;
    View optionalPadding;
    ProgressDialog progressDialog;
    /**
     * Written by MinimizeTask in mode 1011 and cleared by onPreExecute, runMinimization and the
     * clear button. While it is null, the details button shows a toast instead.
     */
    PrimeImplicantSolver.SolveTrace result;

    static void log(String message) {
        Log.d("SingleFuncMin", message);
    }

    public SingleFuncMinFragment() {
        // Required empty public constructor
    }

    private void showToast(String message) {
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mode analysis mode
     * @return A new instance of fragment SingleFuncMinFragment.
     */
    public static SingleFuncMinFragment newInstance(int mode) {
        SingleFuncMinFragment fragment = new SingleFuncMinFragment();
        Bundle args = new Bundle();
        args.putInt(MODE_ARG, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1020 clears the output.
        if (requestCode == 1020) {
            output.setText("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes attaching fail at once when the activity does not implement
            // UriResultListener.
            UriResultListener listener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mode stays 0, so neither mode branch in onCreateView applies.
            mode = getArguments().getInt(MODE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_func_min, container, false);
        clearButton = view.findViewById(R.id.clearButton);
        convertButton = view.findViewById(R.id.convertButton);
        minTermsInput = view.findViewById(R.id.minTerms);
        output = view.findViewById(R.id.output);
        helpText = view.findViewById(R.id.helpText);
        checkDetailsButton = view.findViewById(R.id.checkDetails);
        exampleText = view.findViewById(R.id.exampleText);
        dontCaresInput = view.findViewById(R.id.dontCares);
        variableNamesText = view.findViewById(R.id.variableNamesTakenAsText);
        optionalPadding = view.findViewById(R.id.optionalPadding);

        helpText.setText(R.string.help_single_out_min);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minTermsInput.setText("");
                output.setText("");
                dontCaresInput.setText("");
                // Dropping the trace stops the details button from showing steps for input that
                // has been cleared.
                result = null;
            }
        });
        convertButton.setText(R.string.minimize);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on every press, because an AsyncTask can execute only
                // once.
                new MinimizeTask().execute();
            }
        });

        String variablesNotice = getResources().getString(R.string.variable_names_info_single_out_min);
        variableNamesText.setText("(" + variablesNotice + ")");

        minTermsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpText = exampleText.getText().toString();
                SingleFuncMinFragment.this.openKeyboardFor(minTermsInput, helpText, 16);
            }
        });


        // A first tap on an unfocused field gives it focus rather than a click, so the focus
        // listener opens the keyboard in that case. It also covers focus reached in other ways.
        minTermsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String helpText = exampleText.getText().toString();
                    SingleFuncMinFragment.this.openKeyboardFor(minTermsInput, helpText, 16);
                }
            }
        });

        dontCaresInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpText = exampleText.getText().toString();
                SingleFuncMinFragment.this.openKeyboardFor(dontCaresInput, helpText, 16);
            }
        });


        dontCaresInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String helpText = exampleText.getText().toString();
                    SingleFuncMinFragment.this.openKeyboardFor(dontCaresInput, helpText, 16);
                }
            }
        });
        // TYPE_NULL keeps the platform's soft keyboard from editing the fields, which leaves input
        // to the click and focus handlers above.
        minTermsInput.setInputType(InputType.TYPE_NULL);
        dontCaresInput.setInputType(InputType.TYPE_NULL);

        if (mode == 1010) { // minimization without detailed steps
            checkDetailsButton.setVisibility(View.GONE);
            optionalPadding.setVisibility(View.VISIBLE);
        } else if (mode == 1011) { // minimization whose steps can be shown
            checkDetailsButton.setVisibility(View.VISIBLE);
            optionalPadding.setVisibility(View.GONE);
            checkDetailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result != null) {
                        ShowQuineMethodAnsActivity.start(getActivity(), result);
                    } else {
                        Toast.makeText(getActivity(), SingleFuncMinFragment.this.getString(R.string.enter_minterms),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Asynchronous task to minimize the minterms
     */
    private class MinimizeTask extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener {
        /**
         * Success is 0 and every error is negative. doInBackground returns the validation code
         * even after running minimization, and onPostExecute switches on it.
         */
        private static final int RESULT_VALIDATED = 0;
        private static final int RESULT_INVALID_MINTERM = -4;
        private static final int RESULT_SIZE_EXCEEDED = -3;
        private static final int RESULT_NO_INPUT = -2;
        private static final int RESULT_INVALID_DONT_CARE = -1;
        ArrayList<Integer> minterms, dontCares;
        String resultText;

        /**
         * A two-pointer walk over two ascending lists that returns false on the first shared
         * value. Example: minterms [1,3,5] and don't-cares [2,5]. The walk moves past 1, then past
         * 2, then past 3, and meets 5 in both lists, so it returns false.
         */
        private boolean areDisjoint(ArrayList<Integer> minterms, ArrayList<Integer> dontCares) {
            int mSize = minterms.size(), dcSize = dontCares.size(), cp1 = 0, cp2 = 0;
            int cm1, cm2;
            log("running loop");
            // Each pass either finds a shared value or moves the pointer at the smaller value
            // forward. The inputs must be sorted, which validateInput does first.
            while (!isCancelled() && cp1 < mSize && cp2 < dcSize) {
                cm1 = minterms.get(cp1);
                cm2 = dontCares.get(cp2);
                if (cm1 == cm2) {
                    return false;
                } else if (cm1 < cm2) {
                    while (!isCancelled() && cp1 < mSize && minterms.get(cp1) < dontCares.get(cp2)) {
                        cp1++;
                    }
                } else if (cm1 > cm2) {
                    while (!isCancelled() && cp2 < dcSize && minterms.get(cp1) > dontCares.get(cp2)) {
                        cp2++;
                    }
                }
            }
            // A cancelled check returns false, so validateInput stops early.
            if (isCancelled()) return false;
            log("Done running loop");
            return true;
        }

        /**
         * The solver receives the task itself. In both modes, resultText is built from the
         * solver's term indices and variable count, but only mode 1011 keeps a trace. The method
         * always returns true.
         */
        private boolean runMinimization(ArrayList<Integer> minterms, ArrayList<Integer> dontCares) {
            SingleFuncMinFragment.this.result = null;
            PrimeImplicantSolver minimizer = new PrimeImplicantSolver();

            if (mode == 1010) {
                minimizer.minimizeWithoutTrace(minterms, dontCares, this);
            } else if (mode == 1011) {
                SingleFuncMinFragment.this.result = minimizer.minimize(minterms, dontCares, this, true);
            }

            resultText = ExpressionFormatter.format(minimizer.getAllTermIndices(), minimizer.getVariableCount());
            return true;
        }

        /**
         * Empty text and text made only of spaces pass; signs, commas and newlines fail. For
         * example, "3 12 7" passes because every character is a digit or a space.
         */
        private boolean isValidNumberList(String list) {
            for (int i = 0; i < list.length(); i++) {
                char c = list.charAt(i);
                if ((c < '0' || c > '9') && (c != ' ')) { //only digits and separating spaces are allowed
                    return false;
                }
            }
            return true;
        }

        private ArrayList<Integer> parseNumbers(String data) {
            Scanner s = new Scanner(data);
            ArrayList<Integer> result = new ArrayList<>();
            // A number too large for int is read as the largest int, so the size limit rejects it.
            while (s.hasNextBigInteger()) {
                result.add(s.nextBigInteger().min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue());
            }
            s.close();
            return result;
        }

        /**
         * The checks run in this order: empty fields, characters, parsing, sorting, size limit,
         * then overlap. Sorting puts the largest term last, and areDisjoint needs sorted lists.
         * Only two empty fields count as no input, so don't-cares given without minterms go on to
         * the solver.
         */
        private int validateInput() {
            String rawMinterms = minTermsInput.getText().toString();
            String rawDontCares = dontCaresInput.getText().toString();

            if (rawMinterms.isEmpty() && rawDontCares.isEmpty()) {
                return RESULT_NO_INPUT;
            }

            if (!isValidNumberList(rawMinterms)) {
                return RESULT_INVALID_MINTERM;
            }

            if (!isValidNumberList(rawDontCares)) {
                return RESULT_INVALID_DONT_CARE;
            }

            ArrayList<Integer> minterms = parseNumbers(rawMinterms);
            ArrayList<Integer> dontCares = parseNumbers(rawDontCares);
            Collections.sort(minterms);
            Collections.sort(dontCares);

            int maxMinterm, maxDontCare, lastMintermIndex, lastDontCareIndex;
            lastMintermIndex = minterms.size() - 1;
            lastDontCareIndex = dontCares.size() - 1;

            // An empty list counts as a maximum of 0. For minterms "3 12 7", the sorted list is
            // [3, 7, 12] and the maximum is 12.
            maxMinterm = lastMintermIndex >= 0 ? minterms.get(lastMintermIndex) : 0;
            maxDontCare = lastDontCareIndex >= 0 ? dontCares.get(lastDontCareIndex) : 0;

            // 8388608 itself is accepted and 8388609 is rejected. Numbers beyond the int range,
            // already capped at Integer.MAX_VALUE, also fail here.
            if (maxMinterm > 8388608 || maxDontCare > 8388608) {
                return RESULT_SIZE_EXCEEDED;
            }

            if (!areDisjoint(minterms, dontCares)) {
                return RESULT_INVALID_MINTERM; // minterms and don't cares overlap
            }

            // Stored for doInBackground only after every check has passed.
            this.minterms = minterms;
            this.dontCares = dontCares;
            return RESULT_VALIDATED;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Validation and minimization both run on the background thread, so long inputs do not
            // block the UI.
            int validationResult = validateInput();
            if (validationResult == RESULT_VALIDATED) {
                runMinimization(minterms, dontCares);
            }
            return validationResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has left its activity.
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            // Each code maps to one toast. RESULT_INVALID_MINTERM covers both invalid characters
            // and terms that also appear among the don't-cares.
            switch (result) {
                case RESULT_VALIDATED:
                    output.setText(this.resultText);
                    break;
                case RESULT_NO_INPUT:
                    showToast(getString(R.string.enter_minterms));
                    break;
                case RESULT_INVALID_DONT_CARE:
                    showToast(getString(R.string.invalid_dont_cares));
                    break;
                case RESULT_INVALID_MINTERM:
                    showToast(getString(R.string.invalid_minterms));
                    break;
                case RESULT_SIZE_EXCEEDED:
                    showToast(getString(R.string.maximium_limit_exceeded));
                    break;
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            Log.d("Async Task", "Dialog cancelled");
            // Passing true asks AsyncTask to interrupt the background thread, and the isCancelled
            // checks in areDisjoint stop its loops.
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The current screen is logged each time a minimization starts.
            AnalyticsUtils.logCurrentScreen(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.minimizing));
            progressDialog.setMessage("Press back to cancel");
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
            // The trace and output are cleared before the work starts, so a failed or cancelled
            // run shows nothing from the previous input.
            result = null;
            output.setText("");
        }
    }

}
