package android.databinding;

import android.view.View;

import com.solnovel.BR;
import com.solnovel.R;
import com.solnovel.databinding.ActivityNotificationRevampBinding;
import com.solnovel.databinding.ItemNotificationActivityBinding;

/**
 * Maps the app's two data-binding layouts to their binding classes, as the data binding compiler
 * normally generates it. DataBindingUtil creates one instance and asks it for every bind.
 */
class DataBinderMapper {
    /** The app's minSdkVersion; ViewDataBinding reads it to pick its rebind strategy. */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Returns null for a layout that is not a data-binding layout. Each binding's bind() checks
     * the root view's "layout/..._0" tag and throws when it does not match.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_notification_revamp) {
            return ActivityNotificationRevampBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.item_notification_activity) {
            return ItemNotificationActivityBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** Only merge layouts have several root views, and the app has no such binding layout. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** Turns a root view's tag, such as "layout/item_notification_activity_0", into its layout id. */
    int getLayoutId(String tag) {
        if ("layout/activity_notification_revamp_0".equals(tag)) {
            return R.layout.activity_notification_revamp;
        }
        if ("layout/item_notification_activity_0".equals(tag)) {
            return R.layout.item_notification_activity;
        }
        return 0;
    }

    /** BR ids name bindable properties; the app has only BR._all. */
    String convertBrIdToString(int id) {
        return id == BR._all ? "_all" : null;
    }
}
