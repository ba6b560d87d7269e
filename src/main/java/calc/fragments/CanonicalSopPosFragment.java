/*
 * Rewrites a Boolean expression, entered through the custom keyboard, into sum-of-products or
 * product-of-sums form, chosen from the options menu. Evaluation runs in an AsyncTask.
 * onPreExecute shows a modal progress dialog and reads the input text on the UI thread.
 * doInBackground parses minterms with BaseUtils and formats them with ExpressionFormatter
 * according to formMode. onPostExecute dismisses the dialog and shows the text or a toast. The
 * task, the menu handler and onDetach share the formMode and progressDialog fields.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import logic.minimize.BaseUtils;
import logic.minimize.ExpressionFormatter;

import java.util.ArrayList;
import java.util.HashSet;

import nrapps.android.digitalcalculator.R;

public class CanonicalSopPosFragment extends KeyboardInputFragment {


    Button clearButton, convertButton;
    EditText minTermsInput;
    TextView outputText, helpText;
    TextInputLayout inputLayout;
    ProgressDialog progressDialog;
    // 0 for SOP, 1 for POS
    private int formMode;
    /**
     * An AsyncTask instance can run only once, so Done here, the button and a keyboard result each
     * build a new EvaluationTask.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                EvaluationTask evaluationTask = new EvaluationTask();
                evaluationTask.execute();
            }
            return false;
        }
    };


    private static void logDebug(String str) {
        Log.d("CannnicalSOP_POS", str);
    }

    void showToast(String message) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * For request 1020 the base class runs first, re-enabling the field and setting its text. This
     * override then sets the text again for any request that has extras, and it starts an
     * evaluation only for result code 10101.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (data == null || data.getExtras() == null)
            return;
        String expr = data.getExtras().getString("TEXT");
        minTermsInput.setText(expr);
        // result code asking for immediate evaluation
        if (resultCode == 10101) {
            EvaluationTask evaluationTask = new EvaluationTask();
            evaluationTask.execute();
        }
    }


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
        // formMode is set to 0 (SOP) only when arguments exist; otherwise it keeps the default int
        // value, which is also 0.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
            formMode = 0;
        }

        // Without this call onCreateOptionsMenu is not invoked, and the SOP and POS menu items
        // would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        logDebug("OnCreateOptionsMenu called");
        inflater.inflate(R.menu.sop_pos, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cannonical_sopand_po, container, false);


        clearButton = v.findViewById(R.id.clearButton);
        convertButton = v.findViewById(R.id.convertButton);
        minTermsInput = v.findViewById(R.id.minTerms);
        outputText = v.findViewById(R.id.output);
        helpText = v.findViewById(R.id.helpText);
        inputLayout = v.findViewById(R.id.inputLayout);


        helpText.setText(R.string.help_enter_expression);
        clearButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                minTermsInput.setText("");
                outputText.setText("");

            }
        });
        String convert = getString(R.string.done);

        convertButton.setText(convert);

        convertButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationTask evaluationTask = new EvaluationTask();
                evaluationTask.execute();

            }
        });

        // This helper text is shown under the input and is also read back on a tap, where it is
        // passed to the keyboard activity as its example string.
        String helperText = "Eg : x.y + x'.z + z.w " + getString(R.string.take_care_of) + " ( .,+,' )" +
                "\nEg : (x+y).(z+w) . (z+y)";


        inputLayout.setHelperText(helperText);

        minTermsInput.setOnEditorActionListener(editorActionListener);


        minTermsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = inputLayout.getHelperText().toString();
                // keypad mode 10 for the simple keyboard
                openKeyboardFor(minTermsInput, hint, 10);
            }
        });

        // TYPE_NULL keeps the system soft keyboard from opening for this field, so its text comes
        // only from the keyboard activity.
        minTermsInput.setInputType(InputType.TYPE_NULL);

        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog goes with the screen; a task that ends later shows nothing.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Any selection clears the shown output first, including items passed on to super. Picking
        // either SOP or POS sets formMode whatever its checked state; only the check mark flips.
        outputText.setText("");
        switch (itemId) {
            case R.id.pos:

                formMode = 1;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                return true;

            case R.id.sop:
                formMode = 0;
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Carries one evaluation through its stages. expression is captured in onPreExecute, and
     * result is set during background work and read in onPostExecute. The Integer code reports the
     * outcome: 0 for success and -1202 when the expression does not parse.
     */
    private class EvaluationTask extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener {

        String expression;
        private String result;

        /**
         * POS takes the complement of the minterm set over all 2^n input combinations, where n is
         * the number of variables that parseMinterms collected into the list. For example,
         * variables x and y with minterms 1 and 2 give total 4, so indices 0 and 3 are passed to
         * formatPos.
         */
        private int computePos(String expression) {
            ArrayList<String> variables = new ArrayList<>();
            ArrayList<Integer> minterms = BaseUtils.parseMinterms(expression, variables);
            if (minterms == null) {
                return -1202;
            }
            // The HashSet gives constant-time membership tests in the loop below and ignores any
            // duplicate minterms.
            HashSet<Integer> set = new HashSet<>(minterms);

            // every term that is not a minterm is a maxterm
            int numVariables = variables.size(), total = 1 << numVariables;
            ArrayList<Integer> mintermsPos = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                if (!set.contains(i))
                    mintermsPos.add(i);
            }
            result = ExpressionFormatter.formatPos(mintermsPos, variables);
            return 0;
        }

        private int computeSop(String expression) {
            ArrayList<String> variables = new ArrayList<>();
            ArrayList<Integer> minterms = BaseUtils.parseMinterms(expression, variables);

            if (minterms == null)
                return -1202;

            result = ExpressionFormatter.formatSop(minterms, variables);
            return 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // formMode is read when the background work starts, not when the task was created.
            return (formMode == 0) ? computeSop(expression) : computePos(expression);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            // The dialog is dismissed before the activity check, so it is closed even when the
            // fragment has been detached. The output and toasts are updated only while the
            // fragment is attached.
            progressDialog.dismiss();
            if (getActivity() == null)
                return;
            if (resultCode >= 0) {
                outputText.setText(result);
            } else if (resultCode == -1202) {
                showToast(getString(R.string.invalid_expression));
                outputText.setText("");

            } else if (resultCode == -1201) {
                showToast(getString(R.string.unknown_error));
                outputText.setText("");
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog cancels the task with interruption allowed. A cancelled
            // AsyncTask does not call onPostExecute.
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnalyticsUtils.logCurrentScreen(getActivity());
            // The back key and outside touches do not close this dialog; it is closed by
            // onPostExecute or onDetach. Each run replaces the shared progressDialog field.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Processing ...");
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.show();

            // The text is read on the UI thread before doInBackground starts, because views must
            // not be touched from the worker thread.
            expression = minTermsInput.getText().toString();
        }
    }

}
