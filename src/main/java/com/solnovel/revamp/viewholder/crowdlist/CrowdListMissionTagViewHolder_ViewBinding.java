/*
 * The constructor looks up the tag text view and the row layout inside the given item view and
 * stores them on the holder. unbind sets both back to null and then clears the target.
 */
package com.solnovel.revamp.viewholder.crowdlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnovel.R;

/**
 * Binds the tag text and its row layout of CrowdListMissionTagViewHolder.
 */
public class CrowdListMissionTagViewHolder_ViewBinding<T extends CrowdListMissionTagViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CrowdListMissionTagViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Fails when source lacks this id or the view there is not of the stated class; the quoted
    // field name goes into that error.
    target.textViewMissionTag = Utils.findRequiredViewAsType(source, R.id.textViewMissionTag, "field 'textViewMissionTag'", TextView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because this.target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the holder's references to the views of the unbound layout.
    target.textViewMissionTag = null;
    target.linearLayout = null;

    this.target = null;
  }
}
