/*
 * Shows rewards as a sectioned list with raffle, unlocked and locked sections, and opens a detail
 * screen when a raffle or unlocked row is tapped. Data arrives in one of two ways. The first is a
 * RewardsResponse in the fragment arguments, which onCreateView turns into oldRewardTypes shown by
 * an OldRewardsListAdapter. The second is a Brand passed to the public displayRewards, which sorts
 * its cards by status into rewardTypes shown by a RewardsListAdapter. Taps map the flat list
 * position back to a card with header-aware index arithmetic, and pull-to-refresh is handed to the
 * parent set through setParentFragment.
 */
package ui.fragments.rewards;

import adapters.OldRewardsListAdapter;
import adapters.RewardsListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnovel.R;

import java.util.ArrayList;

import models.Brand;
import models.Card;
import models.OldRewardType;
import models.RewardDetailsBase;
import models.RewardType;
import models.RewardsResponse;

import ui.activity.MainRewardsActivity;
import ui.activity.RaffleRewardDetailsActivity;
import ui.activity.RewardDetailsActivity;

public class RewardsFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Inflated layout root; initLayout finds every view through it, so it must be assigned first.
	 */
	private View rootView;
	private final int OFFSET = 10;
	private static int rewardItemsCount = 0;
	private boolean loading = false;
	private boolean isPullToRefresh = false;
	private RewardsListAdapter rewardsListAdapter;
	private SwipeRefreshLayout srlRewards;
	private ListView lvRewards;
	private ImageView ivRewardsHistory;
	/**
	 * Created empty by initLayout; onItemClick treats an empty list as a sign that the Brand path
	 * has not run and reads oldRewardTypes instead.
	 */
	private ArrayList<RewardType> rewardTypes;
	MainRewardsActivity rewardsActivity;

	/**
	 * Built only when the arguments carry "Rewards_Response"; otherwise it stays null.
	 */
	private ArrayList<OldRewardType> oldRewardTypes;
	private OldRewardsListAdapter oldRewardsListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
		// The cast throws ClassCastException if the host activity is not a MainRewardsActivity.
		rewardsActivity = (MainRewardsActivity) getActivity();
		// Must run before displayRewards, since that method sets an adapter on lvRewards, which
		// initLayout looks up.
		initLayout();
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("Rewards_Response")) {
				displayRewards(arguments);
			}
		}
		return rootView;
	}

	private void displayRewards(Bundle arguments) {
		oldRewardTypes = new ArrayList<OldRewardType>();
		RewardsResponse rewardsResponse = (RewardsResponse) arguments
				.getSerializable("Rewards_Response");
		oldRewardTypes.add(new OldRewardType("RAFFLE", rewardsResponse
				.getRaffles()));
		oldRewardTypes.add(new OldRewardType("UNLOCKED", rewardsResponse
				.getUnlocked()));
		oldRewardTypes.add(new OldRewardType("LOCKED", rewardsResponse
				.getLocked(), rewardsResponse.getLockedCount()));

		oldRewardsListAdapter = new OldRewardsListAdapter(getActivity(),
				oldRewardTypes);
		lvRewards.setAdapter(oldRewardsListAdapter);

	}

	public void displayRewards(Brand selectedBrand) {
		// Clearing first makes a repeated call replace the three sections rather than append to
		// them; a new adapter is then built over the refilled list.
		rewardTypes.clear();
		ArrayList<Card> raffles = new ArrayList<Card>();
		ArrayList<Card> locked = new ArrayList<Card>();
		ArrayList<Card> unlocked = new ArrayList<Card>();
		for (Card card : selectedBrand.getCards()) {
			// Status matching is exact and case-sensitive. Cards with any other status are left
			// out of the lists.
			if (card.getStatus().equals("raffle")) {
				raffles.add(card);
				continue;
			}

			if (card.getStatus().equals("locked")) {
				locked.add(card);
				continue;
			}

			if (card.getStatus().equals("unlocked")) {
				unlocked.add(card);
			}
		}

		// Sections RAFFLE, UNLOCKED, LOCKED: the order getSelectedCard and the adapter read.
		rewardTypes.add(new RewardType("RAFFLE", raffles));
		rewardTypes.add(new RewardType("UNLOCKED", unlocked));
		rewardTypes.add(new RewardType("LOCKED", locked, locked.size()));
		rewardsListAdapter = new RewardsListAdapter(getActivity(), rewardTypes);
		lvRewards.setAdapter(rewardsListAdapter);
	}

	private void initLayout() {
		srlRewards = (SwipeRefreshLayout) rootView
				.findViewById(R.id.srlRewards);
		srlRewards.setColorSchemeResources(R.color.cyan, R.color.cyan,
				R.color.cyan, R.color.cyan);
		lvRewards = (ListView) rootView.findViewById(R.id.lvRewards);
		srlRewards.setEnabled(true);
		rewardTypes = new ArrayList<RewardType>();
		srlRewards.setOnRefreshListener(this);
		lvRewards.setOnItemClickListener(this);
		lvRewards.setOnScrollListener(this);
	}

	@Override
	public void onRefresh() {
		// The flag is passed to the parent so it can tell a pull gesture from other category
		// loads.
		isPullToRefresh = true;
		srlRewards.setRefreshing(true);
		if (parentFragment != null) {
			// The swipe layout is handed over with the request; the refresh is skipped when
			// setParentFragment has not been called.
			parentFragment.getCategoriesList(MarketplaceFragment.FRAGMENT_REWARDS, isPullToRefresh, srlRewards);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Scrolling that comes to rest clears the loading flag.
			loading = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private MarketplaceFragment parentFragment;

	public void setParentFragment(MarketplaceFragment marketplaceFragment) {
		this.parentFragment = marketplaceFragment;

	}
	
	/**
	 * Same row-to-card mapping as getSelectedCard, applied to oldRewardTypes; the trace there
	 * holds here too.
	 */
	private RewardDetailsBase getSelectedRewardDetails(int position) {
		RewardDetailsBase card = null;
		if (position > 0 && position <= oldRewardTypes.get(0).getList().size()
				&& oldRewardTypes.get(0).getList().size() > 0) {
			card = oldRewardTypes.get(0).getList()
					.get(((position - 1) < 0) ? 0 : (position - 1));
			card.setType("RAFFLE");
		} else if (position > oldRewardTypes.get(0).getList().size()
				&& position <= oldRewardTypes.get(1).getList().size()
						+ oldRewardTypes.get(0).getList().size()
						+ ((oldRewardTypes.get(0).getList().size() > 0) ? 1 : 0)
				&& oldRewardTypes.get(1).getList().size() > 0) {
			int count = 1;

			if (oldRewardTypes.get(0).getList().size() > 0) {
				count = count + 1;
			}

			if (position >= count
					+ oldRewardTypes.get(0).getList().size()) {
				OldRewardType oldType = oldRewardTypes.get(1);

				int cardPosition = position
						- oldRewardTypes.get(0).getList().size();

				if (oldRewardTypes.get(0).getList().size() > 0) {
					cardPosition = cardPosition - 2;
				} else {
					cardPosition = cardPosition - 1;
				}

				cardPosition = cardPosition >= oldType.getList().size() ? oldType
						.getList().size() - 1 : cardPosition;
				cardPosition = cardPosition < 0 ? 0 : cardPosition;

				card = oldRewardTypes.get(1).getList().get(cardPosition);

				card.setType("UNLOCKED");
			}
		} else if (position > oldRewardTypes.get(0).getList().size()
				+ oldRewardTypes.get(1).getList().size()
				&& position >= oldRewardTypes.get(1).getList().size()
						+ oldRewardTypes.get(0).getList().size()
						+ ((oldRewardTypes.get(0).getList().size() > 0) ? 1 : 0)
						+ ((oldRewardTypes.get(1).getList().size() > 0) ? 1
								: 0) + 1) {

			int cardPosition = position
					- oldRewardTypes.get(1).getList().size()
					- oldRewardTypes.get(0).getList().size()
					- ((oldRewardTypes.get(0).getList().size() > 0) ? 1 : 0)
					- ((oldRewardTypes.get(1).getList().size() > 0) ? 1 : 0)
					- 1;

			cardPosition = cardPosition >= oldRewardTypes.get(2).getList()
					.size() ? oldRewardTypes.get(2).getList().size() - 1
					: cardPosition;
			cardPosition = cardPosition < 0 ? 0 : cardPosition;

			card = oldRewardTypes.get(2).getList().get(cardPosition);

			card.setType("LOCKED");
		}

		return card;
	}

	/**
	 * Each non-empty raffle or unlocked section is preceded by one header row, and the locked
	 * section's header is always counted. Rows that hit a header return null. For example, with 2
	 * raffles and 3 unlocked cards, row 0 is the raffle header, rows 1 and 2 are raffles, row 3 is
	 * the unlocked header, rows 4 to 6 are unlocked cards, row 7 is the locked header and locked
	 * cards start at row 8.
	 */
	private RewardDetailsBase getSelectedCard(int position) {
		RewardDetailsBase card = null;
		if (position > 0 && position <= rewardTypes.get(0).getList().size()
				&& rewardTypes.get(0).getList().size() > 0) {
			// Raffle rows start right after the header at row 0, so row 1 maps to index 0.
			card = rewardTypes.get(0).getList()
					.get(((position - 1) < 0) ? 0 : (position - 1));
			card.setType("RAFFLE");
		} else if (position > rewardTypes.get(0).getList().size()
				&& position <= rewardTypes.get(1).getList().size()
						+ rewardTypes.get(0).getList().size()
						+ ((rewardTypes.get(0).getList().size() > 0) ? 1 : 0)
				&& rewardTypes.get(1).getList().size() > 0) {
			// Counts the header rows above the first unlocked card: one for the unlocked header
			// plus one more when a raffle section exists.
			int count = 1;

			if (rewardTypes.get(0).getList().size() > 0) {
				count = count + 1;
			}

			if (position >= count
					+ rewardTypes.get(0).getList().size()) {
				RewardType rewardType = rewardTypes.get(1);

				// With 2 raffles, row 4 gives 4 - 2 - 2 = 0. With no raffles, row 1 gives 1 - 1 =
				// 0.
				int cardPosition = position
						- rewardTypes.get(0).getList().size();

				if (rewardTypes.get(0).getList().size() > 0) {
					cardPosition = cardPosition - 2;
				} else {
					cardPosition = cardPosition - 1;
				}

				// Keeps the index within 0 to size - 1 of the unlocked list.
				cardPosition = cardPosition >= rewardType.getList().size() ? rewardType
						.getList().size() - 1 : cardPosition;
				cardPosition = cardPosition < 0 ? 0 : cardPosition;

				card = rewardTypes.get(1).getList().get(cardPosition);

				// The type is written onto the shared card object itself, so it stays on that
				// instance after the tap.
				card.setType("UNLOCKED");
			}
		} else if (position > rewardTypes.get(0).getList().size()
				+ rewardTypes.get(1).getList().size()
				&& position >= rewardTypes.get(1).getList().size()
						+ rewardTypes.get(0).getList().size()
						+ ((rewardTypes.get(0).getList().size() > 0) ? 1 : 0)
						+ ((rewardTypes.get(1).getList().size() > 0) ? 1
								: 0) + 1) {

			// Subtracts both card counts, one row for each non-empty earlier section header and
			// one for the locked header. With 2 raffles and 3 unlocked cards, row 8 gives 8 - 3 -
			// 2 - 1 - 1 - 1 = 0.
			int cardPosition = position
					- rewardTypes.get(1).getList().size()
					- rewardTypes.get(0).getList().size()
					- ((rewardTypes.get(0).getList().size() > 0) ? 1 : 0)
					- ((rewardTypes.get(1).getList().size() > 0) ? 1 : 0) - 1;

			cardPosition = cardPosition >= rewardTypes.get(2).getList().size() ? rewardTypes
					.get(2).getList().size() - 1
					: cardPosition;
			cardPosition = cardPosition < 0 ? 0 : cardPosition;

			card = rewardTypes.get(2).getList().get(cardPosition);

			card.setType("LOCKED");
		}
		return card;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picks the mapping that matches whichever list is currently shown.
		RewardDetailsBase selectedCard = rewardTypes.isEmpty() ? getSelectedRewardDetails(position)
				: getSelectedCard(position);
		if (selectedCard != null) {
			// Matching ignores case, so Brand cards with status "raffle" or "unlocked" qualify;
			// locked cards and any other status open nothing.
			if ("RAFFLE".equalsIgnoreCase(selectedCard.getStatus())) {
				// selected item is a raffle
				openRaffleRewardDetailsActivity(selectedCard);
			} else if ("UNLOCKED".equalsIgnoreCase(selectedCard
					.getStatus())) {
				// selected item is an unlocked reward
				openRewardDetailsActivity(selectedCard);
			}
		}
	}

	private void openRewardDetailsActivity(RewardDetailsBase selectedReward) {
		// Only these eight fields are copied into a fresh Card, which is what
		// RewardDetailsActivity receives under "SelectedReward".
		Card card = new Card();
		card.setDescription(selectedReward.getDescription());
		card.setId(selectedReward.getId());
		card.setLogo(selectedReward.getLogo());
		card.setName(selectedReward.getName());
		card.setStatus(selectedReward.getStatus());
		card.setType(selectedReward.getType());
		card.setValue(selectedReward.getValue());
		card.setConfirmText(selectedReward.getConfirmText());
		
		Intent intent = new Intent(getActivity(), RewardDetailsActivity.class);
		intent.putExtra("SelectedReward", card);
		startActivity(intent);
	}

	private void openRaffleRewardDetailsActivity(
			RewardDetailsBase selectedReward) {
		Intent intent = new Intent(getActivity(),
				RaffleRewardDetailsActivity.class);
		// The raffle object is passed as is, with no copy, under "SelectedRaffleReward".
		intent.putExtra("SelectedRaffleReward", selectedReward);
		startActivity(intent);
	}

	private void arrangeCardsForDisplay() {
	}
}
