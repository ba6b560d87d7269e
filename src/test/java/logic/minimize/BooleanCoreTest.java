package logic.minimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BooleanCoreTest {

    private static ArrayList<Integer> list(Integer... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    private static HashSet<String> terms(String sop) {
        return new HashSet<>(Arrays.asList(sop.split("\\+")));
    }

    @Test
    public void parsesMintermsWithVariablesLeastSignificantFirst() {
        ArrayList<String> vars = new ArrayList<>();
        assertEquals(list(1, 3, 5, 6, 7), BaseUtils.parseMinterms("A.B+C", vars));
        assertEquals(Arrays.asList("C", "B", "A"), vars);
        assertEquals(list(1, 2), BaseUtils.parseMinterms("A \u2295 B", vars));
        assertEquals(list(0, 2), BaseUtils.parseMinterms("(A+1).B'", vars));
        assertNull(BaseUtils.parseMinterms("A.+B", vars));
        assertNull(BaseUtils.parseMinterms("(A+B", vars));
        assertNull(BaseUtils.parseMinterms("", vars));
        assertNull(BaseUtils.parseMinterms("2A", vars));
    }

    @Test
    public void minimizesFourVariablesWithDontCares() {
        PrimeImplicantSolver solver = new PrimeImplicantSolver();
        solver.minimizeWithoutTrace(list(1, 5, 6, 12, 13, 14), list(2, 4), null);
        assertEquals(terms("B.C'+B.D'+A'.C'.D"),
                terms(ExpressionFormatter.format(solver.getAllTermIndices(), solver.getVariableCount())));
        assertEquals(terms("C.B'+C.A'+D'.B'.A"),
                terms(ExpressionFormatter.formatTerms(solver.getAllTermIndices(), Arrays.asList("A", "B", "C", "D"), false)));
        solver.minimizeWithoutTrace(list(0, 1, 2, 3), list(), null);
        assertEquals("1", ExpressionFormatter.format(solver.getAllTermIndices(), 2));
        solver.minimizeWithoutTrace(list(), list(), null);
        assertEquals("0", ExpressionFormatter.format(solver.getAllTermIndices(), 2));
    }

    @Test
    public void writesCanonicalForms() {
        ArrayList<String> vars = new ArrayList<>();
        ArrayList<Integer> minterms = BaseUtils.parseMinterms("A.B+C'", vars);
        assertEquals("A'.B'.C'+A'.B.C'+A.B'.C'+A.B.C'+A.B.C", ExpressionFormatter.formatSop(minterms, vars));
        assertEquals("(A+B+C').(A+B'+C').(A'+B+C')", ExpressionFormatter.formatPos(list(5, 1, 3), vars));
        assertEquals("A.B'.C", ExpressionFormatter.formatSop(list(5), Arrays.asList("A", "B", "C"), true));
        assertEquals("0", ExpressionFormatter.formatSop(list(), vars));
        assertEquals("1", ExpressionFormatter.formatPos(list(), vars));
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        groups.add(list(0, 1));
        groups.add(list(3, 7));
        assertEquals("(A+B).(B'+C')", ExpressionFormatter.toProductOfSums(groups, Arrays.asList("A", "B", "C")));
    }

    @Test
    public void splitsASumOfProducts() {
        SopExpression sop = new SopExpression("A.B' + C");
        assertEquals(2, sop.products.size());
        SopExpression.Literal b = sop.products.get(0).literals.get(1);
        assertEquals("A", sop.products.get(0).literals.get(0).name);
        assertTrue(b.name.equals("B") && b.negated);
        assertEquals("C", sop.products.get(1).literals.get(0).name);
        assertEquals(1, sop.products.get(1).literals.size());
    }
}
