package viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Club;

import ui.fragments.ClubsListFragment;

/**
 * Row of the clubs list: brand, name, logo, background and exclusive missions count of a club,
 * with a join button while the user is not a member. The button's tag is the row position, which
 * the ClubsListFragment reads on click.
 */
public class ClubViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ClubsListFragment clubsListFragment;
    private ImageView ivClubLogo;
    private ImageView ivClubBackground;
    private View vBackgrounOverlay;
    private TextView tvBrandName;
    private TextView tvClubName;
    private TextView tvClubMissionsCount;
    private TextView tvJoinThisClub;

    public ClubViewHolder(Context context, View itemView, ClubsListFragment clubsListFragment) {
        super(itemView);
        this.context = context;
        this.clubsListFragment = clubsListFragment;
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivClubLogo = (ImageView) convertView.findViewById(R.id.ivClubLogo);
        ivClubBackground = (ImageView) convertView.findViewById(R.id.ivClubBackground);
        vBackgrounOverlay = convertView.findViewById(R.id.vBackgrounOverlay);
        tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);
        tvClubName = (TextView) convertView.findViewById(R.id.tvClubName);
        tvClubMissionsCount = (TextView) convertView.findViewById(R.id.tvClubMissionsCount);
        tvJoinThisClub = (TextView) convertView.findViewById(R.id.tvJoinThisClub);
        tvJoinThisClub.setOnClickListener(clubsListFragment);
    }

    public void bindMission(Club club, int position) {
        tvBrandName.setText(club.getBrandName() != null ? club.getBrandName().toUpperCase() : "");
        tvClubName.setText(club.getName());
        PicassoManager.getInstance().load(club.getLogo()).fit().into(ivClubLogo);
        // As on the club details screen, the overlay shows only over a background image.
        if (!TextUtils.isEmpty(club.getBackground())) {
            PicassoManager.getInstance().load(club.getBackground()).fit().into(ivClubBackground);
            vBackgrounOverlay.setVisibility(View.VISIBLE);
            vBackgrounOverlay.setAlpha(club.getOpacity());
        } else {
            ivClubBackground.setImageDrawable(null);
            vBackgrounOverlay.setVisibility(View.INVISIBLE);
        }
        tvClubMissionsCount.setText(formatMissionsCount(club.getExclusiveMissionsCount()));

        tvJoinThisClub.setTag(position);
        // Members leave from the club details screen, so the button is hidden once joined.
        if (club.isJoined()) {
            tvJoinThisClub.setText(R.string.leave_this_club);
            tvJoinThisClub.setVisibility(View.GONE);
        } else {
            tvJoinThisClub.setText(R.string.join_this_club);
            tvJoinThisClub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count label rules of the club details screen: 1 is singular; in Arabic 2 has its own
     * dual string, 3 to 10 are plural and 0 or 11 and above singular; elsewhere the rest are plural.
     */
    private String formatMissionsCount(int count) {
        boolean isArabic = context.getResources().getConfiguration().locale.getLanguage().equals("ar");
        if (isArabic && count == 2) {
            return context.getString(R.string.two_exclusive_missions);
        } else if (count == 1 || (isArabic && (count < 3 || count > 10))) {
            return count + " " + context.getString(R.string.exclusive_mission);
        }
        return count + " " + context.getString(R.string.exclusive_missions);
    }
}
