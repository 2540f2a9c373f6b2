// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, grid fork). It
// shows the image with a crop window that can be moved and resized from its corners, or, with
// cropping off, the whole image under a grid whose cells are tapped on and off.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Draws a bitmap scaled to fit and centred in the view, with either a crop window that is moved
 * and resized from its corners (allowCrop) or, without cropping, the whole image under a
 * columns-by-rows grid whose cells toggle on tap. setOptions, setImageBitmap and onSizeChanged
 * each rerun layoutImage, which does nothing until a bitmap and a non-zero size are both present,
 * and resets the crop window to 90% of the image. ACTION_DOWN picks dragMode, ACTION_MOVE moves or
 * resizes cropRect inside imageRect, and ACTION_UP toggles the tapped cell index (row * columns +
 * column) in a sorted set. getCroppedImage maps cropRect back to bitmap pixels and needs a bitmap
 * and a completed layout first.
 */
public class CropImageView extends View {

    /** When the grid is drawn over the crop window. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint cellPaint = new Paint();
    private final float handleRadius;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final TreeSet<Integer> clicked = new TreeSet<>();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON;
    private float aspectRatio = 1;
    private boolean fixAspectRatio;
    private int columns = 1;
    private int rows = 1;
    private boolean allowCrop = true;
    private boolean touching;
    /** 0 moves the window, 1 to 4 drag the top-left, top-right, bottom-right, bottom-left corner. */
    private int dragMode = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        linePaint.setColor(0xAAFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        shadePaint.setColor(0x99000000);
        cellPaint.setColor(0x6600BCD4);
    }

    void setOptions(Guidelines guidelines, int aspectX, int aspectY, boolean fixAspectRatio, int columns, int rows,
                    boolean allowCrop) {
        this.guidelines = guidelines;
        this.aspectRatio = aspectY > 0 ? (float) aspectX / aspectY : 1;
        this.fixAspectRatio = fixAspectRatio;
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.allowCrop = allowCrop;
        layoutImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the image in the view and opens the crop window at 90% of it, at the aspect ratio. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (!allowCrop) {
            cropRect.set(imageRect);
        } else {
            float cw = w * 0.9f;
            float ch = h * 0.9f;
            if (fixAspectRatio) {
                if (cw / ch > aspectRatio) cw = ch * aspectRatio; else ch = cw / aspectRatio;
            }
            cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                    imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        if (allowCrop) {
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        } else {
            for (int index : clicked) {
                RectF cell = cell(index % columns, index / columns);
                canvas.drawRect(cell, cellPaint);
            }
        }
        canvas.drawRect(cropRect, linePaint);
        if (!allowCrop || guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int c = 1; c < columns; c++) {
                float x = cropRect.left + cropRect.width() * c / columns;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint);
            }
            for (int r = 1; r < rows; r++) {
                float y = cropRect.top + cropRect.height() * r / rows;
                canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint);
            }
        }
    }

    private RectF cell(int column, int row) {
        float cw = cropRect.width() / columns;
        float ch = cropRect.height() / rows;
        return new RectF(cropRect.left + column * cw, cropRect.top + row * ch,
                cropRect.left + (column + 1) * cw, cropRect.top + (row + 1) * ch);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = x;
                lastY = y;
                dragMode = allowCrop ? pickDragMode(x, y) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (dragMode > 0) {
                    resize(x, y);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!allowCrop && cropRect.contains(x, y)) {
                    int column = Math.min(columns - 1, (int) ((x - cropRect.left) * columns / cropRect.width()));
                    int row = Math.min(rows - 1, (int) ((y - cropRect.top) * rows / cropRect.height()));
                    int index = row * columns + column;
                    if (!clicked.remove(index)) {
                        clicked.add(index);
                    }
                }
                touching = false;
                dragMode = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragMode = -1;
                break;
        }
        invalidate();
        return true;
    }

    private int pickDragMode(float x, float y) {
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= handleRadius) {
                return i + 1;
            }
        }
        return cropRect.contains(x, y) ? 0 : -1;
    }

    /** Moves the dragged corner while the opposite corner stays put, inside the image. */
    private void resize(float x, float y) {
        float anchorX = dragMode == 1 || dragMode == 4 ? cropRect.right : cropRect.left;
        float anchorY = dragMode == 1 || dragMode == 2 ? cropRect.bottom : cropRect.top;
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        float minSize = handleRadius * 2;
        float w = Math.max(minSize, Math.abs(x - anchorX));
        float h = Math.max(minSize, Math.abs(y - anchorY));
        if (fixAspectRatio) {
            float maxW = x < anchorX ? anchorX - imageRect.left : imageRect.right - anchorX;
            float maxH = y < anchorY ? anchorY - imageRect.top : imageRect.bottom - anchorY;
            w = Math.min(Math.max(w, h * aspectRatio), Math.min(maxW, maxH * aspectRatio));
            h = w / aspectRatio;
        }
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        cropRect.set(left, top, left + w, top + h);
        cropRect.intersect(imageRect);
    }

    /** The part of the image inside the crop window, at the loaded bitmap's resolution. */
    Bitmap getCroppedImage() {
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    ArrayList<Integer> getClickedRectsIndices() {
        return new ArrayList<>(clicked);
    }
}
