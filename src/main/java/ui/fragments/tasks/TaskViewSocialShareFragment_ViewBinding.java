/*
 * Connects a TaskViewSocialShareFragment to its inflated layout. The constructor looks up each
 * view by id, casts it to its declared type, stores it in the target's fields, and attaches a
 * click handler to the share container. A missing or wrongly typed view makes the lookup throw
 * with the field named in the message, so the layout must contain every listed id. unbind reverses
 * this work by clearing the fields and the click handler; it must run only once, after the views
 * are no longer used, because a second call throws.
 */
package ui.fragments.tasks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnovel.R;

public class TaskViewSocialShareFragment_ViewBinding<T extends TaskViewSocialShareFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can still remove the click listener after the target's own field for this
   * view has been cleared.
   */
  private View rlShareTaskView;

  @UiThread
  public TaskViewSocialShareFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivUserThumbPost = Utils.findRequiredViewAsType(source, R.id.ivUserThumbPost, "field 'ivUserThumbPost'", ImageView.class);
    target.ivTimeThumbPost = Utils.findRequiredViewAsType(source, R.id.ivTimeThumbPost, "field 'ivTimeThumbPost'", ImageView.class);
    target.ivShareImagePost = Utils.findRequiredViewAsType(source, R.id.ivShareImagePost, "field 'ivShareImagePost'", ImageView.class);
    target.ivShareSocialThumb = Utils.findRequiredViewAsType(source, R.id.ivShareSocialThumb, "field 'ivShareSocialThumb'", ImageView.class);
    target.ivDone = Utils.findRequiredViewAsType(source, R.id.ivDone, "field 'ivDone'", ImageView.class);
    target.ivUserThumbAfterShare = Utils.findRequiredViewAsType(source, R.id.ivUserThumbAfterShare, "field 'ivUserThumbAfterShare'", ImageView.class);
    target.ivUserThumbPostDone = Utils.findRequiredViewAsType(source, R.id.ivUserThumbPostDone, "field 'ivUserThumbPostDone'", ImageView.class);
    target.ivTimeThumbPostDone = Utils.findRequiredViewAsType(source, R.id.ivTimeThumbPostDone, "field 'ivTimeThumbPostDone'", ImageView.class);
    target.ivWebImagePostDone = Utils.findRequiredViewAsType(source, R.id.ivWebImagePostDone, "field 'ivWebImagePostDone'", ImageView.class);
    target.tvYourPostAfterShare = Utils.findRequiredViewAsType(source, R.id.tvYourPostAfterShare, "field 'tvYourPostAfterShare'", TextView.class);
    target.tvViewSharePost = Utils.findRequiredViewAsType(source, R.id.tvViewSharePost, "field 'tvViewSharePost'", TextView.class);
    target.tvShareDone = Utils.findRequiredViewAsType(source, R.id.tvShareDone, "field 'tvShareDone'", TextView.class);
    target.tvUserNamePost = Utils.findRequiredViewAsType(source, R.id.tvUserNamePost, "field 'tvUserNamePost'", TextView.class);
    target.tvPostTime = Utils.findRequiredViewAsType(source, R.id.tvPostTime, "field 'tvPostTime'", TextView.class);
    target.tvWebPostData = Utils.findRequiredViewAsType(source, R.id.tvWebPostData, "field 'tvWebPostData'", TextView.class);
    target.tvsharetext = Utils.findRequiredViewAsType(source, R.id.tvsharetext, "field 'tvsharetext'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
    target.tvUserNameAfterShare = Utils.findRequiredViewAsType(source, R.id.tvUserNameAfterShare, "field 'tvUserNameAfterShare'", TextView.class);
    target.tvPostTimeAfterShare = Utils.findRequiredViewAsType(source, R.id.tvPostTimeAfterShare, "field 'tvPostTimeAfterShare'", TextView.class);
    target.tvUserNamePostDone = Utils.findRequiredViewAsType(source, R.id.tvUserNamePostDone, "field 'tvUserNamePostDone'", TextView.class);
    target.tvPostTimeDone = Utils.findRequiredViewAsType(source, R.id.tvPostTimeDone, "field 'tvPostTimeDone'", TextView.class);
    target.tvWebPostDataDone = Utils.findRequiredViewAsType(source, R.id.tvWebPostDataDone, "field 'tvWebPostDataDone'", TextView.class);
    target.relativeLayoutViewAndShare = Utils.findRequiredViewAsType(source, R.id.relativeLayoutViewAndShare, "field 'relativeLayoutViewAndShare'", RelativeLayout.class);
    // The description names both the field and the click method, so a lookup error points at both
    // uses of this view.
    view = Utils.findRequiredView(source, R.id.rlShareTask, "field 'rlShareTask' and method 'shareSocialTask'");
    target.rlShareTask = Utils.castView(view, R.id.rlShareTask, "field 'rlShareTask'", RelativeLayout.class);
    rlShareTaskView = view;
    // The debouncing listener drops a click that arrives too soon after another, so
    // shareSocialTask runs once for a quick burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareSocialTask();
      }
    });
    target.rvAfterShareAndView = Utils.findRequiredViewAsType(source, R.id.rvAfterShareAndView, "field 'rvAfterShareAndView'", RelativeLayout.class);
    target.relativeLayoutWebUploadDataAfterShare = Utils.findRequiredViewAsType(source, R.id.relativeLayoutWebUploadDataAfterShare, "field 'relativeLayoutWebUploadDataAfterShare'", RelativeLayout.class);
    target.rvPostShareDone = Utils.findRequiredViewAsType(source, R.id.rvPostShareDone, "field 'rvPostShareDone'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end, a repeated unbind fails here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivUserThumbPost = null;
    target.ivTimeThumbPost = null;
    target.ivShareImagePost = null;
    target.ivShareSocialThumb = null;
    target.ivDone = null;
    target.ivUserThumbAfterShare = null;
    target.ivUserThumbPostDone = null;
    target.ivTimeThumbPostDone = null;
    target.ivWebImagePostDone = null;
    target.tvYourPostAfterShare = null;
    target.tvViewSharePost = null;
    target.tvShareDone = null;
    target.tvUserNamePost = null;
    target.tvPostTime = null;
    target.tvWebPostData = null;
    target.tvsharetext = null;
    target.tvDone = null;
    target.tvUserNameAfterShare = null;
    target.tvPostTimeAfterShare = null;
    target.tvUserNamePostDone = null;
    target.tvPostTimeDone = null;
    target.tvWebPostDataDone = null;
    target.relativeLayoutViewAndShare = null;
    target.rlShareTask = null;
    target.rvAfterShareAndView = null;
    target.relativeLayoutWebUploadDataAfterShare = null;
    target.rvPostShareDone = null;

    // The listener is detached through the saved view because target.rlShareTask has just been set
    // to null.
    rlShareTaskView.setOnClickListener(null);
    rlShareTaskView = null;

    this.target = null;
  }
}
