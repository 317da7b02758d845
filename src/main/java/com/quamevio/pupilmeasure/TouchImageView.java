/*
 * An image view that lets the user pan and pinch-zoom its picture through its own image matrix,
 * only while HappyActivity.zoomMode is true. onMeasure fits the bitmap into the view and centres
 * it, resets zoom to 1, and records the fitted content size and the centring offsets. The touch
 * listener drags the matrix within translation limits. The scale listener multiplies currentZoom
 * and rescales the matrix. Both listeners share matrix, matrixValues, currentZoom and the maxTrans
 * limits, so the limits computed in onMeasure and onScale bound every drag. setImageBitmap must
 * supply a bitmap before measuring, because onMeasure scales by the bitmap's size.
 */
package com.quamevio.pupilmeasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.quamevio.pupilmeasure.activity.HappyActivity;

public class TouchImageView extends AppCompatImageView {

    private static final String TAG = TouchImageView.class.getSimpleName();

    /**
     * A release within 3 pixels of the down point on both axes counts as a tap and calls
     * performClick.
     */
    static final int CLICK_SLOP = 3;

    // constant values for touch mode
    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_ZOOM = 2;

    //used for calling subclass of scale gesture detector
    ScaleGestureDetector scaleDetector;

    //Matrix of image
    Matrix matrix;

    /*
    Values of the image matrix, read in onTouch and onScale
    */
    float[] matrixValues;

    /*
    Last recorded touch position, used for calculating drag
    */
    PointF lastTouch = new PointF();

    /*
    Width and height of the image content as fitted
    into the view at zoom 1
     */
    float contentWidth;
    float contentHeight;

    /*
    width and height values of TouchImageView
    */
    float viewWidth;
    float viewHeight;

    /*
    width and height values of Bitmap image
    */
    float bitmapWidth;
    float bitmapHeight;

    /*
    x and y offset used to center the image in TouchImageView
   */
    float transX;
    float transY;

    /*
    max zoom and min zoom values
    */
    float maxZoom = 3;
    float minZoom = 1;

    /*
    Maximum translation allowed for the zoomed image
    unit is in amount of pixels
     */
    float maxTransX;
    float maxTransY;

    /*
    mode of touch motion event ie drag, zoom, none
     */
    int touchMode = MODE_NONE;

    /*
    Actual scale factor to be applied to image
     */
    float currentZoom = 1;

    /*
    Context used for attaching gesture detector
     */
    Context context;

