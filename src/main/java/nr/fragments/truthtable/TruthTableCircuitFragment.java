/*
 * Shows an editable truth table in a horizontal scroll container and passes the table's current
 * minterms, don't-cares and variable names to the listener's details screen. The table is built
 * either from the lists given to newInstance, which also hides the variable-count text, or as a
 * blank three-variable table when there are no arguments. Tapping the count text opens
 * VariableEditSheet. After a confirm dialog, the table is replaced by a blank one of the entered
 * size. onCreateView uses the argument lists once and then nulls them, so a later view recreation
 * reuses the table field instead of rebuilding from arguments.
 */
package nr.fragments.truthtable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collection;

import app.util.DialogUtils;
import nr.activities.MainActivity;
import calc.fragments.AnalyticsUtils;
import logic.views.TruthTableView;

import nrapps.android.digitalcalculator.R;

public class TruthTableCircuitFragment extends Fragment {
    ArrayList<Integer> minterms;
    ArrayList<Integer> dontCares;
    ArrayList<String> varNames;
    int variableCount;
    TableNavigationListener listener;
    TruthTableView table;
    private HorizontalScrollView tableContainer;
    private MaterialButton detailsButton;
    private TextView variablesText;
    private boolean variablesVisible = true;

    /**
     * If the text is not a number, the exception is only logged and the table stays as it was. A
     * number such as "4" replaces the table with a blank one of four variables, so any cells
     * already set are lost.
     */
    private void applyVariableCount(String countText) {
        try {
            variableCount = Integer.parseInt(countText);
            table = createTable(getActivity(), null, null, null, variableCount);
            refreshTable();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * A non-null minterms picks the filled-table constructor. Otherwise a blank table of
     * variableCount variables is built, and dontCares and varNames are ignored.
     */
    private static TruthTableView createTable(Context context, Collection<Integer> minterms,
                                              Collection<Integer> dontCares, ArrayList<String> varNames, int variableCount) {

        return minterms != null ? new TruthTableView(context, minterms, dontCares, varNames)
                : new TruthTableView(context, variableCount);
    }

    /**
     * These keys must match the ones read in onCreate.
     */
    public static TruthTableCircuitFragment newInstance(ArrayList<Integer> minterms, ArrayList<Integer> dontCares, ArrayList<String> varNames) {
        TruthTableCircuitFragment fragment = new TruthTableCircuitFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("MINTERMS", minterms);
        args.putIntegerArrayList("DONT_CARES", dontCares);
        args.putStringArrayList("VAR_NAMES", varNames);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A HorizontalScrollView may hold only one direct child, so the old table is removed before
     * the current one is added.
     */
    private void refreshTable() {
        tableContainer.removeAllViews();
        tableContainer.addView(table);
    }

    public void setListener(TableNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logScreenView(getActivity(), MainActivity.getScreenName(15));

        Bundle args = getArguments();

        if (args != null) {
            // When saved state exists the arguments are not read again, so minterms stays null.
            // onCreateView then keeps the existing table or, if there is none, builds a blank
            // three-variable one.
            if (savedInstanceState == null) {

                minterms = args.getIntegerArrayList("MINTERMS");
                dontCares = args.getIntegerArrayList("DONT_CARES");
                varNames = args.getStringArrayList("VAR_NAMES");
                // Assumes VAR_NAMES is present whenever arguments exist; its size sets the
                // variable count.
                variableCount = varNames.size();
            }
        } else variableCount = 3;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_truth_table_circuit_design, container, false);
        detailsButton = v.findViewById(R.id.checkDetailsButton);
        tableContainer = v.findViewById(R.id.truthTableContainer);
        variablesText = v.findViewById(R.id.numVariablesText);

        // The lists are nulled right after use so that this branch runs only for the first view.
        if (minterms != null) {

            table = createTable(getActivity(), minterms, dontCares, varNames, variableCount);
            variablesVisible = false;
            minterms = null;
            dontCares = null;
            varNames = null;
        } else {
            // A table that survives view recreation is kept together with its edits.
            if (table == null)
                table = createTable(getActivity(), null, null, null, 3);
        }

        if (variablesVisible) variablesText.setVisibility(View.VISIBLE);
        else variablesText.setVisibility(View.GONE);

        // A view can have only one parent, so the table is detached from the previous layout
        // before refreshTable adds it again.
        if (table != null && table.getParent() != null) {
            ViewGroup parent = (ViewGroup) table.getParent();
            parent.removeAllViews();
        }

        // The confirm dialog comes before applyVariableCount because that call throws away the
        // current table.
        variablesText.setOnClickListener(view -> {
            VariableEditSheet sheet = new VariableEditSheet(getString(R.string.numVariables), getString(R.string.numVariables),
                    text -> DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm), getString(R.string.changes_will_be_lost), (dialogInterface, i) -> {
                        applyVariableCount(text);
                    }));
            sheet.showNow(getParentFragmentManager(), "BOTTOM_SHEET_TAG");
        });

        refreshTable();


        // The table is read at click time, so edits made in the cells are passed on.
        detailsButton.setOnClickListener(view -> {
            if (listener != null)
                listener.openTruthTableDetails(table.getMinterms(), table.getDontCares(), table.getVarNames());
        });

        return v;
    }
}
