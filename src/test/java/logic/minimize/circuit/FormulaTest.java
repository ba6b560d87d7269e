package logic.minimize.circuit;

import static org.junit.Assert.assertEquals;

import java.util.EnumMap;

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
        Formula three = new Formula("A.B+B'.C+A'.C'");
        assertEquals("{NOT=3, NAND=4, VAR=6}", count(three.toNandCircuit()));
    }
}
