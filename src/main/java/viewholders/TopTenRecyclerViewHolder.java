/*
 * Fills one leaderboard row with a user's picture, name, rank title and missions count. It appends
 * a marker and a highlight background when the row belongs to the highlighted user. Views, fixed
 * colours and locale-dependent typefaces are set up once in the constructor, and row clicks go to
 * the Top100Activity. bindTopTen sets the text, background and gravity again on each reuse, with
 * the order number and text alignment placed for Arabic or left-to-right layouts.
 */
package viewholders;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import manager.CircleTransform;
import manager.PicassoManager;

import models.TopTenUser;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.activity.Top100Activity;

public class TopTenRecyclerViewHolder extends RecyclerView.ViewHolder {

    ImageView ivUserLogo;
    TextView tvUserName;
    TextView tvRankTitle;
    TextView tvMissionsCount;
    TextView tvSpotterPointsUnit;
    RelativeLayout rlCategoryTopTen;
    String highlightedColor;
    private Context context;
    private Top100Activity top100Activity;

    public TopTenRecyclerViewHolder(Context context, View itemView, Top100Activity top100Activity, String highlightedColor) {
        super(itemView);
        // The context is stored before inflateView, which reads colours and typefaces through it.
        // highlightedColor is read only in bindTopTen, so assigning it last is enough.
        this.context = context;
        inflateView(itemView);
        this.top100Activity = top100Activity;
        this.highlightedColor = highlightedColor;
    }

    private void inflateView(View convertView) {


        ivUserLogo = (ImageView) convertView.findViewById(R.id.ivSpottersLogo);
        tvUserName = (TextView) convertView.findViewById(R.id.tvSpotterName);
        tvMissionsCount = (TextView) convertView.findViewById(R.id.tvSpotterPoints);
        tvSpotterPointsUnit = (TextView) convertView.findViewById(R.id.tvSpotterPointsUnit);
        tvRankTitle = (TextView) convertView.findViewById(R.id.tvSpotterRank);
        rlCategoryTopTen = (RelativeLayout) convertView.findViewById(R.id.rlCategoryTopTen);

        tvUserName.setTextColor(context.getResources().getColor(R.color.heavy_dark_gray));
        tvRankTitle.setTextColor(context.getResources().getColor(R.color.gray_99999));
        tvMissionsCount.setTextColor(context.getResources().getColor(R.color.gray_66666));
        tvSpotterPointsUnit.setTextColor(context.getResources().getColor(R.color.gray_tasks_type));


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                top100Activity.onClick(v);
            }
        });

        setFonts();

    }

    /**
     * An Arabic ("ar") locale picks the Arabic faces and any other language picks NEWS or MEDIUM.
     * The points unit and missions count use the medium weight.
     */
    private void setFonts() {

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvSpotterPointsUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            tvSpotterPointsUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvUserName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvUserName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvMissionsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        else
            tvMissionsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));

        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
            tvRankTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        else
            tvRankTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));

    }

    /**
     * A null user leaves the row as it was. The picture is always loaded into a circle and drawn
     * with FIT_XY.
     */
    public void bindTopTen(TopTenUser topTenUser) {

        if (topTenUser != null) {

            PicassoManager.getInstance().load(topTenUser.getPicture()).fit().transform(new CircleTransform()).into(ivUserLogo);
            ivUserLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            // The order number is placed where the reading direction expects it. Order 3 for "Sam"
            // gives "3. Sam" normally and "Sam .3" in Arabic. Without an order number, only the
            // name is shown.
            if (topTenUser.getOrderNo() != null) {
                if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
                    tvUserName.setText(topTenUser.getOrderNo() + ". " + topTenUser.getName());
                else
                    tvUserName.setText(topTenUser.getName() + " ." + topTenUser.getOrderNo());
            } else
                tvUserName.setText(topTenUser.getName());


            // The name is held to one line and ends in an ellipsis when it is too long, which also
            // covers the appended marker below.
            tvUserName.setSingleLine(true);
            tvUserName.setEllipsize(TextUtils.TruncateAt.END);

            tvRankTitle.setText(topTenUser.getRank());
            tvMissionsCount.setText(topTenUser.getMissions());
            tvMissionsCount.setGravity(Gravity.END);

            tvSpotterPointsUnit.setText(context.getString(R.string.missions));

            // The highlight test ignores case. The marker is appended to the text already shown,
            // so it follows the order number and name. Color.parseColor throws
            // IllegalArgumentException if highlightedColor is not a colour string it accepts.
            if (TopTenUser.HIGHLIGHTED.equalsIgnoreCase(topTenUser.getBgColor())) {

                String userName = tvUserName.getText().toString();
                userName = userName.concat(" " + context.getString(R.string.me_flag));
                tvUserName.setText(userName);

                rlCategoryTopTen.setBackgroundColor(Color.parseColor(highlightedColor));
            } else {

                // -1 is 0xFFFFFFFF, which is opaque white. Setting it on every non-highlighted
                // bind clears a highlight left by a reused row.
                rlCategoryTopTen.setBackgroundColor(-1);
            }

            // Name and rank align left in left-to-right locales and right in Arabic, both centred
            // vertically.
            if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                tvUserName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tvRankTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                tvUserName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvRankTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

        }

    }

}
