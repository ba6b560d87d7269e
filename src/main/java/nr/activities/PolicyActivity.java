package nr.activities;

import android.os.Bundle;
import android.widget.TextView;

import nrapps.android.digitalcalculator.R;

/**
 * Shows the terms and privacy text, opened from the welcome screen.
 */
public class PolicyActivity extends BaseActivity {

    /**
     * The text comes from a string resource and is set after setContentView, because findViewById
     * finds nothing before the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        ((TextView) findViewById(R.id.policyText)).setText(R.string.policy_text);
    }
}
