/*
 * Binds a leader mission row with its card image, fitted to the ImageView, and its title. Views
 * are found once when the holder is made. No click listener is set in this class.
 */
package viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Mission;

import ui.fragments.MissionsListFragment;

/**
 * Leader card: the card image and its title. A tap on the row opens the card's link through the
 * MissionsListFragment.
 */
public class LeaderMissionViewHolder extends BaseMissionViewHolder {

    private ImageView ivCardImage;
    private TextView tvTitle;

    public LeaderMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(context, itemView, missionListFragment);
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivCardImage = (ImageView) convertView.findViewById(R.id.ivCardImage);
        tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
    }

    @Override
    public void bindMission(Mission mission) {
        // Loaded on every bind so that a reused row replaces the previous mission's image.
        PicassoManager.getInstance().load(mission.getCardImage()).fit().into(ivCardImage);
        tvTitle.setText(mission.getTitle());
    }
}
