/*
 * Draws variable names side by side across the top, each with a vertical wire running down from
 * below its label. onMeasure computes each label's x, the x of its wire (the label's centre) and
 * the total width; onDraw and getWireX read those positions, so both need a measure pass first.
 * The XML constructor takes names from a comma-separated attribute.
 */
package logic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import nrapps.android.digitalcalculator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VariableWiresView extends View {

    /**
     * Label order is wire order; CircuitLayoutView passes the variables in the order it first met
     * them.
     */
    ArrayList<String> labels;
    private int textHeight;
    private float density;
    /**
     * Left x of each label, rebuilt on every measure.
     */
    ArrayList<Integer> labelX;
    /**
     * Wire x for each label at its text centre, also rebuilt on every measure.
     */
    ArrayList<Integer> wireX;
    Paint textPaint, wirePaint;
    Rect textBounds;

    public VariableWiresView(Context context, ArrayList<String> labels) {
        super(context);
        init(context, labels);
    }

    private void init(Context context, ArrayList<String> labels){
        this.labels= labels;
        ViewUtils.getPinSpacing(context);
        density= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());

        textBounds= new Rect();
        labelX= new ArrayList<>();
        wireX= new ArrayList<>();
        textPaint= new Paint();
        wirePaint= new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(12* density);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        wirePaint.setColor(Color.RED);
        wirePaint.setAntiAlias(true);
        wirePaint.setStrokeWidth(ViewUtils.getStrokeWidth(context));
    }

    /**
     * Gives 0 for a name not in the list or when there are no labels.
     */
    public int getWireX(String var) {
        if(labels==null){
            return 0;
        }
        int index= labels.indexOf(var);
        if(index>=0){
            return wireX.get(index);
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label baseline sits at the height of the guide glyph, so text starts at the top of
        // the view.
        int cy= textHeight;
        int index= 0;
        final int height = getHeight();
        final int width = getWidth();
        for(String label: labels){
            canvas.drawText(label, labelX.get(index), cy, textPaint);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Each wire begins 5 dp below the label's text bounds and extends to the baseline plus
            // the view height.
            canvas.drawLine(wireX.get(index), cy+ textBounds.bottom+ density* 5, wireX.get(index), cy+ height, wirePaint);
            index++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height of "T" sets one shared baseline so labels of different heights line up.
        final String guideText= "T";
        int x=0;
        textPaint.getTextBounds(guideText, 0, guideText.length(), textBounds);
        textHeight= textBounds.height();

        labelX.clear();
        wireX.clear();
        for(String label: labels){
            labelX.add(x);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // With label widths 8 and 10 at 1 pixel per dp, labels start at 0 and 18, wires sit at
            // 4 and 23, and the width ends at 38.
            wireX.add(x+ textBounds.width()/2);
            x+= (int) (textBounds.width()+ density*10);
        }

        // The height stays whatever super.onMeasure chose from the spec.
        setMeasuredDimension(x, getMeasuredHeight());
    }

    public VariableWiresView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.circuit, 0, 0);
        final ArrayList<String> labels = new ArrayList<String>();
        try {

            final String varsString = a.getString(R.styleable.circuit_variables);
            if (varsString != null) {
                // Names are split on commas without trimming, so "A, B" gives "A" and " B".
                Collections.addAll(labels, varsString.split(","));
            } else {
                // Without the attribute the view shows A, B and C.
                labels.addAll(Arrays.asList("A", "B", "C"));
            }

        } finally {
            a.recycle();
        }

        init(context, labels);
    }
}
