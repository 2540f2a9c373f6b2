package ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout manager whose scrolling can be switched off, e.g. while coach marks or a
 * disabled screen must keep the list still.
 */
public class MissionsLayoutManager extends LinearLayoutManager {

    private boolean canScrollVertically = true;

    public MissionsLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertically && super.canScrollVertically();
    }
}
