/*
 * Holds groups of expression strings, each paired with a Law, and rewrites whole lists of such
 * groups by wrapping or extending every string while keeping its Law. prefixAll and suffixAll
 * build new Branch objects for non-empty input, and the static checks treat a null list as empty.
 */
package app.regex;

import androidx.core.util.Pair;
import logic.expr.Law;

import java.util.ArrayList;

/**
 * A list of expression strings, each paired with a {@link Law}.
 */
public class Branch {

    public ArrayList<Pair<String, Law>> pairs = new ArrayList<>();

    /**
     * Each string s becomes "(s).(prefix)": for s = "a" and prefix = "b" the result is "(a).(b)".
     * An empty prefix copies the strings unchanged.
     */
    public static ArrayList<Branch> prefixAll(ArrayList<Branch> list, String prefix) {
        // An empty input is returned as the same list object, not as a new one.
        if (list.isEmpty())
            return list;

        ArrayList<Branch> res = new ArrayList<>();
        for (Branch b : list) {
            Branch bb = new Branch();
            for (Pair<String, Law> item : b.pairs) {
                String rec = prefix.isEmpty() ? item.first : "(" + item.first + ")." + "(" + prefix + ")";
                bb.pairs.add(new Pair<>(rec, item.second));
            }
            res.add(bb);
        }
        return res;
    }

    /**
     * Each string s becomes "s+suffix": for "a" and "b" the result is "a+b". An empty suffix
     * leaves the strings unchanged.
     */
    public static ArrayList<Branch> suffixAll(ArrayList<Branch> list, String suffix) {
        if (list.isEmpty())
            return list;

        ArrayList<Branch> res = new ArrayList<>();
        for (Branch b: list) {
            Branch bb = new Branch();
            for (Pair<String, Law> item : b.pairs) {
                String rec = item.first + (suffix.isEmpty() ? "" : "+" + suffix);
                bb.pairs.add(new Pair<>(rec, item.second));
            }
            res.add(bb);
        }
        return res;
    }

    public static boolean startsWithBranch(ArrayList<Branch> list) {
        if (list == null || list.isEmpty())
            return false;

        return list.get(0).isBranching();
    }

    public static boolean isNonEmpty(ArrayList<Branch> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Appends b's pairs after this one's in their order; the Pair objects themselves are shared.
     */
    public void merge(Branch b) {
        this.pairs.addAll(b.pairs);
    }

    public String lastSegment() {
        // pairs must be non-empty, or get(-1) throws.
        return pairs.get(pairs.size() - 1).first;
    }

    /**
     * A branch needs at least two pairs.
     */
    public boolean isBranching() {
        return pairs.size() >= 2;
    }
}
