package com.jalderen.jalderen.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch (up to MAX_SCALE times) and pans with one finger while
 * zoomed. Shown at its own scale type until the first pinch; zooming back out restores it.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mZoomMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private ScaleType mRestScaleType;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                if (newScale == 1f) {
                    resetZoom();
                    return true;
                }
                if (mScale == 1f) {
                    // Zooming starts from the matrix the rest scale type draws with.
                    mRestScaleType = getScaleType();
                    mZoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float factor = newScale / mScale;
                mScale = newScale;
                mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mZoomMatrix);
                return true;
            }
        });
    }

    private void resetZoom() {
        if (mScale != 1f) {
            mScale = 1f;
            setScaleType(mRestScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // While zoomed or pinching, a parent such as a ViewPager must not take the gesture.
        if (mScale > 1f || event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on panning from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mZoomMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mZoomMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        return true;
    }
}
