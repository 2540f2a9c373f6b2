/*
 * Binds the view fields of a TaskViewWebsiteRevampFragment to views found by id in a source view,
 * and sends debounced clicks on one layout to the fragment's visitWebsite method. The constructor
 * fills every field and keeps its own reference to the clickable view. unbind then nulls those
 * fields, detaches the click listener and drops the target, so the two must run in that order and
 * once each. A second unbind throws IllegalStateException because target is already null.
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

/**
 * Generic over T so the same binding serves subclasses of the fragment; it writes straight into
 * the target's fields, so those fields must be reachable from this package.
 */
public class TaskViewWebsiteRevampFragment_ViewBinding<T extends TaskViewWebsiteRevampFragment> implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind treats null here as proof that it has
   * already run.
   */
  protected T target;

  /**
   * Held apart from target.rlShareWebdata so unbind can still remove the click listener after it
   * has nulled the target's field.
   */
  private View rlShareWebdataView;

  /**
   * Each findRequiredViewAsType call throws if source lacks the id or the view has a different
   * type, and the quoted description names the field in the error, so the layout must contain
   * every id bound here.
   */
  @UiThread
  public TaskViewWebsiteRevampFragment_ViewBinding(final T target, View source) {
    this.target = target;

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
    target.rlShareTask = Utils.findRequiredViewAsType(source, R.id.rlShareTask, "field 'rlShareTask'", RelativeLayout.class);
    target.rvAfterShareAndView = Utils.findRequiredViewAsType(source, R.id.rvAfterShareAndView, "field 'rvAfterShareAndView'", RelativeLayout.class);
    // Looked up as a plain View so one object can be both cast into the field and given the
    // listener; the description names the field and the method for any error message.
    View view = Utils.findRequiredView(source, R.id.rlShareWebdata, "field 'rlShareWebdata' and method 'visitWebsite'");
    target.rlShareWebdata = Utils.castView(view, R.id.rlShareWebdata, "field 'rlShareWebdata'", RelativeLayout.class);
    rlShareWebdataView = view;
    // Taps go through ButterKnife's debouncing listener, so a rapid repeat tap does not call
    // visitWebsite twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visitWebsite();
      }
    });
    target.rvWebShareDone = Utils.findRequiredViewAsType(source, R.id.rvWebShareDone, "field 'rvWebShareDone'", RelativeLayout.class);
  }

  /**
   * CallSuper obliges an overriding subclass to call this too, so the fields and listener are
   * still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Removing the listener drops the anonymous class's captured reference to target, which would
    // otherwise stay reachable through this view.
    rlShareWebdataView.setOnClickListener(null);
    rlShareWebdataView = null;

    this.target = null;
  }
}
