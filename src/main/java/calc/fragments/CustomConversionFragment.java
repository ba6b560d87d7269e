/*
 * Converts a number typed in one base into another base, with both bases entered by the user. The
 * convert button, the keyboard's done action and an activity result all lead into convert, which
 * validates the three fields and then formats the answer from BaseUtils.convertBase. The number
 * field takes no system keyboard input, so text reaches it only through the app keyboard that
 * openKeyboardFor opens when the field is focused or tapped. The two base hints start hidden and
 * appear once the first base parses to a positive number.
 */
package calc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import logic.minimize.BaseUtils;
import app.util.StringUtils;

import nrapps.android.digitalcalculator.R;

public class CustomConversionFragment extends KeyboardInputFragment {
  EditText baseOneInput,baseTwoInput,numberInput;
  TextView resultView,helpView,baseLabelView;
  Button clearButton,convertButton;

  private void showToast(String message){
    if(getActivity()!=null)
      Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
  }

  /**
   * The fields are read as text and passed to validateInputs, which shows its own toast on
   * failure, so nothing more is done here in that case. Any exception thrown by convertBase is
   * caught and reported only as a generic error toast.
   */
  private void convert(){
    AnalyticsUtils.logCurrentScreen(getActivity());
    final String b1,b2,num1;
    b1 = baseOneInput.getText().toString();
    b2 = baseTwoInput.getText().toString();
    num1 = numberInput.getText().toString();
    if(validateInputs(b1,b2,num1)){
      try {
          String ans = BaseUtils.convertBase(num1, b1, b2);
          // The answer is wrapped in parentheses, and the target base goes into a separate label
          // so it can be drawn as a subscript after the closing bracket.
          resultView.setText("( "+ans+" )");
          baseLabelView.setText(StringUtils.toSubscriptHtml(b2));
      }
      catch (Exception e){
          e.printStackTrace();
          showToast(getString(R.string.unknown_error));
      }
    }

  }

  /**
   * Checks run in a fixed order and stop at the first failure, so the user sees exactly one toast.
   * Empty fields are checked first (base one, then base two, then the number). Next both bases
   * must parse as integers no larger than 36: "40" fails as too high, and "ab" throws and fails as
   * an invalid base. Last, the number must be valid for base one.
   */
  private boolean validateInputs(String b1,String b2,String num1){
    int base1;
    if(b1.isEmpty()){
      showToast(getString(R.string.enter_b1));
      return false;
    }
    else if(b2.isEmpty()){
      showToast(getString(R.string.enter_b2));
      return false;
    }
    else if(num1.isEmpty()){
      showToast(getString(R.string.enter_number_1));
      return false;
    }
    else{
      try {
        base1 = Integer.valueOf(b1);
        int base2 = Integer.valueOf(b2);
        if(base1>36||base2>36){
          showToast(getString(R.string.base_too_high));
          return false;
        }
      }
      catch (Exception e){
        showToast(getString(R.string.invalid_base));
        return false;
      }
    }

    if(!BaseUtils.isValidNumber(num1, b1)){
      showToast(getString(R.string.incorrect_base_or_number));
      return false;
    }
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result code is checked, not the request code; the value 10101 starts a conversion
    // of whatever the fields hold.
    if(resultCode==10101)
      convert();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      UriResultListener mListener = (UriResultListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(getArguments() != null) {
      String mParam1 = getArguments().getString("param1");
      String mParam2 = getArguments().getString("param2");
    }
  }

  /**
   * Binds every view, clears the result and base label, puts focus on the first base field and
   * wires the clear, convert, focus and editor listeners.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_custom_conversion, container, false);
    baseOneInput = v.findViewById(R.id.b1);
    baseTwoInput = v.findViewById(R.id.b2);
    numberInput = v.findViewById(R.id.num1);
    resultView = v.findViewById(R.id.num2);
    clearButton = v.findViewById(R.id.clearButton);
    helpView = v.findViewById(R.id.helpText);
    baseLabelView = v.findViewById(R.id.ansBase);
    helpView.setText(R.string.help_base_conversion);
    convertButton = v.findViewById(R.id.convertButton);
    resultView.setText("");
    baseLabelView.setText("");
    baseOneInput.requestFocus();
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        baseOneInput.setText("");
        baseTwoInput.setText("");
        numberInput.setText("");
        resultView.setText("");
        baseLabelView.setText("");
      }
    });
    final TextView baseOneHint = v.findViewById(R.id.t1);
    final TextView baseTwoHint = v.findViewById(R.id.t2);
    convertButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // The keyboard is hidden and the base hints refreshed before converting, so the hints
        // reflect the base used for this conversion.
        StringUtils.hideKeyboard(getActivity());
        showBaseHint(baseOneHint,baseTwoHint);
        convert();
      }
    });
    // TYPE_NULL stops the system keyboard from appearing for this field; input arrives through
    // openKeyboardFor instead.
    numberInput.setInputType(InputType.TYPE_NULL);
    numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        if(b){
          openKeyboardFor(numberInput,"",20);
        }
      }
    });
    // A tap on a field that already has focus fires no focus change, so the click listener opens
    // the same keyboard for that case.
    numberInput.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openKeyboardFor(numberInput,"",20);
      }
    });
    numberInput.setOnEditorActionListener(editorListener);
    baseOneHint.setVisibility(View.GONE);
    baseTwoHint.setVisibility(View.GONE);
    // When the first base field loses focus, the hints are refreshed from its current text.
    baseOneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        if(!b)
          showBaseHint(baseOneHint,baseTwoHint);
      }
    });

    return v;
  }

  /**
   * Parses base one and, when it is above zero, shows both hints, giving the second one a ")" with
   * the base as a subscript. For example, base "16" gives ")" with subscript 16. Non-numeric text
   * throws, and the exception is only logged, leaving the hints as they were.
   */
  private void showBaseHint(TextView baseOneHint,TextView baseTwoHint){
    try {
      int b = Integer.valueOf(baseOneInput.getText().toString());
      if (b > 0) {
        baseOneHint.setVisibility(View.VISIBLE);
        baseTwoHint.setVisibility(View.VISIBLE);
        baseTwoHint.setText(StringUtils.toHtmlWithSmallSubscript(")", "" + b));
      }
    }
    catch (Exception ex){
        ex.printStackTrace();
    }
  }
  /**
   * Done triggers a conversion. Returning false still lets the default handling of the action run.
   */
  TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId== EditorInfo.IME_ACTION_DONE){
        convert();
      }
      return false;
    }
  };

  @Override
  public void onDetach() {
    super.onDetach();
  }
}
