/*
 * Bottom sheet for renaming the map's variables, with one text field per name. When Done is
 * pressed it hands the edited list back through VariablesChangedListener. Fields are built in
 * onCreateView from the names given to the constructor. Each edit re-checks whether Done may be
 * enabled and moves focus forward, hiding the keyboard after the last field. Cancel closes the
 * sheet without calling back.
 */
package nr.fragments.kmap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import nrapps.android.digitalcalculator.R;

public class EditVariablesBottomSheet extends BottomSheetDialogFragment {

    MaterialButton clearButton;
    MaterialButton convertButton;
    /**
     * Names shown in the fields, in order; this class reads the list but never changes it.
     */
    ArrayList<String> varNames;
    /**
     * Fields in the same order as varNames; Done collects their text in this order.
     */
    ArrayList<EditText> editTexts = new ArrayList<>();
    ViewGroup editContainer;
    /**
     * Receives the new names; it is null when the sheet is built by the no-argument constructor.
     */
    private final VariablesChangedListener callback;

    public interface VariablesChangedListener {
        void onVariablesChanged(ArrayList<String> newNames);
    }

    /**
     * Used when the system recreates the sheet: the callback is not restored, so it shows no
     * fields and Done does nothing.
     */
    public EditVariablesBottomSheet() {
        this(new ArrayList<>(), null);
    }

    public EditVariablesBottomSheet(ArrayList<String> varNames, VariablesChangedListener callback) {
        this.varNames = varNames;
        this.callback = callback;
    }

    /**
     * Enables Done only when every field has text. One empty field disables it, and with no fields
     * at all it stays enabled.
     */
    private void updateConvertButton() {
        for (EditText et : editTexts) {
            String etText = et.getText().toString();
            if (etText.isEmpty()) {
                convertButton.setEnabled(false);
                return;
            }
        }
        convertButton.setEnabled(true);
    }


    /**
     * Hides the soft keyboard tied to the view's window. It does nothing when the activity is
     * null, as after the sheet has been detached.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_variables_bottom_sheet, container, false);

        clearButton = view.findViewById(R.id.clearButton);
        convertButton = view.findViewById(R.id.convertButton);
        editContainer = view.findViewById(R.id.editTextContainer);


        // Field i edits varNames.get(i). The watcher is added after setText, so the initial text
        // does not trigger focus moves.
        for (int i = 0; i < varNames.size(); ++i) {
            EditText et = (EditText) inflater.inflate(R.layout.kmap_varnames_edittext_layout, null);
            editTexts.add(et);
            et.setText(varNames.get(i));
            et.setSelectAllOnFocus(true);
            final int position = i;
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateConvertButton();
                    // Any non-empty content after a change moves on at once. A middle field passes
                    // focus to the next one, and the last field closes the keyboard instead.
                    if (s.length() > 0) {
                        Log.d("BottomNr", "Moving to next editText");

                        if (position < varNames.size() - 1) {
                            editTexts.get(position).clearFocus();
                            editTexts.get(position + 1).requestFocus();
                        } else if (position == varNames.size() - 1) {
                            Log.d("BottomNr", "hiding keyboard");
                            hideKeyboard(getActivity(), editTexts.get(position));
                        }
                    }
                }
            });
            editContainer.addView(et);
        }


        clearButton.setText(getString(R.string.cancel));

        convertButton.setText(getString(R.string.done));
        convertButton.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_secure, null));


        clearButton.setOnClickListener(v -> dismiss());
        // Done builds the list from the fields' current text and closes the sheet. Without a
        // callback, the click leaves the sheet open.
        convertButton.setOnClickListener(v -> {
            Log.d("NrClicked ", "Clicked");
            if (callback != null) {
                ArrayList<String> newNames = new ArrayList<>();
                for (EditText et : editTexts) {
                    newNames.add(et.getText().toString());
                }
                callback.onVariablesChanged(newNames);
                dismiss();
            }
        });

        // Sets the starting state from the prefilled names, since the watchers only react to later
        // edits.
        updateConvertButton();

        return view;
    }
}
