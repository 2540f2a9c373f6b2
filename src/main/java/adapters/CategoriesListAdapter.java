/*
 * Shows each Category as a grid cell with its icon, its title and the user's rank in that
 * category; the class is marked deprecated. Every call inflates a new cell and sizes it to about
 * half the screen width. inflateView then gives it colours and typefaces before data is bound, so
 * nothing carries over from earlier rows and convertView is never used.
 */
package adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.Category;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

@Deprecated
public class CategoriesListAdapter extends BaseAdapter {
	private ArrayList<Category> categories;
	private Context context;

	public CategoriesListAdapter(Context context, ArrayList<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(this.getClass().getSimpleName(), "Position " + position);
		return displayCategoryDetails(convertView, parent, position);
	}

	private View displayCategoryDetails(View convertView, ViewGroup parent, int position) {
		View view;
		AbsListView.LayoutParams lp;
		ViewHolder viewHolder = new ViewHolder();
        view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        inflateView(view, viewHolder);
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        // The cast requires an AbsListView parent, because the params come from inflating against
        // that parent.
        lp = (AbsListView.LayoutParams) view.getLayoutParams();
        // The height is half the screen width minus Utils.dbToPx(context, 15) cut to an int; a
        // width of 1080 and a result of 45 give 540 - 45 = 495 pixels. The params are then set
        // back on the view.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(context, 15);
        view.setLayoutParams(lp);
        view.setTag(viewHolder);

		Category category = categories.get(position);
		if (category != null) {
			Log.i(this.getClass().getSimpleName(), "Category " + category.getName());
			PicassoManager.getInstance().load(category.getIcon()).fit().into(viewHolder.ivCategoryIcon);
			viewHolder.ivCategoryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvCategoryTitle.setText(category.getName());
			viewHolder.tvUserRank.setText(String.valueOf(category.getUserRank()));

			// A rank of 10 or less, including 0 or a negative value, turns the rank and its prefix
			// cyan, so 7 and 10 both show cyan. A rank of 11 keeps the dark gray rank and black
			// prefix set by inflateView. No reset is needed because every cell is new.
			int rank = category.getUserRank();
			if (10 >= rank) {
				viewHolder.tvUserRank.setTextColor(context.getResources().getColor(R.color.cyan));
				viewHolder.tvUserRankPreFix.setTextColor(context.getResources().getColor(R.color.cyan));
			}
		}
		return view;
	}

	/**
	 * Finds the cell's views and sets default colours: the title and rank prefix are black, the
	 * postfix and rank dark gray. Typefaces follow the locale language, with "ar" picking the
	 * Arabic light and medium faces and any other language picking NEWS and MEDIUM. The postfix
	 * gets a colour but no typeface.
	 */
	private void inflateView(View convertView, ViewHolder viewHolder) {
		viewHolder.ivCategoryIcon = (ImageView) convertView.findViewById(R.id.ivCategoryIcon);
		viewHolder.tvCategoryTitle = (TextView) convertView.findViewById(R.id.tvCategoryTitle);
        viewHolder.tvUserRank = (TextView) convertView.findViewById(R.id.tvUserRank);
        viewHolder.tvUserRankPreFix = (TextView) convertView.findViewById(R.id.tvUserRankPreFix);
        viewHolder.tvCategoryPostFix = (TextView) convertView.findViewById(R.id.tvCategoryPostFix);

        viewHolder.tvCategoryTitle.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvUserRankPreFix.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvCategoryPostFix.setTextColor(context.getResources().getColor(R.color.dark_gray));
        viewHolder.tvUserRank.setTextColor(context.getResources().getColor(R.color.dark_gray));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            viewHolder.tvCategoryTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvUserRankPreFix.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvUserRank.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            viewHolder.tvCategoryTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            viewHolder.tvUserRankPreFix.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvUserRank.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
	}

	public static class ViewHolder {
        public TextView tvCategoryPostFix;
        ImageView ivCategoryIcon;
		TextView tvCategoryTitle;
		TextView tvUserRank;
        TextView tvUserRankPreFix;
	}

}
