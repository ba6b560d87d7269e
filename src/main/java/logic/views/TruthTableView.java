/*
 * Displays a truth table: a header row with the variable names and "Fn", then one row for each of
 * the 2^n input combinations. Both constructors end in populate, which copies the minterm and
 * don't-care indices into hash sets and then builds every row. The default table names the
 * variables from A and starts with both sets empty. Each result cell is tagged with its row index,
 * and a tap cycles its value, updates the sets and restyles the cell, unless
 * setResultCellClickable has turned taps off.
 */
package logic.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import nrapps.android.digitalcalculator.R;

public class TruthTableView extends TableLayout {

    /**
     * Filled in populate with copies of the caller's collections, so taps never change what the
     * caller passed in.
     */
    HashSet<Integer> minterms, dontCares;
    String outputVarName;
    ArrayList<String> varNames;
    int varCount;

    Context context;
    LayoutInflater inflater;


    boolean resultClickable = true;

    public  TruthTableView(Context context, int variableCount){
        super(context);
        buildDefaultTable(context,variableCount);
    }

    public TruthTableView(Context context, Collection<Integer> minterms, Collection<Integer> dontCares, ArrayList<String> varNamesCollection){
        super(context);
        populate(context, minterms, dontCares, varNamesCollection);
    }

    //Utilities
    private TableRow createRow(){
        TableRow row =  new TableRow(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);
        return row;
    }

    private View createCell(String content, LayoutInflater inflater){
        View view = inflater.inflate(R.layout.truth_table_cell_content, null);
        styleCell(content, view);
        return  view;
    }

    private TableRow createDataRow(Context context, int rowIndex){
        TableRow row = createRow();

        // Writes the bits of rowIndex from the most significant down, so the first variable is the
        // high bit; with varCount 3, row 5 shows 1, 0, 1.
        for(int i=varCount-1; i >= 0; i--)
            row.addView(createCell(""+((rowIndex>>i)&1), inflater));

        // Minterms are checked first, so an index that is in both sets shows 1.
        String result = (minterms.contains(rowIndex))?"1":(dontCares.contains(rowIndex))?"X":"0";
        View view =  createCell(result,inflater);
        // The click listener reads this tag back as the minterm number.
        view.setTag(rowIndex);
        view.setOnClickListener(cellClickListener);
        row.addView(view);

        return  row;
    }

    private void buildDefaultTable(Context context, int varCount){
        ArrayList<String> varNames = new ArrayList<>();
        for (int i = 0; i < varCount; i++)
            varNames.add(""+ (char)(i+'A'));
        populate(context,new ArrayList<Integer>(), new ArrayList<Integer>(), varNames);
    }

    private void populate(Context context, Collection<Integer> minterms, Collection<Integer> dontCares, ArrayList<String> varNames){
        // context and inflater must be set before any row is built, because createRow and
        // createCell read these fields.
        this.context = context;
        this.varCount = varNames.size();
        this.inflater = LayoutInflater.from(context);
        this.varNames = varNames;
        this.minterms = new HashSet<>(minterms);
        this.dontCares = new HashSet<>(dontCares);
        outputVarName = "Fn";

        // Add Header
        {
        TableRow header = createRow();
            for(String var : this.varNames)
                header.addView(createCell(var,inflater));

            header.addView(createCell(this.outputVarName, inflater));
        // Added before the body, so the header is always the first child row.
        addView(header);
        }

        // Add rows body
        for(int i = 0, s = (1 << this.varCount); i < s; i++)
            addView(createDataRow(context, i));
    }

    private void styleCell(String content,View cell){
        View root =  cell.findViewById(R.id.cellRoot);
        TextView contentView =  cell.findViewById(R.id.textView);

        // Any other content, such as a variable name or "Fn", gets the zero background.
        if(content.equals("1"))
            root.setBackgroundResource(R.drawable.truth_table_one_back);
        else if (content.equals("0"))
            root.setBackgroundResource(R.drawable.truth_table_zero_back);
        else if (content.equals("X"))
            root.setBackgroundResource(R.drawable.truth_table_dont_care_back);
        else
            root.setBackgroundResource(R.drawable.truth_table_zero_back);

        contentView.setText(content);
    }

    //public getters
    public HashSet<Integer> getDontCares() {
        // Returns the live set that taps change, so the result reflects the current state of the
        // table.
        return dontCares;
    }

    public HashSet<Integer> getMinterms() {
        return minterms;
    }

    public String getOutputVarName() {
        return outputVarName;
    }

    public ArrayList<String> getVarNames() {
        return varNames;
    }

    //Callbacks
    public void setResultCellClickable(boolean clickable){
        resultClickable = clickable;
    }

    private  OnClickListener cellClickListener = v ->{

        String content;
        // While taps are off, the sets and the cell stay unchanged.
        if(!resultClickable)
            return;
        int minOrder = ((Integer)v.getTag());
        // Cycles through 1, X and 0: a tap on row 3 while it is a minterm moves it to the
        // don't-cares (X), the next tap removes it (0), and the one after adds it back as a
        // minterm (1).
        if(minterms.contains(minOrder)) {
            minterms.remove(minOrder);
            dontCares.add(minOrder);
            content = "X";
        }
        else if (dontCares.contains(minOrder)){
            dontCares.remove(minOrder);
            content = "0";
        }
        else{
            minterms.add(minOrder);
            content = "1";
        }
        styleCell(content,v);
    };
}
