/*
 * Minimizes a Boolean expression the user types and shows the result with the laws applied.
 * MinimizeTask captures the input on the UI thread, then in the background parses it into minterms
 * and solves it with PrimeImplicantSolver, and builds law-annotated steps with FallbackMinimizer.
 * Users with upgrade access see the full step list through StepsAdapter, and the step answer is
 * checked against the solver's answer. Other users see one law and expression preview. Circuit
 * buttons pass the displayed answer to SOPCircuitActivity, and the NAND and NOR variants require
 * upgrade access. The minimizeTask and progressDialog fields are shared with onDetach, which
 * cancels and dismisses them.
 */
package calc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.taps.TapCounter;
import billing.SkuRegistry;
import logic.expr.Law;
import logic.minimize.BaseUtils;
import logic.minimize.ExpressionFormatter;
import logic.minimize.PrimeImplicantSolver;
import app.regex.Branch;
import app.regex.ExpressionMinimizer;
import app.regex.FallbackMinimizer;
import remote.RemoteSymbolStore;
import app.util.FeedbackForm;

import java.util.ArrayList;

import nr.activities.MainActivity;
import nr.activities.SOPCircuitActivity;
import nr.application.NrApplication;
import nr.database.models.MultiSolDbDump;

import nrapps.android.digitalcalculator.R;

public class ExpressionMinimizeFragment extends KeyboardInputFragment {
  Button clearButton,convertButton;
  TextInputEditText expressionInput;
  TextView outputView,helpView,lawView,expressionPreview,enteredExpressionView,stepsHeading;
  TextInputLayout inputLayout;
  ProgressDialog progressDialog;
  RecyclerView stepsList;
  MaterialButton moreStepsButton,openCircuitButton,openNandCircuitButton,openNorCircuitButton;
  View stepsPreview,circuitButtonsContainer;
  MinimizeTask minimizeTask;
  FeedbackForm feedbackForm;
  ImageView shareIcon;

  /**
   * Toasts are skipped when the fragment is not attached, because there is no context to show them
   * with.
   */
  private void showError(String message){
    if(getActivity()!=null)
      Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 1020, the "TEXT" extra replaces the input; missing extras leave it empty.
    // Only result code 10101 also starts a minimization of that text.
    if(requestCode==1020) {
        if (data==null) return;
        final Bundle b = data.getExtras();
        String text="";
        if(b!=null)
            text = b.getString("TEXT");
        expressionInput.setText(text);
        if(resultCode==10101) {
            minimizeTask = new MinimizeTask();
            minimizeTask.execute();
        }
    }
  }

