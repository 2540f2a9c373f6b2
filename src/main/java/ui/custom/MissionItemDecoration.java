/*
 * Spaces RecyclerView items apart by reserving a bottom offset under items, leaving the end of the
 * list flush.
 */
package ui.custom;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed vertical gap (in pixels) below every item except the last one.
 */
public class MissionItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public MissionItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the gap and position 4 gets none; a view with no
        // adapter position gets no offset.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
