/*
 * Supplies RecyclerView rows for reward sections: a header before each non-empty section among the
 * first two, then that section's entries. getItemCount and getItemViewType both rerun getCount
 * first, so the cached rewardsCount reflects the lists as they are now. onCreateViewHolder builds
 * a header or entry holder by view type and registers the fragment as the click listener.
 * onBindViewHolder leaves the mapping from position to entry to the holder's bindRewardHistory.
 * The private isHeader and getRewardDetails use fixed position arithmetic: with sections of 2 and
 * 3 entries, the headers sit at 0 and 3.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.RewardDetails;
import models.RewardDetailsType;

import ui.fragments.rewards.RewardsHistoryFragment;

import viewholders.BaseRewardHistoryViewHolder;
import viewholders.HeaderRewardHistoryViewHolder;
import viewholders.PendingReceivedRewardHistoryViewHolder;

public class RewardHistoryRecyclerAdapter extends RecyclerView.Adapter<BaseRewardHistoryViewHolder>
{
    private static final int VIEW_TYPE_HEADER = 0;

    private static final int VIEW_TYPE_PENDING = 1;

    private static final int VIEW_TYPE_RECEIVED = 2;

    private static final int VIEW_TYPE_COUNT = 3;

    private Context context;

    private ArrayList<RewardDetailsType> rewards;

    private int rewardsCount;

    /**
     * Click listener for every row, also handed to each holder it creates.
     */
    private RewardsHistoryFragment rewardsHistoryFragment;

    public RewardHistoryRecyclerAdapter(Context context, RewardsHistoryFragment rewardsHistoryFragment,
            ArrayList<RewardDetailsType> rewards)
    {
        this.context = context;
        this.rewardsHistoryFragment = rewardsHistoryFragment;
        this.rewards = rewards;

    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        // Recomputes rewardsCount before returning it, so the count follows changes to the lists
        // without a separate refresh step.
        getCount();
        return rewardsCount;
    }

    @Override
    public BaseRewardHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseRewardHistoryViewHolder baseViewHolder = null;

        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
            {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_reward_type_header, parent, false);
                // Each row kind gets its own root id, which lets the one listener shared by both
                // kinds tell header clicks from entry clicks.
                view.setId(R.id.reward_history_header_item_id);
                view.setOnClickListener(rewardsHistoryFragment);
                baseViewHolder = new HeaderRewardHistoryViewHolder(context, view, rewardsHistoryFragment);

            }
                break;
            case VIEW_TYPE_PENDING:
            case VIEW_TYPE_RECEIVED:
            {
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_rewards, parent, false);
                view.setId(R.id.reward_history_received_pending_item_id);
                view.setOnClickListener(rewardsHistoryFragment);
                baseViewHolder = new PendingReceivedRewardHistoryViewHolder(context, view, rewardsHistoryFragment);

            }
                break;
            // Any other type, including the -1 from getItemViewType, leaves the holder null.
            default:
                break;
        }

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRewardHistoryViewHolder holder, int position)
    {
        // Passes the whole section list and the flat position; the holder works out which section
        // or entry to show.
        holder.bindRewardHistory(rewards, position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Refreshes rewardsCount so the bound check below uses the current lists even if
        // getItemCount has not run since they changed.
        getCount();
        if (position < rewardsCount)
        {
            if (isHeader(position))
            {
                return VIEW_TYPE_HEADER;
            }
            else if (isPending(position))
            {
                return VIEW_TYPE_PENDING;
            }
            else if (isReceived(position))
            {
                return VIEW_TYPE_RECEIVED;
            }
        }
        // Returned for out-of-range positions and for entries whose status is neither PENDING nor
        // RECEIVED.
        return -1;
    }

    /**
     * Only holders and views created after this call get the new fragment; existing rows keep the
     * listener they were given.
     */
    public void setRewardsHistoryFragment(RewardsHistoryFragment rewardsHistoryFragment)
    {
        this.rewardsHistoryFragment = rewardsHistoryFragment;
    }

    private boolean isReceived(int position)
    {
        RewardDetails rewardDetails = getRewardDetails(position);

        return "RECEIVED".equalsIgnoreCase(rewardDetails.getStatus());
    }

    private boolean isPending(int position)
    {
        RewardDetails rewardDetails = getRewardDetails(position);

        return "PENDING".equalsIgnoreCase(rewardDetails.getStatus());
    }

    private void getRewardsCount()
    {
        for (int i = 0; i < rewards.size() && i < 2; i++)
        {
            RewardDetailsType rewardType = rewards.get(i);
            for (int j = 0; j < rewardType.getList().size(); j++)
            {
                rewardsCount++;
            }
        }

    }

    public int getCount()
    {
        // Reset first because getRewardsCount only adds to the field.
        rewardsCount = 0;

        getRewardsCount();
        // one extra row for each non-empty section header
        if (rewards.size() > 0 && rewards.get(0).getList().size() > 0)
        {
            rewardsCount++;
        }
        if (rewards.size() > 1 && rewards.get(1).getList().size() > 0)
        {
            rewardsCount++;
        }

        return rewardsCount;
    }

    /**
     * Position 0 is always a header. With n0 entries in section 0, position n0 + 1 is a header
     * when section 1 or section 2 has entries, and position n0 + n1 + 2 is one when section 1 has
     * n1 entries. Section 2 is read only when section 1 is empty.
     */
    private boolean isHeader(int position)
    {
        boolean isHeader = false;

        if (position == 0)
        {
            isHeader = true;
        }
        else if (rewards.get(0).getList().size() > 0)
        {
            if (position == rewards.get(0).getList().size() + 1)
            {
                if (rewards.get(1).getList().size() > 0)
                {
                    isHeader = true;
                }
                else if (rewards.get(2).getList().size() > 0)
                {
                    isHeader = true;
                }
            }
            else if (rewards.get(1).getList().size() > 0)
            {
                int size = rewards.get(1).getList().size();
                if (position == rewards.get(0).getList().size() + size + 2)
                {
                    isHeader = true;
                }
            }
        }
        return isHeader;
    }

    /**
     * Section 0 entries use index position - 1. Section 1 entries subtract n0 and two header rows,
     * or one row when section 0 is empty; for example, n0 = 2 and position 5 give index 1.
     * Positions outside both ranges return null.
     */
    private RewardDetails getRewardDetails(int position)
    {
        RewardDetails rewardDetails = null;
        if (position > -1
                && position <= rewards.get(0).getList().size() && rewards.get(0).getList().size() > 0)
        {
            RewardDetailsType rewardType = rewards.get(0);
            rewardDetails = rewardType.getList()
                            .get(position - 1);
        }
        else if (position > rewards.get(0).getList().size())
        {
            int size = rewards.get(1).getList().size();
            if (position <= rewards.get(0).getList().size() + size + 1
                    && rewards.get(1).getList().size() > 0)
            {
                RewardDetailsType rewardType = rewards.get(1);
                int index = position - rewards.get(0).getList().size();
                // skip the header rows that precede this item
                if (rewards.get(0).getList().size() > 0)
                {
                    index = index - 2;
                }
                else
                {
                    index--;
                }
                rewardDetails = rewardType.getList()
                                .get(index);
            }
        }
        return rewardDetails;
    }

}
