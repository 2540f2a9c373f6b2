package viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import models.Mission;

import ui.fragments.MissionsListFragment;

/**
 * Parent of the missions list rows. Each card type binds its own views in bindMission, and the
 * fragment receives the clicks of the row's buttons.
 */
public abstract class BaseMissionViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected MissionsListFragment missionListFragment;

    public BaseMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(itemView);
        this.context = context;
        this.missionListFragment = missionListFragment;
    }

    public abstract void bindMission(Mission mission);
}
