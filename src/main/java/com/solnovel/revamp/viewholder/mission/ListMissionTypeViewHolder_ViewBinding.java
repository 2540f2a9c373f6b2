/*
 * Wires the views found under a root view into the fields of a ListMissionTypeViewHolder, and
 * later releases them. The constructor looks up twenty-three views by resource id and assigns each
 * to the matching holder field. unbind sets every one of those fields back to null. Both methods
 * go through the stored target, which is non-null from construction until the first unbind, so
 * unbind can succeed only once.
 */
package com.solnovel.revamp.viewholder.mission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnovel.R;

public class ListMissionTypeViewHolder_ViewBinding<T extends ListMissionTypeViewHolder> implements Unbinder {
  /**
   * Holder being bound; it is set in the constructor and cleared at the end of unbind, so null
   * here means the bindings were already released.
   */
  protected T target;

  @UiThread
  public ListMissionTypeViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field string in the message, if the id is missing under
    // source or the view is not of the given class. A layout change that drops or retypes one of
    // these ids therefore fails when the holder is built, not on first use.
    target.imageViewListPhoto = Utils.findRequiredViewAsType(source, R.id.imageViewListPhoto, "field 'imageViewListPhoto'", ImageView.class);
    target.imageViewMissionType = Utils.findRequiredViewAsType(source, R.id.imageViewMissionType, "field 'imageViewMissionType'", ImageView.class);
    target.imageViewLocationIcon = Utils.findRequiredViewAsType(source, R.id.imageViewLocationIcon, "field 'imageViewLocationIcon'", ImageView.class);
    target.textViewDistanceAndTime = Utils.findRequiredViewAsType(source, R.id.textViewDistanceAndTime, "field 'textViewDistanceAndTime'", TextView.class);
    target.textViewMissionStatus = Utils.findRequiredViewAsType(source, R.id.textViewMissionStatus, "field 'textViewMissionStatus'", TextView.class);
    target.textViewMissionName = Utils.findRequiredViewAsType(source, R.id.textViewMissionName, "field 'textViewMissionName'", TextView.class);
    target.textViewReplie = Utils.findRequiredViewAsType(source, R.id.textViewReplie, "field 'textViewReplie'", TextView.class);
    target.textViewReplieCount = Utils.findRequiredViewAsType(source, R.id.textViewReplieCount, "field 'textViewReplieCount'", TextView.class);
    target.textViewComment = Utils.findRequiredViewAsType(source, R.id.textViewComment, "field 'textViewComment'", TextView.class);
    target.textViewCommentCount = Utils.findRequiredViewAsType(source, R.id.textViewCommentCount, "field 'textViewCommentCount'", TextView.class);
    target.textViewMissionType = Utils.findRequiredViewAsType(source, R.id.textViewMissionType, "field 'textViewMissionType'", TextView.class);
    target.textViewMissionLocked = Utils.findRequiredViewAsType(source, R.id.textViewMissionLocked, "field 'textViewMissionLocked'", TextView.class);
    target.textViewNodesc = Utils.findRequiredViewAsType(source, R.id.textViewNodesc, "field 'textViewNodesc'", TextView.class);
    target.textViewNodescCount = Utils.findRequiredViewAsType(source, R.id.textViewNodescCount, "field 'textViewNodescCount'", TextView.class);
    target.textViewPoints = Utils.findRequiredViewAsType(source, R.id.textViewPoints, "field 'textViewPoints'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textViewTime, "field 'textViewTime'", TextView.class);
    // The last seven fields are container layouts, so their ids must point to RelativeLayout
    // elements in the layout.
    target.relativeLayoutHeaderMissionStatus = Utils.findRequiredViewAsType(source, R.id.relativeLayoutHeaderMissionStatus, "field 'relativeLayoutHeaderMissionStatus'", RelativeLayout.class);
    target.relativeLayoutRepliesAndCommnet = Utils.findRequiredViewAsType(source, R.id.relativeLayoutRepliesAndCommnet, "field 'relativeLayoutRepliesAndCommnet'", RelativeLayout.class);
    target.relativeLayoutlockedOrNotJoinMission = Utils.findRequiredViewAsType(source, R.id.relativeLayoutlockedOrNotJoinMission, "field 'relativeLayoutlockedOrNotJoinMission'", RelativeLayout.class);
    target.relativeLayoutNoDesc = Utils.findRequiredViewAsType(source, R.id.relativeLayoutNoDesc, "field 'relativeLayoutNoDesc'", RelativeLayout.class);
    target.relativeLayoutPoints = Utils.findRequiredViewAsType(source, R.id.relativeLayoutPoints, "field 'relativeLayoutPoints'", RelativeLayout.class);
    target.relativeLayoutLocationBased = Utils.findRequiredViewAsType(source, R.id.relativeLayoutLocationBased, "field 'relativeLayoutLocationBased'", RelativeLayout.class);
    target.relativeLayoutNonLocationBased = Utils.findRequiredViewAsType(source, R.id.relativeLayoutNonLocationBased, "field 'relativeLayoutNonLocationBased'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind nulls this.target at its end, so a second call throws here instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor needs a matching null assignment here, or the holder
    // keeps a reference into the old view tree.
    target.imageViewListPhoto = null;
    target.imageViewMissionType = null;
    target.imageViewLocationIcon = null;
    target.textViewDistanceAndTime = null;
    target.textViewMissionStatus = null;
    target.textViewMissionName = null;
    target.textViewReplie = null;
    target.textViewReplieCount = null;
    target.textViewComment = null;
    target.textViewCommentCount = null;
    target.textViewMissionType = null;
    target.textViewMissionLocked = null;
    target.textViewNodesc = null;
    target.textViewNodescCount = null;
    target.textViewPoints = null;
    target.textViewTime = null;
    target.relativeLayoutHeaderMissionStatus = null;
    target.relativeLayoutRepliesAndCommnet = null;
    target.relativeLayoutlockedOrNotJoinMission = null;
    target.relativeLayoutNoDesc = null;
    target.relativeLayoutPoints = null;
    target.relativeLayoutLocationBased = null;
    target.relativeLayoutNonLocationBased = null;

    // Cleared last, after the holder fields, so the check above sees null on any later call.
    this.target = null;
  }
}
