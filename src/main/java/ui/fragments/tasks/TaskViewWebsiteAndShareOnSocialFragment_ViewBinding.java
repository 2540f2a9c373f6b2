/*
 * Connects the views of an inflated layout to the fields of a
 * TaskViewWebsiteAndShareOnSocialFragment, sends two click events to its methods, and undoes all
 * of this on request. The constructor looks up each required view in source, casts it and stores
 * it on target. It also keeps the two clickable views in its own fields so their listeners can be
 * removed later. unbind clears the target's fields, detaches both listeners and drops target, so
 * it works once per binding and throws on any later call.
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

public class TaskViewWebsiteAndShareOnSocialFragment_ViewBinding<T extends TaskViewWebsiteAndShareOnSocialFragment> implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind. A null value afterwards is how unbind
   * detects a second call.
   */
  protected T target;

  /**
   * Keeps the rlShareTask view so unbind can remove its click listener without looking the view up
   * again.
   */
  private View view2131690702;

  /**
   * Keeps the rlShareWebdata view for the same reason.
   */
  private View view2131690726;

  /**
   * Must run on the main thread. If a view is missing from source or has a different type than
   * requested, the Utils lookups throw with the quoted field description, so the layout must
   * contain every id bound here.
   */
  @UiThread
  public TaskViewWebsiteAndShareOnSocialFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ivDone = Utils.findRequiredViewAsType(source, R.id.ivDone, "field 'ivDone'", ImageView.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    target.ivShareSocialThumb = Utils.findRequiredViewAsType(source, R.id.ivShareSocialThumb, "field 'ivShareSocialThumb'", ImageView.class);
    target.ivUserThumbAfterShare = Utils.findRequiredViewAsType(source, R.id.ivUserThumbAfterShare, "field 'ivUserThumbAfterShare'", ImageView.class);
    target.ivWebImageAfterShare = Utils.findRequiredViewAsType(source, R.id.ivWebImageAfterShare, "field 'ivWebImageAfterShare'", ImageView.class);
    target.textViewWebHeading = Utils.findRequiredViewAsType(source, R.id.textViewWebHeading, "field 'textViewWebHeading'", TextView.class);
    target.tvViewShareWeb = Utils.findRequiredViewAsType(source, R.id.tvViewShareWeb, "field 'tvViewShareWeb'", TextView.class);
    target.tvViewStatus = Utils.findRequiredViewAsType(source, R.id.tvViewStatus, "field 'tvViewStatus'", TextView.class);
    target.textViewWebLink = Utils.findRequiredViewAsType(source, R.id.textViewWebLink, "field 'textViewWebLink'", TextView.class);
    target.tvsharetext = Utils.findRequiredViewAsType(source, R.id.tvsharetext, "field 'tvsharetext'", TextView.class);
    target.tvAddPhotoDone = Utils.findRequiredViewAsType(source, R.id.tvAddPhotoDone, "field 'tvAddPhotoDone'", TextView.class);
    target.tvDone = Utils.findRequiredViewAsType(source, R.id.tvDone, "field 'tvDone'", TextView.class);
    target.tvYourPostAfterShare = Utils.findRequiredViewAsType(source, R.id.tvYourPostAfterShare, "field 'tvYourPostAfterShare'", TextView.class);
    target.tvUserNameAfterShare = Utils.findRequiredViewAsType(source, R.id.tvUserNameAfterShare, "field 'tvUserNameAfterShare'", TextView.class);
    target.tvPostTimeAfterShare = Utils.findRequiredViewAsType(source, R.id.tvPostTimeAfterShare, "field 'tvPostTimeAfterShare'", TextView.class);
    target.tvWebPostDataAfterShare = Utils.findRequiredViewAsType(source, R.id.tvWebPostDataAfterShare, "field 'tvWebPostDataAfterShare'", TextView.class);
    target.tvWebHeadAfterShare = Utils.findRequiredViewAsType(source, R.id.tvWebHeadAfterShare, "field 'tvWebHeadAfterShare'", TextView.class);
    target.tvWebLinkAfterShare = Utils.findRequiredViewAsType(source, R.id.tvWebLinkAfterShare, "field 'tvWebLinkAfterShare'", TextView.class);
    target.tvWebViewStatusAfterShare = Utils.findRequiredViewAsType(source, R.id.tvWebViewStatusAfterShare, "field 'tvWebViewStatusAfterShare'", TextView.class);
    target.relativeLayoutViewAndShare = Utils.findRequiredViewAsType(source, R.id.relativeLayoutViewAndShare, "field 'relativeLayoutViewAndShare'", RelativeLayout.class);
    // rlShareTask is both a field and a click target. It is found untyped first and then cast, so
    // the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.rlShareTask, "field 'rlShareTask' and method 'shareTaksOnSocial'");
    target.rlShareTask = Utils.castView(view, R.id.rlShareTask, "field 'rlShareTask'", RelativeLayout.class);
    view2131690702 = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap does
    // not run shareTaksOnSocial twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareTaksOnSocial();
      }
    });
    target.rvAfterShareAndView = Utils.findRequiredViewAsType(source, R.id.rvAfterShareAndView, "field 'rvAfterShareAndView'", RelativeLayout.class);
    // Follows the same pattern as rlShareTask: a tap on rlShareWebdata calls visitWebsite.
    view = Utils.findRequiredView(source, R.id.rlShareWebdata, "field 'rlShareWebdata' and method 'visitWebsite'");
    target.rlShareWebdata = Utils.castView(view, R.id.rlShareWebdata, "field 'rlShareWebdata'", RelativeLayout.class);
    view2131690726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visitWebsite();
      }
    });
    target.rvWebShareDone = Utils.findRequiredViewAsType(source, R.id.rvWebShareDone, "field 'rvWebShareDone'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reads the field into a local before checking it. A repeated unbind finds null here and
    // throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the views be released while the fragment object itself lives on.
    target.ivDone = null;
    target.ivPhoto = null;
    target.ivShareSocialThumb = null;
    target.ivUserThumbAfterShare = null;
    target.ivWebImageAfterShare = null;
    target.textViewWebHeading = null;
    target.tvViewShareWeb = null;
    target.tvViewStatus = null;
    target.textViewWebLink = null;
    target.tvsharetext = null;
    target.tvAddPhotoDone = null;
    target.tvDone = null;
    target.tvYourPostAfterShare = null;
    target.tvUserNameAfterShare = null;
    target.tvPostTimeAfterShare = null;
    target.tvWebPostDataAfterShare = null;
    target.tvWebHeadAfterShare = null;
    target.tvWebLinkAfterShare = null;
    target.tvWebViewStatusAfterShare = null;
    target.relativeLayoutViewAndShare = null;
    target.rlShareTask = null;
    target.rvAfterShareAndView = null;
    target.rlShareWebdata = null;
    target.rvWebShareDone = null;

    // The anonymous listeners capture target. Detaching them before dropping the references stops
    // the views from keeping the fragment reachable.
    view2131690702.setOnClickListener(null);
    view2131690702 = null;
    view2131690726.setOnClickListener(null);
    view2131690726 = null;

    // Cleared last, so the check at the top fails on any later call.
    this.target = null;
  }
}
