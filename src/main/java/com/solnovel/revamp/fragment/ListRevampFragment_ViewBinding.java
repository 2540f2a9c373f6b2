/*
 * The constructor copies three views found by id in the given source into the fragment's fields,
 * and unbind nulls those fields and then target, so each binding is unbound once.
 */
package com.solnovel.revamp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnovel.R;
import com.solnovel.revamp.view.ShimmerSkeletonView;

/**
 * Binds the skeleton frame, the shimmer view and the recycler view of ListRevampFragment from the
 * view its onCreateView inflated. unbind() clears them again.
 */
public class ListRevampFragment_ViewBinding<T extends ListRevampFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ListRevampFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.frameLayoutSkeleton = Utils.findRequiredViewAsType(source, R.id.frameLayoutSkeleton, "field 'frameLayoutSkeleton'", FrameLayout.class);
    // The id shimmerView fills the field shimmer; the quoted text only names the field in the
    // failure message.
    target.shimmer = Utils.findRequiredViewAsType(source, R.id.shimmerView, "field 'shimmer'", ShimmerSkeletonView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayoutSkeleton = null;
    target.shimmer = null;
    target.mRecyclerView = null;

    // Clearing target last is what makes a repeated unbind fail at the check above.
    this.target = null;
  }
}
