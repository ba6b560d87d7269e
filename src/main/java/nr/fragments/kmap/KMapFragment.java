/*
 * Hosts a KMap grid view of two to five variables and shows its minimized form. Grid size and any
 * starting terms and names come from the arguments. Done reads minterms (SOP) or maxterms (POS)
 * plus don't-cares from the map, runs PrimeImplicantSolver, and lists essential then secondary
 * implicants as cards through AnswerAdapter; tapping a card highlights its cells on the map.
 * Renaming variables goes through EditVariablesBottomSheet and needs upgrade access. The truth
 * table button hands the terms to TableNavigationListener, and the saved terms let the map and
 * answer be rebuilt when the view is recreated.
 */
package nr.fragments.kmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import ads.taps.TapCounter;

import billing.SkuRegistry;

import logic.minimize.ExpressionFormatter;
import logic.minimize.PrimeImplicantSolver;

import nr.activities.InAppPurchaseActivity;
import calc.fragments.AnalyticsUtils;
import nr.fragments.truthtable.TableNavigationListener;
import logic.views.KMap;
import logic.views.NrScrollDisabledListView;

import java.util.ArrayList;

import nrapps.android.digitalcalculator.R;

public class KMapFragment extends Fragment {

    /**
     * Argument keys for the starting variable names, minterms and don't-cares set by
     * newInstanceWithTerms.
     */
    private static final String VAR_NAMES_LIST = "VAR_NAMES_LIST";
    private static final String MINTERMS = "MINTERMS";
    private static final String DONT_CARES = "DONT_CARES";
    /**
     * Grid rows and columns from the "n" and "m" arguments. Both are 0 when the arguments are
     * missing, and then no default names are chosen.
     */
    private int numRows, numCols;
    /**
     * Terms redrawn on the map in onViewCreated. They come first from the arguments and are then
     * replaced by every showResult with the map's minterms and don't-cares, whatever the form.
     */
    private ArrayList<Integer> minterms, dontCares;
    private ArrayList<String> savedVarNames;
    KMap kmap;
    NrScrollDisabledListView answerList;
    AnswerAdapter answerAdapter;
    Button convertButton;
    Button clearButton;
    ArrayList<String> varNames;
    TextView funcText;
    String funcPrefix;
    RadioGroup modeGroup;
    View funcResultContainer;
    MaterialButton truthTableButton;
    private TableNavigationListener listener;

    /**
     * Set when the truth table is opened. If this instance's view is then recreated, onViewCreated
     * restores the terms and reruns showResult once.
     */
    private boolean pendingTruthTable = false;

    /**
     * Current form: SOP minimizes the map's minterms, POS its maxterms.
     */
    KMap.Form mode = KMap.Form.SOP;

    /**
     * Shows one card per implicant of the latest answer. The arrays selected, cards, typeViews and
     * mintermViews run in parallel and are sized to implicants in setImplicants. getView fills the
     * view slots as rows are drawn. A click on any part of a card is traced to its position by the
     * tag, which then highlights the card and marks its minterms on the map.
     */
    private class AnswerAdapter extends BaseAdapter implements View.OnClickListener {

        ArrayList<PrimeImplicantSolver.Implicant> implicants;
        ArrayList<String> expressions;
        boolean[] selected;
        CardView[] cards;
        TextView[] typeViews;
        TextView[] mintermViews;
        LayoutInflater inflater;
        int defaultColor, selectedColor, textColor, selectedTextColor;
        NrScrollDisabledListView listView;
        /**
         * Adapter's own copy of the form. setMode sets it before setImplicants so that the
         * expressions match the chosen form.
         */
        KMap.Form mode = KMap.Form.SOP;

        /**
         * Resolves colors once: the theme's colorSurface and colorOnSurface for unselected cards,
         * and cyan with white text for the selected one.
         */
        public AnswerAdapter(Context context, NrScrollDisabledListView listView) {
            this.inflater = LayoutInflater.from(context);
            this.listView = listView;

            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorSurface, typedValue, true);
            defaultColor = ContextCompat.getColor(context, typedValue.resourceId);

            selectedColor = getResources().getColor(R.color.cyan_500);

            typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);
            textColor = ContextCompat.getColor(context, typedValue.resourceId);

