/*
 * Policy acceptance screen shown with fade-in and drop-down animations and the installed version
 * name. Back is disabled, so the screen closes only through one of the two buttons. Accept stores
 * a true flag in private preferences and returns result 1012, while decline returns 1011 and
 * stores nothing. Tapping the policy text opens PolicyActivity on top without closing this screen.
 */
package nr.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import nrapps.android.digitalcalculator.R;

import app.util.StringUtils;

public class WelcomeScreenActivity extends BaseActivity {
    TextView policyText, versionText, appNameText;
    Button acceptButton, declineButton;

    /**
     * Left empty so the user cannot leave without choosing; the caller always receives one of the
     * two result codes.
     */
    @Override
    public void onBackPressed() {
        //not supported
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        policyText = findViewById(R.id.policyText);
        acceptButton = findViewById(R.id.acceptButton);
        declineButton = findViewById(R.id.declineButton);
        versionText = findViewById(R.id.versionText);
        appNameText = findViewById(R.id.appNameText);

        TextView welcomeTextView = findViewById(R.id.welcome);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        welcomeTextView.startAnimation(fadeIn);

        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.drop_down);
        appNameText.startAnimation(ani);


        // The version line uses this package's own info, read with no extra flags.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setText("version : " + pinfo.versionName);

        // The u tags are turned into underlines by StringUtils.toHtml, marking the two document
        // names inside the sentence.
        String defaultText = "By clicking accept, you declare that you have read the <u>Terms and Conditions</u> and the <u>Privacy policy</u> for this app and you agree with it.";
        policyText.setText(StringUtils.toHtml(defaultText));

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeScreenActivity.this, PolicyActivity.class);
                startActivity(intent);
            }
        });


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the preferences file name and the key come from string resources, so any
                // code reading the flag must use the same two resources.
                SharedPreferences sharedPref = getSharedPreferences(
                        getResources().getString(R.string.policy_accepted_preference), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The result is set before finish so the caller receives 1012.
                setResult(1012);
                editor.putBoolean(getString(R.string.is_policy_accepted), true);
                // commit writes synchronously, so the flag is stored before the activity finishes.
                editor.commit();
                finish();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline writes no preference, so the acceptance flag stays unset and the caller
                // can tell the two outcomes apart only by 1011 and 1012.
                setResult(1011);
                finish();
            }
        });
    }

}
