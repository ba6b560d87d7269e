/*
 * Turns a typed Boolean expression into a read-only truth table and lets the user send that
 * table's function to the circuit-design screen. The field takes input from the app's own keypad
 * through openKeyboardFor rather than the system keyboard. Done passes the text to
 * BaseUtils.parseMinterms, which returns the minterms and fills the variable names, and a
 * TruthTableView with no don't-cares is built from them. The expression comes back from saved
 * state in onCreate, or stays in savedExpression from the last build, and is replayed when the
 * view is recreated. The design button is visible only while a table exists and needs upgrade
 * access.
 */
package nr.fragments.truthtable;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import billing.SkuRegistry;
import logic.minimize.BaseUtils;

import java.util.ArrayList;
import java.util.Collections;

import calc.fragments.AnalyticsUtils;
import calc.fragments.KeyboardInputFragment;
import logic.views.TruthTableView;

import nrapps.android.digitalcalculator.R;

public class TruthTableGeneratorFragment extends KeyboardInputFragment {

    private HorizontalScrollView tableContainer;
    private MaterialButton designButton, clearButton, convertButton;
    private TextInputEditText expressionInput;
    private TableNavigationListener listener;
    private TruthTableView resultTable;
    String savedExpression;

    /**
     * The design button is hidden here so it cannot be pressed while there is no table; its click
     * handler also checks that resultTable is not null.
     */
    private void clearTable() {
        tableContainer.removeAllViews();
        resultTable = null;
        designButton.setVisibility(View.INVISIBLE);
    }

    private void configureInput() {
        expressionInput.setTextIsSelectable(true);
        // setShowSoftInputOnFocus exists only from API 21. Turning it off keeps the system
        // keyboard from covering the app keypad.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            expressionInput.setShowSoftInputOnFocus(false);
    }

    private void generateTable(String expression) {
        // The expression is recorded before any check, so a later view recreation replays this
        // exact input.
        savedExpression = expression;
        // Clearing first means that every early return below leaves the screen with no table.
        clearTable();
        if (expression.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.invalid_expression),
                    Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<Integer> minterms;
        ArrayList<String> varNames = new ArrayList<>();
        minterms = BaseUtils.parseMinterms(expression, varNames);

        // A null result means the parse failed, and the method returns with the table already
        // cleared and without its own toast.
        if (minterms == null) return;

        // The names are reversed on a copy before being given to the table, so varNames itself
        // keeps the order returned by the parser.
        ArrayList<String> varNames_reversed = new ArrayList<>(varNames);
        Collections.reverse(varNames_reversed);

        resultTable = new TruthTableView(getActivity(), minterms, new ArrayList<>(), varNames_reversed);
        resultTable.setId(View.generateViewId());
        // The result column is made not clickable, so this table only displays the parsed
        // function.
        resultTable.setResultCellClickable(false);

        tableContainer.removeAllViews();
        tableContainer.addView(resultTable);
        designButton.setVisibility(View.VISIBLE);
    }

    private void showKeypad() {
        openKeyboardFor(expressionInput, "", 10);
    }

    public void setListener(TableNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedExpression = savedInstanceState.getString("expressionTextSaved", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_truth_table_generator, container, false);
        tableContainer = v.findViewById(R.id.truthTableContainer);
        designButton = v.findViewById(R.id.designCircuitButton);
        expressionInput = v.findViewById(R.id.booleanExpressionText);
        clearButton = v.findViewById(R.id.clearButton);
        convertButton = v.findViewById(R.id.convertButton);

        convertButton.setText(getString(R.string.done));

        expressionInput.setOnClickListener(view -> showKeypad());
        configureInput();

        expressionInput.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) showKeypad();
        });

        clearButton.setOnClickListener(view -> {
            expressionInput.setText("");
            clearTable();
        });

        convertButton.setOnClickListener(view -> {
            AnalyticsUtils.logCurrentScreen(getActivity());
            generateTable(expressionInput.getText().toString());
        });

        designButton.setOnClickListener(view -> {
            if (SkuRegistry.hasUpgradeAccess()) {
                // resultTable is null after a clear or a failed parse, and in that case nothing is
                // opened.
                if (listener != null && resultTable != null)
                    listener.openCircuitDesign(resultTable.getMinterms(), resultTable.getDontCares(), resultTable.getVarNames());
            } else {
                openInAppPurchase();
            }
        });

        // Rebuilds the table from the restored expression; an empty one is not replayed. The
        // button is shown only when a table was built.
        if (savedExpression != null && !savedExpression.isEmpty()) {
            expressionInput.setText(savedExpression);
            generateTable(savedExpression);
            if (resultTable != null)
                designButton.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // expressionInput is null if the view was never created. The saved text is the field's
        // current content, which may differ from the last expression that was built.
        if (expressionInput != null)
            outState.putString("expressionTextSaved", expressionInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

}
