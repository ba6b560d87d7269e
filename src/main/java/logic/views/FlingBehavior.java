/*
 * An AppBarLayout behaviour that changes how a fling with negative y velocity from a RecyclerView
 * is reported to the app bar. The fling is marked as consumed unless the list's first attached
 * child is at adapter position 0; other flings pass through unchanged.
 */
package logic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {
    private static final int TOP_CHILD_FLING_THRESHOLD = 0;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(
            final CoordinatorLayout coordinatorLayout,
            final AppBarLayout child,
            final View target,
            final float velocityX,
            final float velocityY,
            boolean consumed) {
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            Log.d("FlingBehaviour", "" + childAdapterPosition);
            // Consumed is true whenever the first attached child is not adapter position 0, so the
            // app bar behaviour treats the fling as taken by the list until its top row is shown.
            consumed = childAdapterPosition != TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
