/*
 * Shows the user's reward history as a pending section and a received section, loaded page by page
 * from the "rewards_history" endpoint through RewardHistoryAsyncTask. onCreateView builds the
 * views and requests the first page. A scroll listener requests later pages and enables
 * pull-to-refresh only at the top of the list, and a refresh reloads from the first page. The
 * flags loading, noMoreDataFlag and isPullToRefresh, together with the static rewardItemsCount,
 * steer which request runs and how its result is merged. Taps on rows are mapped back to a
 * RewardDetails entry, which is opened in RewardHistoryDetailsActivity.
 */
package ui.fragments.rewards;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.RewardHistoryRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import asynctasks.RewardHistoryAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Coachmark;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.RewardDetails;
import models.RewardDetailsType;
import models.RewardHistoryResponse;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.LoginActivity;
import ui.activity.MainActivity;
import ui.activity.MainRewardsActivity;
import ui.activity.RewardHistoryDetailsActivity;
import ui.custom.MissionsLayoutManager;
import ui.fragments.BaseFragment;

/**
 * onClick handles the missions button in the empty state and the two row ids used by the history
 * list.
 */
public class RewardsHistoryFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance of this fragment; it holds the start index of the
     * last appended page, and the next page is requested at this value plus OFFSET, giving
     * requests at 0, then 10, then 20.
     */
    private static int rewardItemsCount = 0;
    private final int START_INDEX = 0;
    /**
     * Page step; the end-of-data check in onResult uses the same size of 10.
     */
    private final int OFFSET = 10;
    private View rootView;
    /**
     * Once loaded it holds exactly two entries, pending at index 0 and received at index 1, and
     * the paging and click code read them by these indexes.
     */
    private ArrayList<RewardDetailsType> rewardTypes;
    private RecyclerView rvRewardsHistory;
    private RewardHistoryRecyclerAdapter rewardHistoryRecyclerAdapter;
    /**
     * Set when a later page returns fewer than 10 received entries or none, and cleared only by a
     * first-page reload.
     */
    private boolean noMoreDataFlag;
    /**
     * Stops repeated scroll events from starting overlapping page requests while one is in flight.
     */
    private boolean loading = false;
    /**
     * While true, requests skip the progress dialog; both pull-to-refresh and the bottom-of-list
     * paging set it.
     */
    private boolean isPullToRefresh = false;
    private SwipeRefreshLayout srlRewardsHistory;
    private MissionsLayoutManager missionsLayoutManager;
    private LinearLayout llEmptyRewardsHistory;

    private TextView tvEmptyRewardsHistoryTitle, tvEmptyRewardsHistoryMessage;
    Button bMissions;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivCloseToast;

    /**
     * Replaced by every successful response and read by showCoachmark.
     */
    private ArrayList<Coachmark> coachmarks;

    public RewardsHistoryFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rewards_history, container, false);

        initLayout();
        getRewardsHistoryList(START_INDEX);

        return rootView;
    }

    private void initLayout() {

        srlRewardsHistory = (SwipeRefreshLayout) rootView.findViewById(R.id.srlRewardsHistory);

        rvRewardsHistory = (RecyclerView) rootView.findViewById(R.id.rvRewardsHistory);

        // Starts disabled; the scroll listener enables it only when the first row sits flush at
        // the top.
        srlRewardsHistory.setEnabled(false);
        srlRewardsHistory.setColorSchemeResources(R.color.cyan, R.color.cyan, R.color.cyan, R.color.cyan);

        rewardTypes = new ArrayList<>();

        srlRewardsHistory.setOnRefreshListener(this);

        rvRewardsHistory.setHasFixedSize(true);

        missionsLayoutManager = new MissionsLayoutManager(getContext());
        rvRewardsHistory.setLayoutManager(missionsLayoutManager);

        // Must run after missionsLayoutManager is assigned, because the listener reads it on every
        // scroll.
        onRewardHistoryRecyclerViewScrolled();

        llEmptyRewardsHistory = (LinearLayout) rootView.findViewById(R.id.llEmptyRewardsHistory);
        bMissions = (Button) rootView.findViewById(R.id.bMissions);

        bMissions.setOnClickListener(this);
        tvEmptyRewardsHistoryTitle = (TextView) rootView.findViewById(R.id.tvEmptyRewardsHistoryTitle);
        tvEmptyRewardsHistoryMessage = (TextView) rootView.findViewById(R.id.tvEmptyRewardsHistoryMessage);
        setFonts();

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

    }

    private void setFonts() {
        // The language code "ar" selects the Arabic typefaces; any other locale gets the default
        // faces.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (!language.equals("ar")) {
            tvEmptyRewardsHistoryMessage.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvEmptyRewardsHistoryTitle.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            bMissions.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        } else {
            tvEmptyRewardsHistoryMessage.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvEmptyRewardsHistoryTitle.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            bMissions.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onRefresh() {
        // Set before the request so no progress dialog appears on top of the swipe spinner.
        isPullToRefresh = true;
        srlRewardsHistory.setRefreshing(true);
        getRewardsHistoryList(START_INDEX);
    }

    private void getRewardsHistoryList(int position) {
        // Final copy so the anonymous callback can tell a first-page result from a later page.
        final int start = position;
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        // Without stored device registration no request is made and the login screen is opened
        // instead.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams rewardsParams = new RequestParams();
            rewardsParams.setStart(start);
            rewardsParams.setApiKey(apiKey);
            rewardsParams.setEndPoint("rewards_history");
            rewardsParams.setAccessToken(UserController.getUser(getActivity()).getAccessToken());

            ProgressDialog pd = null;
            // When offline, no task starts and loading stays unchanged, so paging can retry on the
            // next scroll.
            if (ConnectionController.isInternetConnected(getActivity())) {
                if (!isPullToRefresh) {
                    pd = UIUtils.showProgressDialog(getActivity());
                }

                // Set before the task starts and cleared in onResult when the result arrives.
                loading = true;

                RewardHistoryAsyncTask rewardHistoryAsyncTask = new RewardHistoryAsyncTask(getActivity(), pd) {
                    @Override
                    public void onResult(HttpResponse<RewardHistoryResponse> rewardHistoryResponse) {
                        loading = false;

                        if (rewardHistoryResponse.getResult().equals("success")) {

                            // Updated on every successful result, including later pages.
                            coachmarks = rewardHistoryResponse.getCoachmarks();

                            // A first-page success with no pending and no received entries shows
                            // the empty-state layout and hides the list.
                            if (start == START_INDEX && rewardHistoryResponse.getData().getPending().size() == 0 &&
                                    rewardHistoryResponse.getData().getReceived().size() == 0) {
                                llEmptyRewardsHistory.setVisibility(View.VISIBLE);
                                rvRewardsHistory.setVisibility(View.GONE);
                            } else {

                                llEmptyRewardsHistory.setVisibility(View.GONE);

                                int responseRewardItemsCount = rewardHistoryResponse.getData().getReceived().size();
                                // A first page, from the initial load or a refresh, rebuilds both
                                // sections, resets the paging state and installs a new adapter.
                                if (start == START_INDEX) {
                                    rewardItemsCount = 0;
                                    noMoreDataFlag = false;
                                    rewardTypes.clear();
                                    rewardTypes.add(new RewardDetailsType("PENDING",
                                            rewardHistoryResponse.getData().getPending(),
                                            rewardHistoryResponse.getData().getPendingCredit()));
                                    rewardTypes.add(new RewardDetailsType("RECEIVED",
                                            rewardHistoryResponse.getData().getReceived(),
                                            rewardHistoryResponse.getData().getReceivedCredit()));
                                    rewardHistoryRecyclerAdapter = new RewardHistoryRecyclerAdapter(getActivity(), RewardsHistoryFragment.this, rewardTypes);
                                    rewardHistoryRecyclerAdapter.setRewardsHistoryFragment(RewardsHistoryFragment.this);
                                    rvRewardsHistory.setAdapter(rewardHistoryRecyclerAdapter);
                                } else if (responseRewardItemsCount > 0) {
                                    // Records this page's start so the next request is start plus
                                    // OFFSET, for example 20 leads to a request at 30.
                                    rewardItemsCount = start;

                                    rewardTypes.get(1).getList().addAll(rewardHistoryResponse.getData().getReceived());

                                    // After appending, the list scrolls to the first visible
                                    // position plus the adapter's getCount().
                                    int restorePosition = ((MissionsLayoutManager) rvRewardsHistory.getLayoutManager())
                                            .findFirstVisibleItemPosition() + rewardHistoryRecyclerAdapter.getCount();

                                    rvRewardsHistory.getLayoutManager().scrollToPosition(restorePosition);

                                    // A page shorter than 10 entries is taken to be the last one.
                                    if (rewardHistoryResponse.getData().getReceived().size() < 10) {
                                        noMoreDataFlag = true;
                                    }
                                } else {
                                    noMoreDataFlag = true;
                                }

                                // Reached for a first page, an appended page and an empty later
                                // page alike.
                                rewardHistoryRecyclerAdapter.notifyDataSetChanged();

                                loading = false;

                            }
                        }
                    }
                };

                rewardHistoryAsyncTask.execute(rewardsParams);

                // The task runs in the background, so the spinner stops as soon as the request is
                // launched, not when the result arrives.
                srlRewardsHistory.setRefreshing(false);
            } else {
                srlRewardsHistory.setRefreshing(false);
                UIUtils.showSnackBar(getActivity(), coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            NavigationManager.openActivity(getActivity(), LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Header and entry rows both go through onItemClick, where a position that maps to no
            // entry opens nothing.
            case R.id.reward_history_header_item_id:
                onItemClick(v);
                break;
            case R.id.reward_history_received_pending_item_id:
                onItemClick(v);
                break;
            case R.id.bMissions:
                // The empty-state button leaves this screen for MainActivity.
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;
        }

    }

    /**
     * Maps a position, already shifted past the leading row, to an entry in the two sections.
     * Received rows start one past the pending rows (past the received header), so with 3 pending
     * entries position 4 maps to received index 0; with no pending entries position 0 does.
     * Returns null for a header row.
     */
    private RewardDetails getSelectedRewardDetails(int position) {
        RewardDetails rewardDetails = null;
        int pendingSize = rewardTypes.get(0).getList().size();
        // With 3 pending entries, position 3 gives receivedIndex -1, the received header, and the
        // method returns null.
        int receivedIndex = position - pendingSize - (pendingSize > 0 ? 1 : 0);
        if (position >= 0 && position < pendingSize) {
            rewardDetails = rewardTypes.get(0).getList().get(position);
            // setType writes onto the entry stored in rewardTypes, so the section label stays on
            // that list item.
            rewardDetails.setType("PENDING");
        } else if (receivedIndex >= 0 && receivedIndex < rewardTypes.get(1).getList().size()) {
            rewardDetails = rewardTypes.get(1).getList().get(receivedIndex);
            rewardDetails.setType("RECEIVED");
        }

        return rewardDetails;
    }

    private void openRewardHistoryDetailsActivity(RewardDetails selectedReward) {
        Intent intent = new Intent(getActivity(), RewardHistoryDetailsActivity.class);
        // The entry travels as an Intent extra, so RewardDetails must be Serializable or
        // Parcelable for this putExtra overload.
        intent.putExtra("SelectedRewardHistory", selectedReward);
        startActivity(intent);
    }

    public void showCoachmark() {
        if (getActivity() != null) {
            // Shows nothing unless the fragment's menu is visible and the last response carried at
            // least one coachmark.
            if (isMenuVisible() && coachmarks != null && coachmarks.size() > 0) {
                if (!Utils.isCoachmarkDisplayed(getActivity(), "COACHMARK_MY_REWARDS")) {
                    // The flag is stored before the coachmark is shown, so it appears once per
                    // stored flag; the cast requires the host activity to be MainRewardsActivity.
                    Utils.setIsCoachmarkDisplayed(getActivity(), "COACHMARK_MY_REWARDS", true);
                    ((MainRewardsActivity) getActivity()).showCoachmarkForView(((MainRewardsActivity) getActivity()).getRewardsTabView(), coachmarks.get(0));
                }

            }
        }
    }

    private void onRewardHistoryRecyclerViewScrolled() {
        rvRewardsHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //call API for pagination
                int lastItem = missionsLayoutManager.findLastVisibleItemPosition();
                // Requiring a first visible position other than 0 keeps a list that fits on one
                // screen from triggering paging.
                boolean isAtBottom = lastItem == rewardHistoryRecyclerAdapter.getItemCount() - 1 && missionsLayoutManager.findFirstVisibleItemPosition() != 0;
                if (isAtBottom) {

                    // Set even when no request follows, so later page loads run without a progress
                    // dialog.
                    isPullToRefresh = true;

                    if (!loading && !noMoreDataFlag) {
                        getRewardsHistoryList(rewardItemsCount + OFFSET);
                    }
                }

                //enable swipe refresh only when scrolled to top
                View firstView = rvRewardsHistory.getChildAt(0);
                if (firstView != null && srlRewardsHistory != null) {
                    // Swipe-to-refresh is enabled only when item 0 is visible and its top edge is
                    // at 0, so a drag in mid-list scrolls instead of refreshing.
                    if (missionsLayoutManager.findFirstVisibleItemPosition() == 0 && firstView.getTop() == 0) {
                        srlRewardsHistory.setEnabled(true);
                    } else {
                        srlRewardsHistory.setEnabled(false);
                    }
                }
            }
        });
    }

    private void onItemClick(View view) {
        // Subtracts 1 for the leading row before the position is mapped into the pending and
        // received sections.
        int position = missionsLayoutManager.getPosition(view) - 1;

        RewardDetails selectedReward = getSelectedRewardDetails(position);
        if (selectedReward != null) {
            openRewardHistoryDetailsActivity(selectedReward);
        }
    }

}
