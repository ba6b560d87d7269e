package nr.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import logic.views.CircuitLayoutSOPSimple;
import logic.views.CircuitLayoutView;

import nrapps.android.digitalcalculator.R;

/**
 * Draws the circuit of a sum of products: MODE 2 with AND/OR/NOT gates, 4 with NAND gates only and
 * 5 with NOR gates only.
 */
public class SOPCircuitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sop_circuit);
        String sop = getIntent().getStringExtra("SOP");
        // A missing MODE reads as 2, so any value other than 4 or 5 draws the AND/OR/NOT circuit.
        int mode = getIntent().getIntExtra("MODE", 2);
        View circuit;
        if (mode == 4) {
            // MODE 4 passes 1 and MODE 5 passes 0 to the same view, which picks its gate family
            // from that third argument.
            circuit = new CircuitLayoutView(this, sop, 1);
        } else if (mode == 5) {
            circuit = new CircuitLayoutView(this, sop, 0);
        } else {
            circuit = new CircuitLayoutSOPSimple(this, sop);
        }
        ((FrameLayout) findViewById(R.id.circuitContainer)).addView(circuit);
    }
}
