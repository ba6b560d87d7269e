/*
 * Hosts a KeyboardFragment built from the launching intent's HINT, TEXT, EXAMPLE_STR and MODE
 * extras and returns the edited text to the caller in a "TEXT" extra. The fragment signals
 * completion through onUriResult with a "DONE" path, which sets result code 10101 and finishes;
 * pressing back returns the fragment's current input with 10102 instead.
 */
package nr.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import calc.fragments.KeyboardFragment;
import calc.fragments.UriResultListener;

import nrapps.android.digitalcalculator.R;

public class KeyboardActivity extends BaseActivity implements UriResultListener {
    KeyboardFragment fragment;

    private static void logDebug(String s) {
        Log.d("KeyboardActivity", s);
    }

    /**
     * The result must be set before finish or super.onBackPressed for the caller to receive it.
     */
    void setResultText(int resCode, String text) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        intent.putExtras(bundle);
        setResult(resCode, intent);
    }

    @Override
    public void onUriResult(Uri uri) {
        logDebug("Path of uri ===> " + uri.getPath());
        // Only a path equal to "DONE" ends the activity; other URIs are logged and ignored.
        if (uri.getPath().equals("DONE")) {
            String text = uri.getQueryParameter("TEXT");
            setResultText(10101, text);
            logDebug("Result is set. Returning ...");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        String text = fragment.getInputText();
        setResultText(10102, text);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        Bundle extras = getIntent().getExtras();
        // The launching intent is expected to carry these extras.
        fragment = KeyboardFragment.newInstance (extras.getString("HINT"), extras.getString("TEXT"), extras.getString("EXAMPLE_STR"), extras.getInt("MODE"));
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragContainer, fragment);
        fragmentTransaction.commit();
        // Keeps the system soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fragment's keyboard is reset on every focus change, whether focus is gained or lost.
        super.onWindowFocusChanged(hasFocus);
        this.fragment.resetKeyboard();
    }
}
