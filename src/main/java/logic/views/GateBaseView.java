/*
 * Base for gate drawings: it lays out input pins down the left edge, one pin spacing apart, each
 * with a short wire running right toward the gate body, and draws them in onDraw. Subclasses draw
 * the body and report the output pin. One constructor takes the input count directly; the XML
 * constructor reads it from the circuit styleable.
 */
package logic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import nrapps.android.digitalcalculator.R;

public abstract class GateBaseView extends View implements PinSource{
    protected int pinSpacing;
    protected float density;
    protected Paint pinPaint, wirePaint;
    protected float pinRadius;
    protected float baseWidth;
    /**
     * Four floats per input (start x, start y, end x, end y), the layout that Canvas.drawLines
     * expects.
     */
    protected float[] wireLines;
    protected PointF[] pinCenters;

    int inputCount= 0;

    public GateBaseView(Context context, int inputCount) {
        super(context);
        init(context, inputCount);
    }

    private void init(Context context, int inputCount){
        int i;
        float wireLength, y, r, len;

        this.inputCount= inputCount;
        pinSpacing= (int) ViewUtils.getPinSpacing(context);
        density= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
        pinPaint= new Paint();
        pinPaint.setAntiAlias(true);
        pinPaint.setColor(Color.RED);
        wirePaint= new Paint(pinPaint);
        wirePaint.setColor(Color.GREEN);
        wirePaint.setAntiAlias(true);
        wirePaint.setStyle(Paint.Style.STROKE);
        wirePaint.setStrokeWidth(density);
        wireLines = new float[this.inputCount * 4];

        pinCenters= new PointF[this.inputCount];
        len= ViewUtils.getBaseWidth(context);
        r= ViewUtils.getPinRadius(context);
        // With a 1 dp unit of 1 pixel, the base width is 20 and the radius 2.5, so each wire runs
        // from x = 5 (the pin's right edge) to x = 20.
        wireLength= len- 2* r;
        pinRadius= r;
        baseWidth= len;
        // The first pin sits one spacing below the top; with a 19-pixel spacing, three pins land
        // at y = 19, 38 and 57.
        y= pinSpacing;

        for(i=0; i< this.inputCount; i++){
            pinCenters[i]= new PointF(r, y);
            wireLines[4* i ]= pinCenters[i].x + r;
            wireLines[4* i + 1]= y;
            wireLines[4* i + 2]= wireLines[4* i] + wireLength;
            wireLines[4* i + 3]= y;
            y += pinSpacing;
        }
    }

    @Override
    public PointF getInPinCenter(int index) {
        return pinCenters[index];
    }

    /**
     * The base width is reported to subclasses both as extra width and as the x where the body
     * begins.
     */
    protected int getAdditionalWidth(){
        return (int) baseWidth;
    }

    protected float getOffX(){
        return baseWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLines(wireLines, wirePaint);
        for(PointF pin: pinCenters){
            canvas.drawCircle(pin.x, pin.y, pinRadius, pinPaint);
        }
    }

    public GateBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Three inputs are used when the attribute is absent.
        int inputCount= 3;
        TypedArray a= context.getTheme().obtainStyledAttributes(attrs, R.styleable.circuit, 0, 0);
        try{
            inputCount= a.getInteger(R.styleable.circuit_inputCount, 3);
        }finally {
            a.recycle();
        }

        init(context, inputCount);
    }

    @Override
    public abstract PointF getOutPinCenter();

}
