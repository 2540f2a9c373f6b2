/*
 * Draws a column of rounded grey placeholder cards and sweeps a lighter gradient band across them.
 * onSizeChanged builds the gradient at half the view's width. onAttachedToWindow starts an endless
 * animator that moves shimmerOffset from -0.5 to 1.5 and requests a redraw on each frame. onDraw
 * shifts the gradient by that offset times the width, then paints every card with the same paint,
 * and the animator lives only while the view is attached.
 */
package com.solnovel.revamp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading placeholder for a list: grey skeleton cards (an image block and two text lines each)
 * filling the view, with a light band sweeping across them while the view is shown.
 */
public class ShimmerSkeletonView extends View {

    private static final int BASE_COLOR = Color.parseColor("#E6E6E6");
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#F7F7F7");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Null until the first size change; onDraw draws nothing before then.
     */
    private LinearGradient gradient;
    private ValueAnimator animator;
    /**
     * How far the gradient is shifted, as a fraction of the view width; the animator rewrites it
     * on each frame.
     */
    private float shimmerOffset;

    public ShimmerSkeletonView(Context context) {
        this(context, null);
    }

    public ShimmerSkeletonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans only half the width, and CLAMP repeats the edge colour, which is the
        // base grey, beyond it. So the light band is w/2 wide, and rebuilding it on each size
        // change keeps that proportion.
        gradient = new LinearGradient(0, 0, w / 2f, 0,
                new int[]{BASE_COLOR, HIGHLIGHT_COLOR, BASE_COLOR}, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // At -0.5 the half-width band lies from -0.5w to 0, just off the left edge; at 1.5 it lies
        // from 1.5w to 2w, past the right edge. So each 1200 ms cycle brings the band fully in and
        // fully out.
        animator = ValueAnimator.ofFloat(-0.5f, 1.5f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shimmerOffset = (float) animation.getAnimatedValue();
                // A hidden view skips the redraw, but the animator keeps running.
                if (getVisibility() == VISIBLE) {
                    invalidate();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Dropped here; the next attach builds a new animator.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradient == null) {
            return;
        }
        // The shader moves, not the shapes: all cards share one paint, so the band crosses every
        // card at the same x position.
        shaderMatrix.setTranslate(shimmerOffset * getWidth(), 0);
        gradient.setLocalMatrix(shaderMatrix);

        float density = getResources().getDisplayMetrics().density;
        // With density 2: margin 32px, card height 192px, image 192 - 64 = 128px square, and text
        // starting at 64 + 128 = 192px.
        float margin = 16 * density;
        float cardHeight = 96 * density;
        float imageSize = cardHeight - 2 * margin;
        float radius = 4 * density;
        float textLeft = margin * 2 + imageSize;
        // Cards repeat every cardHeight until the bottom edge, so the last card may be cut off.
        for (float top = 0; top < getHeight(); top += cardHeight) {
            rect.set(margin, top + margin, margin + imageSize, top + margin + imageSize);
            canvas.drawRoundRect(rect, radius, radius, paint);
            rect.set(textLeft, top + margin, getWidth() - margin, top + margin + 14 * density);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The second line starts 26dp below the card's inner top, is 14dp tall, and covers 60%
            // of the width between textLeft and the right margin.
            rect.set(textLeft, top + margin + 26 * density, textLeft + (getWidth() - margin - textLeft) * 0.6f,
                    top + margin + 40 * density);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
