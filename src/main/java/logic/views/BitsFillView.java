/*
 * Shows a vertical bar whose fill animates upward to show filled bits out of total bits, with a
 * right-aligned filled label left of the bar and a left-aligned total label to its right. The
 * inner FillBar holds the geometry and animation state; the view sizes itself from the bar's size
 * and places the bar in onSizeChanged. The bar is then reset and onDraw advances the fill one step
 * per frame, invalidating again until the target height is reached. setBits changes the counts and
 * restarts the fill from empty.
 */
package logic.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import nrapps.android.digitalcalculator.R;

public class BitsFillView extends View {

    float spacing;

    FillBar bar;

    public BitsFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        bar = new FillBar(context);
        spacing = getResources().getDimensionPixelSize(R.dimen.dp_7);
    }

    public void setBits(float totalBits, float filledBits) {
        bar.setCounts(totalBits, filledBits);
        bar.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While animate() reports progress, each frame draws and invalidates again, so the loop
        // stops by itself once the fill reaches its target.
        if (bar != null && bar.animate()) {
            bar.draw(canvas);
            invalidate();
        } else if (bar != null) {
            bar.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //get desired boundary of barView which is acceptable for parent
        int desiredWidth = getPaddingLeft() + getPaddingRight() + (int) bar.barWidth;
        int desiredHeight = (int) bar.getTotalHeight() + getPaddingBottom() + getPaddingTop();
        //resolve the size
        int w = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
        int h = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is centred horizontally in this width and clamped to start no further left than
        // 0.
        int desiredWidth = w - getPaddingLeft() + getPaddingRight();

        float startX = (desiredWidth / 2f) - (bar.barWidth / 2f);
        startX = Math.max(startX, 0);
        bar.layoutBar(startX, getPaddingTop());
        bar.reset();
    }

    private class FillBar {
        RectF outlineRect, fillRect;
        float progress, left, top, total, filled;
        /**
         * Cleared at the end of the constructor, so reset() does nothing until layoutBar runs
         * again from onSizeChanged.
         */
        boolean ready = false;
        private float barHeight, barWidth, step;
        Paint bgPaint, fillPaint, labelPaint, labelRightPaint;
        float textSize;

        public FillBar(Context context) {
            Resources res = context.getResources();

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(res.getColor(R.color.white));

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(res.getColor(R.color.AppColorAccent));

            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.WHITE);

            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, res.getDisplayMetrics());
            labelPaint.setTextSize(textSize);
            labelPaint.setTextAlign(Paint.Align.LEFT);

            labelRightPaint = new Paint(labelPaint);
            labelRightPaint.setTextAlign(Paint.Align.RIGHT);
            //init rects
            barHeight = Math.max(context.getResources().getDimensionPixelSize(R.dimen.bits_indicator_height), getHeight());
            barWidth = Math.max(context.getResources().getDimensionPixelSize(R.dimen.dp_40), getWidth());
            step = context.getResources().getDimensionPixelOffset(R.dimen.dp_2);

            layoutBar(0, 0);
            progress = 0;
            ready = false;
        }

        private void draw(Canvas canvas) {
            /* draw outline rect */
            canvas.drawRect(outlineRect, bgPaint);
            /* draw fill rect */
            canvas.drawRect(fillRect, fillPaint);
            /*text*/
            canvas.drawText(filled + " Bits", outlineRect.left - spacing, fillRect.top, labelRightPaint);
            canvas.drawText(total + " Bits", outlineRect.right + spacing, outlineRect.top, labelPaint);
        }

        public float getTotalHeight() {
            return barHeight + textSize;
        }

        public boolean animate() {
            // Target fill height is the filled share of the bar; e.g. 8 of 32 bits on a 200 px bar
            // gives 50, and with a step of 4 the fill takes 13 frames (48 after 12, then capped at
            // 50). If total is 0 and filled is 0 the ratio is NaN, the comparison is false and
            // nothing animates.
            float maxFill = (filled / total) * barHeight;
            if (progress < maxFill) {
                // The fill grows upward from the bar bottom by step pixels per frame, capped at
                // maxFill, so the last frame reaches maxFill.
                progress += step;
                progress = Math.min(progress, maxFill);
                fillRect.top = top + barHeight - progress;
                return true;
            }
            return false;
        }

        public void setCounts(float totalBits, float filledBits) {
            total = totalBits;
            // Filled is clamped to total so the fill never goes past the top of the bar.
            filled = filledBits < total ? filledBits : totalBits;
        }

        public void layoutBar(float startX, float startY) {
            left = startX;
            // The bar starts one text size below startY, leaving room above it for the total
            // label's baseline; getTotalHeight adds the same amount.
            top = startY + textSize;

            outlineRect = new RectF(left, top, left + barWidth, top + barHeight);
            //fill rect will be entirely drawn inside outline rect
            fillRect = new RectF();
            fillRect.bottom = top + barHeight;
            fillRect.right = left + barWidth;
            fillRect.left = left;

            //as it grows upwards not sidways;


            progress = 0;
            // fillRect.top is still 0 here, which would show a full bar, so reset() must follow to
            // move it to the bottom.
            ready = true;
        }


        public void reset() {
            if (ready) {
                progress = 0;
                // The fill starts empty, at the bar's bottom.
                fillRect.top = top + barHeight;
                BitsFillView.this.invalidate();
            }
        }
    }
}
