/*
 * Base class for fragments whose fields are edited through a separate keyboard activity.
 * openKeyboardFor disables the field, remembers it in pendingInput, takes a hint from an enclosing
 * TextInputLayout or from the field itself, and starts the activity with request code 1020.
 * onActivityResult for that code re-enables the field, copies the returned "TEXT" extra into it
 * and then forgets the field. The shown subclasses call super first in their own onActivityResult.
 */
package calc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import nr.activities.InAppPurchaseActivity;
import nr.activities.KeyboardActivity;

public class KeyboardInputFragment extends Fragment {

    private EditText pendingInput;


    private void launchKeyboard(String hint, String text, String exampleText, int mode) {
        Intent intent = new Intent(getActivity(), KeyboardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("HINT", hint);
        bundle.putString("TEXT", text);
        bundle.putInt("MODE", mode);
        bundle.putString("EXAMPLE_STR", exampleText);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1020);
    }

    protected void openKeyboardFor(EditText editText, String exampleText, int mode) {

        // The field stays disabled until the keyboard result arrives or the fragment resumes, and
        // pendingInput ties that later result to this field.
        pendingInput = editText;
        editText.setEnabled(false);

        Log.d("ComplexEditTextBaseFrag", "Class for edittext parent =====> " + pendingInput.getParent().getClass().getName());

        TextInputLayout textInputLayout = null;
        ViewParent parentObj = pendingInput.getParent();
        // The TextInputLayout is looked for first on the parent and then on the grandparent,
        // because a material text field can sit inside an inner frame within the layout.
        if (parentObj instanceof TextInputLayout) {
            textInputLayout = (TextInputLayout) parentObj;
        } else if (parentObj.getParent() instanceof TextInputLayout) {
            textInputLayout = (TextInputLayout) parentObj.getParent();
        }
        String hint;
        if (textInputLayout != null) {
            hint = textInputLayout.getHint().toString();
        } else {
            // Without a hint the keyboard is not launched, and the field is enabled again.
            if (pendingInput.getHint() == null) {
                editText.setEnabled(true);
                return;
            }
            hint = pendingInput.getHint().toString();
        }


        launchKeyboard(hint, pendingInput.getText().toString(), exampleText, mode);

    }

    protected void openInAppPurchase() {
        InAppPurchaseActivity.start(getActivity());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1020) {

            if (pendingInput != null)
                pendingInput.setEnabled(true);
            if (data != null) {
                Bundle bundle = data.getExtras();
                String text;
                if (bundle != null) {
                    text = bundle.getString("TEXT");
                    if (pendingInput != null) {
                        pendingInput.setText(text);
                    }
                }
                // pendingInput is cleared whether or not text came back, so a later result for
                // request 1020 cannot write into this field.
                pendingInput = null;
            } else
                pendingInput = null;


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables a field that is still marked pending when the fragment returns to the
        // foreground, so it does not stay disabled.
        if (pendingInput != null)
            pendingInput.setEnabled(true);
    }

}
