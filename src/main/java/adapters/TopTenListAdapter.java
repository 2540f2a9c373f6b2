/*
 * Shows ranked users as rows with an avatar, an ordered name, a rank title and a missions count,
 * using the ViewHolder pattern on a BaseAdapter. displayTopTenUserDetails fills a recycled or new
 * row from the user at that position and arranges the order number and text gravity by whether the
 * locale language is Arabic. A user whose background value equals TopTenUser.HIGHLIGHTED gets a
 * flag after the name and the highlight colour behind the row. setFonts runs after the texts are
 * set, because it picks a Latin or Arabic typeface from each view's text.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.CircleTransform;
import manager.PicassoManager;

import models.TopTenUser;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class TopTenListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<TopTenUser> topTenUsers;
    /**
     * Given to Color.parseColor for highlighted rows, so it must be a colour string that method
     * accepts, or the bind throws.
     */
    private String highlightedColor;

    public TopTenListAdapter(Context context, ArrayList<TopTenUser> topTenUsers, String highlightedColor){
        this.context        = context;
        this.topTenUsers    = topTenUsers;
        this.highlightedColor = highlightedColor;
    }

    @Override
    public int getCount() {
        return topTenUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return topTenUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return displayTopTenUserDetails(convertView, parent, position);
    }

    private View displayTopTenUserDetails(View convertView, ViewGroup parent, int position) {

        final ViewHolder viewHolder;

        // The row is inflated and its views are looked up only once; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_my_crowd_spotters, parent, false);

            viewHolder = new ViewHolder();
            inflateView(convertView,viewHolder);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When the user is null, the recycled row keeps its earlier content.
        final TopTenUser topTenUser = topTenUsers.get(position);

        if (topTenUser != null) {
            // set spotter icon
            PicassoManager.getInstance().load(topTenUser.getPicture()).fit().transform(new CircleTransform()).into(viewHolder.ivUserLogo);
            // FIT_XY is set after Picasso's fit(), so the circular bitmap is stretched to the
            // whole view.
            viewHolder.ivUserLogo.setScaleType(ImageView.ScaleType.FIT_XY);

            // set spotter name
            if (topTenUser.getOrderNo() != null) {
                // For a non-Arabic locale, order 3 gives "3. Name"; for Arabic it gives "Name .3",
                // so in right-to-left text the number reads first.
                if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
                    viewHolder.tvUserName.setText(topTenUser.getOrderNo() + ". " + topTenUser.getName());
                else viewHolder.tvUserName.setText(topTenUser.getName() + " ." + topTenUser.getOrderNo());
            } else {
                viewHolder.tvUserName.setText(topTenUser.getName());
            }

            viewHolder.tvUserName.setSingleLine(true);
            // The name stays on one line and is cut off at the end, which keeps the appended flag
            // text from wrapping.
            viewHolder.tvUserName.setEllipsize(TextUtils.TruncateAt.END);

            // set spotter rank
            viewHolder.tvRankTitle.setText(topTenUser.getRank());
            //set spotter missions count
            viewHolder.tvMissionsCount.setText(topTenUser.getMissions());
            viewHolder.tvMissionsCount.setGravity(Gravity.END);
            // The unit label is always the missions string, even though the view's id names
            // points.
            viewHolder.tvSpotterPointsUnit.setText(context.getString(R.string.missions));


            // Calling equalsIgnoreCase on the constant means a null background value simply counts
            // as not highlighted.
            if (TopTenUser.HIGHLIGHTED.equalsIgnoreCase(topTenUser.getBgColor())){
                String userName = viewHolder.tvUserName.getText().toString();

                // The flag is added after the order-prefixed name, so it is the last part of the
                // line in either locale.
                userName = userName.concat(" " +context.getString(R.string.me_flag));

                viewHolder.tvUserName.setText(userName);

                viewHolder.rlCategoryTopTen.setBackgroundColor(Color.parseColor(highlightedColor));
            }else{
                // Resetting to white stops a recycled row from keeping an earlier user's
                // highlight.
                viewHolder.rlCategoryTopTen.setBackgroundColor(Color.WHITE);
            }

            // Runs after the flag is added, because the font choice checks the full name text.
            setFonts(viewHolder);

            // Gravity follows the same language check as the name ordering: left for non-Arabic
            // locales, right for Arabic.
            if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")){
                viewHolder.tvUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                viewHolder.tvRankTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            else{
                viewHolder.tvUserName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                viewHolder.tvRankTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

        }
        return convertView;
    }

    private void setFonts(ViewHolder viewHolder) {
        // The unit and count use medium weights, and the name and rank use the news and light
        // faces.
        if (Utils.isAscii(viewHolder.tvSpotterPointsUnit.getText().toString()))
            viewHolder.tvSpotterPointsUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            viewHolder.tvSpotterPointsUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));

        if (Utils.isAscii(viewHolder.tvUserName.getText().toString()))
            viewHolder.tvUserName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            viewHolder.tvUserName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (Utils.isAscii(viewHolder.tvMissionsCount.getText().toString()))
            viewHolder.tvMissionsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else {
            viewHolder.tvMissionsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        if (Utils.isAscii(viewHolder.tvRankTitle.getText().toString()))
            viewHolder.tvRankTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            viewHolder.tvRankTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
    }

    private void inflateView(View convertView, ViewHolder viewHolder) {
        // Runs once per inflated row; the view ids are those of the shared spotters layout.
        viewHolder.ivUserLogo        = (ImageView) convertView.findViewById(R.id.ivSpottersLogo);
        viewHolder.tvUserName        = (TextView) convertView.findViewById(R.id.tvSpotterName);
        viewHolder.tvMissionsCount   = (TextView) convertView.findViewById(R.id.tvSpotterPoints);
        viewHolder.tvSpotterPointsUnit   = (TextView) convertView.findViewById(R.id.tvSpotterPointsUnit);
        viewHolder.tvRankTitle       = (TextView) convertView.findViewById(R.id.tvSpotterRank);
        viewHolder.rlCategoryTopTen = (RelativeLayout) convertView.findViewById(R.id.rlCategoryTopTen);

        // These colours are the same for every row, so they are set once here and not on each
        // bind.
        viewHolder.tvUserName.setTextColor(context.getResources().getColor(R.color.heavy_dark_gray));
        viewHolder.tvRankTitle.setTextColor(context.getResources().getColor(R.color.gray_99999));
        viewHolder.tvMissionsCount.setTextColor(context.getResources().getColor(R.color.gray_66666));
        viewHolder.tvSpotterPointsUnit.setTextColor(context.getResources().getColor(R.color.gray_tasks_type));
    }

    /**
     * Caches a row's child views so that rebinding does not look them up again.
     */
    public static class ViewHolder {
        TextView tvUserName;
        TextView tvMissionsCount;
        TextView tvSpotterPointsUnit;
        TextView tvRankTitle;

        ImageView ivUserLogo;

        RelativeLayout rlCategoryTopTen;
    }
}
