/*
 * Bottom sheet with a single text field that passes its text, unchecked, to a TextSubmitListener
 * and then closes. The Done button and the keyboard's Done action both go through submitInput,
 * while Cancel closes without calling the listener. Title and hint come from the constructor and
 * are applied when the view is created.
 */
package nr.fragments.truthtable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import nrapps.android.digitalcalculator.R;

/**
 * BottomSheet UI for entering the number of variables for truth table
 */
public class VariableEditSheet extends BottomSheetDialogFragment {

    /**
     * Listener for text submission
     */
    public interface TextSubmitListener {
        /**
         * Receives the raw field text, which may be empty or non-numeric, so the receiver must
         * check it itself; TruthTableCircuitFragment catches NumberFormatException for this
         * reason.
         */
        void onTextSubmitted(String text);
    }

    private final String hint;
    private final String title;
    private TextInputLayout inputLayout;
    private TextInputEditText inputField;
    private TextView titleView;
    private MaterialButton clearButton, convertButton;
    private TextSubmitListener listener;

    /**
     * Used when the system recreates the sheet: title, hint and listener are kept only in fields,
     * so the recreated sheet lacks them and Done only closes it.
     */
    public VariableEditSheet() {
        this(null, null, null);
    }

    public VariableEditSheet(String title, String hint, TextSubmitListener listener) {
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    /**
     * The listener runs before dismiss. With a null listener, which is the case for a sheet built
     * by the no-argument constructor, the sheet only closes.
     */
    private void submitInput() {
        if (listener != null)
            listener.onTextSubmitted(inputField.getText().toString());
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_t_t_bottom_sheet_edit_variables, container, false);
        titleView = v.findViewById(R.id.titleText);
        inputLayout = v.findViewById(R.id.textInputLayout);
        inputField = v.findViewById(R.id.inputText);
        clearButton = v.findViewById(R.id.clearButton);
        convertButton = v.findViewById(R.id.convertButton);


        clearButton.setText(getString(R.string.cancel));
        convertButton.setText(getString(R.string.done));
        titleView.setText(title);
        inputLayout.setHint(hint);

        // Returning true consumes the Done action. Any other action returns false so the default
        // editor handling still applies.
        inputField.setOnEditorActionListener((view, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                submitInput();
                return true;
            }
            return false;
        });

        clearButton.setOnClickListener(view -> dismiss());


        convertButton.setOnClickListener(view -> submitInput());

        return v;
    }
}
