package nr.activities;

import android.os.Bundle;
import android.widget.TextView;

import nr.database.models.AffInfo;
import remote.RemoteSymbolStore;

import nrapps.android.digitalcalculator.R;

/**
 * The affiliate section opened from the home screen; its title comes from the remote store.
 */
public class AmazonAffiliateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_affiliate);
        TextView title = findViewById(R.id.affiliateSectionTitle);
        RemoteSymbolStore.observeAffInfo(new RemoteSymbolStore.DataCallback<AffInfo>() {
            @Override
            public void onNoData() {
                title.setText(R.string.no_aff_data);
            }

            @Override
            public void onData(AffInfo data) {
                if (data == null || data.getSectionTitle() == null) {
                    onNoData();
                } else {
                    title.setText(data.getSectionTitle());
                }
            }
        });
    }
}
