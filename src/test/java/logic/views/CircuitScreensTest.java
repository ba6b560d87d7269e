package logic.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import nr.activities.SOPCircuitActivity;
import nrapps.android.digitalcalculator.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SOP, NAND and NOR circuit screens for A.B'+C: gates laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircuitScreensTest {

    /**
     * Shows the screen, draws it twice into a bitmap (as scrolling does) and returns the counts of
     * the circuit's views by type; the variable wires count their names.
     */
    private static int[] show(String sop, int mode, Class<?>... types) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOPCircuitActivity.class)
                .putExtra("SOP", sop).putExtra("MODE", mode);
        SOPCircuitActivity screen = Robolectric.buildActivity(SOPCircuitActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // 720 × 1280 px is the configured 360 × 640 dp at xhdpi's scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap first = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(first));
        Bitmap again = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(again));
        // The second drawing must match the first, so a draw must not change what the next one
        // uses.
        assertTrue(first.sameAs(again));

        ViewGroup circuit = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.circuitContainer)).getChildAt(0);
        assertTrue(circuit.getWidth() > 0 && circuit.getHeight() > 0);
        int[] counts = new int[types.length];
        for (int i = 0; i < circuit.getChildCount(); i++) {
            View child = circuit.getChildAt(i);
            // Nothing is cut off at the right edge, and nothing has a negative height, which a
            // device would not draw.
            assertTrue(child.getRight() <= circuit.getWidth() && child.getBottom() >= child.getTop());
            // Wires of zero width or height are skipped: createBitmap throws for a zero size.
            if (child instanceof WireView && !((WireView) child).straight && child.getWidth() > 0 && child.getHeight() > 0) {
                // A bent wire shows its vertical segment: its middle row is painted somewhere.
                Bitmap wire = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
                child.draw(new Canvas(wire));
                int[] row = new int[wire.getWidth()];
                wire.getPixels(row, 0, row.length, 0, wire.getHeight() / 2, row.length, 1);
                assertTrue(java.util.Arrays.stream(row).anyMatch(pixel -> pixel != 0));
            }
            for (int t = 0; t < types.length; t++) {
                // Classes are matched exactly, so a subclass of a listed type is not counted under
                // it.
                counts[t] += types[t] != child.getClass() ? 0
                        : child instanceof VariableWiresView ? ((VariableWiresView) child).labels.size() : 1;
            }
        }
        return counts;
    }

    @Test
    public void sopNandAndNorCircuitsLayOutTheirGates() {
        Class<?>[] gates = {ANDGateView.class, ORGateView.class, NOTGateView.class,
                ANDGateContainerView.class, ORGateContainerView.class};
        // One AND per product, one OR, one NOT for B'.
        assertEquals("[2, 1, 1, 0, 0]", java.util.Arrays.toString(show("A.B'+C", 2, gates)));
        // NAND only: NOT B, NAND(A, B'), NOT C, the output NAND; NOR only likewise.
        assertEquals("[0, 0, 0, 4, 0]", java.util.Arrays.toString(show("A.B'+C", 4, gates)));
        assertEquals("[0, 0, 0, 0, 4]", java.util.Arrays.toString(show("A.B'+C", 5, gates)));
        // The 4-variable answer of A.C.B' + B.C.D + D'.B': crowded wires still join their ends.
        show("B.C.D+B'.D'+A.B'.C", 4);
        show("B.C.D+B'.D'+A.B'.C", 5);
        // B feeds two gates but has one input column.
        assertEquals("[3]", java.util.Arrays.toString(show("A.B'+B.C", 4, VariableWiresView.class)));
    }
}
