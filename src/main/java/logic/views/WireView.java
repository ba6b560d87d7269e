package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import java.util.TreeSet;

public class WireView extends View {
    private PointF startPoint,endPoint;
    private float breakPointX = -1;

    private float[] jumpPath, straightPath;
    private Paint paint;
    boolean straight = false;

    public static class JumpRegistry {
        /**
         * Static and shared by all wires: it holds the screen X of every vertical segment placed
         * so far. Call reset before relaying out, or old entries keep pushing new wires aside.
         */
        public static TreeSet<Float> crossings = new TreeSet<>();
        private static int colorIndex = 0;

        public static void reset(){
            crossings.clear();
            colorIndex = 0;
        }

        /**
         * Steps right from the preferred X in minSpacing steps until it finds a spot at least
         * minSpacing from every taken X. If it reaches rightX it retries to the left; if that reaches
         * leftX too, preferredX is returned, which lies inside the wire even if it is still taken.
         */
        public static float findFreeX(float leftX, float rightX, float preferredX, float minSpacing) {
            TreeSet<Float> taken = crossings;
            float x = preferredX;

            // Try to the right
            while (x < rightX && (crossings.contains(x) || isNearCrossing(taken, x, minSpacing))) {
                x += minSpacing;
            }

            // If that fails, try to the left
            if (x >= rightX) {
                x = preferredX;
                while (x > leftX && (crossings.contains(x) || isNearCrossing(taken, x, minSpacing))) {
                    x -= minSpacing;
                }
                if (x <= leftX)
                    x = preferredX;
            }

            return x;
        }

        private static boolean isNearCrossing(TreeSet<Float> set, float x, float spacing) {
            Float higher = set.ceiling(x);
            if (higher != null && higher - x < spacing) return true;

            Float lower = set.floor(x);
            return lower != null && x - lower < spacing;
        }
    }

    public WireView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        paint = new Paint();
        // Every new wire takes the next color index; reset starts the sequence over.
        paint.setColor(ViewUtils.getColor(JumpRegistry.colorIndex++));
        paint.setStrokeWidth(ViewUtils.getStrokeWidth(context));
        jumpPath = new float[12];
        straightPath = new float[4];

        startPoint = new PointF();
        endPoint = new PointF();
    }

    private void computePath(float startX, float startY, float endX, float endY, float breakPoint){
        startPoint.x = startX;
        startPoint.y = startY;

        endPoint.x = endX;
        endPoint.y = endY;

        // Threshold below which both ends count as level
        final float Y_ALIGN_THRESHOLD = ViewUtils.getBaseSpacing(getContext());
        // Ends more than twice the base spacing apart in Y get a horizontal, vertical, horizontal
        // route; closer ends are joined by one straight line.
        if(Math.abs(startPoint.y - endPoint.y) > 2 * Y_ALIGN_THRESHOLD){
            // Calculate breakpoint if not supplied
            float distance = Math.abs(startPoint.x - endPoint.x);
            int[] location = new int[2];
            // The registry works in screen coordinates so that wires in different views can be
            // compared; the offset is removed again after the choice.
            getLocationOnScreen(location);
            // A break point of zero or less means none was given, and the midpoint is used.
            if(breakPoint <= 0)
                breakPoint = startPoint.x + distance/2;

            float crossingSpacing = Y_ALIGN_THRESHOLD * 5; // Minimum X difference
            float effectiveX = JumpRegistry.findFreeX(
                    startPoint.x + location[0],
                    endPoint.x + location[0],
                    breakPoint + location[0],
                    crossingSpacing);

            // Register the chosen crossing
            JumpRegistry.crossings.add(effectiveX);
            effectiveX -= location[0];
            // drawLines takes pairs of points, so the twelve values draw three segments; the
            // middle one is the vertical jog.
            jumpPath[0] = startPoint.x;jumpPath[1] = startPoint.y;
            jumpPath[2] = effectiveX; jumpPath[3] = startPoint.y;
            jumpPath[4] = effectiveX; jumpPath[5] = startPoint.y;
            jumpPath[6] = effectiveX; jumpPath[7] = endPoint.y;
            jumpPath[8] = effectiveX; jumpPath[9] = endPoint.y;
            jumpPath[10] = endPoint.x;jumpPath[11] = endPoint.y;

            straight = false;
        } else {
            straightPath[0] = startPoint.x;
            straightPath[1] = startPoint.y;
            straightPath[2] = endPoint.x;
            straightPath[3] = endPoint.y;

            straight = true;
        }
    }

    /**
     * The path runs from the top left to the bottom right, so a wire whose end lies above its start
     * is laid out top to bottom and drawn mirrored.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        setScaleY(bottom < top ? -1 : 1);
        super.layout(left, Math.min(top, bottom), right, Math.max(top, bottom));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The path, and its crossing in the registry, is computed once per new position.
        if (changed)
            computePath(0,0,getWidth(), getHeight(), breakPointX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(straight)
            canvas.drawLines(straightPath ,paint);
        else
            canvas.drawLines(jumpPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size comes from the last computed path, which stays at zero until the first layout.
        int width = (int)Math.abs(startPoint.x - endPoint.x);
        int height = (int)Math.abs(startPoint.y - endPoint.y);

        setMeasuredDimension(width, height);
    }

    public void setBreakPointX(float breakPointX) {
        this.breakPointX = breakPointX;
    }

}
