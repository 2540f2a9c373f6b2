/*
 * Shows a paged list of clubs in a RecyclerView and lets the user open a club, join or leave it,
 * or step through coachmarks. Pages come from getClubsList with a start offset. Offset 0 replaces
 * the contents of clubsList. Scrolling to the last row requests the next page from
 * clubsList.size() and appends it. The adapter is built over that same clubsList, and new pages
 * are followed by notifyDataSetChanged. A join or leave click either opens a verification screen,
 * whose answer returns through onActivityResult, or calls the join/leave task directly; both paths
 * read the club, position and viewSelected that the click handler stored first.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.ClubsListRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asynctasks.ClubsAsyncTask;
import asynctasks.JoinOrLeaveClubAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Club;
import models.ClubsList;
import models.ClubsParams;
import models.Coachmark;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.ClubGroupsDetailsActivity;
import ui.activity.ClubVerificationActivity;
import ui.activity.MainActivity;
import ui.dialogs.JoinedClubDialog;

public class ClubsListFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Static, so once showCoachmark captures the first visible row, that view is reused for every
     * later coachmark step and by any later instance of this fragment.
     */
    private static View clubItemView;
    /**
     * Operation sent with a join/leave request: "leave" when the club is already joined, otherwise
     * "join"; it is recomputed before each request.
     */
    String op = "";
    private ImageView ivCloseToast;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView rvClubs;
    private ClubsListRecyclerAdapter clubsListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar pbBottom;
    private LinearLayout llBottom;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only during the synchronous getClubsList call made from the refresh listener, so that
     * call skips the blocking progress dialog.
     */
    private boolean isPullToRefresh;
    private TextView textViewUpTodate;
    private TextView tvToastNotification;
    private ArrayList<Club> clubsList = new ArrayList<Club>();
    /**
     * Last value passed to setMenuVisibility; onResume reloads the first page only when this is
     * true.
     */
    private boolean menuVisible;
    private ArrayList<Coachmark> coachmarks;
    /**
     * Index into coachmarks of the step being shown; onCoachmarkButtonClick advances it and resets
     * it to 0 after the last step.
     */
    private int currentCoachmarkIndex = 0;
    /**
     * Named coachmark targets; showCoachmark only checks that this list is non-null before
     * drawing.
     */
    private ArrayList<Pair<String, Integer>> coachmarksElements;
    private boolean coachmarksShowed = false;
    private LinearLayout llNoClubs, llToast;
    private TextView tvNoClubsMessage, tvNoClubsTitle;
    private View rootView;
    private MainActivity mainActivity;
    /**
     * Club, list index and join/leave view of the last join click. The request callback and
     * onActivityResult read them later, so a second click before those return replaces them.
     */
    private Club club;
    private View viewSelected;
    private int position;

    /**
     * Cleared while coachmarks are showing, so taps on club rows do not open the details screen.
     */
    private boolean isRootViewEnabled = true;

    /**
     * Stops the next page being requested more than once while the last row stays in view; it is
     * cleared when the last row scrolls out of view.
     */
    private boolean arePreviousClubsRequested = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initLayout looks up the views that setFonts then styles, so the fonts
        // cannot be set before it.
        rootView = inflater.inflate(R.layout.fragment_clubs_list, container, false);
        // The cast requires the host to be MainActivity; its pager anchors the snackbars and it
        // draws the coachmarks.
        mainActivity = (MainActivity) getActivity();
        initLayout();
        initCoachmarks();
        setFonts();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (menuVisible) {
            getClubsList(0);
        }
    }


    /**
     * Every time this page becomes the visible one, the first page is reloaded; a page that is not
     * attached yet loads in onResume.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
        if (visible && isAdded()) {
            getClubsList(0);
        }

    }

    /**
     * Binds the views and wires the scroll, refresh and close-toast listeners. The adapter holds
     * the same clubsList instance, so in-place edits to the list show after a notify.
     */
    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        rvClubs = (RecyclerView) rootView.findViewById(R.id.rvClubs);
        clubsListAdapter = new ClubsListRecyclerAdapter(getActivity(), clubsList);
        clubsListAdapter.setClubsListFragment(this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvClubs.setLayoutManager(linearLayoutManager);
        rvClubs.setHasFixedSize(true);

        // Loads older clubs at the bottom of the list and allows pull-to-refresh only at the top.
        rvClubs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Index of the last fully visible row; it is compared with getItemCount() - 1 to
                // detect the end of the list.
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (!coachmarksShowed && coachmarks != null) {
                }

                // At the end of the list while a page request is already flagged, the footer shows
                // without its spinner; the up-to-date text appears only below API 21.
                if (pbBottom != null && textViewUpTodate != null && lastItem == clubsListAdapter.getItemCount() - 1 && arePreviousClubsRequested) {
                    llBottom.setVisibility(View.VISIBLE);
                    pbBottom.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT < 21) {
                        textViewUpTodate.setVisibility(View.VISIBLE);
                    } else {
                        textViewUpTodate.setVisibility(View.GONE);
                    }

                } else {
                    if (pbBottom != null) {
                        llBottom.setVisibility(View.GONE);
                        textViewUpTodate.setVisibility(View.GONE);
                    }

                }

                if (swipeRefreshLayout != null) {
                    View topView = rvClubs.getChildAt(0);
                    // Pull-to-refresh is on only when row 0 is first and its top edge sits exactly
                    // at the list top, so a downward swipe mid-list scrolls instead of refreshing.
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0 && topView != null && topView.getTop() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }

                }

                // On reaching the last row the next page is requested once. Example: with 10 rows
                // loaded and rows 4 to 9 visible, lastItem 9 equals 10 - 1, so getClubsList(10) is
                // called.
                if (lastItem == clubsListAdapter.getItemCount() - 1) {
                    // When row 0 is also visible the whole list fits on screen, so no further page
                    // is requested.
                    if (linearLayoutManager.findFirstVisibleItemPosition() != 0 && !arePreviousClubsRequested) {
                        arePreviousClubsRequested = true;
                        llBottom.setVisibility(View.VISIBLE);
                        pbBottom.setVisibility(View.VISIBLE);
                        getPreviousClubsList();
                    }
                } else {
                    // Leaving the last row re-arms the next-page request.
                    arePreviousClubsRequested = false;
                }
            }
        });
        rvClubs.setAdapter(clubsListAdapter);
        llNoClubs = (LinearLayout) rootView.findViewById(R.id.llNoClubs);
        tvNoClubsMessage = (TextView) rootView.findViewById(R.id.tvNoClubsMessage);
        tvNoClubsTitle = (TextView) rootView.findViewById(R.id.tvNoClubsTitle);
        pbBottom = (ProgressBar) rootView.findViewById(R.id.pbBottom);
        textViewUpTodate = (TextView) rootView.findViewById(R.id.textViewUpTodate);
        llBottom = (LinearLayout) rootView.findViewById(R.id.llBottom);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutTop);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));
        // Stays off until the scroll listener or an empty result turns it on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set and cleared around a synchronous call. It only matters for the
                // dialog decision made inside getClubsList before the task starts.
                isPullToRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                getClubsList(0);
                isPullToRefresh = false;
            }
        });

        llToast = (LinearLayout) rootView.findViewById(R.id.llToast);
        tvToastNotification = (TextView) rootView.findViewById(R.id.tvToastNotification);
        ivCloseToast = (ImageView) rootView.findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
    }

    private void setFonts() {
        tvToastNotification.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        tvNoClubsMessage.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        tvNoClubsTitle.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
    }

    private void initCoachmarks() {
        coachmarksElements = new ArrayList<>();
        // The only entry, pairing a key with the card view id.
        coachmarksElements.add(new Pair<String, Integer>("first_card", R.id.card_view));

    }

    /**
     * Fetches one page of clubs starting at the given offset. Nothing happens when no device
     * registration data is stored. Without a connection, only the refresh spinner is stopped and a
     * snackbar is shown.
     */
    private void getClubsList(final int start) {
        RegisterDeviceResponse response = DeviceController.getRegisterDeviceData(getActivity());
        if (response != null) {
            String apiKey = response.getApiKey();
            RequestParams requestParams = new RequestParams();
            requestParams.setStart(start);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("clubs");
            requestParams.setAccessToken(UserController.getUser(getActivity()).getAccessToken());

            if (ConnectionController.isInternetConnected(getActivity())) {
                ProgressDialog pd = null;
                // The blocking dialog appears only for a first-page load that is not a pull, since
                // paging uses the footer spinner and a pull uses the refresh indicator.
                if (!isPullToRefresh && start == 0) {
                    pd = UIUtils.showProgressDialog(getActivity());
                }
                new ClubsAsyncTask(getActivity(), pd) {
                    @Override
                    public void onResult(HttpResponse<ClubsList> clubsListHttpResponse) {
                        llBottom.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (clubsListHttpResponse.getData() != null && clubsListHttpResponse.getData().getClubsList() != null) {
                            ArrayList<Club> clubs = clubsListHttpResponse.getData().getClubsList();
                            // Offset 0 means a reload, so old rows are dropped before the new page
                            // is added.
                            if (start == 0) {
                                clubsList.clear();
                            }
                            // A non-empty page hides the empty state and appends its rows; e.g. 20
                            // held plus 10 returned gives 30.
                            if (clubs.size() > 0) {
                                llNoClubs.setVisibility(View.GONE);
                                rvClubs.setVisibility(View.VISIBLE);
                                // Each non-empty page replaces the stored coachmarks.
                                coachmarks = clubsListHttpResponse.getCoachmarks();
                                clubsList.addAll(clubsListHttpResponse.getData().getClubsList());
                                clubsListAdapter.notifyDataSetChanged();
                            } else if (clubsList.size() == 0 && clubs.size() == 0) {
                                displayNoClubs(clubsListHttpResponse.getData());
                            } else {
                                // An empty page while rows are already loaded means the end was
                                // reached. The footer stays visible without a spinner, and the
                                // empty state is not shown.
                                llBottom.setVisibility(View.VISIBLE);
                                pbBottom.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT < 21) {
                                    textViewUpTodate.setVisibility(View.VISIBLE);
                                } else {
                                    textViewUpTodate.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }.execute(requestParams);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                UIUtils.showSnackBar(getActivity(), mainActivity.getVpMainPager(), R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * Turns refresh on directly, since no scroll event can enable it while the list is hidden.
     */
    private void displayNoClubs(ClubsList data) {
        rvClubs.setVisibility(View.GONE);
        llNoClubs.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setEnabled(true);
        tvNoClubsTitle.setText(data.getMessageTitle());
        tvNoClubsMessage.setText(data.getMessage());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Repeats the end-of-list and pull-to-refresh logic of the RecyclerView listener using
     * AbsListView counts, but here the footer stays visible in the non-end branch and is hidden
     * only when the last row is out of view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible index, so it equals totalItemCount at the end; e.g. first 4
        // with 6 visible gives 10 of 10.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (!coachmarksShowed && coachmarks != null) {
        }

        if (pbBottom != null && textViewUpTodate != null && lastItem == totalItemCount && arePreviousClubsRequested) {
            llBottom.setVisibility(View.VISIBLE);
            pbBottom.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < 21) {
                textViewUpTodate.setVisibility(View.VISIBLE);
            } else {
                textViewUpTodate.setVisibility(View.GONE);
            }

        } else {
            if (pbBottom != null) {
                llBottom.setVisibility(View.VISIBLE);
                textViewUpTodate.setVisibility(View.GONE);
            }

        }

        if (swipeRefreshLayout != null) {
            View topView = rvClubs.getChildAt(0);
            if (firstVisibleItem == 0 && topView != null && topView.getTop() == 0) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }

        }

        if (lastItem == totalItemCount) {
            if (firstVisibleItem != 0 && !arePreviousClubsRequested) {
                arePreviousClubsRequested = true;
                llBottom.setVisibility(View.VISIBLE);
                pbBottom.setVisibility(View.VISIBLE);
                getPreviousClubsList();
            }
        } else {
            arePreviousClubsRequested = false;
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The next page starts at the number of clubs already held; e.g. 20 loaded gives start 20.
     */
    private void getPreviousClubsList() {
        getClubsList(clubsList.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * One click handler for several view ids; the fragment registers itself on the close icon and
     * hands itself to the adapter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.club_item_id:
                // The position comes from the layout manager, so v must be a direct child of the
                // RecyclerView.
                int position = linearLayoutManager.getPosition(v);
                // Ignored while coachmarks lock the list.
                if (isRootViewEnabled) {
                    Intent i = new Intent(getActivity(), ClubGroupsDetailsActivity.class);
                    Club c = clubsList.get(position);
                    i.putExtra("ClubId", c.getId());
                    i.putExtra("CLUB_BACKGROUND", c.getBackground());
                    startActivity(i);
                }
                break;
            case R.id.ivCloseToast:
                llToast.setVisibility(View.GONE);
                break;
            case R.id.btnCoachmark:
                onCoachmarkButtonClick();
                break;
            case R.id.tvJoinThisClub:
                onJoinThisClibClick(v);
                break;
        }
    }

    /**
     * Stores the clicked view before the connection check, then reads the row index from its tag
     * so later callbacks can update that row. Clubs that need a code go through
     * ClubVerificationActivity; the others call the join/leave task directly.
     */
    private void onJoinThisClibClick(View v) {
        viewSelected = v;

        if (ConnectionController.isInternetConnected(getActivity())) {
            // The tag must hold the row index as an Integer.
            position = (Integer) v.getTag();
            club = clubsList.get(position);
            if (club.isEnterCode()) {
                Intent intent = new Intent(getActivity(), ClubVerificationActivity.class);
                intent.putExtra(ClubVerificationActivity.TITLE, club.getEnterCodeTitle());
                intent.putExtra(ClubVerificationActivity.MESSAGE, club.getEnterCodeMessage());
                intent.putExtra(ClubVerificationActivity.CLUBID, club.getId());
                intent.putExtra(ClubVerificationActivity.ISJOINED, club.isJoined());
                if (club.isJoined()) {
                    op = "leave";
                } else {
                    op = "join";
                }
                intent.putExtra(ClubVerificationActivity.OPERATION, op);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);
            } else {
                setClubDataWithVerification();
            }
        } else {
            UIUtils.showSnackBar(getActivity(), mainActivity.getVpMainPager(), R.string.no_connection, R.string.ok);
        }

    }

    /**
     * Sends a join or leave request for the stored club, choosing the operation from its current
     * joined flag; club must already be set by a join click.
     */
    public void setClubDataWithVerification() {
        String accessToken = UserController.getUser(getActivity()).getAccessToken();
        ClubsParams clubsParams = new ClubsParams();
        clubsParams.setApiKey(DeviceController.getRegisterDeviceData(getActivity()).getApiKey());
        clubsParams.setStart(0);
        if (club.isJoined()) {
            op = "leave";
        } else {
            op = "join";
        }
        clubsParams.setOperation(op);
        clubsParams.setEndPoint("clubs");
        clubsParams.setId(club.getId());
        clubsParams.setAccessToken(accessToken);
        final ProgressDialog pd = UIUtils.showProgressDialog(getActivity());
        new JoinOrLeaveClubAsyncTask(getActivity(), pd) {
            @Override
            public void onResult(HttpResponse<NotificationResponse> joinOrLeaveClubHttpResponse) {
                // On success the local flag is flipped and the stored view is relabeled; after a
                // join, that view is also hidden. "success" is compared case-sensitively, while
                // "error" ignores case.
                if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getResult().equals("success")) {
                    showJoinedClubDialog(joinOrLeaveClubHttpResponse.getData());
                    club.setJoined(!club.isJoined());
                    if (!club.isJoined()) {
                        ((TextView) viewSelected).setText(R.string.join_this_club);
                        clubsList.get(position).setJoined(false);
                    } else {
                        ((TextView) viewSelected).setText(R.string.leave_this_club);
                        clubsList.get(position).setJoined(true);
                        viewSelected.setVisibility(View.GONE);
                    }
                } else if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getResult().equalsIgnoreCase("error")) {
                    // An error shows a toast only when its error params ask for the toast type;
                    // otherwise nothing is shown.
                    if (joinOrLeaveClubHttpResponse.getData() != null && joinOrLeaveClubHttpResponse.getData().getErrorParams() != null && joinOrLeaveClubHttpResponse.getData().getErrorParams().getType().equalsIgnoreCase("toast")) {
                        UIUtils.showToast(context, joinOrLeaveClubHttpResponse.getData().getErrorParams().getToast());
                    }
                } else if (joinOrLeaveClubHttpResponse != null && joinOrLeaveClubHttpResponse.getData() != null) {
                    // Any other result falls back to the notification type. Popup opens the dialog
                    // and hides the inline banner, toast shows the banner, and anything else shows
                    // a general error.
                    if (joinOrLeaveClubHttpResponse.getData() != null && joinOrLeaveClubHttpResponse.getData().getNotificationType() != null && joinOrLeaveClubHttpResponse
                            .getData().getNotificationType().equalsIgnoreCase("popup")) {
                        llToast.setVisibility(View.GONE);
                        showJoinedClubDialog(joinOrLeaveClubHttpResponse.getData());
                    } else if (joinOrLeaveClubHttpResponse.getData() != null && joinOrLeaveClubHttpResponse.getData().getNotificationType() != null && joinOrLeaveClubHttpResponse.getData()
                            .getNotificationType().equalsIgnoreCase("toast")) {
                        showToast(joinOrLeaveClubHttpResponse.getData());
                    } else {
                        UIUtils.showToast(context, context.getString(R.string.general_error_msg));
                    }
                } else {
                    // Reached on a null response, or on one whose result is neither success nor
                    // error and that has no data.
                    UIUtils.showToast(context, context.getString(R.string.general_error_msg));
                }
            }
        }.execute(clubsParams);

    }

    /**
     * Locks row taps, the list and pull-to-refresh, then shows the first step; it does nothing
     * when coachmarks is null.
     */
    @Deprecated
    private void showCoachmarks(ArrayList<Coachmark> coachmarks) {
        if (coachmarks != null) {
            isRootViewEnabled = false;
            rvClubs.setEnabled(false);
            swipeRefreshLayout.setEnabled(false);
            showCoachmark();
        }
    }

    /**
     * After a 100 ms delay on a Handler, draws the current step over the captured row at its
     * screen position. The y and height are reduced by Utils.dbToPx of 30 and 50. Nothing is drawn
     * if the list has no child row yet.
     */
    private void showCoachmark() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coachmarksElements != null) {
                    if (clubItemView == null) {
                        clubItemView = rvClubs.getChildAt(0);
                    }
                    final View view = clubItemView;
                    if (view != null) {
                        coachmarksShowed = true;
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];
                        mainActivity.showCoachmark(x, y - (int) Utils.dbToPx(getActivity(), 30), view.getWidth(), view.getHeight() - (int) Utils.dbToPx(getActivity(), 50), coachmarks
                                .get(currentCoachmarkIndex), currentCoachmarkIndex);
                    }
                }
            }
        }, 100);
    }

    /**
     * Moves to the next step. Past the last step it hides the overlay, resets to 0 and re-enables
     * row taps, the list and refresh. Example: with 2 coachmarks, the first click moves to index 1
     * and the second reaches 2 and ends. coachmarks must be non-null.
     */
    public void onCoachmarkButtonClick() {
        currentCoachmarkIndex++;
        if (currentCoachmarkIndex >= coachmarks.size()) {
            mainActivity.hideCoachmarks();
            currentCoachmarkIndex = 0;
            isRootViewEnabled = true;
            rvClubs.setEnabled(true);
            swipeRefreshLayout.setEnabled(true);
        } else {
            showCoachmark();
        }
    }

    /**
     * Shows the inline banner, not an Android Toast; it stays until the close icon or a popup
     * hides it.
     */
    public void showToast(NotificationResponse data) {
        llToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(data.getToast());
    }

    public void showJoinedClubDialog(NotificationResponse data) {
        final JoinedClubDialog joinedClubDialog = new JoinedClubDialog(getActivity(), data);
        joinedClubDialog.show();
    }

    /**
     * Applies the verification result to the row of the last join click. This happens only for
     * request code 100 with isCodeCorrect true and a stored view. The joined flag is taken from
     * the returned intent rather than flipped locally, and a joined row's view is hidden as in the
     * direct path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null && data.getExtras() != null && data.getBooleanExtra("isCodeCorrect", false) && viewSelected != null) {
            if (!data.getBooleanExtra(ClubVerificationActivity.ISJOINED, false)) {
                ((TextView) viewSelected).setText(R.string.join_this_club);
                clubsList.get(position).setJoined(false);
            } else {
                ((TextView) viewSelected).setText(R.string.leave_this_club);
                clubsList.get(position).setJoined(true);
                viewSelected.setVisibility(View.GONE);
            }
        }
    }
}
