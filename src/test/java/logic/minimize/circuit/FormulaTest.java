/*
 * Checks circuit building from formulas and the pass that removes double negations. count tallies
 * gates by type in an EnumMap, whose string lists the types in enum declaration order, so one
 * string compare checks the whole tally.
 */
package logic.minimize.circuit;

import static org.junit.Assert.assertEquals;

import java.util.EnumMap;
import java.util.List;

import org.junit.Test;

public class FormulaTest {

    private static String count(Circuit circuit) {
        EnumMap<GateType, Integer> counts = new EnumMap<>(GateType.class);
        for (Node<Gate> node : circuit.getNodes()) {
            counts.merge(node.getData().getType(), 1, Integer::sum);
        }
        return counts.toString();
    }

    @Test
    public void convertsSopToNand() {
        // Three products over six literals: the expected tally is one VAR per literal occurrence,
        // one NOT each for B', A' and C', and one NAND per product plus the output NAND.
        Formula three = new Formula("A.B+B'.C+A'.C'");
        assertEquals("{NOT=3, NAND=4, VAR=6}", count(three.toNandCircuit()));
    }

    @Test
    public void doubleNegationRemovalKeepsEveryDrivenGate() {
        Circuit circuit = new Circuit();
        List<Node<Gate>> n = new java.util.ArrayList<>();
        for (GateType type : new GateType[]{GateType.VAR, GateType.NOT, GateType.NOT, GateType.VAR,
                GateType.NOT, GateType.NOT, GateType.AND, GateType.AND}) {
            // n.size()/3 is 0 at index 0 and 1 at index 3, so the two VAR nodes are named A and B.
            n.add(new Node<>(type == GateType.VAR ? new Gate(type, "AB".substring(n.size() / 3, n.size() / 3 + 1)) : new Gate(type)));
            circuit.addNode(n.get(n.size() - 1));
        }
        // A'' drives both ANDs; B' drives the second AND and B'' the first.
        int[][] edges = {{0, 1}, {1, 2}, {2, 6}, {2, 7}, {3, 4}, {4, 5}, {4, 7}, {5, 6}};
        for (int[] e : edges) circuit.addEdge(n.get(e[0]), n.get(e[1]));
        circuit.removeDoubleNegation();
        assertEquals(6, circuit.getNodes().size());
        // Only A's NOT pair goes (8 nodes to 6); B's pair stays because B' also feeds the second
        // AND, and A replaces A'' as the last input of each AND.
        assertEquals(List.of(n.get(5), n.get(0)), List.copyOf(n.get(6).getPredecessors()));
        assertEquals(List.of(n.get(4), n.get(0)), List.copyOf(n.get(7).getPredecessors()));
    }
}
