/*
 * Shows a scratch-card mission as a single image: binding loads the mission's card image into the
 * one view.
 */
package viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Mission;

import ui.fragments.MissionsListFragment;

public class ScratchMissionViewHolder extends BaseMissionViewHolder {

    private ImageView ivCardImage;

    public ScratchMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(context, itemView, missionListFragment);
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivCardImage = (ImageView) convertView.findViewById(R.id.ivCardImage);
    }

    public void bindMission(Mission mission) {
        resetListViewItem();
        PicassoManager.getInstance().load(mission.getCardImage()).fit().into(ivCardImage);
    }

    /**
     * This is empty because the card image is the only view, and binding always reloads it.
     */
    private void resetListViewItem() {
    }


}
