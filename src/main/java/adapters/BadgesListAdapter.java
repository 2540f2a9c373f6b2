/*
 * Shows each Badge as a row with its icon, name and a progress bar, recycling rows through a
 * ViewHolder stored in the view's tag. A finished badge, progress 100, switches the bar to a cyan
 * drawable and turns the name cyan. Any other value puts back the bar's own drawable and secondary
 * progress, which inflateView saves when the row is first built so that a recycled row can be
 * reset.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.Badge;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class BadgesListAdapter extends BaseAdapter {
	private ArrayList<Badge> badges;
	private Context context;

	public BadgesListAdapter(Context context, ArrayList<Badge> badges) {
		this.context = context;
		this.badges = badges;
	}

	@Override
	public int getCount() {
		return badges.size();
	}

	@Override
	public Object getItem(int position) {
		return badges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return displayBadgeDetails(convertView, parent, position);
	}

	private View displayBadgeDetails(View convertView, ViewGroup parent, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_badge, parent, false);
			inflateView(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Badge badge = badges.get(position);
		// A null entry skips all binding and returns the row as it is.
		if (badge != null) {
			PicassoManager.getInstance().load(badge.getIcon()).fit().into(viewHolder.ivBadgeIcon);
			viewHolder.ivBadgeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvBadgeName.setText(badge.getName());

			// Only exactly 100 counts as finished; a badge at 99 keeps the default look.
			if (badge.getProgress() == 100) {
				viewHolder.badgeProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.badge_cyan_progress_bar));
				viewHolder.badgeProgress.setSecondaryProgress(0);
				viewHolder.tvBadgeName.setTextColor(context.getResources().getColor(R.color.cyan));
			} else {
				viewHolder.badgeProgress.setProgressDrawable(viewHolder.defaultProgressDrawable);
				viewHolder.badgeProgress.setSecondaryProgress(viewHolder.defaultSecondaryProgress);
				viewHolder.tvBadgeName.setTextColor(context.getResources().getColor(R.color.dark_gray));
			}
			// The badge value is multiplied by 100 before it reaches the bar, so 45 sets 4500 and
			// 100 sets 10000.
			viewHolder.badgeProgress.setProgress(badge.getProgress() * 100);

			// The typeface is chosen from the shown name: text that Utils.isAscii accepts gets
			// NEWS, any other text gets ARABIC_LIGHT.
			if (Utils.isAscii(viewHolder.tvBadgeName.getText().toString())) {
				viewHolder.tvBadgeName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
			} else {
				viewHolder.tvBadgeName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
			}
		}
		return convertView;
	}

	private void inflateView(View convertView, ViewHolder viewHolder) {
		viewHolder.ivBadgeIcon = (ImageView) convertView.findViewById(R.id.ivBadgeIcon);
		viewHolder.tvBadgeName = (TextView) convertView.findViewById(R.id.tvBadgeName);
		viewHolder.badgeProgress = (ProgressBar) convertView.findViewById(R.id.badgeProgress);
		// These are read before any binding changes the bar, so they keep the layout's defaults
		// that unfinished badges return to.
		viewHolder.defaultProgressDrawable = viewHolder.badgeProgress.getProgressDrawable();
		viewHolder.defaultSecondaryProgress = viewHolder.badgeProgress.getSecondaryProgress();
	}

	public static class ViewHolder {
		ImageView ivBadgeIcon;
		TextView tvBadgeName;
		ProgressBar badgeProgress;
		Drawable defaultProgressDrawable;
		int defaultSecondaryProgress;
	}
}
