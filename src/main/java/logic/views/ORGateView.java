/*
 * Draws an OR gate body as two right-facing half-ellipse arcs over the base input wires and
 * reports the output pin at the outer arc's right tip. onMeasure sizes everything from the input
 * count and sets the arc bounds and out pin; onDraw paints the arcs and sets the pin again from
 * the same bounds.
 */
package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ORGateView extends GateBaseView {
    protected RectF leftBounds;
    protected RectF rightBounds;
    PointF outPin;

    public ORGateView(Context context, int inputCount) {
        super(context, inputCount);
        initShapes(context);
    }

    public ORGateView(Context context, AttributeSet attrs){
        super(context, attrs);
        initShapes(context);
    }

    private void initShapes(Context context) {
        leftBounds= new RectF();
        rightBounds= new RectF();
        outPin= new PointF();
    }

    @Override
    public PointF getOutPinCenter() {
        return outPin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Starting at 270 degrees and sweeping 180 draws the right half of each oval, from top
        // through right to bottom.
        canvas.drawArc(leftBounds, 270, 180, false, wirePaint);
        canvas.drawArc(rightBounds, 270, 180, false, wirePaint);

        outPin.x= rightBounds.right;
        outPin.y= rightBounds.centerY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int baseHeight, arcWidth;
        float offX;
        // Height leaves one spacing above and below the pins; with 2 inputs and a 19-pixel
        // spacing, baseHeight is 57 and arcWidth is 68.
        baseHeight= (inputCount+ 1)* pinSpacing;
        arcWidth= (int) (baseHeight* 1.2);
        // Continuing that example at 1 pixel per dp, the width is 20 + 68 + 2 = 90.
        final int totalWidth= (int) (getAdditionalWidth()+ arcWidth+ 2* density);

        // The body's left edge sits 15 dp inside the base width; at 1 pixel per dp offX is 5, the
        // inner arc spans -15 to 25 and the outer arc reaches x = 73.
        offX= getOffX()- 15* density;
        leftBounds.set(offX- 20* density, 0, offX+ 20* density, baseHeight);
        rightBounds.set(offX- arcWidth, 0, offX+ arcWidth, baseHeight);
        outPin.x= rightBounds.right;
        outPin.y= rightBounds.centerY();

        setMeasuredDimension(totalWidth, baseHeight);
    }
}
