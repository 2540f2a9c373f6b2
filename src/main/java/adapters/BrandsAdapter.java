/*
 * Shows each Brand as a grid cell with its icon, loaded through PicassoManager, and its name.
 * Every call inflates a new cell and sets its height to about a third of the screen width. The
 * ViewHolder built here only bundles that one cell's views, and convertView is never reused.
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

import models.Brand;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class BrandsAdapter extends BaseAdapter {
	private ArrayList<Brand> brands;
	private Context context;

	public BrandsAdapter(Context context, ArrayList<Brand> brands) {
		this.context = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(this.getClass().getSimpleName(), "Position " + position);
		return displayBrandDetails(convertView, parent, position);
	}

	private View displayBrandDetails(View convertView, ViewGroup parent, int position) {
		View view;
		AbsListView.LayoutParams lp;
		ViewHolder viewHolder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.list_item_reward_category_brand, parent, false);
		inflateView(view, viewHolder);
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		// The cast requires parent to be an AbsListView, because the layout params come from
		// inflating against that parent; any other parent type throws ClassCastException.
		lp = (AbsListView.LayoutParams) view.getLayoutParams();
		// The height is a third of the screen width minus Utils.dbToPx(context, 20) cut to an int;
		// with a 1080-pixel width and a result of 60 that gives 360 - 60 = 300. The params object
		// is changed in place.
		lp.height = (outMetrics.widthPixels / 3) - (int) Utils.dbToPx(context, 20);
		view.setTag(viewHolder);

		Brand brand = brands.get(position);
		if (brand != null) {
			PicassoManager.getInstance().load(brand.getIcon()).fit().into(viewHolder.ivBrandIcon);
			viewHolder.ivBrandIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvBrandName.setText(brand.getName());
		}
		return view;
	}

	private void inflateView(View convertView, ViewHolder viewHolder) {
		viewHolder.ivBrandIcon = (ImageView) convertView.findViewById(R.id.ivBrandIcon);
		viewHolder.tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);

		viewHolder.tvBrandName.setTextColor(context.getResources().getColor(R.color.black_222222));

		// The typeface follows the configured locale's language: "ar" selects ARABIC_LIGHT and any
		// other language selects NEWS. It is set once for each new cell.
		if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
			viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
		} else {
			viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
		}
	}

	public static class ViewHolder {
		ImageView ivBrandIcon;
		TextView tvBrandName;
	}


}
