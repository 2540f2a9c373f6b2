/*
 * Keeps one Matrix and a zoom level that the gesture callbacks share. A pinch or a double tap goes
 * through zoom, and a drag pans the matrix directly. Both then run fixTranslation before the
 * matrix is applied. resetZoom rebuilds the fitted matrix when the drawable or the view size
 * changes, so a zoom does not carry over to a new image. Every touch event feeds both detectors
 * and tells the parent whether it may take the gesture.
 */
package ui.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view and lets the user zoom it with two fingers (up to
 * four times), pan it while zoomed, and toggle zoom with a double tap. A single tap is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted image: 1 means fitted, and zoom clamps it to the range 1 to
     * MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports the later scroll, tap and double-tap events only when
                // onDown returns true.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 a drag does nothing. The distances are negated because onScroll
                // reports previous minus current position.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At scale 3 the factor 1/3 returns the image to 1, and at scale 1 the factor
                // doubles it; in both cases the tapped point stays put.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed (or pinching) the parent pager must not take the gesture as a page swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Fits the whole image in the view, centred, at zoom 1.
     */
    private void resetZoom() {
        Drawable drawable = getDrawable();
        // Before layout, or without a sized drawable, there is nothing to fit; onSizeChanged runs
        // this again once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        scale = 1f;
        // CENTER scales uniformly and centres, e.g. a 2000x1000 image in a 1000x1000 view gets
        // scale 0.5 and a 250-pixel top offset.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The applied factor is recomputed after clamping: at scale 3.5 a pinch of 1.5 asks for
        // 5.25, is capped at 4, and the matrix scales by 4/3.5.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float appliedFactor = newScale / scale;
        scale = newScale;
        matrix.postScale(appliedFactor, appliedFactor, focusX, focusY);
        fixTranslation();
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view, and without empty
     * borders along an axis where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // mapRect turns the image rectangle into its current on-screen bounds, which correction
        // compares with the view size.
        matrix.mapRect(bounds);
        matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
    }

    private static float correction(float start, float end, float viewSize) {
        float length = end - start;
        if (length <= viewSize) {
            // The image fits along this axis, so it is shifted to be centred, e.g. length 600
            // starting at 50 in a 1000 view moves by 150.
            return (viewSize - length) / 2 - start;
        }
        // The image is larger than the view, so a gap at the start or at the end is pulled back
        // and the image covers the view from edge to edge.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
