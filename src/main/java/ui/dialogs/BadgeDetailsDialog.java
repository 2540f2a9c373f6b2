/*
 * Shows one badge full-screen over a translucent background: its name, completion text,
 * instructions, icon and a progress bar. The badge must be passed to setBadge before the dialog is
 * first shown, because initLayout reads it only in onCreate, which runs once per instance; a later
 * setBadge does not refresh the views. setFonts then picks typefaces from the text initLayout has
 * filled in, and a click on the close icon dismisses the dialog.
 */
package ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Badge;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.BaseActivity;

/**
 * 
 * Dialog box for showing details of badge.
 */
public class BadgeDetailsDialog extends Dialog implements View.OnClickListener {
	private Badge badge;
	private TextView tvBadgeTitle;
	private TextView tvBadgeInstructions;
	private TextView tvBadgeProgress;
	private ProgressBar pbBadge;
	private ImageView ivBadgeDetailsIcon;
	private ImageView ivCloseBadgeDialog;
	private Activity parentActivity;
	private Context context;

	public BadgeDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before setContentView, because the platform only accepts window features before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setWindowAnimations(
				R.style.dialog_animation_fading_style);
		setContentView(R.layout.dialog_badge_details);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow()
				.setBackgroundDrawableResource(R.color.translucent_black);
		initLayout();
		// Must follow initLayout, because setFonts reads the views that initLayout finds and the
		// badge text that it sets.
		setFonts();
	}

	/**
	 * Set font for current language. 
	 */
	private void setFonts() {
		String locale = context.getResources().getConfiguration().locale
				.getLanguage();
		// The progress line follows the device language, while the title and instructions below
		// are chosen by Utils.isAscii on their own text.
		if (!locale.equals("ar")) {
			tvBadgeProgress.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.MEDIUM));
		} else {
			tvBadgeProgress.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.ARABIC_MEDIUM));
		}

		if (Utils.isAscii(tvBadgeTitle.getText().toString())) {
			tvBadgeTitle.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.NEWS));
		} else {
			tvBadgeTitle.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.ARABIC_LIGHT));
		}

		if (Utils.isAscii(tvBadgeInstructions.getText().toString())) {
			tvBadgeInstructions.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.NEWS));
		} else {
			tvBadgeInstructions.setTypeface(UIUtils.getTypeface(context,
					TSTypeface.ARABIC_LIGHT));
		}
	}

	/**
	 * @param badge
	 *            the badge to set
	 */
	public void setBadge(Badge badge) {
		this.badge = badge;
	}

	/**
	 * @param parentActivity
	 *            the parentActivity to set
	 */
	public void setParentActivity(BaseActivity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Initialize layout attributes.
	 */
	private void initLayout() {
		tvBadgeTitle = (TextView) findViewById(R.id.tvBadgeTitle);
		tvBadgeProgress = (TextView) findViewById(R.id.tvBadgeProgress);
		tvBadgeInstructions = (TextView) findViewById(R.id.tvBadgeInstructions);
		ivCloseBadgeDialog = (ImageView) findViewById(R.id.ivCloseBadgeDialog);
		ivCloseBadgeDialog.setOnClickListener(this);
		ivBadgeDetailsIcon = (ImageView) findViewById(R.id.ivBadgeDetailsIcon);
		pbBadge = (ProgressBar) findViewById(R.id.pbBadge);

		// With no badge set, the views keep their layout defaults and only the colours below are
		// applied.
		if (badge != null) {
			tvBadgeTitle.setText(badge.getName());
			tvBadgeProgress.setText(String.valueOf(badge.getProgress())
					+ context.getString(R.string.percentage_completed));
			tvBadgeInstructions.setText(badge.getInstructions());
			PicassoManager.getInstance().load(badge.getIcon())
					.fit()
					.into(ivBadgeDetailsIcon);
			// Only a value of exactly 100 swaps in the cyan drawable.
			if (badge.getProgress() == 100) {
				pbBadge.setProgressDrawable(context.getResources()
						.getDrawable(
								R.drawable.badge_details_cyan_progress_bar));
			}
			// The value is scaled by 100 before it reaches the bar: 45 becomes 4500, and 100
			// becomes 10000.
			int progress = badge.getProgress() * 100;
			pbBadge.setProgress(progress);
		}
		
		tvBadgeTitle.setTextColor(getContext().getResources().getColor(R.color.cyan));
		tvBadgeProgress.setTextColor(getContext().getResources().getColor(R.color.gray_99999));
		tvBadgeInstructions.setTextColor(getContext().getResources().getColor(R.color.heavy_dark_gray));
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is registered with this listener, so any click that arrives here
		// closes the dialog.
		dismiss();
	}
}
