/*
 * Fills one row of the pending or received rewards history. It maps the row's flat adapter
 * position to an entry in one of two reward lists and then styles the row. Every text colour and
 * typeface is set again on each bind, so reused rows never keep another row's styling.
 */
package viewholders;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.RewardDetails;
import models.RewardDetailsType;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.rewards.RewardsHistoryFragment;

public class PendingReceivedRewardHistoryViewHolder extends BaseRewardHistoryViewHolder {
    ImageView ivRewardsLogo;
    TextView tvRewardName;
    TextView tvRewardPrice;
    TextView tvRewardPriceUnit;
    TextView tvRewardDate;
    FrameLayout flRewardItem;

    public PendingReceivedRewardHistoryViewHolder(Context context, View itemView, RewardsHistoryFragment rewardsHistoryFragment) {
        super(context, itemView, rewardsHistoryFragment);
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivRewardsLogo = (ImageView) convertView.findViewById(R.id.ivRewardsLogo);
        tvRewardName = (TextView) convertView.findViewById(R.id.tvRewardName);
        tvRewardPrice = (TextView) convertView.findViewById(R.id.tvRewardPrice);
        tvRewardPriceUnit = (TextView) convertView.findViewById(R.id.tvRewardPriceUnit);
        tvRewardDate = (TextView) convertView.findViewById(R.id.tvRewardDate);

        flRewardItem = (FrameLayout) convertView.findViewById(R.id.flRewardItem);
    }

    public void bindRewardHistory(ArrayList<RewardDetailsType> rewardDetailsTypes, int itemPosition) {

        RewardDetails rewardDetails = getRewardDetails(rewardDetailsTypes, itemPosition);
        if (rewardDetails != null) {
            // Setting alpha to 0 hides the frame's foreground overlay on bound rows. The frame
            // must have a foreground drawable for this call to work.
            flRewardItem.getForeground().setAlpha(0);

            PicassoManager.getInstance().load(rewardDetails.getLogo()).fit().into(ivRewardsLogo);

            tvRewardName.setText(rewardDetails.getName());
            tvRewardName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvRewardName.setTextColor(Color.BLACK);
            tvRewardName.setMaxLines(1);
            tvRewardName.setEllipsize(TextUtils.TruncateAt.END);

            // The reward value must be non-null here, because both its digit and its unit are
            // read.
            tvRewardPrice.setText(String.valueOf(rewardDetails.getValue().getDigit()));
            tvRewardPrice.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvRewardPrice.setTextColor(context.getResources().getColor(R.color.cyan));

            tvRewardPriceUnit.setText(rewardDetails.getValue().getUnit());
            tvRewardPriceUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvRewardPriceUnit.setTextColor(context.getResources().getColor(R.color.gray_tasks_type));


            String formatedDate = Utils.formatDate(rewardDetails.getDate());
            tvRewardDate.setText(formatedDate);
            tvRewardDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvRewardDate.setTextColor(context.getResources().getColor(R.color.dark_gray));
            tvRewardDate.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Positions are laid out as a header row, list 0, a second header row, then list 1. With 3 and
     * 2 entries, positions 1 to 3 give list 0 indices 0 to 2, position 4 is the second header, and
     * positions 5 and 6 give list 1 indices 0 and 1. It returns null for header rows, which leaves
     * the row unbound.
     */
    private RewardDetails getRewardDetails(ArrayList<RewardDetailsType> rewardDetailsTypes, int itemPosition) {
        RewardDetails rewardDetails = null;
        if (itemPosition > -1 && itemPosition <= rewardDetailsTypes.get(0).getList().size() && rewardDetailsTypes.get(0).getList().size() > 0) {
            RewardDetailsType rewardDetailsType = rewardDetailsTypes.get(0);
            rewardDetails = rewardDetailsType.getList().get(itemPosition - 1);
        } else if (itemPosition > rewardDetailsTypes.get(0).getList().size()) {
            // The last valid position equals both list sizes plus one, which counts the second
            // header row. In the example above that is 3 + 2 + 1 = 6.
            int itemCount = rewardDetailsTypes.get(1).getList().size() + rewardDetailsTypes.get(0).getList().size() + 1;
            if (itemPosition <= itemCount && rewardDetailsTypes.get(1).getList().size() > 0) {
                RewardDetailsType rewardDetailsType = rewardDetailsTypes.get(1);
                int rewardPosition = itemPosition - rewardDetailsTypes.get(0).getList().size();
                // When list 0 is empty its section has no rows, so only one header precedes list
                // 1. Position 1 then maps to list 1 index 0.
                if (rewardDetailsTypes.get(0).getList().size() > 0) {
                    rewardPosition = rewardPosition - 2;
                } else {
                    rewardPosition = rewardPosition - 1;
                }
                rewardDetails = rewardDetailsType.getList().get(rewardPosition);
            }
        }
        return rewardDetails;
    }

}
