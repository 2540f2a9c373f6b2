// Stand-in for com.github.andreilisun.swipedismissdialog.SwipeDismissDialog (swipe-dismiss-dialog
// library): shows a view centred over a dimmed window; swiping the view away, tapping outside it
// or pressing back dismisses it.
package com.github.andreilisun.swipedismissdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SwipeDismissDialog extends FrameLayout {

    private static final int DIM_COLOR = 0x80000000;

    private final View dialogView;
    private final WindowManager windowManager;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    private SwipeDismissDialog(Builder builder) {
        super(builder.context);
        dialogView = builder.view;
        windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        setBackgroundColor(DIM_COLOR);
        setFocusableInTouchMode(true);
        addView(dialogView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public SwipeDismissDialog show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
        windowManager.addView(this, params);
        requestFocus();
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Takes the touch from the dialog's own views once it moves further than a tap. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    dialogView.setTranslationX(dx);
                    dialogView.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Dragged further than a third of its width: it flies off, otherwise it returns.
                    if (Math.hypot(dx, dy) > dialogView.getWidth() / 3f) {
                        dialogView.animate().translationX(dx * 3).translationY(dy * 3).alpha(0)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                    } else {
                        dialogView.animate().translationX(0).translationY(0);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !isOnDialogView(event)) {
                    dismiss();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnDialogView(MotionEvent event) {
        return event.getX() >= dialogView.getLeft() && event.getX() < dialogView.getRight()
                && event.getY() >= dialogView.getTop() && event.getY() < dialogView.getBottom();
    }

    public static class Builder {
        private final Context context;
        private View view;

        public Builder(Activity activity) {
            this.context = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public SwipeDismissDialog build() {
            return new SwipeDismissDialog(this);
        }
    }
}
