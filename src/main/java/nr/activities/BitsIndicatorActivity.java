package nr.activities;

import android.os.Bundle;
import android.widget.TextView;

import app.ads.usage.UsageThreshold;
import logic.views.BitsFillView;

import nrapps.android.digitalcalculator.R;

/**
 * Shows the Bits collected against the Bits that unlock the upgrade; its button asks the upgrade
 * screen to open the offerwall.
 */
public class BitsIndicatorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bits_indicator);
        int limit = UsageThreshold.getUsageLimit();
        int balance = UsageThreshold.getUsageCount();
        ((TextView) findViewById(R.id.bitsText)).setText(balance + " / " + limit + " Bits");
        ((BitsFillView) findViewById(R.id.bitsFillView)).setBits(limit, balance);
        findViewById(R.id.earnBitsButton).setOnClickListener(v -> {
            // InAppPurchaseActivity opens the offerwall on this result.
            setResult(RESULT_FIRST_USER + 6);
            finish();
        });
    }
}
