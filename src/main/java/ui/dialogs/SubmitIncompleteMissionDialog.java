/*
 * Full-screen dialog that collects a free-text reason before an incomplete mission is submitted.
 * Typing in the reason field turns the submit button on or off. The close icon and the submit
 * button both dismiss the dialog and leave the outcome in isSubmit and submitReason for the owner
 * to read afterwards. When the dialog appears, the keyboard is opened for the reason field.
 */
package ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class SubmitIncompleteMissionDialog extends BaseDialog implements TextWatcher, View.OnClickListener, DialogInterface.OnShowListener {
  private TextView          tvSubmit;
  private ImageView         ivClose;
  private TextView          tvSubmitIncompleteMessage;
  private TextView          tvSubmitIncompleteTitle;
  private EditText          etSubmitIncompleteReason;

  /**
   * Set only by the two buttons: true after submit, false after close. Any other dismissal leaves
   * it unchanged, which is false on a fresh dialog.
   */
  private boolean           isSubmit;
  /**
   * Stays null unless submit was tapped.
   */
  private String            submitReason;

  public SubmitIncompleteMissionDialog(Context context) {
    super(context, android.R.style.Theme_Black_NoTitleBar);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
    setContentView(R.layout.dialog_submit_incomplete_mession);
    getWindow().setBackgroundDrawableResource(R.color.translucent_black);
    // onShow uses etSubmitIncompleteReason, which initLayout assigns on the next line, before the
    // dialog can appear.
    setOnShowListener(this);
    initLayout();
    // Must run after initLayout, because it styles the views that initLayout looks up; earlier
    // they would still be null.
    setFonts();
  }

  private void setFonts() {
    // Only the "ar" language gets the Arabic faces, with a medium title and light body text. Every
    // other locale uses NEWS throughout.
    if (!getContext().getResources().getConfiguration().locale.getLanguage().equals("ar")) {
      tvSubmitIncompleteTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
      tvSubmit.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
      tvSubmitIncompleteMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
      etSubmitIncompleteReason.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
    } else {
      tvSubmitIncompleteTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
      tvSubmit.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
      tvSubmitIncompleteMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
      etSubmitIncompleteReason.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
    }
  }

  private void initLayout() {
    tvSubmit = (TextView) findViewById(R.id.tvSubmit);
    ivClose = (ImageView) findViewById(R.id.ivClose);
    ivClose.setOnClickListener(this);
    tvSubmitIncompleteMessage = (TextView) findViewById(R.id.tvSubmitIncompleteMessage);
    tvSubmitIncompleteTitle = (TextView) findViewById(R.id.tvSubmitIncompleteTitle);
    etSubmitIncompleteReason = (EditText) findViewById(R.id.etSubmitIncompleteReason);
    etSubmitIncompleteReason.addTextChangedListener(this);
    tvSubmit.setOnClickListener(this);
    // Submit starts disabled and gray, matching the empty-field branch of onTextChanged.
    tvSubmit.setEnabled(false);
    tvSubmitIncompleteTitle.setTextColor(getContext().getResources().getColor(R.color.black_222222));
    tvSubmitIncompleteMessage.setTextColor(getContext().getResources().getColor(R.color.black_222222));
    tvSubmit.setTextColor(getContext().getResources().getColor(R.color.fb_gray));
    etSubmitIncompleteReason.setTextColor(getContext().getResources().getColor(R.color.black_222222));
    etSubmitIncompleteReason.setHintTextColor(getContext().getResources().getColor(R.color.fb_gray));
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Trimming keeps whitespace-only input such as "   " counted as empty, so submit stays
    // disabled. The field is read directly rather than through s, giving the same current text.
    if (etSubmitIncompleteReason.getText().toString().trim().isEmpty()) {
      tvSubmit.setEnabled(false);
      tvSubmit.setTextColor(getContext().getResources().getColor(R.color.fb_gray));
    } else {
      tvSubmit.setEnabled(true);
      tvSubmit.setTextColor(getContext().getResources().getColor(R.color.cyan));
    }
  }

  @Override public void afterTextChanged(Editable s) {

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
    case R.id.ivClose:
      setIsSubmit(false);
      dismiss();
      break;
    case R.id.tvSubmit:
      // The untrimmed text is stored. Submit is only enabled when the trimmed text is non-empty,
      // so the value has at least one non-space character.
      submitReason = etSubmitIncompleteReason.getText().toString();
      setIsSubmit(true);
      dismiss();
      break;
    }

  }

  public String getSubmitReason() {
    return submitReason;
  }

  @Override public void onShow(final DialogInterface dialog) {
    // Open the keyboard shortly after the dialog appears
    etSubmitIncompleteReason.postDelayed(new Runnable() {
      
      public void run() {
        UIUtils.showKeyboard(getContext(), etSubmitIncompleteReason);
      }
    }, 100);
  }

  /**
   * Public, so the owner can also reset the flag before reusing the dialog.
   */
  public void setIsSubmit(boolean isSubmit) {
    this.isSubmit = isSubmit;
  }

  public boolean isSubmit() {
    return isSubmit;
  }
}
