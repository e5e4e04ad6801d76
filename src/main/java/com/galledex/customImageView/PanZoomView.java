/*
 * Shows a picture that a one-finger drag moves and a pinch scales, starting from the centre crop
 * the view applies itself. Every touch event goes to the scale detector first. Single-finger moves
 * and the detector's onScale callback both end in moveBy. On its first call, moveBy copies the
 * crop matrix the view computed and switches to MATRIX scaling; after that it adds each step to
 * that one matrix. Setting a new bitmap puts the view back in CENTER_CROP, so the next gesture
 * starts again from the crop.
 */
package com.galledex.customImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture starts centre-cropped, moves with a drag and zooms with a pinch.
 */
public class PanZoomView extends ImageView {
    /**
     * Holds the summed transform once the view is in MATRIX mode; moveBy keeps adding to it and
     * hands it back to the view.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public PanZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Scales about the pinch centre with no shift, so the point between the
                        // fingers stays where it is.
                        moveBy(factor, 0, 0, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A new picture starts centre-cropped again.
        setScaleType(ScaleType.CENTER_CROP);
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = 0;
        // On ACTION_POINTER_UP the lifting finger is still in the event; reading index 1 records
        // where the remaining finger is, so the next move measures from it rather than jumping.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) {
            // The first finger left: follow the one that stays.
            index = 1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            moveBy(1, event.getX() - lastX, event.getY() - lastY, 0, 0);
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void moveBy(float scale, float dx, float dy, float focusX, float focusY) {
        // Copying the view's own crop matrix before the switch keeps the picture where CENTER_CROP
        // placed it, instead of jumping to its unscaled top-left position.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Both steps act in view coordinates after everything before them. Scaling by 1.5 about
        // (200, 100) keeps that point fixed and moves a point at (300, 100) to (350, 100).
        matrix.postScale(scale, scale, focusX, focusY);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
