/*
 * Flattens up to three reward groups into one list. Each non-empty group contributes a header row
 * followed by one row per RewardDetails, so group sizes 2, 3 and 1 give header 0, items 1–2,
 * header 3, items 4–6, header 7 and item 8. getCount rebuilds the shared rewardsCount field, and
 * getItemViewType and getRewardDetails read it, so getCount must run before rows are requested.
 * Each position is classified as header, raffle, unlocked or locked. getView then inflates or
 * recycles the matching layout through a ViewHolder and binds either the group title and count or
 * the reward's logo, name, price or tickets. The boundary lookups read indexes 0, 1 and 2 of
 * rewards directly, so those branches expect three groups to be present.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;

import manager.PicassoManager;

import models.OldRewardType;
import models.RewardDetails;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Row positions are derived on every call from the current group sizes and nothing is cached per
 * row, so changing a group's list only takes effect once getCount runs again.
 */
public class OldRewardsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the groups at indexes 0, 1 and 2 are laid out in that order, and their
     * list sizes drive every position calculation below.
     */
    private ArrayList<OldRewardType> rewards;
    /**
     * Total row count including headers, rebuilt by getCount; getItemViewType gives no type to
     * positions at or past it, and getRewardDetails uses it as the upper bound of the third group.
     */
    private int rewardsCount;

    /**
     * Type ids must stay within 0 to VIEW_TYPE_COUNT - 1, because ListView recycles convertViews
     * by this id and only hands a row a view that was inflated for the same id.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_RAFFLE = 1;
    private static final int VIEW_TYPE_UNLOCKED = 2;
    private static final int VIEW_TYPE_LOCKED = 3;
    private static final int VIEW_TYPE_COUNT = 4;

    public OldRewardsListAdapter(
            Context context, ArrayList<OldRewardType> rewards) {
        super();
        this.context = context;
        this.rewards = rewards;
    }

    /**
     * Adds every group's item count to rewardsCount without resetting it, so the caller must zero
     * the field first; sizes 2, 3 and 1 add 6. This loop covers all groups, not just the first
     * three.
     */
    private void getRewardsCount() {
        for (int i = 0; i < rewards.size(); i++) {
            OldRewardType rewardType = rewards.get(i);

            for (int k = 0; k < rewardType.getList().size(); k++) {
                rewardsCount++;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are tested first because position 0 and each group boundary are not item rows,
        // and getRewardDetails only maps item positions.
        if (position < rewardsCount) {
            // Raffle is tested before the status checks, so a RAFFLE-type reward gets the raffle
            // type even when its status is LOCKED or UNLOCKED.
            if (isHeader(position))
                return VIEW_TYPE_HEADER;
            else if (isRaffle(position))
                return VIEW_TYPE_RAFFLE;
            else if (isUnlocked(position))
                return VIEW_TYPE_UNLOCKED;
            else if (isLocked(position))
                return VIEW_TYPE_LOCKED;
        }
        // -1 matches no case in displayRewardsDetails, which then returns convertView exactly as
        // it was passed in.
        return -1;
    }

    private boolean isLocked(int position) {
        RewardDetails rewardDetails = getRewardDetails(position);

        return
                // If type or status is LOCKED
                ("LOCKED".equalsIgnoreCase(rewardDetails.getType()) ||
                 "LOCKED".equalsIgnoreCase(rewardDetails.getStatus()));
    }

    /**
     * Runs before isLocked, so a reward with UNLOCKED in one field and LOCKED in the other is
     * classed as unlocked.
     */
    private boolean isUnlocked(int position) {
        RewardDetails rewardDetails = getRewardDetails(position);

        return
                // If type or status is UNLOCKED
                ("UNLOCKED".equalsIgnoreCase(rewardDetails.getType()) ||
                 "UNLOCKED".equalsIgnoreCase(rewardDetails.getStatus()));
    }

    private boolean isRaffle(int position) {
        RewardDetails rewardDetails = getRewardDetails(position);

        return
                // If type is RAFFLE
                "RAFFLE".equalsIgnoreCase(rewardDetails.getType());
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // Reset before recounting because getRewardsCount accumulates into the field; without
        // this, each call would add the totals again.
        rewardsCount = 0;

        getRewardsCount();

        // Adds one header row per non-empty group among the first three: sizes 2, 3 and 1 give 6 +
        // 3 = 9, while sizes 2, 0 and 1 give 3 + 2 = 5.
        if (rewards.size() > 0)
            if (rewards.get(0).getList().size() > 0)
                rewardsCount++;
        if (rewards.size() > 1)
            if (rewards.get(1).getList().size() > 0)
                rewardsCount++;
        if (rewards.size() > 2)
            if (rewards.get(2).getList().size() > 0)
                rewardsCount++;

        return rewardsCount;
    }

    /**
     * Indexes rewards directly with the row position and returns the group at that index; the
     * binding code in this adapter does not call it.
     */
    @Override
    public OldRewardType getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return displayRewardsDetails(convertView, parent, position);
    }

    private View displayRewardsDetails(
            View convertView, ViewGroup parent, int position) {
        ViewHolder viewHolder = null;

        // The type selects the layout to inflate, and because recycling is per type, the tag cast
        // in the else branches always finds a holder filled for that same layout.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case VIEW_TYPE_HEADER:

                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    convertView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.list_item_reward_type_header, parent, false);

                    inflateRewardsTypeHeader(convertView, viewHolder);

                    convertView.setTag(viewHolder);

                    // Set once at inflation; a recycled header view keeps this state.
                    convertView.setEnabled(false);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Bound on every call, fresh or recycled, because a recycled header view may have
                // shown a different group.
                displayHeaderData(viewHolder, position);

                break;

            // Raffle, unlocked and locked rows inflate the same layout but keep separate type ids,
            // so a view whose price block was hidden for a raffle is only reused for another
            // raffle row.
            case VIEW_TYPE_RAFFLE:

                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    convertView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.list_item_rewards, parent, false);

                    inflateView(convertView, viewHolder);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Returns non-null for positions inside an item range; displayRewardsData binds
                // nothing when given null.
                RewardDetails rewardDetails = getRewardDetails(position);
                displayRewardsData(viewHolder, rewardDetails);

                break;

            case VIEW_TYPE_UNLOCKED:

                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    convertView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.list_item_rewards, parent, false);

                    inflateView(convertView, viewHolder);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                rewardDetails = getRewardDetails(position);
                displayRewardsData(viewHolder, rewardDetails);

                break;

            case VIEW_TYPE_LOCKED:

                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    convertView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.list_item_rewards, parent, false);

                    inflateView(convertView, viewHolder);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                rewardDetails = getRewardDetails(position);
                displayRewardsData(viewHolder, rewardDetails);

                break;
        }

        return convertView;
    }

    /**
     * Detects headers by comparing the position with group boundaries: position 0; size0 + 1 when
     * group 0 has items and a later group does too; size0 + size1 + 2 when groups 0 and 1 both
     * have items; or size1 + 1 when group 0 is empty and groups 1 and 2 have items.
     */
    private boolean isHeader(int position) {
        boolean isHeader = false;

        if (position == 0) {
            isHeader = true;
        } else if (rewards.get(0).getList().size() > 0) {
            // With sizes 2, 3 and 1, position 3 is the header that follows group 0's two items.
            if (position == (rewards.get(0).getList().size() + 1)) {
                if (rewards.get(1).getList().size() > 0) {
                    isHeader = true;
                } else if (rewards.get(2).getList().size() > 0) {
                    isHeader = true;
                }
            } else if (rewards.get(1).getList().size() > 0) {
                // Both earlier headers add 1 each, so sizes 2, 3 and 1 put the third header at 3 +
                // 2 + 1 + 1 = 7.
                if (position == (rewards.get(1).getList().size() +
                        rewards.get(0).getList().size() + 1 + 1)) {
                    isHeader = true;
                }
            }
        } else if (rewards.get(1).getList().size() > 0) {
            // Group 0 contributes no rows here, so group 1's header is at 0 and group 2's header
            // follows its items; sizes 0, 3 and 1 give position 4.
            if (position == (rewards.get(1).getList().size() + 1)) {
                if (rewards.get(2).getList().size() > 0) {
                    isHeader = true;
                }
            }
        }

        return isHeader;
    }

    /**
     * Binds one reward row onto a possibly recycled holder; properties the locked branch changes
     * are reset near the end before the locked check applies them again.
     */
    private void displayRewardsData(
            ViewHolder viewHolder, RewardDetails rewardDetails) {
        if (rewardDetails != null) {

            // Reward logo
            PicassoManager.getInstance()
                    .load(rewardDetails.getLogo())
                    .fit()
                    .into(viewHolder.ivRewardsLogo);

            // Reward name
            viewHolder.tvRewardName.setText(rewardDetails.getName());
            // Set on every bind because the locked branch below replaces it with a dimmed colour.
            viewHolder.tvRewardName.setTextColor(Color.BLACK);

            // Uses the NEWS typeface when Utils.isAscii returns true for the name just set, and
            // ARABIC_LIGHT otherwise.
            if (Utils.isAscii(viewHolder.tvRewardName.getText().toString())) {
                viewHolder.tvRewardName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            } else {
                viewHolder.tvRewardName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            }

            // Raffle rows swap the price block for a ticket line. The other branch never makes the
            // price views visible again, which is why raffle rows have their own view type.
            if ("RAFFLE".equalsIgnoreCase(rewardDetails.getType())) {
                viewHolder.llSeparator.setVisibility(View.GONE);
                viewHolder.llRewardPrice.setVisibility(View.GONE);

                viewHolder.llRaffleRewardTickets.setVisibility(View.VISIBLE);

                // Digit and unit are joined with a space, so 5 and "tickets" display as "5
                // tickets".
                viewHolder.tvRaffleTickets.setText(
                        String.valueOf(rewardDetails.getValue().getDigit()) + " " +
                                rewardDetails.getValue().getUnit());

                // tvYouHave keeps its layout text, so its typeface follows whatever text the
                // layout supplies.
                if (Utils.isAscii(viewHolder.tvYouHave.getText().toString())) {
                    viewHolder.tvYouHave.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                } else {
                    viewHolder.tvYouHave.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                }

                if (Utils.isAscii(viewHolder.tvRaffleTickets.getText().toString())) {
                    viewHolder.tvRaffleTickets.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                } else {
                    viewHolder.tvRaffleTickets.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                }
            } else {
                // Reward price
                viewHolder.tvRewardPrice.setText(
                        String.valueOf(rewardDetails.getValue().getDigit()));
                // Price colours are set on every bind because the locked branch overwrites them
                // with dimmed ones.
                viewHolder.tvRewardPrice.setTextColor(
                        context.getResources().getColor(R.color.cyan));

                // Reward price unit
                viewHolder.tvRewardPriceUnit.setText(
                        rewardDetails.getValue().getUnit());
                viewHolder.tvRewardPriceUnit.setTextColor(
                        context.getResources().getColor(R.color.gray_tasks_type));

                if (Utils.isAscii(viewHolder.tvRewardPrice.getText().toString())) {
                    viewHolder.tvRewardPrice.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
                } else {
                    viewHolder.tvRewardPrice.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
                }

                if (Utils.isAscii(viewHolder.tvRewardPriceUnit.getText().toString())) {
                    viewHolder.tvRewardPriceUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
                } else {
                    viewHolder.tvRewardPriceUnit.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
                }
            }

            // Undoes the locked styling a recycled view may carry: it clears the overlay, restores
            // full opacity, and returns the instructions visibility and name size to the values
            // captured in inflateView.
            viewHolder.flRewardItem.getForeground().setAlpha(0);
            viewHolder.ivRewardsLogo.setAlpha(1f);
            viewHolder.tvRewardPriceUnit.setAlpha(1f);
            viewHolder.tvLockedRewardIns.setVisibility(viewHolder.defaultInsVisibility);
            // The default size was read with getTextSize, which reports pixels, so it is restored
            // in PX rather than SP.
            viewHolder.tvRewardName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultNameSize);

            // Only status is checked here, so a reward whose type alone is LOCKED gets the locked
            // view type but not the dimmed look.
            if ("LOCKED".equalsIgnoreCase(rewardDetails.getStatus())) {
                // Dim the item if locked

                // Reward name
                viewHolder.tvRewardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                // Reward instructions
                viewHolder.tvLockedRewardIns.setVisibility(View.VISIBLE);
                // Instructions are clipped to a single line ending in an ellipsis.
                viewHolder.tvLockedRewardIns.setMaxLines(1);
                viewHolder.tvLockedRewardIns.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.tvLockedRewardIns.setText(rewardDetails.getInstructions());
                viewHolder.tvLockedRewardIns.setTextColor(
                        context.getResources().getColor(R.color.gray_bbbbbb));

                if (Utils.isAscii(viewHolder.tvLockedRewardIns.getText().toString())) {
                    viewHolder.tvLockedRewardIns.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
                } else {
                    viewHolder.tvLockedRewardIns.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
                }

                viewHolder.flRewardItem.setVisibility(View.VISIBLE);
                // Drawable alpha runs from 0 to 255, so 220 gives a nearly opaque overlay. The
                // layout must give flRewardItem a foreground drawable, since getForeground() is
                // dereferenced here and in the reset above.
                viewHolder.flRewardItem.getForeground().setAlpha(220);

                viewHolder.tvRewardPriceUnit.setTextColor(context
                        .getResources().getColor(R.color.dimmed_reward_unit));
                viewHolder.tvRewardPrice.setTextColor(context
                        .getResources().getColor(R.color.tw_cyan));
                viewHolder.tvRewardName.setTextColor(context
                        .getResources().getColor(R.color.dimmed_reward_title));
                viewHolder.ivRewardsLogo.setAlpha(0.8f);
                viewHolder.tvRewardPriceUnit.setAlpha(0.8f);
            }
        }
    }

    /**
     * Maps a flattened item position to an index within one group by subtracting the earlier
     * groups' items and headers; returns null when the position falls in no group's range.
     */
    private RewardDetails getRewardDetails(int position) {
        RewardDetails rewardDetails = null;

        if (position > -1 &&
                position <= rewards.get(0).getList().size() &&
                rewards.get(0).getList().size() > 0) {
            OldRewardType rewardType = rewards.get(0);
            // Group 0's header is at 0, so position p maps to index p - 1; position 0 never
            // reaches here because getItemViewType classes it as a header first.
            rewardDetails = rewardType.getList().get(position - 1);
        } else if (position > rewards.get(0).getList().size() &&
                position <= rewards.get(1).getList().size() + rewards.get(0).getList().size() + 1 &&
                rewards.get(1).getList().size() > 0) {
            OldRewardType rewardType = rewards.get(1);

            // With sizes 2, 3 and 1, position 4 becomes 4 - 2 = 2.
            position -= rewards.get(0).getList().size();

            if (rewards.get(0).getList().size() > 0) {
                // Subtracting 2 removes both headers before this item, so the value 2 from the
                // example gives index 0. When group 0 is empty, only group 1's own header precedes
                // it: sizes 0, 3 and 1 map position 1 to index 0.
                rewardDetails = rewardType.getList().get(position - 2);
            } else {
                rewardDetails = rewardType.getList().get(position - 1);
            }
        } else if (position > rewards.get(1).getList().size() +
                rewards.get(0).getList().size() &&
                position < rewardsCount) {

            // Third group: this strips both groups' items, one header for each non-empty earlier
            // group, then its own header; sizes 2, 3 and 1 take position 8 to 8 - 3 - 2 - 1 - 1 -
            // 1 = 0.
            position -= rewards.get(1).getList().size();
            position -= rewards.get(0).getList().size();

            if (rewards.get(0).getList().size() > 0) {
                position--;
            }

            if (rewards.get(1).getList().size() > 0) {
                position--;
            }

            position--;

            OldRewardType rewardType = rewards.get(2);
            rewardDetails = rewardType.getList().get(position);
        }

        return rewardDetails;
    }

    /**
     * Header colours are set once at inflation because no bind path changes them.
     */
    private void inflateRewardsTypeHeader(View convertView, ViewHolder viewHolder) {
        viewHolder.tvRewardsType = (TextView) convertView.findViewById(R.id.tvRewardsType);
        viewHolder.tvRewardsType.setTextColor(
                context.getResources().getColor(R.color.gray_99999));

        viewHolder.tvRewardsTypeCount = (TextView) convertView.findViewById(R.id.tvRewardsCount);
        viewHolder.tvRewardsTypeCount.setTextColor(
                context.getResources().getColor(R.color.gray_99999));
    }

    /**
     * Picks the group whose header sits at this position using range tests, then shows its title
     * and a count; the third group shows getLockedCount() instead of its list size.
     */
    private void displayHeaderData(ViewHolder viewHolder, int position) {
        OldRewardType rewardType = null;
        int rewardsTypeCount = 0;

        if (position > -1 &&
                position <= rewards.get(0).getList().size() &&
                rewards.get(0).getList().size() > 0) {
            rewardType = rewards.get(0);

            rewardsTypeCount = rewardType.getList().size();
        } else if (position >= rewards.get(0).getList().size() &&
                position <= rewards.get(1).getList().size() + rewards.get(0).getList().size() &&
                rewards.get(1).getList().size() > 0) {
            // With sizes 2, 3 and 1, position 3 fails the first test (3 > 2) and passes this one
            // (2 ≤ 3 ≤ 5), so group 1 is shown with count 3.
            rewardType = rewards.get(1);

            rewardsTypeCount = rewardType.getList().size();
        } else if (position >= rewards.get(1).getList().size() &&
                rewards.get(2).getList().size() > 0) {
            // In the same example, position 7 fails both earlier tests and lands here.
            rewardType = rewards.get(2);

            rewardsTypeCount = rewardType.getLockedCount();
        }

        if (rewardType != null) {
            viewHolder.tvRewardsType.setText(rewardType.getTitle());
            viewHolder.tvRewardsTypeCount.setText(
                    String.valueOf(rewardsTypeCount));

            // Both header texts use the typeface chosen from the title alone.
            if (Utils.isAscii(viewHolder.tvRewardsType.getText().toString())) {
                viewHolder.tvRewardsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
                viewHolder.tvRewardsTypeCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            } else {
                viewHolder.tvRewardsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
                viewHolder.tvRewardsTypeCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            }
        }
    }

    private void inflateView(View convertView, ViewHolder viewHolder) {
        viewHolder.llSeparator = (LinearLayout)
                convertView.findViewById(R.id.llSeparator);
        viewHolder.llRewardPrice = (LinearLayout)
                convertView.findViewById(R.id.llRewardPrice);
        viewHolder.ivRewardsLogo = (ImageView) convertView
                .findViewById(R.id.ivRewardsLogo);
        viewHolder.tvRewardName = (TextView) convertView
                .findViewById(R.id.tvRewardName);
        viewHolder.tvRewardPrice = (TextView) convertView
                .findViewById(R.id.tvRewardPrice);
        viewHolder.tvRewardPriceUnit = (TextView) convertView
                .findViewById(R.id.tvRewardPriceUnit);
        viewHolder.tvLockedRewardIns = (TextView) convertView
                .findViewById(R.id.tvLockedRewardIns);
        viewHolder.ivLockedIcon = (ImageView) convertView
                .findViewById(R.id.ivLockedIcon);
        viewHolder.flRewardItem = (FrameLayout) convertView
                .findViewById(R.id.flRewardItem);

        viewHolder.llRaffleRewardTickets = (LinearLayout) convertView.findViewById(R.id.llRaffleRewardTickets);
        viewHolder.tvYouHave = (TextView) convertView.findViewById(R.id.tvYouHave);
        viewHolder.tvRaffleTickets = (TextView) convertView.findViewById(R.id.tvRaffleTickets);

        // Captured from the freshly inflated layout before any bind changes them, so
        // displayRewardsData can restore recycled views to these values.
        viewHolder.defaultNameSize = viewHolder.tvRewardName.getTextSize();
        viewHolder.defaultInsVisibility = viewHolder.tvLockedRewardIns.getVisibility();
    }

    /**
     * One holder class serves both layouts: header rows fill only the two type fields, and item
     * rows fill the rest.
     */
    public static class ViewHolder {
        ImageView ivRewardsLogo;
        TextView tvRewardsType;
        TextView tvRewardsTypeCount;
        TextView tvRewardName;
        TextView tvRewardPrice;
        TextView tvRewardPriceUnit;
        ImageView ivLockedIcon;
        TextView tvLockedRewardIns;
        FrameLayout flRewardItem;
        LinearLayout llRewardPrice;
        LinearLayout llRaffleRewardTickets;
        LinearLayout llSeparator;

        TextView tvYouHave;
        TextView tvRaffleTickets;

        float defaultNameSize;
        int defaultInsVisibility;
    }
}
