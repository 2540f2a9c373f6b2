/*
 * Shows a list of spotters, each row with a picture loaded through PicassoManager, a name, a rank
 * and a points value. getView logs the position and delegates to displaySpotterDetails. That
 * method reuses the recycled row's ViewHolder, or inflates a new row and fills its holder through
 * inflateView, then binds the spotter. Text alignment follows the device locale, and each text
 * view's typeface is chosen from the text it ends up holding, so binding writes the text before
 * choosing fonts.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.CircleTransform;
import manager.PicassoManager;

import models.Spotter;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * My crowd spotters list adapter
 */

public class MyCrowdListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is kept, not a copy; size and items are read from it on each call.
     */
    private ArrayList<Spotter> spotters;

    /**
     * Constructor
     *
     * @param context  where adapter is working
     * @param spotters spotters to display
     */
    public MyCrowdListAdapter(Context context, ArrayList<Spotter> spotters) {
        this.context = context;
        this.spotters = spotters;

    }

    @Override
    public int getCount() {
        return spotters.size();
    }

    @Override
    public Object getItem(int position) {
        return spotters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Logs at info level for every row drawn, including repeated calls for the same position
        // while scrolling.
        Log.i(getClass().getSimpleName(), "Position " + position);
        return displaySpotterDetails(convertView, parent, position);
    }

    private View displaySpotterDetails(View convertView, ViewGroup parent,
            final int position) {
        ViewHolder viewHolder;
        // A new row stores its holder as the view tag and a recycled row gets its holder back from
        // that tag, so view lookups happen once per row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_my_crowd_spotters, parent, false);
            inflateView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Spotter spotter = spotters.get(position);
        // A null entry skips all binding, leaving the row's views as inflated or as last bound.
        if (spotter != null) {
            // The load chain applies CircleTransform and fit() before targeting the logo view;
            // fit() sizes the image to that view's measured bounds.
            PicassoManager
                    .getInstance()
                    .load(spotter.getPicture())
                    .transform(new CircleTransform()).fit()
                    .into(viewHolder.ivSpottersLogo);
            viewHolder.ivSpottersLogo.setScaleType(ImageView.ScaleType.FIT_XY);

            viewHolder.tvSpotterName.setText(spotter.getName());
            viewHolder.tvSpotterRank.setText(spotter.getRank());
            viewHolder.tvSpotterPoints.setText(spotter.getPoints());
            // Name and rank are aligned right under an Arabic ("ar") locale and left under any
            // other; the points text keeps the alignment from the layout.
            if (!context.getResources().getConfiguration().locale.getLanguage()
                    .equals("ar")) {
                viewHolder.tvSpotterName.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                viewHolder.tvSpotterRank.setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
            } else {
                viewHolder.tvSpotterName.setGravity(Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
                viewHolder.tvSpotterRank.setGravity(Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
            }
            // The unit label's text is never set here, so its typeface depends on the text it got
            // from the layout: MEDIUM when Utils.isAscii accepts it, otherwise ARABIC_MEDIUM.
            if (Utils.isAscii(viewHolder.tvSpotterPointsUnit.getText()
                    .toString())) {
                viewHolder.tvSpotterPointsUnit.setTypeface(UIUtils
                        .getTypeface(context, TSTypeface.MEDIUM));
            } else {
                viewHolder.tvSpotterPointsUnit.setTypeface(UIUtils
                        .getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }
            // These checks read the text just written above. ASCII rank, points and name all use
            // NEWS; otherwise the rank and name get ARABIC_LIGHT and the points get ARABIC_MEDIUM.
            if (Utils
                    .isAscii(viewHolder.tvSpotterRank.getText().toString())) {
                viewHolder.tvSpotterRank.setTypeface(UIUtils.getTypeface(
                        context, TSTypeface.NEWS));
            } else {
                viewHolder.tvSpotterRank
                        .setTypeface(UIUtils.getTypeface(context,
                                TSTypeface.ARABIC_LIGHT));
            }
            if (Utils.isAscii(viewHolder.tvSpotterPoints.getText().toString())) {
                viewHolder.tvSpotterPoints.setTypeface(UIUtils.getTypeface(
                        context, TSTypeface.NEWS));
            } else {
                viewHolder.tvSpotterPoints
                        .setTypeface(UIUtils.getTypeface(context,
                                TSTypeface.ARABIC_MEDIUM));
            }
            if (Utils.isAscii(viewHolder.tvSpotterName.getText().toString())) {
                viewHolder.tvSpotterName.setTypeface(UIUtils.getTypeface(
                        context, TSTypeface.NEWS));
            } else {
                viewHolder.tvSpotterName
                        .setTypeface(UIUtils.getTypeface(context,
                                TSTypeface.ARABIC_LIGHT));
            }

        }
        return convertView;
    }

    /**
     * Looks up the five row views once, right after inflation, by ids from
     * list_item_my_crowd_spotters.
     */
    private void inflateView(View convertView, ViewHolder viewHolder) {
        /*
         * INITIALIZE ALL VIEWS
		 */
        viewHolder.ivSpottersLogo = (ImageView) convertView
                .findViewById(R.id.ivSpottersLogo);
        viewHolder.tvSpotterName = (TextView) convertView
                .findViewById(R.id.tvSpotterName);
        viewHolder.tvSpotterRank = (TextView) convertView
                .findViewById(R.id.tvSpotterRank);
        viewHolder.tvSpotterPoints = (TextView) convertView
                .findViewById(R.id.tvSpotterPoints);
        viewHolder.tvSpotterPointsUnit = (TextView) convertView
                .findViewById(R.id.tvSpotterPointsUnit);
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        ImageView ivSpottersLogo;
        TextView tvSpotterName;
        TextView tvSpotterRank;
        TextView tvSpotterPoints;
        TextView tvSpotterPointsUnit;

    }
}
