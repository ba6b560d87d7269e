package logic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import nrapps.android.digitalcalculator.R;

/**
 * Base view that pans and pinch-zooms a content area; subclasses call setDataViewArea before any
 * gesture and draw in drawContent.
 */
public abstract class ZoomScrollView extends View
        implements GestureDetector.OnGestureListener,ScaleGestureDetector.OnScaleGestureListener{

    private boolean debugMode = false;

    private boolean scrollHorizontalEnabled = true;
    private boolean scrollVerticalEnabled = true;
    private  boolean scaleEnabled = true;

    protected void  setDebugMode(boolean mode){this.debugMode = mode;}
    protected void setScaleEnabled(boolean enabled){this.scaleEnabled=enabled;}
    protected void setScrollHorizontalEnabled(boolean enabled){this.scrollHorizontalEnabled=enabled;}
    protected void setScrollVerticalEnabled(boolean enabled){this.scrollVerticalEnabled=enabled;}

    //region --- Fields ---

    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OverScroller scroller;

    private Paint debugPaint;
    private float overscrollDistance;

    /**
     * Scroll offsets in pixels; the canvas is shifted by their negatives before scaling.
     */
    private int transX, transY;
    private float scaleFactor;
    private RectF baseDataArea, dataViewArea, viewBounds;


    //endregion

    public ZoomScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    //region --- Initialization ---

    private void init(Context context) {

        //Setup debug paint
        debugPaint = new Paint();
        debugPaint.setColor(Color.BLACK);


        gestureDetector = new GestureDetectorCompat(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        scroller = new OverScroller(context);

        resetTransform();

        overscrollDistance = getResources().getDimensionPixelSize(R.dimen.dp_40);
    }
    //endregion

    private static void debugLog(String message){
        Log.d("NrScrollBase", message);
    }

    //region --- Helpers ---

    private void resetTransform() {
        transX = 0;
        transY = 0;
        scaleFactor = 1f;
    }

    private void clampTranslation(RectF bound) {

        // Upper bounds are measured against the padded view bounds, and never drop below 0, so
        // content smaller than the view cannot scroll. Requires onSizeChanged to have run and
        // viewBounds to be set.
        int maxY = (int) Math.max(bound.bottom - viewBounds.bottom, 0);
        int maxX = (int) Math.max(bound.right- viewBounds.right, 0);

        // Lower bounds come from the area's own left and top, so an area starting at 0 can never
        // be panned into negative offsets.
        if(transX < bound.left) transX = (int) bound.left;
        if(transY < bound.top) transY = (int) bound.top;
        if(transX > maxX ) transX = maxX;
        if(transY > maxY ) transY = maxY;
    }
    //endregion

    // region Scroller Animation
    @Override
    public void computeScroll() {
        super.computeScroll();

        // While a fling animation runs, the offsets follow the scroller and the view redraws each
        // frame until computeScrollOffset returns false.
        if(scroller.computeScrollOffset()) {

            transX = scroller.getCurrX();
            transY = scroller.getCurrY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    //endregion

    //region ======= Getters and Setters ========

    /**
     * Sets this view size, the size user sees at 100% zoom level<br>
     * and the actual drawing of the component should be done within this area.
     *
     * @param dataViewArea the area to draw within
     */
    protected void setDataViewArea(RectF dataViewArea) {

        this.dataViewArea = dataViewArea;
        // The unscaled copy is kept so that repeated onScale calls always scale from the original
        // size and never compound rounding.
        baseDataArea = new RectF(dataViewArea);
        // A new area always starts at the origin at 100% zoom.
        resetTransform();
    }

    /**
     * @return the data area of this view.
     */
    protected RectF getDataViewArea() {
        return dataViewArea;
    }

    /**
     * @return the Gesture Detector Instance
     */
    protected GestureDetectorCompat getGestureDetector(){
        return gestureDetector;
    }

    protected int getTransX() {
        return transX;
    }

    protected int getTransY() {
        return transY;
    }

    //endregion

    //region ====== Drawing utilities ======

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.save();
        // Translation is applied before scale, so transX and transY are in screen pixels, not in
        // content units.
        canvas.translate(-transX, -transY);
        if (debugMode) canvas.drawRect(getDataViewArea(), debugPaint);

        canvas.scale(scaleFactor, scaleFactor);

        drawContent(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Implementation of a View used this class should override this method to draw it's content
     * using the canvas provided. This canvas is already zoomed and translated.
     *
     * @param canvas the canvas to draw upon
     */
    protected abstract void drawContent(Canvas canvas);
    //endregion

    //region ========= Callbacks ==========
    int touchEventCount = 0;
    int scrollEventCount = 0;
    //endregion

    // region Touch Events
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(debugMode) {
            touchEventCount = (touchEventCount+1) % 1000;
            debugLog("Touch Event Called ===> " + touchEventCount);
        }

        boolean retVal;

        // Both detectors must see every event, so the scale detector is called first and never
        // skipped by short-circuiting.
        retVal = scaleDetector.onTouchEvent(event);

        retVal = gestureDetector.onTouchEvent(event) || retVal;

        if(retVal)
            return true;

        return super.onTouchEvent(event);
    }
    //endregion

    //region Gesture Detector Callbacks : OnGestureListener
    // OnGesturesListeners=============
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down is needed, or the detector never delivers the scroll and fling
        // that follow.
        return true;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    //endregion

    //region long Press & Scroll and fling
    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(debugMode) {
            scrollEventCount = (scrollEventCount + 1) % 1000;
            debugLog("OnScroll called =----> " + scrollEventCount);
        }

        // Any running fling is stopped so a drag takes over from it at once.
        scroller.forceFinished(true);



        // distanceX/Y are the finger movement since the previous event, with positive meaning the
        // content moves left or up, so they add straight to the offset of each enabled axis.
        if (scrollHorizontalEnabled) transX += distanceX;
        if (scrollVerticalEnabled) transY += distanceY;


        clampTranslation(getDataViewArea());
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(debugMode)
            debugLog("On Fling called");

        scroller.forceFinished(true);

        int velX,velY;
        // A disabled axis gets zero velocity, so a fling only moves along the enabled axes.
        velX = (scrollHorizontalEnabled)?(int)-velocityX:0;
        velY = (scrollVerticalEnabled)?(int)-velocityY:0;

        // The limits match clampTranslation, and overscrollDistance lets the fling pass them
        // briefly before it springs back.
        scroller.fling(transX, transY, velX
                ,velY
                ,(int)getDataViewArea().left,
                (int) Math.max(((int)getDataViewArea().right - viewBounds.right), 0)
                ,(int)getDataViewArea().top,(int)Math.max(((int)getDataViewArea().bottom - viewBounds.bottom), 0)
                ,(int)overscrollDistance,(int)overscrollDistance);

        ViewCompat.postInvalidateOnAnimation(this);


        return true;
    }

    //endregion

    // onScaleListeners ==============
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(debugMode)
            debugLog("onScale Called ...");

        if(!scaleEnabled)
            return false;

        // The factor accumulates across events and is held within 0.3 to 5; for example 4.5 times
        // 1.2 gives 5.4, which is clamped to 5.
        scaleFactor *= detector.getScaleFactor();
        scaleFactor = Math.max(0.3f, Math.min(scaleFactor, 5.0f));

        // Only right and bottom grow with the zoom; left and top stay fixed as the origin.
        dataViewArea.right = dataViewArea.left + (baseDataArea.width() * (scaleFactor));
        dataViewArea.bottom = dataViewArea.top + (baseDataArea.height() * (scaleFactor));

        // Check if scrolling needed anymore
        clampTranslation(dataViewArea);
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        if(debugMode)
            debugLog("OnScaleBegin called ...");

        // Returning false here keeps the detector from starting a scale gesture at all.
        return  scaleEnabled;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        //Do nothing.
    }

    // region Size Changed
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float l = getPaddingLeft();
        float t = getPaddingTop();

        // The bounds cover the padded content box in the view's own coordinates.
        viewBounds = new RectF(l, t, w - getPaddingRight(), h - getPaddingBottom());

    }

    //endregion
}
