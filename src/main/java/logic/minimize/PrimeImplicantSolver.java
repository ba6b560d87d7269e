/*
 * Finds a minimal sum-of-products cover for a set of minterms, optionally widened by don't-care
 * values, using the tabulation method. minimize groups values by their count of one bits, then
 * findPrimeImplicants repeatedly merges terms from adjacent groups until no merge succeeds. It
 * keeps every term never merged as a prime, builds a prime-by-minterm chart, and picks rows
 * through selectEssential and removeDominated, which share the rowDone and columnDone flags. An
 * exhaustive searchCover then settles any columns still open. The results stay in the instance
 * fields until the next minimize call, and an optional SolveTrace records each stage.
 */
package logic.minimize;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import nr.activities.SharedApplication;
import calc.fragments.AnalyticsUtils;

public class PrimeImplicantSolver {

    /**
     * Holds the intermediate stages of one traced minimize run; minimize creates it only when
     * enableTrace is true.
     */
    public class SolveTrace {
        public ArrayList<Integer> mintermValues;
        /**
         * One entry per merge round, each holding one list per group, with every term in that
         * group whether or not it merged.
         */
        public ArrayList<ArrayList<ArrayList<Implicant>>> selectionSteps = new ArrayList<ArrayList<ArrayList<Implicant>>>();
        /**
         * Primes that cover at least one real minterm; essentialIndices, secondaryIndices and the
         * rows of coverTable all index into this list.
         */
        public ArrayList<Implicant> primeImplicants = new ArrayList<Implicant>();
        public ArrayList<Integer> essentialIndices = new ArrayList<Integer>();
        public ArrayList<Integer> secondaryIndices = new ArrayList<Integer>();
        /**
         * The chart itself, cell [row][column] true when that prime covers that minterm column;
         * minimize assigns the same array it works on.
         */
        public boolean[][] coverTable;

        public SolveTrace(ArrayList<Integer> minterms) {
            // Copies the list after minimize has sorted it, so the columns appear in ascending
            // minterm order.
            mintermValues = new ArrayList<Integer>(minterms);
        }
    }


    /**
     * A cube over bitCount variables: value holds the fixed bits, dontCareMask marks the
     * eliminated ones, and mintermIndices lists every value the cube covers.
     */
    public static class Implicant {

