/*
 * Gives a component's indexed input pin centres and its output pin centre.
 */
package logic.views;

import android.graphics.PointF;

public interface PinSource {
    PointF getInPinCenter(int i);

    PointF getOutPinCenter();
}
