// Stand-in for com.winsontan520.WScratchView (Android-WScratchView library): a grey cover that the
// finger scratches away, reporting after each move the share of the cover that has been cleared.
package com.winsontan520;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Covers the view with a grey bitmap built in onSizeChanged; each finger move clears the stroke
 * path so far and reports the cleared share, sampled on about a 100 by 100 grid, to the callback.
 * Lifting or cancelling calls onDetach(true). setScratchAll(true) hides the cover and ignores
 * touches; false repaints it whole.
 */
public class WScratchView extends View {

    public interface OnScratchCallback {
        /** percentage runs from 0 to 100. */
        void onScratch(float percentage);

        /** Called with true when the finger is lifted from the view. */
        void onDetach(boolean fingerDetach);
    }

    private static final int COVER_COLOR = 0xFFC0C0C0;
    private static final float STROKE_WIDTH_DP = 30;

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cover;
    private Canvas coverCanvas;
    private boolean scratchAll;
    private OnScratchCallback onScratchCallback;

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setOnScratchCallback(OnScratchCallback callback) {
        this.onScratchCallback = callback;
    }

    /** With true the whole cover disappears; with false it is drawn again. */
    public void setScratchAll(boolean scratchAll) {
        this.scratchAll = scratchAll;
        if (!scratchAll && coverCanvas != null) {
            coverCanvas.drawColor(COVER_COLOR, PorterDuff.Mode.SRC);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            coverCanvas.drawColor(COVER_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null && !scratchAll) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coverCanvas == null || scratchAll) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                coverCanvas.drawPath(path, erasePaint);
                invalidate();
                if (onScratchCallback != null) onScratchCallback.onScratch(getScratchedPercentage());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onScratchCallback != null) onScratchCallback.onDetach(true);
                break;
        }
        return true;
    }

    /** Samples a grid of about 100 x 100 points of the cover and counts the cleared ones. */
    private float getScratchedPercentage() {
        int w = cover.getWidth();
        int h = cover.getHeight();
        int stepX = Math.max(1, w / 100);
        int stepY = Math.max(1, h / 100);
        int total = 0;
        int cleared = 0;
        for (int x = 0; x < w; x += stepX) {
            for (int y = 0; y < h; y += stepY) {
                total++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) {
                    cleared++;
                }
            }
        }
        return total == 0 ? 0 : cleared * 100f / total;
    }
}
