/*
 * Renders a PrimeImplicantSolver.SolveTrace as two tables when the view is created. The trace must
 * be handed in through setResult before that point. The first table lays the trace's selection
 * steps side by side, giving each step one pair of cells (term and cover mark) in every row. The
 * second table is the chart of prime implicants against minterm values, marking which implicants
 * were taken and which minterms each one covers. Both tables are built only in onCreateView, so a
 * trace set later is not drawn until the view is rebuilt.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import logic.minimize.PrimeImplicantSolver;

import nrapps.android.digitalcalculator.R;

public class QuineAnswerFragment extends KeyboardInputFragment {

    /**
     * Trace supplied by setResult. It is read only while building the view and is null if nothing
     * was set.
     */
    PrimeImplicantSolver.SolveTrace result;
    TableLayout table1, table2;
    /**
     * Transposed copy of the selection steps built by fillTable1. Entry k holds the k-th implicant
     * of every step, and each entry becomes one table row.
     */
    ArrayList<ArrayList<PrimeImplicantSolver.Implicant>> columns;

    public QuineAnswerFragment() {
        // Required empty public constructor
    }

    public static QuineAnswerFragment newInstance() {
        return new QuineAnswerFragment();
    }

    public void setResult(PrimeImplicantSolver.SolveTrace result) {
        this.result = result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast only checks that the host activity implements UriResultListener. If it does
            // not, attaching fails with a ClassCastException that carries the activity's text.
            UriResultListener mListener = (UriResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private static TableRow createRow(Context context) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        return row;
    }

    /**
     * Inflates one content_table_cell without a parent and sets its text view to the given string;
     * the caller adds the cell to a row.
     */
    private static View inflateCell(String inStr, LayoutInflater factory) {

        View tableCell;
        tableCell = factory.inflate(R.layout.content_table_cell, null);

        TextView txt = tableCell.findViewById(R.id.textView);

        txt.setText(inStr);
        return tableCell;
    }

    /**
     * Appends two cells to the row: the implicant's formatted term, and a mark that is "X" when it
     * is covered and blank otherwise. For a header row both cells are empty and src is not read,
     * so it may be a padding entry.
     */
    private static void addCellPair(TableLayout table, LayoutInflater inflater, PrimeImplicantSolver.Implicant src, TableRow row, boolean isHeaderRow) {
        View cell0, cell1;
        String implicant = null, markText = null;
        if (!isHeaderRow) {
            implicant = src.formatTerm();
            markText = src.isCovered() ? "  X  " : "     ";
        }
        cell0 = inflateCell(isHeaderRow ? "" : implicant, inflater);
        cell1 = inflateCell(isHeaderRow ? "" : markText, inflater);
        row.addView(cell0);
        row.addView(cell1);
    }

    private void fillTable1(TableLayout table) {
        if (result == null || result.selectionSteps == null || result.selectionSteps.size() <= 0) {
            return;
        }
        // Ends as the largest number of implicants in any single step, because count runs across
        // all lists of a step. That many rows are made; for example, steps of 4 and 6 implicants
        // give 6 rows.
        int maxSizePerColumn = -1;
        for (ArrayList<ArrayList<PrimeImplicantSolver.Implicant>> step : result.selectionSteps) {
            int count = 0;
            for (ArrayList<PrimeImplicantSolver.Implicant> col : step) {
                for (PrimeImplicantSolver.Implicant imp : col) {
                    count++;
                }
                if (count > maxSizePerColumn) maxSizePerColumn = count;
            }
        }


        columns = new ArrayList<ArrayList<PrimeImplicantSolver.Implicant>>(maxSizePerColumn);
        for (int i = 0; i < maxSizePerColumn; i++) {
            columns.add(new ArrayList<PrimeImplicantSolver.Implicant>());
        }

        int col;
        // One shared entry fills the gaps, so every row receives one pair of cells per step.
        PrimeImplicantSolver.Implicant paddingNull = new PrimeImplicantSolver.Implicant(true);

        // The k-th implicant of each step, counted across its lists in order, goes to row k. With
        // steps of 4 and 6 implicants, rows 0–3 get two real entries, and rows 4–5 get padding for
        // the first step.
        for (ArrayList<ArrayList<PrimeImplicantSolver.Implicant>> step : result.selectionSteps) {
            col = -1;
            for (ArrayList<PrimeImplicantSolver.Implicant> line : step) {
                for (PrimeImplicantSolver.Implicant imp : line) {
                    columns.get(++col).add(imp);
                }
            }
            // pad shorter steps so every row gets the same number of cells
            while (col < maxSizePerColumn - 1) {
                columns.get(++col).add(paddingNull);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());


        TableRow row;

        for (ArrayList<PrimeImplicantSolver.Implicant> line : columns) {


            row = createRow(getActivity());
            for (PrimeImplicantSolver.Implicant imp : line) {
                // Entries with a negative value draw as two blank cells, which keeps the step
                // columns aligned.
                if (imp.getValue() < 0) {
                    addCellPair(table, inflater, imp, row, true);
                } else {
                    addCellPair(table, inflater, imp, row, false);
                }
            }
            table.addView(row);
        }

    }

    /**
     * Header is "Taken", "Implicant" and one column per minterm value. Each prime implicant row
     * gets "Y" if its index is among the essential or secondary choices, then its indices, then
     * "X" wherever coverTable marks a covered minterm. Row cnt reads coverTable[cnt], so the chart
     * must follow primeImplicants' order.
     */
    private void fillTable2(TableLayout table, LayoutInflater inflater) {
        // A screen restored after its process ended has no trace, and shows no chart.
        if (result == null)
            return;
        TableRow row = createRow(getActivity());
        row.addView(inflateCell("Taken", inflater));
        row.addView(inflateCell("Implicant", inflater));
        for (int key : result.mintermValues) {
            row.addView(inflateCell("  " + key + "  ", inflater));
        }
        table.addView(row);
        int cnt = 0;
        for (PrimeImplicantSolver.Implicant line : result.primeImplicants) {
            row = createRow(getActivity());
            if (result.essentialIndices.contains(cnt) || result.secondaryIndices.contains(cnt)) {
                row.addView(inflateCell("  Y  ", inflater));
            } else {
                row.addView(inflateCell("     ", inflater));
            }
            row.addView(inflateCell(line.formatIndices(), inflater));

            for (int i = 0; i < result.coverTable[cnt].length; i++) {
                row.addView(inflateCell(result.coverTable[cnt][i] ? "  X  " : "     ", inflater));
            }
            ++cnt;
            table.addView(row);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_show_quine_method_ans, container, false);

        // setResult must have run before this for the tables to show anything. fillTable1 skips an
        // absent or empty trace, and fillTable2 skips an absent one.
        table1 = rootView.findViewById(R.id.table1Layout);
        table2 = rootView.findViewById(R.id.table2Layout);
        fillTable1(table1);
        fillTable2(table2, inflater);

        return rootView;
    }
}
