/*
 * Draws an AND gate as a vertical input edge, short top and bottom edges and a right-hand half
 * circle, sized from the inherited input count and pin spacing. onMeasure computes the arc bounds
 * and the output pin position, which onDraw and getOutPinCenter read later, so both are only
 * meaningful after a measure pass. With bypass enabled and at most one input, the gate is drawn as
 * a straight pass-through line instead.
 */
package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ANDGateView extends GateBaseView {

    Paint paint;
    RectF outBounds;
    PointF outPinCenter;
    boolean bypassOnSingleInput = true;

    private float halfWidth =0 ;

    public ANDGateView(Context context, int inputCount) {
        super(context, inputCount);
        initPaints(context);
    }

    public ANDGateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        outBounds = new RectF();
        outPinCenter = new PointF();
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(Color.RED);
        paint.setStrokeWidth(ViewUtils.getStrokeWidth(context));
    }

    @Override
    public PointF getOutPinCenter() {
        return outPinCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getMeasuredWidth(), h = getMeasuredHeight();
        float x = getOffX();
        // A gate with one input or none is drawn as just a wire: a red line across the vertical
        // middle, with no gate body or base drawing.
        if (bypassOnSingleInput && inputCount <= 1) {
            canvas.drawLine(0, h / 2f, w, h / 2f, paint);
            return;
        }

        // Base drawing runs first, so the gate outline is painted over it.
        super.onDraw(canvas);

        //input line
        canvas.drawLine(x, 0, x, h, wirePaint);
        //top edge
        canvas.drawLine(x, 0, x + halfWidth, 0, wirePaint);
        //bottom edge
        canvas.drawLine(x, h, x + halfWidth, h, wirePaint);
        //output arc
        canvas.drawArc(outBounds, 270, 180, false, wirePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height allows one pin spacing per input plus one; e.g. 3 inputs at spacing 20 give
        // 80, so halfWidth is 40 and the body is 120 wide before the extra width. The arc then
        // spans x to x+80 around centre x+40, with the output pin at (x+80, 40).
        int totalHeight = (inputCount + 1) * pinSpacing;

        halfWidth  = totalHeight / 2f;
        int w = (int) (totalHeight + halfWidth);

        w += getAdditionalWidth();
        //update arc
        float x = getOffX();
        outBounds.set(x + halfWidth - totalHeight * 0.5f,
                0,
                x + halfWidth + totalHeight * 0.5f,
                totalHeight);


        // The output pin sits where the right-hand half circle meets the horizontal midline.
        outPinCenter.x = outBounds.right;
        outPinCenter.y = outBounds.centerY();
        setMeasuredDimension(w, totalHeight);
    }

    public void setBypassOnSingleInput(boolean bypass) {
        this.bypassOnSingleInput = bypass;
    }

}
