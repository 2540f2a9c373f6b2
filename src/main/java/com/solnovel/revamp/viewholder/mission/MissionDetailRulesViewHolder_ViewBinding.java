/*
 * Binds the five views of a MissionDetailRulesViewHolder from a root view and clears them again on
 * unbind. The stored target links the two calls and is null once unbound, so a second unbind
 * throws.
 */
package com.solnovel.revamp.viewholder.mission;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnovel.R;

public class MissionDetailRulesViewHolder_ViewBinding<T extends MissionDetailRulesViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MissionDetailRulesViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view has a
    // different class.
    target.imageViewRuleIcon = Utils.findRequiredViewAsType(source, R.id.imageViewRuleIcon, "field 'imageViewRuleIcon'", ImageView.class);
    target.textViewRuleTitle = Utils.findRequiredViewAsType(source, R.id.textViewRuleTitle, "field 'textViewRuleTitle'", TextView.class);
    target.imageViewRuleStatus = Utils.findRequiredViewAsType(source, R.id.imageViewRuleStatus, "field 'imageViewRuleStatus'", ImageView.class);
    target.textViewRuleDesc = Utils.findRequiredViewAsType(source, R.id.textViewRuleDesc, "field 'textViewRuleDesc'", TextView.class);
    // viewBottomLine is a plain View, so only its presence is checked, not its class.
    target.viewBottomLine = Utils.findRequiredView(source, R.id.viewBottomLine, "field 'viewBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageViewRuleIcon = null;
    target.textViewRuleTitle = null;
    target.imageViewRuleStatus = null;
    target.textViewRuleDesc = null;
    target.viewBottomLine = null;

    this.target = null;
  }
}
