/*
 * Turns a list of reward sections into ListView rows: a header row before each non-empty section
 * among the first two, then that section's entries. getCount recomputes the row total into the
 * rewardsCount field, and getItemViewType reads that field, so rows are classified against the
 * total from the last getCount call. getView asks getItemViewType for the row kind. It then uses
 * the same position arithmetic as isHeader and getRewardDetails to pick the section for a header
 * or the entry for an item row, and binds it through a shared ViewHolder. With 2 entries in
 * section 0 and 3 in section 1, the 7 rows are: header, 2 entries, header, 3 entries.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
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

public class RewardHistoryListAdapter extends BaseAdapter
{

    /**
     * Row kinds returned by getItemViewType. ListView keeps one recycle pool per type, so each
     * value must stay between 0 and VIEW_TYPE_COUNT - 1.
     */
    private static final int VIEW_TYPE_HEADER = 0;

    private static final int VIEW_TYPE_PENDING = 1;

    private static final int VIEW_TYPE_RECEIVED = 2;

    /**
     * Number of row kinds declared to ListView; it must grow if another kind is added.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private Context context;

    /**
     * Sections in display order. Only indexes 0 and 1 produce rows. Position lookups read index 0
     * unconditionally and index 1 once a position passes section 0.
     */
    private ArrayList<RewardDetailsType> rewards;

    /**
     * Total row count. Every getCount call rewrites it, and getItemViewType reads it as the upper
     * bound for positions.
     */
    private int rewardsCount;

    public RewardHistoryListAdapter(Context context, ArrayList<RewardDetailsType> rewards)
    {
        this.context = context;
        this.rewards = rewards;

    }

    /**
     * Positions at or past rewardsCount get IGNORE_ITEM_VIEW_TYPE, as do entries whose status is
     * neither PENDING nor RECEIVED (compared ignoring case). ListView then does not recycle those
     * views, and getView still renders them as entry rows.
     */
    @Override
    public int getItemViewType(int position)
    {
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
        return Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Meant for entry positions; the status comparison ignores case.
     */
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

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Adds the sizes of sections 0 and 1, the only sections with a header row.
     * Expects rewardsCount to be zero beforehand.
     */
    private void getRewardsCount()
    {
        // Sections from index 2 on are never counted, although isHeader can read section 2.
        // Counting each element one at a time gives the same total as adding the two sizes, e.g. 2
        // + 3 = 5.
        for (int i = 0; i < rewards.size() && i < 2; i++)
        {
            RewardDetailsType rewardType = rewards.get(i);
            for (int j = 0; j < rewardType.getList().size(); j++)
            {
                rewardsCount++;
            }
        }
    }

    @Override
    public int getCount()
    {
        // Reset first because getRewardsCount only adds to the field; without this, each call
        // would keep growing the total.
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

    @Override
    public RewardDetailsType getItem(int position)
    {
        // Indexes the section list directly with the row position, not through the header/entry
        // mapping that getView uses.
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so an id follows the row's place in the list rather than the
        // entry shown there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return displayRewardsDetails(convertView, parent, position);
    }

    private View displayRewardsDetails(View convertView, ViewGroup parent, int position)
    {

        // Every kind other than header, including IGNORE_ITEM_VIEW_TYPE, falls through to the
        // entry layout below.
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_HEADER:
            {
                final ViewHolder viewHolder;
                // ListView only passes back a convertView of the same view type, so a non-null one
                // already carries a header ViewHolder.
                if (convertView == null)
                {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_reward_type_header, parent,
                            false);
                    inflateRewardsTypeHeader(convertView, viewHolder);
                    convertView.setTag(viewHolder);
                    // Disabled once, at inflation; a recycled header view keeps that state.
                    convertView.setEnabled(false);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Runs for both fresh and recycled views, so every header field is set again here.
                displayHeaderData(viewHolder, position);
            }
                break;
            case VIEW_TYPE_PENDING:
            case VIEW_TYPE_RECEIVED:
            default:
            {
                final ViewHolder viewHolder;
                if (convertView == null)
                {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_rewards, parent, false);
                    inflateView(convertView, viewHolder);
                    convertView.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Can be null for positions outside both sections; displayRewardsData then leaves
                // the row as inflated or recycled.
                RewardDetails rewardDetails = getRewardDetails(position);

                displayRewardsData(viewHolder, rewardDetails);

                break;
            }
        }

        return convertView;
    }

    /**
     * Picks section 0 for positions 0..n0 when it has entries, otherwise section 1 when it has
     * entries. With n0 = 2, the headers at 0 and 3 map to sections 0 and 1. With n0 = 0, the
     * header at 0 maps to section 1.
     */
    private void displayHeaderData(ViewHolder viewHolder, int position)
    {
        RewardDetailsType rewardDetailsType = null;
        if (position > -1
                && position <= rewards.get(0).getList().size() && rewards.get(0).getList().size() > 0)
        {
            rewardDetailsType = rewards.get(0);
        }
        else if (position >= rewards.get(0).getList().size()
                && rewards.get(1).getList().size() > 0)
        {
            rewardDetailsType = rewards.get(1);
        }

        // When no section matches, a recycled view keeps its previous header text.
        if (rewardDetailsType != null)
        {
            viewHolder.tvRewardsType.setText(rewardDetailsType.getTitle());
            viewHolder.tvRewardsTypeCount.setText(rewardDetailsType.getCredit());
        }

    }

    /**
     * Position 0 is always a header. When section 0 has n0 entries, position n0 + 1 is a header if
     * section 1 or section 2 has entries, and position n0 + n1 + 2 is also one when section 1 has
     * n1 entries. For example, n0 = 2 and n1 = 3 give headers at 0, 3 and 7. When section 0 is
     * empty, only position 0 counts.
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
                // Section 2 is read only when section 1 is empty, and the list must then have at
                // least three sections.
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

    private void displayRewardsData(ViewHolder viewHolder, RewardDetails rewardDetails)
    {
        if (rewardDetails != null)
        {
            // Resets the foreground to fully transparent on every bind, so a recycled row does not
            // keep an earlier alpha.
            viewHolder.flRewardItem.getForeground()
                            .setAlpha(0);
            // Picasso's fit() waits until the ImageView has been measured, then resizes the image
            // to its bounds.
            PicassoManager.getInstance()
                            .load(rewardDetails.getLogo())
                            .fit()
                            .into(viewHolder.ivRewardsLogo);

            viewHolder.tvRewardName.setText(rewardDetails.getName());
            viewHolder.tvRewardName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvRewardName.setTextColor(Color.BLACK);
            // Keeps long names on one line, cut off with an ellipsis at the end.
            viewHolder.tvRewardName.setMaxLines(1);
            viewHolder.tvRewardName.setEllipsize(TextUtils.TruncateAt.END);

            // The value supplies its number and unit separately, and they are shown in two text
            // views with different colours.
            viewHolder.tvRewardPrice.setText(String.valueOf(rewardDetails.getValue()
                            .getDigit()));
            viewHolder.tvRewardPrice.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvRewardPrice.setTextColor(context.getResources()
                            .getColor(R.color.cyan));

            viewHolder.tvRewardPriceUnit.setText(rewardDetails.getValue()
                            .getUnit());
            viewHolder.tvRewardPriceUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvRewardPriceUnit.setTextColor(context.getResources()
                            .getColor(R.color.gray_tasks_type));

            String formatedDate = Utils.formatDate(rewardDetails.getDate());

            viewHolder.tvRewardDate.setText(formatedDate);
            viewHolder.tvRewardDate.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvRewardDate.setTextColor(context.getResources()
                            .getColor(R.color.dark_gray));

            viewHolder.tvRewardDate.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Maps a row to its entry. Section 0 entries sit at positions 1..n0 and use index position -
     * 1. Section 1 entries come after their own header, so the index subtracts n0 plus two header
     * rows, or only one row when section 0 is empty and has no header. For example, n0 = 2 and
     * position 4 give 4 - 2 - 2 = 0; n0 = 0 and position 1 give 1 - 0 - 1 = 0. Positions outside
     * both ranges return null.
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
            // This branch reads section 1 as soon as the position passes n0, so rewards needs a
            // second section here.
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

    /**
     * Header styling is applied only once, at inflation; recycled header views keep it.
     */
    private void inflateRewardsTypeHeader(View convertView, ViewHolder viewHolder)
    {
        viewHolder.tvRewardsType = (TextView) convertView.findViewById(R.id.tvRewardsType);
        viewHolder.tvRewardsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        viewHolder.tvRewardsType.setTextColor(context.getResources()
                        .getColor(R.color.gray_99999));

        viewHolder.tvRewardsTypeCount = (TextView) convertView.findViewById(R.id.tvRewardsCount);
        viewHolder.tvRewardsTypeCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        viewHolder.tvRewardsTypeCount.setTextColor(context.getResources()
                        .getColor(R.color.gray_99999));
    }

    /**
     * Only looks up the views; entry-row styling is reapplied on every bind in displayRewardsData.
     */
    private void inflateView(View convertView, ViewHolder viewHolder)
    {
        viewHolder.ivRewardsLogo = (ImageView) convertView.findViewById(R.id.ivRewardsLogo);
        viewHolder.tvRewardName = (TextView) convertView.findViewById(R.id.tvRewardName);

        viewHolder.tvRewardPrice = (TextView) convertView.findViewById(R.id.tvRewardPrice);

        viewHolder.tvRewardPriceUnit = (TextView) convertView.findViewById(R.id.tvRewardPriceUnit);

        viewHolder.tvRewardDate = (TextView) convertView.findViewById(R.id.tvRewardDate);

        viewHolder.flRewardItem = (FrameLayout) convertView.findViewById(R.id.flRewardItem);
    }

    /**
     * One holder type serves both layouts. Header rows fill only tvRewardsType and
     * tvRewardsTypeCount, and entry rows fill only the other fields. getView relies on the view
     * type to know which set is filled.
     */
    public static class ViewHolder
    {
        TextView tvRewardsType;

        TextView tvRewardsTypeCount;

        ImageView ivRewardsLogo;

        TextView tvRewardName;

        TextView tvRewardPrice;

        TextView tvRewardDate;

        TextView tvRewardPriceUnit;

        FrameLayout flRewardItem;
    }

}
