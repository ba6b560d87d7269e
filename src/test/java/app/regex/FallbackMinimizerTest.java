/*
 * Checks that the minimizer's step list ends at a form equal to the plain minimizer's answer and
 * cites the expected laws. It also checks that exhaustive mode removes a redundant term a sum of
 * products keeps, and that Branch.suffixAll appends a term to each branch's last segment. Both
 * solver modes run on the same input and read only the first branch.
 */
package app.regex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import logic.expr.Law;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FallbackMinimizerTest {

    @Test
    public void stepsEndAtTheMinimalForm() {
        // (A+B).(A⊕C)' expands to (A+B).(A.C+A'.C'), which is A.C+A.B.C+A'.B.C'; A.B.C is absorbed
        // by A.C, leaving A.C+A'.B.C'.
        String expression = "(A+B).(A\u2295C)'";
        String minimal = ExpressionMinimizer.minimize(expression);
        assertTrue(minimal, ExpressionMinimizer.isEquivalent(minimal, "A.C+A'.B.C'"));
        // The same expectations must hold with and without exhaustive search.
        for (boolean exhaustive : new boolean[]{true, false}) {
            ArrayList<Branch> branches = new FallbackMinimizer(expression, exhaustive).solve();
            Branch steps = branches.get(0);
            EnumSet<Law> laws = EnumSet.noneOf(Law.class);
            // Gathers the distinct laws cited along the first branch so the check ignores their
            // order and repeats.
            for (Pair<String, Law> step : steps.pairs) laws.add(step.second);
            assertTrue(laws.toString(), laws.containsAll(EnumSet.of(Law.XOR, Law.DEMORGAN, Law.DISTRIBUTIVE)));
            assertTrue(steps.lastSegment(), ExpressionMinimizer.isEquivalent(steps.lastSegment(), minimal));
        }
    }

    @Test
    public void exhaustiveSolverMinimizesBeyondTheSumOfProducts() {
        // B.C is the consensus of A.B and A'.C, so it is redundant even though it is a prime
        // implicant.
        Branch steps = new FallbackMinimizer("A.B+A'.C+B.C", true).solve().get(0);
        assertTrue(steps.pairs.stream().anyMatch(step -> step.second == Law.INTRODUCE_VARIABLES));
        assertTrue(ExpressionMinimizer.isEquivalent(steps.lastSegment(), "A.B+A'.C"));
        // Malformed input such as a trailing operator gives an empty result rather than an
        // exception.
        assertEquals("", ExpressionMinimizer.minimize("A+"));
    }

    @Test
    public void suffixKeepsOneBranchPerBranch() {
        Branch two = new Branch();
        two.pairs.add(new Pair<>("A", Law.NONE));
        two.pairs.add(new Pair<>("B", Law.DISTRIBUTIVE));
        ArrayList<Branch> list = new ArrayList<>(java.util.List.of(two, new Branch()));
        // The first branch ends in "B", so appending "C" gives the last segment "B+C"; the empty
        // branch gains no pair but still keeps its place in the list.
        ArrayList<Branch> suffixed = Branch.suffixAll(list, "C");
        assertEquals(2, suffixed.size());
        assertEquals("B+C", suffixed.get(0).lastSegment());
        assertTrue(suffixed.get(1).pairs.isEmpty());
    }
}
