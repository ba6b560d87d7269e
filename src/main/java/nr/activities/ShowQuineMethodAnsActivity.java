package nr.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import calc.fragments.QuineAnswerFragment;
import calc.fragments.UriResultListener;
import logic.minimize.PrimeImplicantSolver;

import nrapps.android.digitalcalculator.R;

/**
 * Shows the tables of a tabulation (Quine-McCluskey) run. The trace is handed over in memory.
 */
public class ShowQuineMethodAnsActivity extends BaseActivity implements UriResultListener {

    /**
     * Static, so it outlives recreation within one process but is null after the process is
     * restarted; the tables then come up empty.
     */
    private static PrimeImplicantSolver.SolveTrace pendingTrace;

    /**
     * The trace must be stored before the activity starts. A second call before the first screen
     * is created replaces the trace the first screen reads.
     */
    public static void start(Context context, PrimeImplicantSolver.SolveTrace trace) {
        pendingTrace = trace;
        context.startActivity(new Intent(context, ShowQuineMethodAnsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_quine_method_ans);
        // Only a fresh start adds the fragment; on restore the fragment manager has already put
        // the old one back.
        if (savedInstanceState == null) {
            QuineAnswerFragment fragment = QuineAnswerFragment.newInstance();
            fragment.setResult(pendingTrace);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, fragment).commit();
        } else {
            // A restored fragment gets the trace again before it builds its tables.
            ((QuineAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.fragContainer)).setResult(pendingTrace);
        }
    }

    @Override
    public void onUriResult(Uri uri) {
    }
}
