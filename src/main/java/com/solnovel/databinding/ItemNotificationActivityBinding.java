/*
 * Binds the views of the item_notification_activity layout to typed fields. Each factory ends in
 * the constructor, which has mapBindings fill a 6-slot array and casts each slot into its field.
 * The root RelativeLayout goes in slot 0 and the five views from sViewsWithIds in slots 1 to 5.
 * With no layout variables, the dirty-flag methods only set, test and clear one flag.
 */
package com.solnovel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemNotificationActivityBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot; the constructor's casts rely on these slot numbers.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.img_content, 1);
        sViewsWithIds.put(R.id.notificationTitle, 2);
        sViewsWithIds.put(R.id.notificationDesc, 3);
        sViewsWithIds.put(R.id.notificationTime, 4);
        sViewsWithIds.put(R.id.viewLine, 5);
    }

    // views
    public final CircleImageView imgContent;
    public final TextView notificationDesc;
    public final TextView notificationTime;
    public final TextView notificationTitle;
    public final RelativeLayout relativeLayoutItemContent;
    public final View viewLine;
    /**
     * Starts with every bit set, so pending work is reported from the start until executeBindings
     * runs.
     */
    private long mDirtyFlags = -1;

    public ItemNotificationActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 6 is the root plus the five ids registered above.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.imgContent = (CircleImageView) bindings[1];
        this.notificationDesc = (TextView) bindings[3];
        this.notificationTime = (TextView) bindings[4];
        this.notificationTitle = (TextView) bindings[2];
        this.relativeLayoutItemContent = (RelativeLayout) bindings[0];
        // Drops the layout tag that bind checked, then setRootTag stores this binding on the root
        // in its place.
        this.relativeLayoutItemContent.setTag(null);
        this.viewLine = (View) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the only flag and schedules a rebind that just clears it again.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true after construction or invalidateAll until executeBindings zeroes the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout accepts no variable id, so every call reports false.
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
            // Snapshot and reset happen together under the lock; no view updates follow because
            // nothing is bound to data.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    public static ItemNotificationActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component when none is given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemNotificationActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemNotificationActivityBinding) DataBindingUtil
                .<ItemNotificationActivityBinding>inflate(inflater, com.solnovel.R.layout.item_notification_activity, root, attachToRoot, bindingComponent);
    }

    public static ItemNotificationActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemNotificationActivityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates detached and without a parent, then passes the view to bind for the tag check.
        return bind(inflater.inflate(com.solnovel.R.layout.item_notification_activity, null, false), bindingComponent);
    }

    public static ItemNotificationActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemNotificationActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view carrying this layout's root tag; any other, including an untagged
        // view, raises a RuntimeException naming the tag found.
        if (!"layout/item_notification_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemNotificationActivityBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