  /**
   * Relies on the helper text set in onCreateView, since toString is called on it directly.
   */
  private void openKeyboard() {
      String helperText = inputLayout.getHelperText().toString();
      openKeyboardFor(expressionInput, helperText, 10);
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
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_expression_min, container, false);
    clearButton = v.findViewById(R.id.clearButton);
    convertButton = v.findViewById(R.id.convertButton);
    expressionInput = v.findViewById(R.id.minTerms);
    outputView = v.findViewById(R.id.output);
    helpView = v.findViewById(R.id.helpText);
    inputLayout = v.findViewById(R.id.inputLayout);
    helpView.setText(R.string.help_expression_mimimization);
    stepsList = v.findViewById(R.id.stepsList);
    stepsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    stepsPreview = v.findViewById(R.id.stepsPreviewView);
    stepsHeading = v.findViewById(R.id.stepsHeading);
    lawView = v.findViewById(R.id.lawPreviewView).findViewById(R.id.lawTextView);
    expressionPreview = v.findViewById(R.id.expPreviewView).findViewById(R.id.expressionTextView);
    moreStepsButton = v.findViewById(R.id.moreStepsButton);
    shareIcon = v.findViewById(R.id.shareAppIcon);
    enteredExpressionView = v.findViewById(R.id.enteredExpressionLayout).findViewById(R.id.expressionTextView);
    enteredExpressionView.setText("");
    openCircuitButton = v.findViewById(R.id.openCircuitButton);
    openNandCircuitButton = v.findViewById(R.id.openNANDCircuitButton);
    openNorCircuitButton = v.findViewById(R.id.openNORCircuitButton);
    circuitButtonsContainer = v.findViewById(R.id.circuitButtonsContainer);
    // Each circuit button sends the output text as "SOP" together with its own MODE value: 2 here,
    // 4 for NAND and 5 for NOR.
    openCircuitButton.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
      intent.putExtra("SOP", outputView.getText().toString());
      intent.putExtra("MODE", 2);
      startActivity(intent);
    });
    openNandCircuitButton.setOnClickListener(view -> {
      // Without upgrade access, the NAND and NOR buttons lead to the purchase flow instead.
      if(SkuRegistry.hasUpgradeAccess()) {
          Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
          intent.putExtra("SOP", outputView.getText().toString());
          intent.putExtra("MODE", 4);
          startActivity(intent);
      }
      else
        openInAppPurchase();
    });
    openNorCircuitButton.setOnClickListener(view -> {
      if(SkuRegistry.hasUpgradeAccess()) {
        Intent intent = new Intent(getActivity(), SOPCircuitActivity.class);
        intent.putExtra("SOP", outputView.getText().toString());
        intent.putExtra("MODE", 5);
        startActivity(intent);
      }
      else
        openInAppPurchase();
    });
    moreStepsButton.setOnClickListener(view -> openInAppPurchase());
    // Clearing also hides the steps and circuit buttons, so no answer stays visible for an input
    // that is gone.
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        expressionInput.setText("");
        outputView.setText("");
        stepsPreview.setVisibility(View.GONE);
        stepsHeading.setVisibility(View.GONE);
        stepsList.setVisibility(View.GONE);
        enteredExpressionView.setText("");
        circuitButtonsContainer.setVisibility(View.GONE);
      }
    });
    convertButton.setText(R.string.minimize);
    convertButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A fresh task is created on each press because an AsyncTask instance can be executed only
        // once.
        minimizeTask = new MinimizeTask();
        minimizeTask.execute();
      }
    });
    inputLayout.setHelperText("Eg : x.y + x'.z + z.w "+getString(R.string.take_care_of)+" ( .,+,' )");
    expressionInput.setOnEditorActionListener(editorListener);
    expressionInput.setOnClickListener(view -> openKeyboard());
    expressionInput.setOnFocusChangeListener((view, b) -> {
        if(b)
            openKeyboard();
    });
    expressionInput.setTextIsSelectable(true);
    // The soft keyboard is suppressed on focus so that only the app keyboard opened by
    // openKeyboard is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      expressionInput.setShowSoftInputOnFocus(false);
    feedbackForm = new FeedbackForm(getActivity(),v.findViewById(R.id.feedbackForm));
    feedbackForm.setVisibility(View.GONE);
    // When the view is built with an empty input and NrApplication.enabled is false, the input
    // layout pulses between 95% and full size around its centre. Each pulse lasts 2 s after a 1 s
    // offset and repeats forever, until text is entered.
    String expString = expressionInput.getText().toString();
    if(expString.isEmpty()) {
      if (!NrApplication.enabled) {
          Animation anim = new ScaleAnimation(
                  0.95f, 1f, 0.95f, 1f,
                  Animation.RELATIVE_TO_SELF, .5f,
                  Animation.RELATIVE_TO_SELF, .5f);
          anim.setDuration(2000);
          anim.setStartOffset(1000);
          anim.setInterpolator(new BounceInterpolator());
          anim.setRepeatMode(Animation.RESTART);
          anim.setRepeatCount(Animation.INFINITE);
          inputLayout.setAnimation(anim);
      }
    }
    else
      inputLayout.clearAnimation();
    expressionInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void afterTextChanged(Editable editable) {
          if(editable.length()>0){
              expressionInput.clearAnimation();
              inputLayout.clearAnimation();
          }
      }
    });
    shareIcon.setOnClickListener(view1 -> MainActivity.shareApp(getContext()));
    return v;
  }

  /**
   * Done starts a new minimization, like the button. Returning false keeps the default action
   * handling.
   */
  TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId== EditorInfo.IME_ACTION_DONE){
        minimizeTask = new MinimizeTask();
        minimizeTask.execute();
      }
      return false;
    }
  };

  /**
   * Results flow through three stages: onPreExecute on the UI thread, doInBackground, then
   * onPostExecute. A null step list means the run did not succeed. The failed flag separates a
   * thrown exception from input that simply could not be handled.
   */
  private class MinimizeTask extends AsyncTask<Void,Void,ArrayList<Step>> implements DialogInterface.OnCancelListener{
    String expression,solution;
    boolean failed = false,showSteps=false;
    Exception error;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        expression = expressionInput.getText().toString();
        // showSteps is fixed here, so the background work and the display use the same value even
        // if access changes mid-run.
        showSteps = SkuRegistry.hasUpgradeAccess();
        AnalyticsUtils.logCurrentScreen(getActivity());
        TapCounter counter = TapCounter.getInstance();
        if (counter != null)
            counter.recordTap();
        // The expression is logged to Crashlytics, so a later crash report carries the input that
        // was being minimized.
        FirebaseCrashlytics.getInstance().log(expression);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.minimizing));
        progressDialog.setMessage(getString(R.string.please_wait));
        // Back presses and outside touches do not close the dialog, so the user cannot dismiss it
        // while the task runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        // Reset so a task never reports an earlier failure; each run creates a new task anyway.
        failed = false;
    }
    /**
     * parseMinterms fills letterMap with the variable names it finds, and solution is later
     * formatted with that map. The solver runs with an empty don't-care list. A false return means
     * the input could not be parsed.
     */
    private boolean solve(){
            String input = expressionInput.getText().toString();
            final ArrayList<String> letterMap = new ArrayList<>();
            ArrayList<Integer> terms = BaseUtils.parseMinterms(input, letterMap);
            // A null from parseMinterms means the input could not be parsed. solveWithSteps
            // then builds no steps.
            if (terms == null)
                return false;
            PrimeImplicantSolver solver = new PrimeImplicantSolver();
            ArrayList<Integer> dcTerms = new ArrayList<>();
            solver.minimizeWithoutTrace(terms,dcTerms,this);
            solution = ExpressionFormatter.formatTerms(solver.getAllTermIndices(), letterMap, false);
            return true;
    }
    /**
     * Only the first branch returned by FallbackMinimizer is used. Each (formula, law) pair adds a
     * law heading (type 0) and then its expression (type 1). For example, pairs (a.b+a,
     * DISTRIBUTIVE) and (a, NONE) as the last pair give: distributive-law heading, "a.b + a",
     * answer heading, "a". Any exception returns null without setting failed, so it is shown as an
     * invalid expression.
     */
    private ArrayList<Step> buildSteps(String expression,boolean showSteps){
      try {
        FallbackMinimizer minimizer = new FallbackMinimizer(expression, showSteps);
        ArrayList<Branch> branches = minimizer.solve();
        ArrayList<Step> steps = new ArrayList<>();
        Branch correctBranch = branches.get(0);
        int index = 0;
        for (Pair<String, Law> lawFormula : correctBranch.pairs) {
          String law = null;
          switch (lawFormula.second) {
            case IDENTITY:
              law = getString(R.string.identity_law);
              break;
            case INTRODUCE_VARIABLES:
              law = getString(R.string.introduce_variables);
              break;
            case COMPLEMENT_AND_ANNULMENT:
              law = getString(R.string.complement_annulment_law);
              break;
            case COMPLEMENT_AND_IDENTITY:
              law = getString(R.string.complement_law) + " & " + getString(R.string.identity_law);
              break;
            case COMPLEMENT:
              law = getString(R.string.complement_law);
              break;
            case DEMORGAN:
              law = getString(R.string.demorgan_law);
              break;
            case DISTRIBUTIVE:
              law = getString(R.string.distributive_law);
              break;
            case ABSORPTION:
              law = getString(R.string.absorption_law);
              break;
            case ANNULMENT:
              law = getString(R.string.annulment_law);
              break;
            case ASSOCIATIVE:
              law = getString(R.string.associative_law);
              break;
            case IDEMPOTENT:
              law = getString(R.string.idempotent_law);
              break;
            case NONE:
              law = getString(R.string.answer);
              break;
            case XOR:
              law = "XOR";
              break;
          }
          // A NONE step only gets a law heading when it is the final answer
          if (lawFormula.second == Law.NONE&&index==correctBranch.pairs.size()-1) {
              steps.add(new Step(law, 0));
          }
          else if(lawFormula.second!=Law.NONE){
              steps.add(new Step(law, 0));
          }
          // Pluses are padded for display, e.g. "x.y+z" becomes "x.y + z". The plus is escaped
          // because replaceAll takes a regular expression.
          String formatted = lawFormula.first.replaceAll("\\+"," + ");
          steps.add(new Step(formatted, 1));
          index++;
        }
        return steps;
      }
      catch (Exception exception){
          exception.printStackTrace();
          return null;
      }
    }
    /**
     * Only exceptions escaping solve or buildSteps set failed and keep the error for Crashlytics.
     * A plain null from either one leaves failed false.
     */
    private ArrayList<Step> solveWithSteps(boolean showSteps){
        try {
          if (!solve())
            return null;
          return buildSteps(expression,showSteps);
        }
        catch (Exception e){
            failed = true;
            error = e;
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected ArrayList<Step> doInBackground(Void... voids) {
        return solveWithSteps(showSteps);
    }

    @Override
    protected void onPostExecute(ArrayList<Step> steps) {
        super.onPostExecute(steps);
          // The dialog is dismissed before the attachment check, so it closes even when the
          // fragment has gone.
          progressDialog.dismiss();
        if(getActivity()==null)
          return;
        feedbackForm.setVisibility(View.VISIBLE);
        if(steps!=null){
          stepsHeading.setVisibility(View.VISIBLE);
          circuitButtonsContainer.setVisibility(View.VISIBLE);
          enteredExpressionView.setText(expression);
          // Without upgrade access, the output is the solver's solution and only a one-step
          // preview is shown. With access, the output is the last step, which is always the final
          // pair's expression, and the full list is shown.
          if(!showSteps) {
            outputView.setText(solution);
            stepsPreview.setVisibility(View.VISIBLE);
              stepsList.setVisibility(View.GONE);
            showResult(steps);
          }
          else {
            String ans = steps.get(steps.size()-1).text;
            outputView.setText(ans);
            stepsPreview.setVisibility(View.GONE);
            stepsList.setVisibility(View.VISIBLE);
              stepsList.setAdapter(new StepsAdapter(steps));
              // If the step-based answer is not equivalent to the solver's answer, the input and
              // both answers are uploaded as a discrepancy record.
              if (!ExpressionMinimizer.isEquivalent(ans, solution)) {
                  MultiSolDbDump discrepancy = new MultiSolDbDump(expression, solution,ans);
                  RemoteSymbolStore.uploadMultiSolDump(discrepancy);
              }
          }
        }
        else {
          if(failed) {
              showError(getString(R.string.error));
              if(error!=null)
                FirebaseCrashlytics.getInstance().recordException(error);
          }
          else
              showError(getString(R.string.invalid_expression));
            // Both kinds of failure log an analytics event that carries the failing expression.
            Bundle b = new Bundle();
            b.putString("FailedExp", expression);
            AnalyticsUtils.logEvent(getActivity(),"ExpMinFailed",b);
        }
    }

    /**
     * Picks one heading and expression pair for the preview, and shows nothing if there are fewer
     * than 2 steps. If the list starts with a heading, or has at most 3 items, the first two steps
     * are used. Otherwise the list starts with an unlabelled NONE expression, so steps 1 and 2 are
     * used. For example, [expr, law, expr, law, expr] shows the law at 1 and the expression at 2.
     */
    private void showResult(ArrayList<Step> steps){
      if(steps.size()<2)
        return;
      else if(steps.get(0).type==0 || steps.size()<=3){
         Step law = steps.get(0);
         Step res = steps.get(1);
         lawView.setText(law.text);
         expressionPreview.setText(res.text);
      }
      else{
        Step law = steps.get(1);
        Step res = steps.get(2);
        lawView.setText(law.text);
        expressionPreview.setText(res.text);
      }

    }

    /**
     * Cancelling the dialog cancels the task, allowing its thread to be interrupted.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
          cancel(true);
    }
  }
  /**
   * Type 0 is a law heading and type 1 is an expression; the adapter uses these values directly as
   * view types.
   */
  static class Step{
      public Step(String label, int type){
          text = label;
          this.type = type;
      }
      public String text;
      public int type;
  }
/**
 * Renders Step items in a RecyclerView, choosing a law row or an expression row from each step's
 * type.
 */
static class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepViewHolder>{
    ArrayList<Step> items;
    StepsAdapter(ArrayList<Step> items){
        this.items = items;
    }
    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StepViewHolder holder = null;
        switch (viewType){
            case 0:{
                holder = new LawStepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.minimize_exp_law_view,null,false));
                break;
            }
            case 1: {
                holder = new ExpressionStepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.minimize_exp_steps_view,null,false));
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
          holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return items!=null?items.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    abstract class StepViewHolder extends RecyclerView.ViewHolder{
        public StepViewHolder(View itemView) {
            super(itemView);
        }
        abstract void bind(Step step);
    }
    class LawStepViewHolder extends StepViewHolder{
        TextView textView;
        public LawStepViewHolder(View view) {
            super(view);
        textView = view.findViewById(R.id.lawTextView);
        }

        @Override
        void bind(Step step) {
            textView.setText(step.text);
    }
    }
    class ExpressionStepViewHolder extends StepViewHolder{
        TextView textView;
        public ExpressionStepViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.expressionTextView);
        }

        @Override
        void bind(Step step) {
           // Expression rows are prefixed with a black circle bullet (U+25CF) followed by a space.
           textView.setText("\u25cf "+step.text);
        }
    }
}
  @Override
  public void onDetach() {
    super.onDetach();
    // A task still running when the screen goes is cancelled, and its dialog closed with it.
    if (minimizeTask != null)
      minimizeTask.cancel(true);
    if (progressDialog != null)
      progressDialog.dismiss();
  }

}
