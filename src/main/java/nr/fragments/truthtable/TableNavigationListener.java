/*
 * Callback through which the truth-table screens hand a function (minterm and don't-care indices
 * with variable names) or a tabulation trace to whatever shows the next screen.
 */
package nr.fragments.truthtable;

import logic.minimize.PrimeImplicantSolver;

import java.util.ArrayList;
import java.util.Collection;

public interface TableNavigationListener {
    void openKmap(Collection<Integer> minterms, Collection<Integer> dontCares, ArrayList<String> varNames);

    void openCircuitDesign(Collection<Integer> minterms, Collection<Integer> dontCares, ArrayList<String> varNames);

    void openTruthTableDetails(Collection<Integer> minterms, Collection<Integer> dontCares, ArrayList<String> varNames);

    void openTabulation(PrimeImplicantSolver.SolveTrace trace);
}
