/*
 * Binds a feedback text field and submit button inside a given view, and sends the entered text
 * through RemoteSymbolStore.sendFeedback.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import remote.RemoteSymbolStore;

import nrapps.android.digitalcalculator.R;

public class FeedbackForm {
    /**
     * This is static, so the limit of ten submit calls is shared by every form for the life of the
     * process.
     */
    private static int clickCount;
    View view;
    TextInputEditText feedbackInput;
    MaterialButton submitButton;

    public FeedbackForm(Context context, View view) {
        // With a null argument nothing is bound, and submit later returns at once because
        // feedbackInput stays null.
        if (context == null || view == null) {
            return;
        }
        this.view = view;
        feedbackInput = view.findViewById(R.id.feedbackInput);
        submitButton = view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(e -> submit());

    }
    String lastMessage = "";
    public void submit() {
        AppCompatEditText e = feedbackInput;
        if (e == null) {
            return;
        }
        // The count goes up before the empty and duplicate checks, so rejected attempts also use
        // up the limit.
        clickCount++;
        if (clickCount > 10) {
            return;
        }
        String message = e.getText().toString();
        if (message.isEmpty() || message.equals(lastMessage)) {
            return;
        }
        RemoteSymbolStore.sendFeedback(message);
        lastMessage = message;
        feedbackInput.setText("");
        // The button is disabled for 2000 ms, and the re-enable is posted to the main looper.
        submitButton.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(()-> submitButton.setEnabled(true), 2000);
    }

    public void setVisibility(int v) {
        if (v == View.VISIBLE || v == View.INVISIBLE || v == View.GONE) {
            view.setVisibility(v);
        }
    }
}