    //coordinates where touch began
    PointF downTouch = new PointF();

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Log.d(TAG, "sharedConstructing: ");
        super.setClickable(true);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw through the image matrix set here instead of
        // fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new TouchListener());
    }


    /**
     * Records the bitmap's pixel size for onMeasure; a null bitmap leaves the previous size in
     * place.
     */
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    class TouchListener implements OnTouchListener {

        public boolean onTouch(View view, MotionEvent event) {
            // Returning false while zoom mode is off leaves the event unhandled by this listener.
            if (!HappyActivity.zoomMode) {
                return false;
            }

            // Every event goes to the scale detector first, so a second finger can start a pinch;
            // onScaleBegin then sets MODE_ZOOM, which stops dragging.
            scaleDetector.onTouchEvent(event);
            matrix.getValues(matrixValues);
            // x and y are the current matrix translation, which the drag limits below are checked
            // against.
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(event.getX(), event.getY());
                    downTouch.set(lastTouch);
                    touchMode = MODE_DRAG;
                    setImageMatrix(matrix);
                    invalidate();
                    return true;

                case MotionEvent.ACTION_UP:
                    touchMode = MODE_NONE;
                    int xDiff = (int) Math.abs(curr.x - downTouch.x);
                    int yDiff = (int) Math.abs(curr.y - downTouch.y);
                    if (xDiff < CLICK_SLOP && yDiff < CLICK_SLOP) {
                        performClick();
                        setImageMatrix(matrix);
                        invalidate();
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers ends the gesture; dragging resumes only after a
                    // new ACTION_DOWN sets MODE_DRAG.
                    touchMode = MODE_NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == MODE_DRAG) {
                        float deltaX = curr.x - lastTouch.x;
                        float deltaY = curr.y - lastTouch.y;
                        // Translation is kept between -maxTrans and 0 on each axis. When the
                        // zoomed image is narrower than the view, horizontal movement is dropped;
                        // when it is shorter, vertical movement is dropped. Example: x = -50 and
                        // deltaX = 80 gives x + deltaX = 30 > 0, so deltaX becomes 50 and x ends
                        // at 0.
                        float scaleWidth = Math.round(contentWidth * currentZoom);
                        float scaleHeight = Math.round(contentHeight * currentZoom);
                        if (scaleWidth < viewWidth) {
                            deltaX = 0;
                            if (y + deltaY > 0)
                                deltaY = -y;
                            else if (y + deltaY < -maxTransY)
                                deltaY = -(y + maxTransY);
                        } else if (scaleHeight < viewHeight) {
                            deltaY = 0;
                            if (x + deltaX > 0)
                                deltaX = -x;
                            else if (x + deltaX < -maxTransX)
                                deltaX = -(x + maxTransX);
                        } else {
                            if (x + deltaX > 0)
                                deltaX = -x;
                            else if (x + deltaX < -maxTransX)
                                deltaX = -(x + maxTransX);

                            if (y + deltaY > 0)
                                deltaY = -y;
                            else if (y + deltaY < -maxTransY)
                                deltaY = -(y + maxTransY);
                        }
                        // postTranslate applies after the existing scale, so the deltas move the
                        // image in screen pixels.
                        matrix.postTranslate(deltaX, deltaY);
                        // lastTouch is updated only while dragging, so the next move is measured
                        // from this point.
                        lastTouch.set(curr.x, curr.y);
                    }
                    break;
                // Other actions, such as a second pointer going down, reapply the matrix and are
                // reported as handled.
                default:
                    setImageMatrix(matrix);
                    invalidate();
                    return true; // indicate event was handled
            }

            setImageMatrix(matrix);
            invalidate();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = MODE_ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!HappyActivity.zoomMode) {
                return false;
            }

            // Each step is clamped to ±5%, so a pinch reporting 1.2 is applied as 1.05 and zoom
            // changes gradually.
            float scaleFactor = Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05f);
            float origScale = currentZoom;
            currentZoom *= scaleFactor;

            // On overshoot, scaleFactor is recomputed so the matrix lands exactly on the bound.
            // From zoom 2.9 with factor 1.05, the zoom would be 3.045, so currentZoom becomes 3
            // and scaleFactor 3/2.9 ≈ 1.034.
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / origScale;
            }

            // Limits for how far left and up the image may shift at this zoom. Example: view 1000
            // wide, transX 100, zoom 2 gives 2000 - 1000 - 400 = 600 on the horizontal axis.
            maxTransX = currentZoom * viewWidth - viewWidth - (2 * transX * currentZoom);
            maxTransY = currentZoom * viewHeight - viewHeight - (2 * transY * currentZoom);

            // While the zoomed content still fits in either dimension, scaling is about the view
            // centre to keep the image centred. Otherwise it scales about the pinch focus point.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

                // Only shrinking can pull the image away from an edge, so only then is the
                // translation moved back inside the limits.
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (scaleFactor < 1) {
                        // If the content is narrower than the view, only the vertical position is
                        // corrected; otherwise only the horizontal one.
                        if (Math.round(contentWidth * currentZoom) < viewWidth) {
                            if (y < -maxTransY)
                                matrix.postTranslate(0, -(y + maxTransY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxTransX)
                                matrix.postTranslate(-(x + maxTransX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                // Both axes are corrected here because the content overflows the view in both
                // directions.
                if (scaleFactor < 1) {
                    if (x < -maxTransX)
                        matrix.postTranslate(-(x + maxTransX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -maxTransY)
                        matrix.postTranslate(0, -(y + maxTransY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With zoom mode off, the view is measured normally and the matrix and fitted sizes keep
        // their old values.
        if (!HappyActivity.zoomMode) {
            return;
        }
        Log.d(TAG, "onMeasure: ");
        float scale;
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller ratio fits the whole bitmap. A 2000x1000 bitmap in a 1000x1000 view gives
        // scale 0.5, transX 0 and transY (1000-500)/2 = 250, so the content is 1000x500.
        scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // setScale replaces the whole matrix, so each measurement discards any earlier pan or
        // zoom, and the zoom count restarts at 1 to match.
        currentZoom = 1;
        transY = viewHeight - (bitmapHeight * scale);
        transX = viewWidth - (bitmapWidth * scale);
        transY = transY / 2;
        transX = transX / 2;
        matrix.postTranslate(transX, transY);
        contentWidth = viewWidth - (transX * 2);
        contentHeight = viewHeight - (transY * 2);
        // At zoom 1 this works out to -2·transX and -2·transY, which is 0 on a side the image
        // fills.
        maxTransX = (currentZoom * viewWidth) - viewWidth - (2 * transX * currentZoom);
        maxTransY = (currentZoom * viewHeight) - viewHeight - (2 * transY * currentZoom);
        setImageMatrix(matrix);
    }

}
