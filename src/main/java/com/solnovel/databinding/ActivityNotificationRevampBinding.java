/*
 * Binds the views of the activity_notification_revamp layout to typed fields. The static factories
 * either inflate the layout or wrap an already-inflated view. Both paths end in the constructor,
 * which has mapBindings fill a 12-slot array, with the root in slot 0 and the views from
 * sViewsWithIds in slots 1 to 11, then casts each slot into its field. The layout has no
 * variables, so invalidateAll, hasPendingBindings and executeBindings only set, test and clear one
 * dirty flag without touching any view.
 */
package com.solnovel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

public class ActivityNotificationRevampBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view resource id to its slot in the array mapBindings returns; the constructor's
     * casts use the same slot numbers.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.coordinatorLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.imageViewback, 3);
        sViewsWithIds.put(R.id.tvNotificationTitle, 4);
        sViewsWithIds.put(R.id.relativeLayoutContent, 5);
        sViewsWithIds.put(R.id.frameLayoutSkeleton, 6);
        sViewsWithIds.put(R.id.frameLayoutMain, 7);
        sViewsWithIds.put(R.id.rlNotificationPrefs, 8);
        sViewsWithIds.put(R.id.ivNotificationsPrefs, 9);
        sViewsWithIds.put(R.id.tvNotificationPrefs, 10);
        sViewsWithIds.put(R.id.recyclerViewNotification, 11);
    }

    // views
    public final CoordinatorLayout coordinatorLayout;
    public final FrameLayout frameLayoutMain;
    public final FrameLayout frameLayoutSkeleton;
    public final ImageView imageViewback;
    public final ImageView ivNotificationsPrefs;
    private final RelativeLayout mboundView0;
    public final RecyclerView recyclerViewNotification;
    public final RelativeLayout relativeLayoutContent;
    public final RelativeLayout rlNotificationPrefs;
    public final Toolbar toolbar;
    public final TextView tvNotificationPrefs;
    public final TextView tvNotificationTitle;
    /**
     * Starts with every bit set, so the binding reports pending work even before invalidateAll
     * narrows it to 0x1.
     */
    private long mDirtyFlags = -1;

    public ActivityNotificationRevampBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 12 covers the root plus the eleven ids registered above; adding an id to sViewsWithIds
        // means raising this count too.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.frameLayoutMain = (FrameLayout) bindings[7];
        this.frameLayoutSkeleton = (FrameLayout) bindings[6];
        this.imageViewback = (ImageView) bindings[3];
        this.ivNotificationsPrefs = (ImageView) bindings[9];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's layout tag, which bind checked, once the binding has consumed it.
        this.mboundView0.setTag(null);
        this.recyclerViewNotification = (RecyclerView) bindings[11];
        this.relativeLayoutContent = (RelativeLayout) bindings[5];
        this.rlNotificationPrefs = (RelativeLayout) bindings[8];
        this.toolbar = (Toolbar) bindings[2];
        this.tvNotificationPrefs = (TextView) bindings[10];
        this.tvNotificationTitle = (TextView) bindings[4];
        // Stores this binding on the root view so it can be fetched again from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks the single flag dirty and requests a rebind; with no variables, that rebind
            // only clears the flag again.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings runs and zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is accepted, so every call returns false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and zeroes the flags together under the lock so an invalidateAll on another
            // thread cannot slip between the two steps; nothing follows because no view depends on
            // data.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    public static ActivityNotificationRevampBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNotificationRevampBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityNotificationRevampBinding) DataBindingUtil
                .<ActivityNotificationRevampBinding>inflate(inflater, com.solnovel.R.layout.activity_notification_revamp, root, attachToRoot, bindingComponent);
    }

    public static ActivityNotificationRevampBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNotificationRevampBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, which checks the
        // layout tag.
        return bind(inflater.inflate(com.solnovel.R.layout.activity_notification_revamp, null, false), bindingComponent);
    }

    public static ActivityNotificationRevampBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNotificationRevampBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects a view not inflated from this layout's root, recognised by the tag that root
        // carries, with a RuntimeException naming the tag found.
        if (!"layout/activity_notification_revamp_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNotificationRevampBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
