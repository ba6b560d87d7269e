/*
 * Derives and shows the textual forms of one Boolean function given as minterm and don't-care
 * indices with variable names. It shows the minterm, maxterm and don't-care lists, the canonical
 * SOP and POS, and a minimized expression from PrimeImplicantSolver. All of this is computed in
 * onCreateView from the lists read in onCreate. One button opens a K-map through the listener or,
 * above five variables, the solver's tabulation trace. The circuit buttons start
 * SOPCircuitActivity with the minimized text and a mode number. The K-map/tabulation, NAND and NOR
 * routes need SkuRegistry.hasUpgradeAccess(); without it the purchase screen opens instead.
 */
package nr.fragments.truthtable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import billing.SkuRegistry;
import logic.minimize.ExpressionFormatter;
import logic.minimize.PrimeImplicantSolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nr.activities.InAppPurchaseActivity;
import nr.activities.SOPCircuitActivity;
import calc.fragments.AnalyticsUtils;

import nrapps.android.digitalcalculator.R;

public class TruthTableDetailsFragment extends Fragment {
    private ArrayList<Integer> minterms;
    private ArrayList<Integer> dontCares;
    private ArrayList<String> varNames;
    TextView sopText, posText, mintermsText, maxtermsText, minExpText, dontCaresText;
    MaterialButton kmapButton, circuitButton, nandButton, norButton;
    TableNavigationListener listener;
    PrimeImplicantSolver.SolveTrace tabulationResult;

    public static TruthTableDetailsFragment newInstance(ArrayList<Integer> minterms, ArrayList<Integer> dontCares, ArrayList<String> varNames) {
        TruthTableDetailsFragment fragment = new TruthTableDetailsFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("MINTERMS", minterms);
        args.putIntegerArrayList("DONT_CARES", dontCares);
        // This key differs from the circuit fragment's "VAR_NAMES" and must match the one read in
        // onCreate.
        args.putStringArrayList("VAR_NAMES_LIST", varNames);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins the values with single spaces, e.g. [1, 3, 5] becomes "1 3 5"; an empty list gives "".
     */
    private String formatList(ArrayList<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (int c : list) {
            sb.append(sb.length() == 0 ? c + "" : " " + c);
        }
        return sb.toString();
    }

    public void setListener(TableNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.logScreenView(getActivity(), "TTDetailsFragment");

        if (getArguments() != null) {
            minterms = getArguments().getIntegerArrayList("MINTERMS");
            dontCares = getArguments().getIntegerArrayList("DONT_CARES");
            varNames = getArguments().getStringArrayList("VAR_NAMES_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_truth_table_details, container, false);
        sopText = v.findViewById(R.id.sop);
        posText = v.findViewById(R.id.pos);
        maxtermsText = v.findViewById(R.id.maxterms);
        mintermsText = v.findViewById(R.id.minterms);
        minExpText = v.findViewById(R.id.minExp);
        dontCaresText = v.findViewById(R.id.dontCares);
        kmapButton = v.findViewById(R.id.kmaptabButton);

        circuitButton = v.findViewById(R.id.openCircuitButton);
        nandButton = v.findViewById(R.id.openNANDCircuitButton);
        norButton = v.findViewById(R.id.openNORCircuitButton);

        // For example, six variables switch the button to the tabulation method and four keep the
        // K-map.
        boolean tabulate = varNames.size() > 5;

        if (tabulate) kmapButton.setText(getString(R.string.tabulation_method));
        else kmapButton.setText(getString(R.string.kmap));


        kmapButton.setOnClickListener(view -> {
            if (SkuRegistry.hasUpgradeAccess()) {
                if (listener != null) {

                    // tabulate is captured when the view is created, and tabulationResult is
                    // already set by then because it is assigned further down in this same method,
                    // before any click can run.
                    if (tabulate)
                        listener.openTabulation(tabulationResult);
                    else
                        listener.openKmap(minterms, dontCares, varNames);

                }
            } else {
                InAppPurchaseActivity.start(getActivity());
            }
        });


        // total holds the minterms followed by the don't-cares, e.g. minterms [1] and don't-cares
        // [3] give [1, 3]. It is left empty when there are no minterms, so the don't-cares alone
        // add nothing to the SOP.
        ArrayList<Integer> total = new ArrayList<>();
        if (!minterms.isEmpty()) {
            total.addAll(minterms);
            total.addAll(dontCares);
        }


        PrimeImplicantSolver pi_solver = new PrimeImplicantSolver();
        // minimize must run before getAllTermIndices because the next line reads the term indices
        // from this same solver instance.
        tabulationResult = pi_solver.minimize(minterms, dontCares, null, true);
        String minExp = ExpressionFormatter.formatTerms(pi_solver.getAllTermIndices(), varNames, true);

        // We calculate terms which are not in minterms and dont cares
        ArrayList<Integer> maxterms = new ArrayList<>();
        // Don't-cares are added to the set so they are excluded from the maxterms along with the
        // minterms.
        Set<Integer> mintermSet = new HashSet<>(minterms);
        mintermSet.addAll(dontCares);

        // The limit is 2^n. With three variables it is 8, and minterms {1, 2} with don't-care {5}
        // leave maxterms 0, 3, 4, 6, 7. Empty varNames gives a limit of 0 and no maxterms.
        int limit = varNames.isEmpty() ? 0 : (1 << varNames.size());
        for (int i = 0; i < limit; i++) {
            if (!mintermSet.contains(i))
                maxterms.add(i);
        }


        mintermsText.setText(formatList(minterms));
        maxtermsText.setText(formatList(maxterms));
        dontCaresText.setText(formatList(dontCares));

        String sop = ExpressionFormatter.formatSop(total, varNames, true);
        ArrayList<Integer> posCombinations = new ArrayList<>();
        // Mirrors total: maxterms followed by don't-cares, left empty when there are no maxterms.
        if (!maxterms.isEmpty()) {
            posCombinations.addAll(maxterms);
            posCombinations.addAll(dontCares);
        }


        // The reversal works on a copy so that varNames, which is also passed to the K-map
        // listener, keeps its order. The POS formatter gets the reversed order, while formatSop
        // gets the original order.
        ArrayList<String> reversedList = new ArrayList<>(varNames);
        Collections.reverse(reversedList);
        String pos = ExpressionFormatter.formatPos(posCombinations, reversedList);

        // A formatter result of "0" is shown as empty text.
        if (sop.equals("0"))
            sopText.setText("");
        else sopText.setText(sop);
        if (pos.equals("0"))
            posText.setText("");
        else posText.setText(pos);

        minExpText.setText(minExp);
        // The minimized text is read from the view at click time. Unlike the NAND and NOR buttons,
        // this button is not gated by upgrade access.
        circuitButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
            intent.putExtra("SOP", minExpText.getText().toString());
            intent.putExtra("MODE", 2);
            startActivity(intent);
        });

        nandButton.setOnClickListener(view -> {
            if (SkuRegistry.hasUpgradeAccess()) {
                Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
                intent.putExtra("SOP", minExpText.getText().toString());
                intent.putExtra("MODE", 4);
                startActivity(intent);
            } else {
                InAppPurchaseActivity.start(getActivity());
            }
        });

        norButton.setOnClickListener(view -> {
            if (SkuRegistry.hasUpgradeAccess()) {
                Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
                intent.putExtra("SOP", minExpText.getText().toString());
                intent.putExtra("MODE", 5);
                startActivity(intent);
            } else {
                InAppPurchaseActivity.start(getActivity());
            }
        });


        return v;
    }
}
