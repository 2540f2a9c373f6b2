/*
 * Reserves room below each RecyclerView item but the last and paints the divider drawable into
 * that room. getItemOffsets and onDraw apply the same position test and the same height, at least
 * one pixel, so the painted strip fills exactly the reserved gap. Nothing is reserved or drawn
 * when ContextCompat returns no drawable for the resource.
 */
package ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a divider line under every timeline item except the last one.
 */
public class TimeLineItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public TimeLineItemDecoration(Context context, int dividerResId) {
        divider = ContextCompat.getDrawable(context, dividerResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            // A drawable without an intrinsic size reports -1, and the floor turns that into a
            // one-pixel line.
            outRect.bottom = Math.max(divider.getIntrinsicHeight(), 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = Math.max(divider.getIntrinsicHeight(), 1);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bottom margin places the line just under the item, inside the offset reserved
            // for it, and adding the translation keeps the line attached to the item while it
            // animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(canvas);
        }
    }
}
