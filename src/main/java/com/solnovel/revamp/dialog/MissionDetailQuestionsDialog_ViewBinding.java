package com.solnovel.revamp.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnovel.R;

/**
 * Binds the seven view fields of MissionDetailQuestionsDialog from its content view and wires the
 * click on btnOnboardingBack to onBackClick. ButterKnife.bind(dialog) reaches it with the
 * window's decor view as the source.
 */
public class MissionDetailQuestionsDialog_ViewBinding<T extends MissionDetailQuestionsDialog> implements Unbinder {
  protected T target;

  private View btnOnboardingBackView;

  @UiThread
  public MissionDetailQuestionsDialog_ViewBinding(T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MissionDetailQuestionsDialog_ViewBinding(final T target, View source) {
    this.target = target;

    target.imageViewIconPopUp = Utils.findRequiredViewAsType(source, R.id.imageViewIconPopUp, "field 'imageViewIconPopUp'", ImageView.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'ivClose'", ImageView.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.linearLayoutScroll = Utils.findRequiredViewAsType(source, R.id.linearLayoutScroll, "field 'linearLayoutScroll'", LinearLayout.class);
    target.llMissionTasks = Utils.findRequiredViewAsType(source, R.id.llMissionTasks, "field 'llMissionTasks'", LinearLayout.class);
    target.textViewTitlePopUp = Utils.findRequiredViewAsType(source, R.id.textViewTitlePopUp, "field 'textViewTitlePopUp'", TextView.class);
    target.textViewDescPopUp = Utils.findRequiredViewAsType(source, R.id.textViewDescPopUp, "field 'textViewDescPopUp'", TextView.class);
    // Only the method needs this view, so it is kept here for unbind() and not in a field.
    View view = Utils.findRequiredView(source, R.id.btnOnboardingBack, "method 'onBackClick'");
    btnOnboardingBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because this.target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageViewIconPopUp = null;
    target.ivClose = null;
    target.horizontalScrollView = null;
    target.linearLayoutScroll = null;
    target.llMissionTasks = null;
    target.textViewTitlePopUp = null;
    target.textViewDescPopUp = null;

    // The listener captures target, so it is detached before the binding lets go of the dialog.
    btnOnboardingBackView.setOnClickListener(null);
    btnOnboardingBackView = null;

    this.target = null;
  }
}
