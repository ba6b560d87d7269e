/*
 * Draws a NOT gate as a triangle with a circle at its tip and records the output pin position.
 * onMeasure sizes the view from the base class's pinSpacing and sets the circle radius. onDraw
 * ends the triangle where the circle begins and stores the right edge at mid-height, which
 * getOutPinCenter returns.
 */
package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

public class NOTGateView extends GateBaseView {
    PointF outPinCenter;
    int radius;

    public NOTGateView(Context context) {
        super(context, 1);
        initView(context);
    }

    private void initView(Context context) {
        radius = (int) ViewUtils.getDefaultRadius(context);
        outPinCenter = new PointF();
    }

    public NOTGateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public PointF getOutPinCenter() {
        return outPinCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawLine(0, 0, 0, height, wirePaint);
        int bodyWidth = width - radius * 2;
        float x = bodyWidth;
        float y = height / 2.0F;
        canvas.drawLine(0, 0, x, y, wirePaint);
        canvas.drawLine(x, y, 0, height, wirePaint);
        canvas.drawCircle(x + radius, y, radius, wirePaint);
        outPinCenter.x = width;
        outPinCenter.y = y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With pinSpacing 40, the radius is 10 and the view 60 by 40, so the triangle is 40 wide
        // and the circle fills the last 20. This replaces the radius set in initView.
        radius = pinSpacing / 4;
        int bodyWidth = pinSpacing + radius * 2;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(bodyWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pinSpacing, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

}
