package viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import models.RewardDetailsType;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.fragments.rewards.RewardsHistoryFragment;

/**
 * Header row of a rewards history section, showing the section title and its credit.
 */
public class HeaderRewardHistoryViewHolder extends BaseRewardHistoryViewHolder {

    private TextView tvRewardsType;
    private TextView tvRewardsCount;

    public HeaderRewardHistoryViewHolder(Context context, View itemView, RewardsHistoryFragment rewardsHistoryFragment) {
        super(context, itemView, rewardsHistoryFragment);
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        tvRewardsType = (TextView) convertView.findViewById(R.id.tvRewardsType);
        tvRewardsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        tvRewardsType.setTextColor(context.getResources().getColor(R.color.gray_99999));

        tvRewardsCount = (TextView) convertView.findViewById(R.id.tvRewardsCount);
        tvRewardsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        tvRewardsCount.setTextColor(context.getResources().getColor(R.color.gray_99999));
    }

    /**
     * Picks the section this header opens: section 0 when the position is within it and it has
     * rewards, otherwise section 1 when it has rewards. Header rows sit at 0 and size0 + 1.
     */
    @Override
    public void bindRewardHistory(ArrayList<RewardDetailsType> rewardDetailsTypes, int itemPosition) {
        RewardDetailsType rewardDetailsType = null;
        int size0 = rewardDetailsTypes.get(0).getList().size();
        if (itemPosition > -1 && itemPosition <= size0 && size0 > 0) {
            rewardDetailsType = rewardDetailsTypes.get(0);
        } else if (itemPosition >= size0 && rewardDetailsTypes.get(1).getList().size() > 0) {
            rewardDetailsType = rewardDetailsTypes.get(1);
        }

        if (rewardDetailsType != null) {
            tvRewardsType.setText(rewardDetailsType.getTitle());
            tvRewardsCount.setText(rewardDetailsType.getCredit());
        }
    }
}
