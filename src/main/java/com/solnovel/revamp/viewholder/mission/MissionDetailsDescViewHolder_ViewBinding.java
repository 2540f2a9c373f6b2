/*
 * The constructor finds textViewDetailsType inside source and sets it on the holder. unbind sets
 * that field back to null and clears the target, so the holder no longer points at the views.
 */
package com.solnovel.revamp.viewholder.mission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnovel.R;

/**
 * Binds the single view of MissionDetailsDescViewHolder, textViewDetailsType.
 */
public class MissionDetailsDescViewHolder_ViewBinding<T extends MissionDetailsDescViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MissionDetailsDescViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Fails when the layout lacks textViewDetailsType or that view is not a TextView.
    target.textViewDetailsType = Utils.findRequiredViewAsType(source, R.id.textViewDetailsType, "field 'textViewDetailsType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because this.target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textViewDetailsType = null;

    this.target = null;
  }
}
