/*
 * Static size helpers for the circuit views, each a fixed multiple of a cached one-dp unit, plus a
 * lookup into a fixed colour table.
 */
package logic.views;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {
    /**
     * Computed from the first Context passed to getUnit and reused after that; zero means not yet
     * computed.
     */
    private static float unit;
    private static int[] colors= {
            -1697461, -12798901, -7911, -12360744,
            -687567, -7266636, -12128016, -1035546,
            -4393460, -344386, -16744320, -1655041,
            -6659292, -1336, -8388608, -5570621,
            -8355840, -10063, -16777099, -8355712,
            -1, -16777216
    };

    public static float getUnit(Context context){
        if(unit==0){
            unit= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
        }
        return unit;
    }

    public static float getOutPinRadius(Context context){
        return 5* ViewUtils.getUnit(context);
    }

    public static float getPinSpacing(Context context){
        return 19* getUnit(context);
    }

    public static float getPinRadius(Context context) {
        return 2.5f* getUnit(context);
    }

    public static float getDefaultRadius(Context context) {
        return 4* getUnit(context);
    }

    public static float getBaseSpacing(Context context) {
        return 5* getUnit(context);
    }

    public static float getBaseWidth(Context context) {
        return 20*getUnit(context);
    }

    public static int getColor(int i) {
        // The index wraps over the 22 entries, so 22 gives the first colour and 23 the second; a
        // negative i gives a negative index.
        return colors[ i% colors.length];
    }

    public static float getStrokeWidth(Context context) {
        return 1f*getUnit(context);
    }
}
