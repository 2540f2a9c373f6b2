/*
 * Feeds a ListView with reward cards grouped into sections held in rewards. It flattens them into
 * one row sequence in which each non-empty section among the first three is preceded by a header
 * row. getCount must run before rows are requested, because it rebuilds the rewardsCount field
 * that getItemViewType and getRewardDetails treat as the end of the list. getView classifies each
 * position through isHeader and the card checks, then inflates or reuses a row that carries a
 * ViewHolder tag. It fills that row with displayHeaderData or displayRewardsData. The position
 * arithmetic reads sections 0, 1 and 2 by index, so it expects the list to hold those three
 * entries.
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

import models.Card;
import models.RewardType;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

public class RewardsListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Sections in display order. The position math below addresses indexes 0, 1 and 2 directly,
	 * and only these three get header rows in getCount.
	 */
	private ArrayList<RewardType> rewards;
	/**
	 * Total row count, cards plus headers, rebuilt on every getCount call. Until getCount runs it
	 * keeps its old value, and the position checks treat it as the list end.
	 */
	private int rewardsCount;

	/**
	 * Header rows use their own layout. The raffle, unlocked and locked kinds all inflate
	 * list_item_rewards and differ only in which recycling pool ListView keeps them in.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_RAFFLE = 1;
	private static final int VIEW_TYPE_UNLOCKED = 2;
	private static final int VIEW_TYPE_LOCKED = 3;

	private static final int VIEW_TYPE_COUNT = 4;

	public RewardsListAdapter(Context context, ArrayList<RewardType> rewards) {
		this.context = context;
		this.rewards = rewards;
	}

	/**
	 * Adds one per card in every section to rewardsCount without resetting it first. It therefore
	 * gives the card total only when getCount has zeroed the field just before.
	 */
	private void getRewardsCount() {
		for (int i = 0; i < rewards.size(); i++) {
			RewardType rewardType = rewards.get(i);
			for (int j = 0; j < rewardType.getList().size(); j++) {
				rewardsCount++;
			}
		}
	}

	/**
	 * Tests run in priority order: header first, since getRewardDetails maps positions as if they
	 * were card rows; then RAFFLE by type; then UNLOCKED or LOCKED by type or status. A raffle
	 * card whose status is LOCKED therefore still reports VIEW_TYPE_RAFFLE. Positions at or past
	 * rewardsCount, and cards matching no test, yield -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = -1;
		if (position < rewardsCount) {
			if (isHeader(position)) {
				viewType = VIEW_TYPE_HEADER;
			} else if (isRaffle(position)) {
				viewType = VIEW_TYPE_RAFFLE;
			} else if (isUnlocked(position)) {
				viewType = VIEW_TYPE_UNLOCKED;
			} else if (isLocked(position)) {
				viewType = VIEW_TYPE_LOCKED;
			}
		}
		return viewType;
	}

	/**
	 * Matches LOCKED case-insensitively in either type or status. It is tried after isUnlocked, so
	 * a card with type UNLOCKED and status LOCKED is classed as unlocked.
	 */
	private boolean isLocked(int position) {
		boolean isLocked = false;

		Card card = getRewardDetails(position);

		if ("LOCKED".equalsIgnoreCase(card.getType())
				|| "LOCKED".equalsIgnoreCase(card.getStatus())) {
			isLocked = true;
		}

		return isLocked;
	}

	private boolean isUnlocked(int position) {
		boolean isUnlocked = false;

		Card card = getRewardDetails(position);

		if ("UNLOCKED".equalsIgnoreCase(card.getType())
				|| "UNLOCKED".equalsIgnoreCase(card.getStatus())) {
			isUnlocked = true;
		}

		return isUnlocked;
	}

	/**
	 * Only the type field decides raffle rows; status is ignored here.
	 */
	private boolean isRaffle(int position) {
		boolean isRaffle = false;

		Card card = getRewardDetails(position);

		if ("RAFFLE".equalsIgnoreCase(card.getType())) {
			isRaffle = true;
		}

		return isRaffle;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Rebuilds rewardsCount from scratch: the card total plus one header for each of sections 0 to
	 * 2 that has cards. Example: section sizes 2, 0, 1 give 3 cards plus 2 headers, so 5 rows.
	 */
	@Override
	public int getCount() {
		rewardsCount = 0;

		getRewardsCount();
		// header
		if (rewards.size() > 0 && rewards.get(0).getList().size() > 0) {
			rewardsCount++;
		}
		if (rewards.size() > 1 && rewards.get(1).getList().size() > 0) {
			rewardsCount++;
		}
		if (rewards.size() > 2 && rewards.get(2).getList().size() > 0) {
			rewardsCount++;
		}
		return rewardsCount;
	}

	@Override
	public RewardType getItem(int position) {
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

	/**
	 * Creates a row only when convertView is null; otherwise it reuses the ViewHolder stored in
	 * the tag. This relies on ListView passing back only views of the same type, which holds
	 * because getViewTypeCount covers all four kinds. For type -1 nothing is inflated and
	 * convertView is returned as received.
	 */
	private View displayRewardsDetails(View convertView, ViewGroup parent,
			int position) {
		ViewHolder viewHolder = null;
		final int viewType = getItemViewType(position);
		switch (viewType) {
		case VIEW_TYPE_HEADER:
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_reward_type_header, parent, false);
				inflateRewardsTypeHeader(convertView, viewHolder);
				convertView.setTag(viewHolder);
				convertView.setEnabled(false);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			displayHeaderData(viewHolder, position);
			break;
		case VIEW_TYPE_RAFFLE:
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_rewards, parent, false);

				inflateView(convertView, viewHolder);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Card rewardDetails = getRewardDetails(position);
			displayRewardsData(viewHolder, rewardDetails);
			break;
		case VIEW_TYPE_UNLOCKED:
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_rewards, parent, false);

				inflateView(convertView, viewHolder);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Card unRewardDetails = getRewardDetails(position);
			displayRewardsData(viewHolder, unRewardDetails);
			break;
		case VIEW_TYPE_LOCKED:
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_rewards, parent, false);

				inflateView(convertView, viewHolder);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Card rewardLock = getRewardDetails(position);
			displayRewardsData(viewHolder, rewardLock);
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Assumes the layout header0, cards0, header1, cards1, header2, cards2, where each header
	 * exists only if its section has cards. Position 0 is always a header. Example with sizes 2,
	 * 3, 1: headers sit at 0, 3 (size0 + 1) and 7 (size0 + size1 + 2), and cards fill the other
	 * rows.
	 */
	private boolean isHeader(int position) {
		boolean isHeader = false;

		if (position == 0) {
			isHeader = true;
		} else if (rewards.get(0).getList().size() > 0) {
			// With section 0 non-empty, row size0 + 1 heads section 1 if it has cards, or section
			// 2 otherwise.
			if (position == rewards.get(0).getList().size() + 1) {
				if (rewards.get(1).getList().size() > 0) {
					isHeader = true;
				} else if (rewards.get(2).getList().size() > 0) {
					isHeader = true;
				}
			} else {
				if (rewards.get(1).getList().size() > 0) {
					int size = rewards.get(1).getList().size();
					if (position == (rewards.get(0).getList().size() + size + 2)) {
						isHeader = true;
					}
				}
			}
		} else if (rewards.get(1).getList().size() > 0) {
			// With section 0 empty, row 0 already heads section 1, so the only other header is
			// section 2's, at size1 + 1.
			if (position == rewards.get(1).getList().size() + 1) {
				if (rewards.get(2).getList().size() > 0) {
					isHeader = true;
				}
			}
		}

		return isHeader;
	}

	/**
	 * Binds one card into a possibly recycled row; a null card leaves the row untouched. Each text
	 * view picks its typeface from the text it currently holds: the Latin face when the text is
	 * all ASCII, the Arabic face otherwise. For that reason setText comes before each check.
	 */
	private void displayRewardsData(ViewHolder viewHolder, Card reward) {
		if (reward != null) {
			PicassoManager.getInstance().load(reward.getLogo()).fit()
					.into(viewHolder.ivRewardsLogo);
			viewHolder.tvRewardName.setText(reward.getName());
			viewHolder.tvRewardName.setTextColor(Color.BLACK);
			if (Utils.isAscii(viewHolder.tvRewardName.getText().toString())) {
				viewHolder.tvRewardName.setTypeface(UIUtils.getTypeface(
						context, TSTypeface.NEWS));
			} else {
				viewHolder.tvRewardName.setTypeface(UIUtils.getTypeface(
						context, TSTypeface.ARABIC_LIGHT));
			}
			// Raffle cards replace the price panel and separator with a ticket amount formatted as
			// digit, space, unit. For example, digit 3 and unit U give "3 U".
			if ("RAFFLE".equalsIgnoreCase(reward.getType())) {
				viewHolder.llSeparator.setVisibility(View.GONE);
				viewHolder.llRewardPrice.setVisibility(View.GONE);
				viewHolder.llRaffleRewardTickets.setVisibility(View.VISIBLE);
				viewHolder.tvRaffleTickets.setText(String.valueOf(reward
						.getValue().getDigit()) + " " + reward.getValue().getUnit());
				if (Utils
						.isAscii(viewHolder.tvYouHave.getText().toString())) {
					viewHolder.tvYouHave.setTypeface(UIUtils.getTypeface(
							context, TSTypeface.NEWS));
				} else {
					viewHolder.tvYouHave.setTypeface(UIUtils.getTypeface(
							context, TSTypeface.ARABIC_LIGHT));
				}
				if (Utils.isAscii(viewHolder.tvRaffleTickets.getText()
						.toString())) {
					viewHolder.tvRaffleTickets.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.NEWS));
				} else {
					viewHolder.tvRaffleTickets.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.ARABIC_LIGHT));
				}
				
			} else {
				viewHolder.tvRewardPrice.setText(String.valueOf(reward
						.getValue().getDigit()));
				viewHolder.tvRewardPrice.setTextColor(context.getResources()
						.getColor(R.color.cyan));
				viewHolder.tvRewardPriceUnit.setText(reward.getValue()
						.getUnit());
				viewHolder.tvRewardPriceUnit.setTextColor(context
						.getResources().getColor(R.color.gray_tasks_type));
				if (Utils.isAscii(viewHolder.tvRewardPrice.getText()
						.toString())) {
					viewHolder.tvRewardPrice.setTypeface(UIUtils.getTypeface(
							context, TSTypeface.MEDIUM));
				} else {
					viewHolder.tvRewardPrice.setTypeface(UIUtils.getTypeface(
							context, TSTypeface.ARABIC_MEDIUM));
				}
				if (Utils.isAscii(viewHolder.tvRewardPriceUnit.getText()
						.toString())) {
					viewHolder.tvRewardPriceUnit.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.MEDIUM));
				} else {
					viewHolder.tvRewardPriceUnit.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
				}
			}

			// Restores the unlocked look first. Without this, a row reused from a locked card
			// would keep its overlay, faded logo and smaller title.
			viewHolder.flRewardItem.getForeground().setAlpha(0);
			viewHolder.ivRewardsLogo.setAlpha(1f);
			viewHolder.tvRewardPriceUnit.setAlpha(1f);
			viewHolder.tvLockedRewardIns.setVisibility(View.GONE);
			viewHolder.tvRewardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Status is tested independently of view type, so raffle-type or unlocked-type rows
			// whose status is LOCKED are dimmed as well.
			if ("LOCKED".equalsIgnoreCase(reward.getStatus())) {
				viewHolder.tvRewardName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15.0f);
				viewHolder.tvLockedRewardIns.setVisibility(View.VISIBLE);
				viewHolder.tvLockedRewardIns.setMaxLines(1);
				viewHolder.tvLockedRewardIns.setEllipsize(TextUtils.TruncateAt.END);
				viewHolder.tvLockedRewardIns.setTextColor(context.getResources().getColor(R.color.gray_bbbbbb));
				if (Utils.isAscii(viewHolder.tvLockedRewardIns.getText()
						.toString())) {
					viewHolder.tvLockedRewardIns.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.NEWS));
				} else {
					viewHolder.tvLockedRewardIns.setTypeface(UIUtils
							.getTypeface(context, TSTypeface.ARABIC_LIGHT));
				}
				viewHolder.flRewardItem.setVisibility(View.VISIBLE);
				// A foreground alpha of 220 out of 255 lays a mostly opaque overlay across the
				// card, undone by the reset to 0 above.
				viewHolder.flRewardItem.getForeground().setAlpha(220);
				viewHolder.tvRewardPriceUnit.setTextColor(context
						.getResources().getColor(R.color.dimmed_reward_unit));
				viewHolder.tvRewardPrice.setTextColor(context.getResources()
						.getColor(R.color.tw_cyan));
				viewHolder.tvRewardName.setTextColor(context.getResources()
						.getColor(R.color.dimmed_reward_title));
				viewHolder.ivRewardsLogo.setAlpha(0.8f);
				viewHolder.tvRewardPriceUnit.setAlpha(0.8f);
			}
		}
	}

	/**
	 * Converts a card row position into an index within its section. It subtracts the rows that
	 * come before that section: earlier cards, one header per non-empty earlier section, and the
	 * section's own header. It expects a card position, since getItemViewType screens out headers
	 * first. It returns null when no section range contains the position.
	 */
	private Card getRewardDetails(int position) {
		Card rewardDetails = null;
		// Section 0's cards occupy rows 1 to size0, behind its header at row 0, so the index is
		// position - 1.
		if (position > -1
				&& position <= rewards.get(0).getList().size()
				&& rewards.get(0).getList().size() > 0) {
			RewardType rewardType = rewards.get(0);
			rewardDetails = rewardType.getList().get(position - 1);
		} else if (position > rewards.get(0).getList().size()) {
			int size = rewards.get(1).getList().size();
			if (position <= rewards.get(0).getList().size() + size + 1) {
				if (rewards.get(1).getList().size() > 0) {
					RewardType rewardType = rewards.get(1);
					// Example with sizes 2 and 3: section 1's cards sit at rows 4 to 6, and row 4
					// gives 4 - 2 - 2 = 0. With section 0 empty, its cards start at row 1 and only
					// one header is subtracted.
					int index = position
							- rewards.get(0).getList().size();
					if (rewards.get(0).getList().size() > 0) {
						index = index - 2;
					} else {
						index = index - 1;
					}
					rewardDetails = rewardType.getList().get(index);
					return rewardDetails;
				}
			}

		}
		// Reached for section 2 rows, and also after a section 0 hit, where this range test then
		// fails. Example with sizes 2, 3, 1 and 9 rows: row 8 gives 8 - 3 - 2 - 1 - 1 - 1 = 0.
		int size = rewards.get(1).getList().size();
		if (position > rewards.get(0).getList().size() + size && position < rewardsCount) {

			int index = position
					- rewards.get(1).getList().size()
					- rewards.get(0).getList().size();

			if (rewards.get(0).getList().size() > 0) {
				index--;
			}
			if (rewards.get(1).getList().size() > 0) {
				index--;
			}
			// This final decrement removes section 2's own header row.
			index--;
			RewardType rewardType = rewards.get(2);
			rewardDetails = rewardType.getList().get(index);
		}

		return rewardDetails;
	}

	/**
	 * Header label colours never change, so they are set once at inflation rather than on every
	 * bind.
	 */
	private void inflateRewardsTypeHeader(View convertView, ViewHolder viewHolder) {
		viewHolder.tvRewardsType = (TextView) convertView
				.findViewById(R.id.tvRewardsType);
		viewHolder.tvRewardsType.setTextColor(context.getResources().getColor(
				R.color.gray_99999));
		viewHolder.tvRewardsTypeCount = (TextView) convertView
				.findViewById(R.id.tvRewardsCount);
		viewHolder.tvRewardsTypeCount.setTextColor(context.getResources()
				.getColor(R.color.gray_99999));
	}

	/**
	 * Works out which section a header row belongs to, using the same offsets as isHeader, then
	 * writes the section title and a count. Sections 0 and 1 show their card total, while section
	 * 2 shows getLockedCount. The local rewardsCount shadows the field and leaves the row total
	 * alone. If no branch matches, a reused row keeps its earlier text.
	 */
	private void displayHeaderData(ViewHolder viewHolder, int position) {
		RewardType rewardType = null;
		int rewardsCount = 0;

		// Row 0 heads section 0, or section 1 when section 0 is empty. When both are empty,
		// control falls to the last branch, which then places section 2's header at row 0.
		if (position == 0 && rewards.get(0).getList().size() + rewards.get(1).getList().size() > 0) {
			if (rewards.get(0).getList().size() > 0) {// checking the first
														// element
				rewardType = rewards.get(0);
			} else {
				rewardType = rewards.get(1);
			}
			rewardsCount = rewardType.getList().size();
		} else if (rewards.get(0).getList().size() > 0 && rewards.get(1).getList().size() > 0
				&& position == rewards.get(0).getList().size() + 1) {
			if (rewards.get(1).getList().size() > 0) {
				rewardType = rewards.get(1);
				rewardsCount = rewardType.getList().size();
			}
		} else {
			// Example with sizes 2 and 3: 3 + 2 + 1 + 1 puts section 2's header at row 7, matching
			// isHeader.
			int size = rewards.get(0).getList().size();
			// Section 2's header follows one header per non-empty earlier section.
			if (position == rewards.get(1).getList().size() + size + (size > 0 ? 1 : 0)
					+ (rewards.get(1).getList().size() > 0 ? 1 : 0)) {
				if (rewards.get(2).getList().size() > 0) {
					rewardType = rewards.get(2);
					rewardsCount = rewardType.getLockedCount();
				}
			}
		}

		if (rewardType != null) {
			viewHolder.tvRewardsType.setText(rewardType.getTitle());
			viewHolder.tvRewardsTypeCount.setText(String.valueOf(rewardsCount));

			if (Utils
					.isAscii(viewHolder.tvRewardsType.getText().toString())) {
				viewHolder.tvRewardsType.setTypeface(UIUtils.getTypeface(
						context, TSTypeface.MEDIUM));
				viewHolder.tvRewardsTypeCount.setTypeface(UIUtils
						.getTypeface(context, TSTypeface.MEDIUM));
			} else {
				viewHolder.tvRewardsType.setTypeface(UIUtils.getTypeface(
						context, TSTypeface.ARABIC_MEDIUM));
				viewHolder.tvRewardsTypeCount.setTypeface(UIUtils
						.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
			}
		}
	}

	/**
	 * Caches a row's child views in the row's tag so binding skips findViewById. Header rows fill
	 * only tvRewardsType and tvRewardsTypeCount; card rows fill the rest.
	 */
	public static class ViewHolder {
		LinearLayout llSeparator;
		LinearLayout llRewardPrice;
		ImageView ivRewardsLogo;
		TextView tvRewardName;
		TextView tvRewardPrice;
		TextView tvRewardPriceUnit;
		TextView tvRewardsType;
		TextView tvRewardsTypeCount;
		TextView tvLockedRewardIns;
		ImageView ivLockedIcon;
		FrameLayout flRewardItem;
		LinearLayout llRaffleRewardTickets;
		TextView tvYouHave;
		TextView tvRaffleTickets;
		
		
	}

	/**
	 * Looks up the card-row children of list_item_rewards once per inflated row, and
	 * displayRewardsData then uses them directly.
	 */
	private void inflateView(View convertView, ViewHolder viewHolder) {
		viewHolder.llSeparator = (LinearLayout) convertView
				.findViewById(R.id.llSeparator);
		viewHolder.llRewardPrice = (LinearLayout) convertView
				.findViewById(R.id.llRewardPrice);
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
		viewHolder.llRaffleRewardTickets = (LinearLayout)convertView.findViewById(R.id.llRaffleRewardTickets);
		viewHolder.tvYouHave = (TextView)convertView.findViewById(R.id.tvYouHave);
		viewHolder.tvRaffleTickets= (TextView)convertView.findViewById(R.id.tvRaffleTickets);
	}
}
