/*
 * ViewGroup that hosts one gate view made by the subclass hook createGate and draws an output ring
 * just to the right of the gate's output pin. Input pins pass straight through to the gate, and
 * the output pin is moved right by the ring's diameter so wires attach to the ring's far side.
 * Measurement widens the gate by the ring and stroke, and layout pins the gate at the top-left
 * corner.
 */
package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.ViewGroup;

public abstract class GateContainerView extends ViewGroup implements PinSource{
    GateBaseView gate;
    int pinRadius;
    PointF outPinCenter;
    float strokeWidth;
    Paint outPinPaint;

    public GateContainerView(Context context, int inputCount) {
        super(context);
        init(context, inputCount);
    }

    private void init(Context context, int inputCount){
        // createGate runs from within the superclass constructor, before any subclass field
        // initialisers, so implementations should rely only on their parameters.
        gate= createGate(context, inputCount);
        addView(gate);
        pinRadius= (int) ViewUtils.getOutPinRadius(context);
        strokeWidth= ViewUtils.getUnit(context);

        outPinPaint= new Paint();
        outPinPaint.setColor(Color.GREEN);
        outPinPaint.setAntiAlias(true);
        outPinPaint.setStyle(Paint.Style.STROKE);
        outPinPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public PointF getInPinCenter(int index) {
        return gate.getInPinCenter(index);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final PointF center= gate.getOutPinCenter();
        // Centring the ring one radius right of the gate's out pin makes its left edge touch that
        // pin; it is drawn before the child gate.
        canvas.drawCircle(center.x+ pinRadius, center.y, pinRadius, outPinPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public PointF getOutPinCenter() {
        // The first result is cached, so it should be first requested after the gate has been
        // measured; an ORGateView only sets its out pin in onMeasure.
        if(outPinCenter==null){
            PointF center= gate.getOutPinCenter();

            outPinCenter= new PointF();
            outPinCenter.x= center.x+ 2* pinRadius;
            outPinCenter.y= center.y;
        }
        return outPinCenter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        gate.layout(0, 0, gate.getMeasuredWidth(), gate.getMeasuredHeight());
    }

    protected abstract GateBaseView createGate(Context context, int inputCount);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        gate.measure(widthMeasureSpec, heightMeasureSpec);
        // With a gate 100 pixels wide, a 10-pixel ring radius and a 2-pixel stroke, the width
        // becomes 100 + 20 + 4 = 124.
        w= (int)(gate.getMeasuredWidth() + 2* pinRadius + 2* strokeWidth);
        setMeasuredDimension(w, gate.getMeasuredHeight());
    }
}