        /**
         * Passing false throws, so this constructor only ever yields a placeholder whose mask and
         * index list stay null.
         */
        public Implicant(boolean dummy) {
            if (!dummy) {
                throw new RuntimeException("Non dummy term requested !!!");
            }
            value = -100;
        }
        public String formatIndices() {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (int v : mintermIndices) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append(v);
            }
            return sb.toString();
        }
        public String describeSize() {
            // Names the group by how many values it covers, so any count that is not a power of
            // two up to 32 falls through to the error text.
            switch (mintermIndices.size()) {
                case 1:
                    return "Single";
                case 2:
                    return "Pair";
                case 4:
                    return "Quad";
                case 8:
                    return "Octet";
                case 16:
                    return "Hextet";
                case 32:
                    return "All";
                default:
                    return "ERROR size ==> " + mintermIndices.size();
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Prepends each bit, so the highest position comes first; for value 5 with bit 1
         * eliminated in three variables this gives "1-1   ( 5, 7 )".
         */
        public String formatTerm() {
            String result = "";
            for (int i = 0; i < dontCareMask.length; i++) {
                String bit = "0";
                if ((value & (1 << i)) != 0) {
                    bit = "1";
                }
                if (dontCareMask[i]) {
                    bit = "-";
                }
                result = bit + result;
            }
            result += "   ";
            result += "( ";
            boolean first = true;
            for (int i = 0; i < mintermIndices.size(); i++) {
                if (first)
                    first = false;
                else
                    result += ", ";
                result += mintermIndices.get(i);
            }
            result += " )";
            return result;
        }

        public boolean isCovered() {
            return covered;
        }


        /**
         * Compares the sorted index lists element by element, so the mask and value are not
         * consulted.
         */
        @Override
        public boolean equals(Object o) {
            Implicant other = (Implicant)o;
            if (mintermIndices.size() != other.mintermIndices.size()) {
                return false;
            }
            for (int i = 0; i < mintermIndices.size(); i++) {
                if (mintermIndices.get(i) != other.mintermIndices.get(i)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Eliminated bits of value are always cleared, so two cubes with the same index list
            // also share this hash and meet in the same HashSet bucket; this lets a set hold the
            // cube {0,1,2,3} once even though both {0,1}+{2,3} and {0,2}+{1,3} build it.
            return value;
        }

        /**
         * A starting cube for one value, with no eliminated bits and not yet merged.
         */
        public Implicant(int bitCount, int minterm) {
            ArrayList<Integer> s = new ArrayList<Integer>();
            s.add(minterm);
            this.bitCount = bitCount;
            this.dontCareMask = new boolean[bitCount];
            this.mintermIndices = s;
            this.covered = false;
            this.value = minterm;
        }
        /**
         * The two terms differ only at dontCareBitIndex, so their union covers twice as many
         * values, and the HashSet removes any overlap before sorting.
         */
        public Implicant(Implicant term1, Implicant term2, int dontCareBitIndex) {
            this.bitCount = term1.bitCount;

            ArrayList<Integer> allIndices = new ArrayList<Integer>(term1.mintermIndices.size() + term2.mintermIndices.size());
            allIndices.addAll(term1.mintermIndices);
            allIndices.addAll(term2.mintermIndices);
            HashSet<Integer> allUnique = new HashSet<Integer>(allIndices);

            mintermIndices = new ArrayList<Integer>();
            mintermIndices.addAll(allUnique);
            Collections.sort(mintermIndices);

            dontCareMask = new boolean[term1.bitCount];
            System.arraycopy(term1.dontCareMask, 0, dontCareMask, 0, term1.dontCareMask.length);
            dontCareMask[dontCareBitIndex] = true;

            covered = false;
            // Taking term1's value and clearing the eliminated bit gives the same result whichever
            // term is passed first; merging 5 (101) and 7 (111) at bit 1 gives 5.
            value = term1.value;
            value = value & ~ (1 << dontCareBitIndex);
        }

        int bitCount;
        /**
         * Inherited from term1 and extended by one bit, so the number of true entries equals the
         * number of merges behind this cube.
         */
        boolean[] dontCareMask;
        public ArrayList<Integer> mintermIndices;
        /**
         * Set by combine once this cube takes part in any merge; a term left false at the end of a
         * round is a prime.
         */
        boolean covered;
        int value;
    }


    private static void log(String message) {
        // Sends progress messages to the Android debug log under one fixed tag.
        Log.d("TabulationMethod", message);
    }

    // Trace output is disabled.
    private static void trace(String message) {
    }

    /**
     * Counts set bits by shifting right; the loop runs only while mi is positive, so a negative
     * input returns 0.
     */
    private static int countOnes(int mi) {
        int count = 0;
        while (mi > 0) {
            if ((mi & 0x01) == 1) {
                ++count;
            }
            mi = mi >> 1;
        }
        return count;
    }

    /**
     * Builds bitCount + 1 groups indexed by one-bit count; every value must have at most bitCount
     * ones or the get call goes out of range.
     */
    private static ArrayList<HashSet<Implicant>> groupByOnes(ArrayList<Integer> minterms, int bitCount) {
        ArrayList<HashSet<Implicant>> result = new ArrayList<HashSet<Implicant>>(bitCount + 1);
        for (int i = 0; i <= bitCount; i++) {
            result.add(new HashSet<Implicant>());
        }
        for (int m : minterms) {
            int ones = countOnes(m);
            result.get(ones).add(new Implicant(bitCount, m));
        }
        return result;
    }

    /**
     * Returns the single position where two cubes with identical masks differ, or -1 when the
     * masks differ or the values differ in zero or in two or more bits; 4 (100) and 6 (110) give
     * 1, while 3 (011) and 5 (101) give -1.
     */
    private static int diffBit(Implicant m1, Implicant m2) {
        for (int i = 0; i < m1.dontCareMask.length; i++) {
            if (m1.dontCareMask[i] != m2.dontCareMask[i]) {
                return -1;
            }
        }
        int foundBit = -1;
        int numDiffBits = 0;
        // XOR leaves a one exactly where the values disagree, and scanning it from bit 0 upward
        // finds the positions.
        int num = m1.value ^ m2.value;
        int index  = -1;
        while (num > 0) {
            ++index;
            // Eliminated bits are zero in both values, so they never show up as a difference here.
            if (!m1.dontCareMask[index] && (num & 0x0001) == 1) {
                ++numDiffBits;
                if (numDiffBits > 1) {
                    return -1;
                }
                foundBit = index;
            }
            num = num >> 1;
        }
        return foundBit;
    }

    /**
     * Marking both inputs as covered is what later excludes them from the prime list.
     */
    private static Implicant combine(Implicant m1, Implicant m2, int diffBit) {
        Implicant result = new Implicant(m1, m2, diffBit);
        m1.covered = true;
        m2.covered = true;
        return result;
    }

    /**
     * Picks every live row that is the only live row covering some open column, marks it done and
     * closes all columns it covers; it returns the picked rows in row order and, when result is
     * not null, appends their indices.
     */
    private static ArrayList<Implicant> selectEssential(boolean[][] rowsMatrix,
                                       ArrayList<Implicant> primeImplicants,
                                       ArrayList<Integer> minterms,
                                       boolean[] columnDone,
                                       boolean[] rowDone,
                                       int[] mintermToCol,
                                       ArrayList<Integer> result) {

        HashSet<Integer> set = new HashSet<Integer>();
        for (int c = 0; c < minterms.size(); c++) {
            if (columnDone[c]) continue;
            boolean found = false;
            boolean haveRowIndex = false;
            int rowIndex = -1;
            for (int r = 0; r < primeImplicants.size(); r++) {
                if (rowDone[r]) continue;
                // A second covering row clears haveRowIndex, so that column has no essential row;
                // a column with no covering row is skipped the same way.
                if (rowsMatrix[r][c]) {
                    if (found) {
                        haveRowIndex = false;
                        break;
                    }
                    found = true;
                    haveRowIndex = true;
                    rowIndex = r;
                }
            }
            if (!haveRowIndex) continue;
            set.add(rowIndex);
            // Closing the row and its columns at once means a later column already covered by this
            // row is skipped rather than picked again.
            rowDone[rowIndex] = true;
            Implicant ci = primeImplicants.get(rowIndex);
            for (int e = 0; e < ci.mintermIndices.size(); e++) {
                int cell = ci.mintermIndices.get(e);
                // Don't-care values map to -1 and have no column to close.
                int idx = mintermToCol[cell];
                if (idx == -1) continue;
                columnDone[idx] = true;
            }
        }

        ArrayList<Implicant> picked = new ArrayList<Implicant>();
        for (int i = 0; i < primeImplicants.size(); i++) {
            if (set.contains(i)) {
                picked.add(primeImplicants.get(i));
            }
        }

        if (result != null) {
            result.addAll(set);
        }
        return picked;
    }

    /**
     * A partial solution in the search: the chosen row indices and the total literal count of
     * their terms.
     */
    private static class Cover {
        ArrayList<Integer> chosenIndices;
        int cost;
        public Cover() {
            chosenIndices = new ArrayList<Integer>();
            cost = 0;
        }
        /**
         * A cube covering ct values has log2(ct) eliminated bits, so its literal count is bitCount
         * minus that; in four variables a quad of 4 values costs 4 - 2 = 2.
         */
        public void addCost(int bitCount, Implicant implicant) {
            int ct = implicant.mintermIndices.size();
            int numZeroBits = 0;
            while ((1 << numZeroBits) < ct) {
                ++numZeroBits;
            }
            cost += (bitCount - numZeroBits);
        }
        /**
         * Copies the index list so sibling branches of the search never share or alter each
         * other's choices.
         */
        public Cover(Cover other) {
            chosenIndices = new ArrayList<Integer>(other.chosenIndices);
            cost = other.cost;
        }
    }

    /**
     * Returns an empty list when no column is open, the chosen row indices for a complete cover,
     * or null when the live rows cannot cover every open column.
     */
    private static ArrayList<Integer> findMinimalCover(boolean[][] rowsMatrix,
                                                       int rowCount,
                                                       int columnCount,
                                                       boolean[] columnDone,
                                                       boolean[] rowDone,
                                                       int remainingCols,
                                                       ArrayList<Implicant> primeImplicants,
                                                       int bitCount) {
        trace("Search space : Minterms to cover ====> " + remainingCols);

        if (remainingCols <= 0) {
            return new ArrayList<Integer>();
        }
        Cover result = searchCover(0, remainingCols, new HashSet<Integer>(),
                rowsMatrix, rowCount, columnCount, columnDone, rowDone, new Cover(),
                primeImplicants, bitCount);

        if (result != null) {
            return result.chosenIndices;
        } else {
            return null;
        }
    }


    /**
     * Branches on each live row in turn, once taking it and once leaving it out, and returns the
     * complete cover with the lower literal cost; the work grows exponentially with the number of
     * live rows.
     */
    private static Cover searchCover(int rowToTry, int remainingCols, HashSet<Integer> covered,
                                     boolean[][] rowsMatrix, int rowCount,
                                     int columnCount,
                                     boolean[] columnDone,
                                     boolean[] rowDone,
                                     Cover coverChosen,
                                     ArrayList<Implicant> primeImplicants,
                                     int bitCount) {

        // Running out of rows without covering every open column makes this branch a failure.
        if (rowToTry >= rowCount) {
            return null;
        }
        if (rowDone[rowToTry]) {
            return searchCover(rowToTry + 1, remainingCols, covered,
                    rowsMatrix, rowCount, columnCount, columnDone, rowDone,
                    coverChosen, primeImplicants, bitCount);
        }
        // We try this row.
        // Create cover.
        Cover cover = new Cover(coverChosen);
        // The cost is added as soon as the row is taken, so branches compare total literal counts.
        cover.addCost(bitCount, primeImplicants.get(rowToTry));
        cover.chosenIndices.add(rowToTry);

        HashSet<Integer> newCovered = new HashSet<Integer>();
        // newCovered counts only open columns, so its size reaching remainingCols means every open
        // column is covered.
        for (int c = 0; c < columnCount; c++) {
            if (columnDone[c]) continue;
            if (covered.contains(c)) {
                newCovered.add(c);
            } else if (rowsMatrix[rowToTry][c]) {
                newCovered.add(c);
            }
        }

        // Only an incomplete cover needs more rows; a complete one stops here, so no row is added
        // past the point of completion.
        if (newCovered.size() < remainingCols) {
            cover = searchCover(rowToTry + 1, remainingCols, newCovered,
                    rowsMatrix, rowCount, columnCount, columnDone, rowDone,
                    cover, primeImplicants, bitCount);
        }

        // We now have a cover chosen.
        // Try without getting this.
        if (cover == null) return null;

        // An earlier return already skipped this branch when taking the row failed, since leaving
        // a row out never covers more columns than taking it; here the caller's covered set and
        // cover are passed on unchanged.
        Cover lastSolution = searchCover(rowToTry + 1, remainingCols, covered,
                rowsMatrix, rowCount, columnCount, columnDone, rowDone,
                coverChosen, primeImplicants, bitCount);
        if (cover == null) {
            return lastSolution;
        } else if (lastSolution == null) {
            return cover;
        } else {
            // On equal cost the branch that took the row wins.
            if (cover.cost <= lastSolution.cost) {
                return cover;
            } else {
                return lastSolution;
            }
        }
    }

    /**
     * Removes rows whose open columns are a subset of another live row's, and columns implied by
     * another column, then reports whether anything was removed so minimize can try further
     * essential picks.
     */
    private static boolean removeDominated(boolean[][] rowsMatrix,
                                        int rowCount, int columnCount,
                                        boolean[] rowDone, boolean[] columnDone,
                                        ArrayList<Implicant> primes) {
        boolean anyDone = false;
        for (int r1 = 0; r1 < rowCount - 1; r1++) {
            if (rowDone[r1]) continue;
            for (int r2 = r1 + 1; r2 < rowCount; r2++) {
                if (rowDone[r2]) continue;
                // firstDominates means r1 covers every open column r2 covers; secondDominates
                // means the reverse.
                boolean firstDominates = true;
                boolean secondDominates = true;
                for (int c = 0; c < columnCount; c++) {
                    if (columnDone[c]) continue;
                    if (rowsMatrix[r1][c]) {
                        secondDominates = secondDominates && rowsMatrix[r2][c];
                    }
                    if (rowsMatrix[r2][c]) {
                        firstDominates = firstDominates && rowsMatrix[r1][c];
                    }
                    // An early break can leave secondDominates incomplete, but it is read only
                    // when firstDominates holds, and then the loop never broke.
                    if (!firstDominates) {
                        break;
                    }
                }
                if (!firstDominates) {
                    continue;
                }
                // Drop the dominated row; for identical rows drop the one with fewer minterms.
                int removedRow = r2;
                // When both hold, the rows cover the same open columns and the one whose prime
                // covers fewer values is dropped; otherwise r2 is the subset and goes.
                if (secondDominates
                        && primes.get(r1).mintermIndices.size() < primes.get(r2).mintermIndices.size()) {
                    removedRow = r1;
                }
                rowDone[removedRow] = true;
                anyDone = true;
                // Once r1 is removed it must not be compared with the remaining rows.
                if (removedRow == r1) {
                    break;
                }
            }
        }
        // If every live row covering c1 also covers c2, any choice covering c1 covers c2 too, so
        // only c1 needs to stay open.
        for (int c1 = 0; c1 < columnCount - 1; c1++) {
            if (columnDone[c1]) continue;
            for (int c2 = c1 + 1; c2 < columnCount; c2++) {
                if (columnDone[c2]) continue;
                boolean firstDominates = true;
                for (int r = 0; r < rowCount; r++) {
                    if (rowDone[r]) continue;
                    if (rowsMatrix[r][c1]) {
                        firstDominates = firstDominates && rowsMatrix[r][c2];
                    }
                    if (!firstDominates) {
                        break;
                    }
                }
                if (firstDominates) {
                    columnDone[c2] = true;
                    anyDone = true;
                }
            }

        }

        return anyDone;
    }

    /**
     * Runs merge rounds until one produces no merge, adding each round's unmerged terms to the
     * result; a cancelled task yields an empty list.
     */
    private static ArrayList<Implicant> findPrimeImplicants(ArrayList<HashSet<Implicant>> groups,
                                                                 AsyncTask task, ArrayList<ArrayList<ArrayList<Implicant>>> selectionSteps) {
        ArrayList<Implicant> result = new ArrayList<Implicant>();

        // Our lists of minterms are already grouped.
        // We try combining minterms in groupsA[j] combined with
        // minterms in groupsA[j+1].

        ArrayList<HashSet<Implicant>> combinedGroups = new ArrayList<HashSet<Implicant>>();
        // Merging group i with group i + 1 keeps group i's one count, so a round produces one
        // fewer group than it reads.
        for (int i = 0; i < groups.size() - 1; i++) {
            combinedGroups.add(new HashSet<Implicant>());
        }

        boolean anyCombination = true;
        while (anyCombination) {

            if (task != null && task.isCancelled()) {
                return new ArrayList<Implicant>();
            }

            anyCombination = false;
            int i = 0;
            for (i = 0; i < groups.size() - 1; i++) {
                boolean thisCombined = combineGroups(groups, i, combinedGroups, task);
                anyCombination = anyCombination || thisCombined;
                if (task != null && task.isCancelled()) {
                    return new ArrayList<Implicant>();
                }
            }

            // Copy out the prime implicants
            ArrayList<ArrayList<Implicant>> allInSelectionStep = new ArrayList<ArrayList<Implicant>>();
            // Terms are read after every pair of groups has been tried, because a term may merge
            // with either neighbour.
            for (i = 0; i < groups.size(); i++) {
                ArrayList<Implicant> thisSelectionStep = new ArrayList<Implicant>();
                for (Implicant m : groups.get(i)) {
                    // The last round merges nothing, so every term it holds is added here as a
                    // prime.
                    if (!m.isCovered()) {
                        result.add(m);
                    }
                    if (selectionSteps != null) {
                        thisSelectionStep.add(m);
                    }
                }
                if (selectionSteps != null) {
                    allInSelectionStep.add(thisSelectionStep);
                }
            }
            if (selectionSteps != null) {
                selectionSteps.add(allInSelectionStep);
            }

            // Move combinedGroups to groups list.
            groups = new ArrayList<HashSet<Implicant>>();
            // Dropping empty groups can place two groups whose one counts differ by more than one
            // side by side, but diffBit rejects every such pair.
            for (i = 0; i < combinedGroups.size(); i++) {
                if (combinedGroups.get(i).isEmpty()) {
                    continue;
                }
                groups.add(combinedGroups.get(i));
            }
            combinedGroups = new ArrayList<HashSet<Implicant>>();
            for (i = 0; i < groups.size() - 1; i++) {
                combinedGroups.add(new HashSet<Implicant>());
            }
        }

        return result;
    }

    /**
     * Stores every one-bit merge between groups i and i + 1 in combinedGroups[i] and reports
     * whether any occurred; a cancellation returns false partway through.
     */
    private static boolean combineGroups(ArrayList<HashSet<Implicant>> groupsA, int i,
                                         ArrayList<HashSet<Implicant>> combinedGroups,
                                         AsyncTask task) {
        // Try combining groupsA[i] with groupsA[i+1].
        // Every term is tried against every term.
        // Combine m1 and m2.
        // If differ in exactly one position, with zero
        // combine to get dc.
        // Mark m1 and m2 as covered.

        boolean combinedAny = false;
        HashSet<Implicant> lowerGroup = groupsA.get(i);
        HashSet<Implicant> upperGroup = groupsA.get(i + 1);
        for (Implicant m1 : lowerGroup) {
            for (Implicant m2 : upperGroup) {
                if (task != null && task.isCancelled()) {
                    return false;
                }
                int diffBit = diffBit(m1, m2);
                if (diffBit >= 0) {
                    // We combine.
                    Implicant newTerm = combine(m1, m2, diffBit);
                    // The target is a HashSet, so the same cube reached from different pairs is
                    // kept once.
                    combinedGroups.get(i).add(newTerm);
                    combinedAny = true;
                }
            }
        }
        return combinedAny;
    }

    /**
     * Both result getters return the lists from the latest minimize call, and they are null before
     * the first call.
     */
    public ArrayList<Implicant> getEssentialImplicants() {
        return essentialImplicants;
    }

    public ArrayList<Implicant> getSecondaryImplicants() {
        return secondaryImplicants;
    }

    /**
     * Lists essential terms first, then secondary ones, in the order minimize collected them.
     */
    public ArrayList<ArrayList<Integer>> getAllTermIndices() {
        ArrayList<Implicant> secondaryTerms = getSecondaryImplicants();
        ArrayList<Implicant> essentialTerms = getEssentialImplicants();

        ArrayList<Implicant> allTerms = new ArrayList<Implicant>();
        allTerms.addAll(essentialTerms);
        allTerms.addAll(secondaryTerms);


        ArrayList<ArrayList<Integer>> result = new ArrayList<ArrayList<Integer>>();
        for (Implicant m : allTerms) {
            // Adds each implicant's own index list rather than a copy, so changing an entry
            // changes the implicant.
            result.add(m.mintermIndices);

        }
        return result;
    }
    public int getVariableCount() {
        return variableCount;
    }
    public void minimizeWithoutTrace(ArrayList<Integer> minterms, ArrayList<Integer> dontCares, AsyncTask task) {
        minimize(minterms, dontCares, task, false);
    }
    /**
     * Returns the trace when enableTrace is true and null otherwise; task is polled during prime
     * generation so a cancelled run stops early.
     */
    public SolveTrace minimize(ArrayList<Integer> minterms, ArrayList<Integer> dontCares, AsyncTask task, boolean enableTrace) {
        // Sorts the caller's list in place, which fixes the column order of the chart.
        Collections.sort(minterms);
        SolveTrace st = null;
        if (enableTrace) {
            st = new SolveTrace(minterms);
        }

        // Initialize the output result set.
        essentialImplicants = new ArrayList<Implicant>();
        secondaryImplicants = new ArrayList<Implicant>();
        // With no minterms there is nothing to cover, so both result lists stay empty.
        if (minterms.size() <= 0) {
            return st;
        }

        // Find maximum bitcount for the numbers.
        ArrayList<Integer> allMinterms = new ArrayList<Integer>();
        allMinterms.addAll(minterms);
        // Don't-care values join the merging so they can widen primes, but only minterms become
        // columns below.
        allMinterms.addAll(dontCares);
        Collections.sort(allMinterms);

        // The variable count comes from the largest value, which the sort places last.
        variableCount = BaseUtils.bitsFor(allMinterms.get(allMinterms.size() - 1));

        int bitcount = variableCount;

        // Initial grouping in our data structures.
        log("Initializing buckets ...");
        ArrayList<HashSet<Implicant>> groups = groupByOnes(allMinterms, variableCount);

        // Find all prime implicants.
        log("Calculating prime Implicants ...");
        ArrayList<Implicant> primeImplicants = findPrimeImplicants(groups, task,
                st != null ? st.selectionSteps : null);

        log("Number of prime implicants calc ===> " + primeImplicants.size());

        // Generate the table of prime implicants and minterms.
        int[] mintermToColumn = new int[1 << bitcount];
        // Every value from 0 up to 1 << bitcount starts at -1, so don't-care values and absent
        // ones map to no column; each input value must be below that bound to index this array.
        for (int i = 0; i < mintermToColumn.length; i++) {
            mintermToColumn[i] = -1;
        }
        for (int i = 0; i < minterms.size(); i++) {
            mintermToColumn[minterms.get(i)] = i;
        }

        ArrayList<Implicant> piToCol = new ArrayList<Implicant>();
        // A prime that covers only don't-care values has no column to cover and is left out of the
        // chart.
        for (int i = 0; i < primeImplicants.size(); i++) {
            Implicant term = primeImplicants.get(i);
            ArrayList<Integer> allIndices = term.mintermIndices;
            boolean ok = false;
            for (int j = 0; j < allIndices.size(); j++) {
                int mi = allIndices.get(j);
                if (mintermToColumn[mi] != -1) {
                    ok = true;
                    break;
                }
            }
            if (ok)
            {
                piToCol.add(primeImplicants.get(i));
            }
        }

        if (st != null) {
            st.primeImplicants.addAll(piToCol);
        }

        // One row per kept prime and one column per minterm; rowDone and columnDone start all
        // false, meaning everything is still live.
        boolean[][] rowsMatrix = new boolean[piToCol.size()][minterms.size()];
        boolean[] columnDone = new boolean[minterms.size()];
        boolean[] rowDone = new boolean[piToCol.size()];
        log ("Creating the prime implicant table ...  entries ===>  " + rowDone.length * columnDone.length);

        for (int ri = 0; ri < piToCol.size(); ri++) {
            Implicant m = piToCol.get(ri);
            for (int i = 0; i < m.mintermIndices.size(); i++) {
                int mi = m.mintermIndices.get(i);
                int c = mintermToColumn[mi];
                if (c == -1) continue;
                rowsMatrix[ri][c] = true;
            }
        }

        if (st != null) {
            st.coverTable = rowsMatrix;
        }
        // With prime implicant table, select essential columns.
        // Selected columns and rows for which ...
        // those rows cannot be again considered in this loop.
        log("");
        log("Calculating essential prime implicants ...");

        // Essential primes are picked first, and their rows and columns are closed before any
        // dominance step.
        ArrayList<Implicant> essentialList = selectEssential(rowsMatrix, piToCol, minterms,
                columnDone, rowDone, mintermToColumn,
                st != null ? st.essentialIndices : null);


        // At this point remove any dominate rows or columns.
        // This might lead to further distinguished columns.
        log("Calculating secondary prime implicants");
        ArrayList<Implicant> secondaryList = new ArrayList<Implicant>();

        boolean found;
        do {
            // Removing dominated rows or columns can leave a column with a single covering row, so
            // the two steps alternate until neither changes anything.
            found = removeDominated(rowsMatrix, piToCol.size(), minterms.size(), rowDone, columnDone, piToCol);
            // At this point, we can try picking more essential rows/columns.
            ArrayList<Implicant> list = selectEssential(rowsMatrix, piToCol, minterms,
                    columnDone, rowDone, mintermToColumn,
                    st != null ? st.secondaryIndices : null);
            // Rows picked here are kept as secondary rather than essential terms.
            if (list != null && list.size() > 0) {
                secondaryList.addAll(list);
                found = true;
            }
        } while (found);

        log("Secondary prime implicant so far ===> " + secondaryList.size());

        log("Searching the search space ...");
        // Counts columns still open after reduction, which is what the search must cover.
        int colsLeft = minterms.size();
        for (int i = 0; i < columnDone.length; i++) {
            if (columnDone[i]) {
                colsLeft--;
            }
        }
        ArrayList<Integer> additionalTerms = findMinimalCover(rowsMatrix, piToCol.size(),
                minterms.size(), columnDone, rowDone, colsLeft, piToCol, bitcount);
        // A null result with columns still open means no combination of the live rows covers the
        // remaining minterms. The inputs are reported so the case can be reproduced; a cancelled
        // task has no primes to cover with, so it reports nothing.
        if (additionalTerms == null && colsLeft > 0 && (task == null || !task.isCancelled())) {
            log("Error in finding a complete solution !!!");
            try {
                String message = "";
                if (minterms != null) {
                    for (Integer x : minterms) {
                        message += x + " ";
                    }
                }
                String message2 = "";
                if (dontCares != null) {
                    for (Integer x : dontCares) {
                        message2 += x + " ";
                    }
                }
                AnalyticsUtils.logError(SharedApplication.getInstance(), message, message2);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Search results are row indices into piToCol, appended after the secondary terms found
        // during reduction.
        if (additionalTerms != null) {
            for (int t : additionalTerms) {
                Implicant m = piToCol.get(t);
                secondaryList.add(m);
                if (st != null) {
                    // secondaryIndices thus holds both the reduction picks and the search picks,
                    // in that order.
                    st.secondaryIndices.add(t);
                }
            }
        }

        log ("Searching search space done ...");

        // The results are replaced only at the end, so a run that returns early for empty minterms
        // leaves empty lists.
        essentialImplicants = essentialList;
        secondaryImplicants = secondaryList;

        log("Number of EPI ====> " + essentialList.size());
        log("Number of SPI ====> " + secondaryList.size());

        return st;
    }
    /**
     * Number of variables found by the latest minimize call that had minterms, which also sets the
     * width used by formatTerm.
     */
    int variableCount;
    private ArrayList<Implicant> essentialImplicants;
    private ArrayList<Implicant> secondaryImplicants;
}
