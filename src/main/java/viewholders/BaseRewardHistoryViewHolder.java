package viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import models.RewardDetailsType;

import ui.fragments.rewards.RewardsHistoryFragment;

/**
 * Parent of the rewards history rows. Each row gets the whole section list and maps its adapter
 * position to its own section or reward.
 */
public abstract class BaseRewardHistoryViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected RewardsHistoryFragment rewardsHistoryFragment;

    public BaseRewardHistoryViewHolder(Context context, View itemView, RewardsHistoryFragment rewardsHistoryFragment) {
        super(itemView);
        this.context = context;
        this.rewardsHistoryFragment = rewardsHistoryFragment;
    }

    public abstract void bindRewardHistory(ArrayList<RewardDetailsType> rewardDetailsTypes, int itemPosition);
}