            selectedTextColor = Color.WHITE;

        }

        /**
         * Positions past the arrays are ignored. When called from onClick all flags have just been
         * cleared, so it takes the first branch and applies that implicant's minterm indices to
         * the map.
         */
        private void toggleSelection(int pos) {
            if (pos > selected.length - 1) return;

            Log.d("Avery", "mIsAnsCardSelected[pos] ===>  " + selected[pos]);
            if (!selected[pos]) {
                kmap.applyMinTerms(implicants.get(pos).mintermIndices);
                selected[pos] = true;
            } else {
                kmap.clearSelection(true);
                selected[pos] = false;
            }
        }

        /**
         * Essentials come first, then secondaries, and card i shows expression i. If either list
         * is null the answer becomes empty, which is how Clear empties the cards. Each implicant
         * is formatted on its own as a one-group list with a copy of varNames: a product term in
         * SOP, a sum term in POS.
         */
        public void setImplicants(ArrayList<PrimeImplicantSolver.Implicant> ess, ArrayList<PrimeImplicantSolver.Implicant> secon) {
            implicants = new ArrayList<>();
            expressions = new ArrayList<>();

            if (ess != null && secon != null) {
                implicants.addAll(ess);
                implicants.addAll(secon);

                expressions = new ArrayList<>();
                for (int i = 0; i < implicants.size(); ++i) {
                    ArrayList<ArrayList<Integer>> group = new ArrayList<>();
                    ArrayList<Integer> draft = new ArrayList<>(implicants.get(i).mintermIndices);
                    group.add(draft);
                    if (mode == KMap.Form.SOP) {
                        expressions.add(ExpressionFormatter.formatTerms(group, new ArrayList<String>(varNames), true));
                    } else {
                        expressions.add(ExpressionFormatter.toProductOfSums(group, new ArrayList<>(varNames)));
                    }
                }
            }
            // Rebuilt on every call so their sizes match the new list; getView fills the view
            // arrays later.
            selected = new boolean[implicants.size()];
            cards = new CardView[implicants.size()];
            typeViews = new TextView[implicants.size()];
            mintermViews = new TextView[implicants.size()];

            listView.refresh();
            // After a 100 ms delay the first visible card is clicked, so the first implicant is
            // shown on the map. With an empty list there is no child and nothing happens.
            new Handler().postDelayed(() -> {
                View itemView = listView.getChildAt(0);
                if (itemView == null) return;

                CardView cardView = itemView.findViewById(R.id.ansCard);
                if (cardView == null) return;

                onClick(cardView);

            }, 100);
        }

        public void setMode(KMap.Form m) {
            mode = m;
        }

        @Override
        public int getCount() {
            return implicants != null ? implicants.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh card is inflated every time and the recycled view is not used. The card,
            // type and minterm views are stored at index i so that onClick can recolor every card.
            View convertView = inflater.inflate(R.layout.card_layout, null);

            LinearLayout mainContainer = convertView.findViewById(R.id.contentTray);
            TextView typeView = convertView.findViewById(R.id.ansType);
            CardView cardView = convertView.findViewById(R.id.ansCard);
            TextView mintermsView = convertView.findViewById(R.id.ansMinterms);

            typeView.setText(implicants.get(i).describeSize());
            mintermsView.setText(expressions.get(i));

            cardView.setOnClickListener(this);
            typeView.setOnClickListener(this);
            mintermsView.setOnClickListener(this);

            mainContainer.setOnClickListener(this);

            if (!selected[i]) {
                cardView.setCardBackgroundColor(defaultColor);
                typeView.setTextColor(textColor);
                mintermsView.setTextColor(textColor);
            } else {
                cardView.setCardBackgroundColor(selectedColor);
                typeView.setTextColor(selectedTextColor);
                mintermsView.setTextColor(selectedTextColor);
            }

            // Every clickable part carries its position, which onClick reads back with getTag.
            cardView.setTag(i);
            typeView.setTag(i);
            mintermsView.setTag(i);

            mainContainer.setTag(i);
            cards[i] = cardView;
            typeViews[i] = typeView;
            mintermViews[i] = mintermsView;
            return convertView;
        }

        @Override
        public void onClick(View view) {
            Log.d("KmapFrag", "OnClick called");
            for (int j = 0; j < cards.length; ++j) {
                cards[j].setCardBackgroundColor(defaultColor);
                selected[j] = false;
                typeViews[j].setTextColor(textColor);
                mintermViews[j].setTextColor(textColor);
            }
            int pos = (Integer) view.getTag();
            cards[pos].setCardBackgroundColor(selectedColor);
            typeViews[pos].setTextColor(selectedTextColor);
            mintermViews[pos].setTextColor(selectedTextColor);
            //toggle selected[pos]
            toggleSelection(pos);
        }
    }

    /**
     * Screen name for analytics, taken from the variable count: 4 names give "kmap4x4". Other
     * counts or null names give "KmapUnknown".
     */
    private String getKmapName() {
        if (varNames != null) {
            int v = varNames.size();
            if (v == 2) return "kmap2x2";
            if (v == 3) return "kmap2x4";
            if (v == 4) return "kmap4x4";
            if (v == 5) return "kmap4x8";
        }
        return "KmapUnknown";
    }

    private void showResult() {

        AnalyticsUtils.logScreenView(getActivity(), getKmapName());
        TapCounter counter = TapCounter.getInstance();
        if (counter != null) {
            counter.recordTap();
        }

        // SOP solves over the cells set to 1 and POS over the maxterms; don't-cares are passed in
        // both forms.
        ArrayList<Integer> selectMinterms = (mode == KMap.Form.SOP) ? kmap.getMinTerms() : kmap.getMaxTerms();
        ArrayList<Integer> selectDontCares = kmap.getDontCares();

        // Saved so that onViewCreated can redraw the same map if the view is recreated. These are
        // minterms even in POS.
        minterms = kmap.getMinTerms();
        dontCares = kmap.getDontCares();
        savedVarNames = varNames;

        PrimeImplicantSolver solver = new PrimeImplicantSolver();

        solver.minimizeWithoutTrace(selectMinterms, selectDontCares, null);

        // Only the final essential and secondary implicants are read from the solver.
        ArrayList<PrimeImplicantSolver.Implicant> es = solver.getEssentialImplicants();
        ArrayList<PrimeImplicantSolver.Implicant> se = solver.getSecondaryImplicants();

        answerAdapter.setMode(mode);
        answerAdapter.setImplicants(es, se);

        funcResultContainer.setVisibility(View.VISIBLE);

        // With no implicants the function is constant, so the label shows 0 or 1 instead of
        // leaving the answer to the cards.
        boolean emptySol = (es == null || es.isEmpty()) && (se == null || se.isEmpty());

        // 1 << varNames.size() is the cell count. For example, POS with 3 variables prints 0 only
        // when all 8 cells are don't-cares.
        if (emptySol) {
            if (mode == KMap.Form.SOP) {
                // sum of minterms => F(x,y) = 0
                funcText.setText(funcPrefix + "0");
            } else {
                // POS: every cell a don't care => F(x,y) = 0, otherwise F(x,y) = 1
                if (selectDontCares.size() == (1 << varNames.size())) {
                    funcText.setText(funcPrefix + "0");
                } else {
                    funcText.setText(funcPrefix + "1");
                }
            }
        } else {
            // A non-empty answer leaves only the prefix, since the expression is shown on the
            // cards.
            funcText.setText(funcPrefix);
        }
    }

    public KMapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KMapFragment.
     */
    public static KMapFragment newInstanceWithSize(int n, int m) {
        KMapFragment fragment = new KMapFragment();
        Bundle args = new Bundle();
        args.putInt("n", n);
        args.putInt("m", m);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Derives the grid from the number of names: 5 gives 4×8, 4 gives 4×4, 3 gives 2×4 and 2 gives
     * 2×2. Any other count stores no size, so onCreate reads 0 rows and columns. The term lists
     * and names travel in the arguments.
     */
    public static KMapFragment newInstanceWithTerms(ArrayList<Integer> minterms, ArrayList<Integer> dontCares, ArrayList<String> varNames) {
        KMapFragment fragment = new KMapFragment();
        Bundle args = new Bundle();
        switch (varNames.size()) {
            case 5:
                args.putInt("n", 4);
                args.putInt("m", 8);
                break;
            case 4:
                args.putInt("n", 4);
                args.putInt("m", 4);
                break;
            case 3:
                args.putInt("n", 2);
                args.putInt("m", 4);
                break;
            case 2:
                args.putInt("n", 2);
                args.putInt("m", 2);
                break;

        }
        args.putIntegerArrayList(MINTERMS, minterms);
        args.putIntegerArrayList(DONT_CARES, dontCares);
        args.putStringArrayList(VAR_NAMES_LIST, varNames);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins the names with commas, so [X, Y, Z] gives "F(X,Y,Z) = ". The result is stored in
     * funcPrefix, and the constant answers in showResult are appended to it.
     */
    private void updateFormulaLabel() {
        StringBuilder vars = new StringBuilder();
        for (String x : varNames) {
            if (vars.length() == 0) vars.append(x);
            else vars.append(",").append(x);
        }
        vars.insert(0, "F(");
        vars.append(") = ");
        funcPrefix = vars.toString();
        funcText.setText(funcPrefix);
    }

    public void setListener(TableNavigationListener l) {
        listener = l;
    }

    /**
     * Needs the view to exist, because it updates the map and label directly. When an answer is
     * showing, it is solved again so the cards use the new names.
     */
    public void setVarNames(ArrayList<String> newVars) {
        varNames = newVars;
        kmap.setVarNames(varNames);
        updateFormulaLabel();

        if (funcResultContainer.getVisibility() == View.VISIBLE) {
            showResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0 for the sizes and as null for the lists.
        if (getArguments() != null) {
            numCols = getArguments().getInt("m");
            numRows = getArguments().getInt("n");
            minterms = getArguments().getIntegerArrayList(MINTERMS);
            dontCares = getArguments().getIntegerArrayList(DONT_CARES);
            savedVarNames = getArguments().getStringArrayList(VAR_NAMES_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kmap, container, false);

        kmap = rootView.findViewById(R.id.kmap);
        answerList = rootView.findViewById(R.id.ansList);
        convertButton = rootView.findViewById(R.id.convertButton);
        clearButton = rootView.findViewById(R.id.clearButton);
        modeGroup = rootView.findViewById(R.id.kmapModeRadioGroup);
        funcText = rootView.findViewById(R.id.funcText);
        funcResultContainer = rootView.findViewById(R.id.funcResultContainer);
        truthTableButton = rootView.findViewById(R.id.truthTableButton);


        // The adapter keeps the list view so it can refresh it and click its first card.
        answerAdapter = new AnswerAdapter(getActivity(), answerList);
        answerList.setAdapter(answerAdapter);

        convertButton.setText(R.string.done);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kmap.resetGroups();
                funcResultContainer.setVisibility(View.GONE);
                // Null lists empty the cards, and the delayed first-card click then finds no
                // child.
                answerAdapter.setImplicants(null, null);
            }
        });


        getResources().getString(R.string.using_variable_names);
        // Names from the arguments or from an earlier showResult take priority. Otherwise defaults
        // follow the grid, and a size outside the four known ones leaves the list empty.
        if (savedVarNames == null) {
            // no saved names, use default variable names
            varNames = new ArrayList<>();
            if (numRows == 2 && numCols == 2) {
                varNames.add("X");
                varNames.add("Y");
            } else if (numRows == 2 && numCols == 4) {
                varNames.add("X");
                varNames.add("Y");
                varNames.add("Z");
            } else if (numRows == 4 && numCols == 4) {
                varNames.add("W");
                varNames.add("X");
                varNames.add("Y");
                varNames.add("Z");
            } else if (numRows == 4 && numCols == 8) {
                varNames.add("A");
                varNames.add("B");
                varNames.add("C");
                varNames.add("D");
                varNames.add("E");
            }
        } else {
            varNames = savedVarNames;
        }

        updateFormulaLabel();
        funcPrefix = funcText.getText().toString();
        funcResultContainer.setVisibility(View.GONE);

        // The map is sized with the chosen names before onViewCreated restores any terms.
        kmap.setGridSize(numRows, numCols, varNames);

        // The sheet edits the list passed by the map. Without upgrade access the purchase screen
        // opens and the names stay unchanged.
        kmap.setVariableChangeClickListener(varList -> {
            EditVariablesBottomSheet bottomSheet = new EditVariablesBottomSheet(varList,
                    newNames -> {
                        if (SkuRegistry.hasUpgradeAccess()) {
                            setVarNames(newNames);
                        } else {
                            InAppPurchaseActivity.start(getActivity());
                        }
                    });
            bottomSheet.show(getChildFragmentManager(), "changeVarFrag");
        });

        // Only records the form and passes it to the map; the shown answer is not recomputed until
        // Done.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.modeSOP) {
                mode = KMap.Form.SOP;
            } else if (checkedId == R.id.modePOS) {
                mode = KMap.Form.POS;
            }
            kmap.setMode(mode);
        });
        // The listener is registered first, so when this check changes the selection it also
        // passes the form to the map.
        modeGroup.check(mode == KMap.Form.SOP ? R.id.modeSOP : R.id.modePOS);


        // The handoff always sends the minterms, never the maxterms, together with the map's
        // don't-cares and names.
        truthTableButton.setOnClickListener(view -> {
            if (listener != null) {
                pendingTruthTable = true;
                listener.openCircuitDesign(kmap.getMinTerms(), kmap.getDontCares(), kmap.getVarNames());
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Terms exist when they were given as arguments or saved by showResult, and they are drawn
        // with the saved names.
        if (minterms != null) {
            kmap.setTerms(minterms, dontCares, savedVarNames);


            // Only a return from the truth table reruns the solve, so the answer reappears as it
            // was.
            if (pendingTruthTable) {
                showResult();
                pendingTruthTable = false;
            }
        }
    }
}
