/*
 * Builds grid cells for reward categories, each an icon loaded through Picasso plus a name. Every
 * getView call inflates a new cell, sets its height from the screen width, and binds the category
 * at that position. The name's typeface depends on the device locale language, not on the text.
 */
package adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;
import java.util.Locale;

import manager.PicassoManager;

import models.RewardCategory;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RewardsCategoriesAdapter extends BaseAdapter
{

    private Context context;

    private ArrayList<RewardCategory> categories;

    public RewardsCategoriesAdapter(Context context, ArrayList<RewardCategory> categories)
    {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount()
    {
        return categories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return displayCategoryDetails(convertView, parent, position);
    }

    private View displayCategoryDetails(View convertView, ViewGroup parent, int position)
    {
        // No view recycling: each call inflates a new cell and holder and ignores convertView.
        final ViewHolder viewHolder = new ViewHolder();
        final View v = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_reward_category, parent, false);

        inflateView(v, viewHolder);

        // cell height follows a third of the screen width
        DisplayMetrics outMetrics = context.getResources()
                        .getDisplayMetrics();
        // The cast relies on inflate having been given the AbsListView parent, which builds
        // AbsListView.LayoutParams. The height is changed in place before the view is attached.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) v.getLayoutParams();
        // For example, with a width of 1080 pixels and dbToPx returning 60 for 20, the cell is 360
        // - 60 = 300 pixels tall.
        lp.height = outMetrics.widthPixels / 3
                        - (int) Utils.dbToPx(context, 20.0F);
        v.setTag(viewHolder);

        RewardCategory rewardCategory = categories.get(position);
        // A null category keeps the layout's default icon and text.
        if (rewardCategory != null)
        {
            PicassoManager.getInstance()
                            .load(rewardCategory.getIcon())
                            .fit()
                            .into(viewHolder.ivCategoryIcon);
            // FIT_XY stretches the icon to the view bounds without keeping its aspect ratio.
            viewHolder.ivCategoryIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.tvCategoryName.setText(rewardCategory.getName());
        }

        return v;

    }

    private void inflateView(View convertView, ViewHolder viewHolder)
    {
        viewHolder.ivCategoryIcon = (ImageView) convertView.findViewById(R.id.ivCategoryIcon);
        viewHolder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
        viewHolder.tvCategoryName.setTextColor(context.getResources()
                        .getColor(R.color.black_222222));
        
        // The locale is read from the resources configuration each time a cell is inflated.
        Locale myLocale = context.getResources().getConfiguration().locale;
        // Language code "ar" gets ARABIC_LIGHT, and every other language gets NEWS.
        if(!(myLocale.getLanguage().equals("ar"))) {
        	viewHolder.tvCategoryName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else { 
        	viewHolder.tvCategoryName.setTypeface(UIUtils.getTypeface(context,TSTypeface.ARABIC_LIGHT));
        }
    }

    public static class ViewHolder
    {
        ImageView ivCategoryIcon;

        TextView tvCategoryName;
    }

}
