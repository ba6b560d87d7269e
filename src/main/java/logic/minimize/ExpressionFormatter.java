package logic.minimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes minterm groups as expressions in the app's syntax: "." and, "+" or, "'" not.
 */
public class ExpressionFormatter {

    /**
     * Minimal SOP: each group (the minterms of one implicant) becomes the product of the literals
     * whose bit is the same in all its minterms, primed where 0, most significant first. With
     * msbFirst vars.get(0) is the most significant bit, else vars.get(k) is bit k.
     */
    public static String formatTerms(List<? extends List<Integer>> groups, List<String> vars, boolean msbFirst) {
        StringBuilder sb = new StringBuilder();
        for (List<Integer> group : groups) {
            if (sb.length() != 0) sb.append('+');
            sb.append(groupTerm(group, vars, msbFirst, false));
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    /** formatTerms with the names A, B, C... (A most significant). */
    public static String format(List<? extends List<Integer>> groups, int variableCount) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < variableCount; i++) {
            names.add(String.valueOf((char) ('A' + i)));
        }
        return formatTerms(groups, names, true);
    }

    /** Canonical sum of full products; "0" when there are no minterms. */
    public static String formatSop(List<Integer> minterms, List<String> vars) {
        return formatSop(minterms, vars, false);
    }

    public static String formatSop(List<Integer> minterms, List<String> vars, boolean msbFirst) {
        return formatTerms(singletons(minterms), vars, msbFirst);
    }

    /**
     * Canonical product of full sums (vars.get(k) is bit k), a literal primed where its bit is 1;
     * "1" when there are no maxterms.
     */
    public static String formatPos(List<Integer> maxterms, List<String> vars) {
        return productOfSums(singletons(maxterms), vars, false);
    }

    /** Minimal POS from maxterm groups, one sum per group; vars most significant first. */
    public static String toProductOfSums(List<? extends List<Integer>> groups, List<String> vars) {
        return productOfSums(groups, vars, true);
    }

    private static String productOfSums(List<? extends List<Integer>> groups, List<String> vars, boolean msbFirst) {
        StringBuilder sb = new StringBuilder();
        for (List<Integer> group : groups) {
            String sum = groupTerm(group, vars, msbFirst, true);
            if (sb.length() != 0) sb.append('.');
            sb.append(sum.contains("+") ? "(" + sum + ")" : sum);
        }
        return sb.length() == 0 ? "1" : sb.toString();
    }

    /** Each term as a group of its own, in ascending order. */
    private static ArrayList<List<Integer>> singletons(List<Integer> terms) {
        ArrayList<Integer> sorted = new ArrayList<>(terms);
        Collections.sort(sorted);
        ArrayList<List<Integer>> groups = new ArrayList<>();
        for (int m : sorted) {
            groups.add(Collections.singletonList(m));
        }
        return groups;
    }

    /**
     * The literals whose bit is the same in every member of the group, most significant first:
     * a product primed where the bit is 0, or (sum) a sum primed where it is 1. An empty product
     * is "1", an empty sum "0".
     */
    private static String groupTerm(List<Integer> group, List<String> vars, boolean msbFirst, boolean sum) {
        int n = vars.size();
        StringBuilder sb = new StringBuilder();
        for (int bit = n - 1; bit >= 0; bit--) {
            int ones = 0;
            for (int m : group) {
                if ((m & (1 << bit)) != 0) ones++;
            }
            if (ones != 0 && ones != group.size()) continue;
            boolean primed = (ones == 0) != sum;
            if (sb.length() != 0) sb.append(sum ? '+' : '.');
            sb.append(vars.get(msbFirst ? n - 1 - bit : bit)).append(primed ? "'" : "");
        }
        if (sb.length() == 0) return sum ? "0" : "1";
        return sb.toString();
    }
}
