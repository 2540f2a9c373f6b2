/*
 * Shows the main scrollable list of mission cards and loads it page by page from the "missions"
 * endpoint. Taps on cards lead to detail screens, dialogs or server submissions. getMissionsList
 * runs a MissionsAsyncTask and stores the response and request in shared fields;
 * setDataOnMissionListData then reads them to replace or extend missionsList, the list given to
 * the recycler adapter. Pull-to-refresh, the end-of-list scroll listener and the filter dialog all
 * load through getMissionListAfterPull, where start 0 means a fresh first page and any other start
 * means append. First pages also carry coachmarks, shown one at a time over the first visible card
 * and advanced by onCoachmarkButtonClick.
 */
package ui.fragments;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.LocationController;
import Controllers.TasksController;
import Controllers.UserController;

import adapters.MissionsListRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import asynctasks.MissionsAsyncTask;
import asynctasks.SubmitMissionAsyncTask;

import com.solnovel.R;
import com.solnovel.revamp.interfaces.OnItemClickListener;

import http.HttpMethod;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import models.Coachmark;
import models.Filters;
import models.Mission;
import models.MissionLocation;
import models.MissionParams;
import models.MissionsList;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.NearbyMissionsActivity;
import ui.activity.VerificationActivity;
import ui.activity.ViewVideoActivity;
import ui.custom.MissionItemDecoration;
import ui.custom.MissionsLayoutManager;
import ui.dialogs.FiltersDialog;
import ui.dialogs.ReferralCodeDialog;
import ui.dialogs.ScratchDialog;
import ui.dialogs.SubmitCompletedResultDialog;
import ui.dialogs.WebViewDialog;

/**
 * Implements several listener interfaces so that the adapter, dialogs and video player can all
 * call back into this one fragment. onClick dispatches on the clicked view's id, and onDismiss
 * dispatches on the dialog's type. The filter button and the counter badges are borrowed from the
 * host MainActivity, so the fragment only works when attached to that activity.
 */
public class MissionsListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        DialogInterface.OnDismissListener, MediaPlayer.OnCompletionListener, OnItemClickListener {

    /**
     * Set in onActivityResult when request code 100 (the verification screen) returns, so the next
     * onResume skips its reload. onResume then resets it to false, which means only one resume is
     * skipped.
     */
    boolean isFromVerification = false;
    /**
     * Last response from the missions endpoint. setDataOnMissionListData reads it, so it must be
     * assigned before that method runs.
     */
    HttpResponse<MissionsList> missionsListHttpResponseData;
    /**
     * Parameters of the most recent missions request. Its start value tells
     * setDataOnMissionListData whether the response is a first page (0 or -1) or a later page to
     * append.
     */
    RequestParams missionsParamsData;
    private TextView tvToastNotification;
    /**
     * isPullToRefresh stops getMissionsList from opening a blocking progress dialog and is reset
     * when a response arrives. clearMissionList makes the next response empty missionsList first.
     * isReferred is forwarded to the referral dialog.
     */
    private boolean isPullToRefresh, clearMissionList, isReferred;
    /**
     * Backing list handed to the adapter. Every change made here is followed by
     * notifyDataSetChanged or by attaching a new adapter.
     */
    private ArrayList<Mission> missionsList = new ArrayList<>();
    private RecyclerView rvMissions;
    private MissionsListRecyclerAdapter missionsListAdapter;
    private ImageView ivFilter, ivCloseToast;
    private ProgressDialog progressDialog;
    private ScratchDialog scratchDialog;
    /**
     * Set through setVideoMissionId. onCompletion submits this id, and submitVideoMission removes
     * the video card whose id matches it.
     */
    private String videoMissionId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private LinearLayout llToast, llBottom, llBottomSeparator;
    private Mission selectedMission;
    private String referralMessage1, referralMessage2, referralSuccessMessage;
    private SubmitCompletedResultDialog submitCompletedResultDialog;
    private ProgressBar pbBottom;
    /**
     * Set after a later page is merged, so the scroll listener sends no further page request while
     * the list stays at its bottom. It is cleared once the last item scrolls out of view.
     */
    private boolean stopBottomRequest = false;
    /**
     * Becomes true once a coachmark has been positioned. Until then, every scroll event schedules
     * another display attempt.
     */
    private boolean coachmarksShowed = false;
    /**
     * Static, so the coachmarks from the last first-page response are shared by every instance of
     * this fragment class.
     */
    private static ArrayList<Coachmark> coachmarks;
    /**
     * Position in coachmarks of the one being shown. Indices 0, 1 and 2 each get their own anchor
     * view and margins in showCoachmark.
     */
    private int currentCoachmarkIndex = 0;
    /**
     * Mirrors the last setViewsEnabled call. initLayout reapplies it when the view is rebuilt, and
     * onItemClick ignores taps while it is false.
     */
    private boolean isRootViewEnabled = true;
    /**
     * Counts from the last response, shown as badges on MainActivity's filter button. A count of 0
     * hides its badge.
     */
    private int filterCount = 0, liveMissionCount = 0;
    private TextView tvFiltersCount, tvLiveMissionCount;
    private FrameLayout flFilter;
    private MainActivity mainActivity;
    private FacebookControllerNew facebookController;
    private Handler handler;
    /**
     * Set when a first page comes back with no missions, then passed to
     * MainActivity.checkNotifications.
     */
    private boolean isNoMissionsView;
    private CoordinatorLayout coordinatorLayout;
    private boolean isRequestMissionsList = true;
    /**
     * Taken from the first visible card each time a coachmark is shown, so coachmarks are anchored
     * to the current row of this fragment's list.
     */
    private View missionItemView;
    private Filters filters;
    /**
     * Maps a coachmark's element id string to the view id looked up inside the first mission card.
     * A string not in the map gives null.
     */
    private HashMap<String, Integer> coachmarksElements;
    private MissionsLayoutManager missionsLayoutManager;

    /**
     * The mainActivity field must be set before initLayout, because initLayout borrows the filter
     * widgets from it. The cast requires the host to be a MainActivity, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_missions_list, container, false);
        mainActivity = (MainActivity) getActivity();
        initLayout();
        initCoachmarksElements();
        selectedMission = getSelectedMission();
        submitCompletedResultDialog = new SubmitCompletedResultDialog(getActivity());
        // A no-argument Handler binds to the calling thread's looper. Here that is the UI thread,
        // so runnables posted from the scroll listener run on it.
        handler = new Handler();
        return rootView;
    }

    /**
     * Reuses the in-layout toast bar with a red background. The NEWS typeface is used when
     * Utils.isAscii accepts the text, and ARABIC_LIGHT otherwise.
     */
    private void showToast(String toastErrorMessage) {
        llToast.setBackgroundColor(getResources().getColor(R.color.red_toast));
        llToast.setVisibility(View.VISIBLE);
        if (Utils.isAscii(toastErrorMessage)) {
            tvToastNotification.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvToastNotification.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
        tvToastNotification.setText(toastErrorMessage);
    }


    /**
     * Keys must match the element id strings sent in the coachmarks. The values are view ids found
     * inside a mission card, except "clubs", which showCoachmark replaces with MainActivity's club
     * tab at index 2.
     */
    private void initCoachmarksElements() {
        coachmarksElements = new HashMap<>();
        coachmarksElements.put("mission_icons", R.id.llMissionIcons);
        coachmarksElements.put("mission_type", R.id.llMissionTypeIcon);
        coachmarksElements.put("mission_location", R.id.llKMWay);
        coachmarksElements.put("mission_time", R.id.llMissionTime);
        coachmarksElements.put("mission_reward", R.id.llGiftRaffle);
        coachmarksElements.put("clubs", R.id.tvClubs);
    }

    /**
     * A first page (start 0) is loaded only when three things hold: the pager shows item 0, the
     * arguments carry GetMissionList=true, and this is not the resume right after verification. If
     * Utils.getRequestMissionsList() is false, this one reload is skipped and the flag is set back
     * to true so the next qualifying resume loads.
     */
    @Override
    public void onResume() {
        super.onResume();

        Bundle arguments = getArguments();
        RequestParams missionsParams = new RequestParams();
        missionsParams.setStart(0);

        if (mainActivity.getVpMainPager().getCurrentItem() == 0 && (arguments != null
                && arguments.containsKey("GetMissionList") && arguments.getBoolean("GetMissionList") && !isFromVerification)) {
            ivFilter.setVisibility(View.VISIBLE);
            if (Utils.getRequestMissionsList()) {
                getMissionsList(missionsParams);
            } else {
                Utils.setRequestMissionsList(true);
            }
        }
        isFromVerification = false;

        // Arguments are not cleared, so a ToastErrorMessage argument is shown again on every
        // resume.
        if (arguments != null && arguments.containsKey("ToastErrorMessage")) {
            showToast(arguments.getString("ToastErrorMessage"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
        }
    }

    /**
     * Collects the views from rootView and the shared widgets from MainActivity. Both counter
     * badges start INVISIBLE until setDataOnMissionListData sets them from a response.
     */
    private void initLayout() {
        facebookController = FacebookControllerNew.getInstance(getActivity());

        llBottomSeparator = (LinearLayout) rootView.findViewById(R.id.llBottomSeparator);
        ivFilter = mainActivity.getIvFilter();
        ivFilter.setOnClickListener(this);
        tvFiltersCount = mainActivity.getTvFiltersCount();
        tvLiveMissionCount = mainActivity.getTvLiveMissionCount();
        tvFiltersCount.setVisibility(View.INVISIBLE);
        tvLiveMissionCount.setVisibility(View.INVISIBLE);
        // The counter typeface follows the configured locale language: ARABIC_MEDIUM for "ar",
        // NEWS for anything else.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvFiltersCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvLiveMissionCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvFiltersCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvLiveMissionCount.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }

        rvMissions = (RecyclerView) rootView.findViewById(R.id.lvMissions);
        rvMissions.setHasFixedSize(true);

        missionsListAdapter = new MissionsListRecyclerAdapter(getActivity(), missionsList);
        missionsListAdapter.setProgressBarVisibility(View.GONE);
        missionsListAdapter.setMissionListFragment(this);

        missionsLayoutManager = new MissionsLayoutManager(getActivity());
        rvMissions.setLayoutManager(missionsLayoutManager);
        // 8 is converted by Utils.dbToPx into the pixel gap between cards, which
        // MissionItemDecoration applies.
        int verticalSpaceHeight = (int) Utils.dbToPx(getActivity(), 8);
        rvMissions.addItemDecoration(new MissionItemDecoration(verticalSpaceHeight));

        rvMissions.setAdapter(missionsListAdapter);

        missionsListAdapter.setClickListener(this);

        llToast = (LinearLayout) rootView.findViewById(R.id.llToast);
        llToast.setOnClickListener(this);

        ivCloseToast = (ImageView) rootView.findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        tvToastNotification = (TextView) rootView.findViewById(R.id.tvToastNotification);
        tvToastNotification.setOnClickListener(this);

        flFilter = mainActivity.getFlFilter();

        // Must run after rvMissions, the adapter and missionsLayoutManager are set up, because the
        // listener is added to rvMissions and reads the other two on every scroll.
        onMissionRecyclerViewScrolled();

        pbBottom = (ProgressBar) rootView.findViewById(R.id.pbBottom);
        llBottom = (LinearLayout) rootView.findViewById(R.id.llBottom);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));

        // A pull sets both flags, so the response replaces the list instead of appending to it.
        // The spinner keeps spinning until onResult, or the offline branch of getMissionsList,
        // stops it.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isPullToRefresh = true;
                        clearMissionList = true;
                        swipeRefreshLayout.setRefreshing(true);
                        getMissionListAfterPull(0);
                    }
                }
        );

        // When this fragment's view is rebuilt after setViewsEnabled(false), the new list, refresh
        // layout and child views start out disabled as well.
        if (!isRootViewEnabled) {
            rvMissions.setEnabled(false);
            swipeRefreshLayout.setEnabled(false);
            UIUtils.setViewsEnabled((ViewGroup) rootView, isRootViewEnabled);
        }

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Each scroll event does three things. It schedules coachmarks if none has been shown yet. It
     * loads the next page when the last adapter item is visible but the first is not, so a list
     * that fits on one screen never pages. It lets MainActivity fade the filter button based on
     * the visible range.
     */
    private void onMissionRecyclerViewScrolled() {
        rvMissions.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastItem = missionsLayoutManager.findLastVisibleItemPosition();
                // Before the first coachmark appears, every scroll event posts another attempt 800
                // ms later, so several attempts can queue up. showCoachmarks checks the saved
                // COACHMARK_MAIN preference before showing anything.
                if (!coachmarksShowed && coachmarks != null && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCoachmarks(coachmarks);
                        }
                    }, 800);
                }
                // Reaching the end of the list loads the next page
                if (lastItem == missionsListAdapter.getItemCount() - 1) {
                    if (missionsLayoutManager.findFirstVisibleItemPosition() != 0) {
                        // Marking the request as a pull keeps getMissionsList from opening a
                        // blocking dialog. The bottom spinner in llBottom shows progress instead.
                        setIsPullToRefresh(true);

                        if (!stopBottomRequest) {
                            llBottom.setVisibility(View.VISIBLE);

                            // The current list size is the start offset: with 20 cards loaded,
                            // start=20 is requested. Because that start is nonzero,
                            // setDataOnMissionListData appends the response.
                            getMissionListAfterPull(missionsList.size());
                        }
                    }
                } else {
                    if (llBottom != null) {
                        llBottom.setVisibility(View.GONE);
                    }

                    if (llBottomSeparator != null) {
                        llBottomSeparator.setVisibility(View.GONE);
                    }

                    // Scrolling away from the end re-arms paging for the next time the bottom is
                    // reached.
                    stopBottomRequest = false;
                }

                ((MainActivity) getActivity()).animateFilterButton(missionsList.size(), missionsLayoutManager.findFirstVisibleItemPosition(), missionsLayoutManager.findLastVisibleItemPosition(), flFilter);

            }
        });
    }

    public void setSwipeRefreshLayoutEnabled(boolean isEnabled) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(isEnabled);
        }
    }

    /**
     * Does nothing while a missions request is already running (a flag kept through
     * Utils.setIsGettingMissionList) or when the device has no registration data. This way,
     * triggers from scrolling, pulling and filters that overlap collapse into one request.
     */
    private void getMissionsList(RequestParams missionsParams) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if (!Utils.getIsGettingMissionList() && registerDeviceResponse != null) {
            // Stored so that setDataOnMissionListData can later read this request's start offset.
            // The same object also receives the key, token and endpoint set below.
            missionsParamsData = missionsParams;
            String apiKey = registerDeviceResponse.getApiKey();
            missionsParamsData.setApiKey(apiKey);
            missionsParamsData.setAccessToken(UserController.getUser(getActivity()).getAccessToken());
            missionsParamsData.setEndPoint("missions");

            if (ConnectionController.isInternetConnected(getActivity())) {
                Utils.setIsGettingMissionList(true);
                // Only non-pull loads open a blocking progress dialog. The dialog is passed to the
                // task along with the activity.
                if (!isPullToRefresh) {
                    progressDialog = UIUtils.showProgressDialog(getActivity());
                }
                new MissionsAsyncTask(getActivity(), progressDialog) {
                    @Override
                    public void onResult(HttpResponse<MissionsList> missionsListHttpResponse) {
                        // The busy flag, the bottom spinner and both refresh spinners are reset
                        // before the activity check, so they clear even when the activity is
                        // finishing.
                        Utils.setIsGettingMissionList(false);
                        missionsListHttpResponseData = missionsListHttpResponse;
                        isPullToRefresh = false;
                        llBottom.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        mainActivity.getSwipeRefreshLayout().setRefreshing(false);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (missionsListHttpResponse != null && missionsListHttpResponse.getData() != null && missionsListHttpResponse.getData().getMissionsList() != null) {

                                // The null checks just above guarantee that getData() and its
                                // missions list exist when setDataOnMissionListData reads them.
                                setDataOnMissionListData();

                                // When the server asks for a code, the verification screen opens
                                // with request code 100. Its result sets isFromVerification, so
                                // the following onResume does not reload.
                                if (missionsListHttpResponse.getData().isEnterCode()) {
                                    Intent intent = new Intent(getActivity(), VerificationActivity.class);
                                    intent.putExtra(VerificationActivity.TITLE, missionsListHttpResponse.getData().getEnterCodeTitle());
                                    intent.putExtra(VerificationActivity.MESSAGE, missionsListHttpResponse.getData().getEnterCodeMessage());
                                    startActivityForResult(intent, 100);
                                }
                            }
                            // A pending Facebook link request from MainActivity is handled after
                            // any response, successful or not, and then cleared so it runs once.
                            if (((MainActivity) getActivity()).isLinkFacebook()) {
                                facebookController.setActivity(getActivity());
                                if (ConnectionController.isInternetConnected(getActivity())) {
                                    facebookController.login();
                                } else {
                                    UIUtils.showSnackBar(getActivity(), coordinatorLayout, R.string.no_connection, R.string.ok);
                                }
                                ((MainActivity) getActivity()).setLinkFacebook(false);
                            }
                        }
                    }
                }.execute(missionsParamsData);
            } else {
                // Offline: only the pull spinner is stopped and a snackbar is shown. The busy flag
                // was not set on this path, so it needs no reset.
                swipeRefreshLayout.setRefreshing(false);
                UIUtils.showSnackBar(getActivity(), mainActivity.getVpMainPager(), R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * Applies missionsListHttpResponseData based on missionsParamsData.getStart(). A start of 0 or
     * -1 replaces the list and refreshes the coachmarks; any other start appends cards not already
     * present. The badges and counters are updated in both cases.
     */
    public void setDataOnMissionListData() {
        if (missionsListHttpResponseData != null) {
            // getData() is read without a null check, so this method relies on the response having
            // data whenever the response itself is non-null.
            filters = missionsListHttpResponseData.getData().getFilters();
            showReferralToast(missionsListHttpResponseData.getData());
            filterCount = missionsListHttpResponseData.getData().getFilterCount();
            liveMissionCount = missionsListHttpResponseData.getData().getLiveMissionCount();

            // The list is emptied first and the flag reset, so later pages append instead of
            // clearing again.
            if (clearMissionList) {
                missionsList.clear();
                clearMissionList = false;
            }

            // For a page after the first, contains() (based on Mission.equals) skips cards already
            // in the list, so a card repeated at a page boundary is added only once. An empty
            // later page shows the end-of-list separator instead.
            if (missionsParamsData.getStart() != 0 && missionsParamsData.getStart() != -1) {
                stopBottomRequest = true;
                if (missionsListHttpResponseData.getData().getMissionsList().size() > 0) {
                    for (Mission mission : missionsListHttpResponseData.getData().getMissionsList()) {
                        if (!missionsList.contains(mission)) {
                            missionsList.add(mission);
                        }
                    }
                    missionsListAdapter.notifyDataSetChanged();
                } else {
                    llBottomSeparator.setVisibility(View.VISIBLE);
                }
            } else {
                // Only first pages update the shared static coachmarks.
                coachmarks = missionsListHttpResponseData.getCoachmarks();

                // Both branches replace the list with the response. Only an empty first page hides
                // the filter button and its badge, and asks MainActivity for the no-missions view
                // with the server's title, content and filter count.
                int size = missionsListHttpResponseData.getData().getMissionsList().size();
                if (size > 0) {
                    mainActivity.checkNotifications(false, null, null, 0);
                    missionsList.clear();
                    missionsList.addAll(missionsListHttpResponseData.getData().getMissionsList());
                    missionsListAdapter.notifyDataSetChanged();
                } else {
                    missionsList.clear();
                    missionsList.addAll(missionsListHttpResponseData.getData().getMissionsList());
                    missionsListAdapter.notifyDataSetChanged();
                    isNoMissionsView = true;
                    ivFilter.setVisibility(View.GONE);
                    tvFiltersCount.setVisibility(View.GONE);
                    mainActivity.checkNotifications(isNoMissionsView, missionsListHttpResponseData.getData().getNoMissionTitle(), missionsListHttpResponseData.getData().getNoMissionContent(), filterCount);
                }
            }

            // Each badge is shown only for a positive count. Its text is set in either case.
            if (filterCount > 0) {
                tvFiltersCount.setVisibility(View.VISIBLE);
            } else {
                tvFiltersCount.setVisibility(View.GONE);
            }

            if (liveMissionCount > 0) {
                tvLiveMissionCount.setVisibility(View.VISIBLE);
            } else {
                tvLiveMissionCount.setVisibility(View.GONE);
            }

            tvLiveMissionCount.setText(String.valueOf(liveMissionCount));
            tvFiltersCount.setText(String.valueOf(filterCount));
        }
    }

    /**
     * Shows the sequence only if the COACHMARK_MAIN preference is not yet set. The argument is
     * only null-checked; showCoachmark itself reads the static field.
     */
    private void showCoachmarks(final ArrayList<Coachmark> coachmarks) {
        if (coachmarks != null && !Utils.isCoachmarkDisplayed(getActivity(), "COACHMARK_MAIN")) {
            showCoachmark();
        }
    }

    /**
     * The posted runnable finds the view for the current coachmark and passes its screen
     * rectangle, adjusted by margins and an offset, to MainActivity.showCoachmark.
     */
    private void showCoachmark() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops when the fragment is detached or the index has moved past the last
                // coachmark.
                if (getActivity() == null || coachmarksElements == null || currentCoachmarkIndex >= coachmarks.size()) {
                    return;
                }
                Integer id = coachmarksElements.get(coachmarks.get(currentCoachmarkIndex).getElementId());
                int rightMargin = 0, topMargin = 0, offset = 0;

                // Child 0 is the first card currently laid out on screen, which is not necessarily
                // adapter item 0.
                missionItemView = rvMissions.getChildAt(0);

                if (missionItemView != null) {
                    View view = null;

                    // The third coachmark points at the clubs tab instead of the first mission card
                    if (currentCoachmarkIndex == 2) {
                        view = mainActivity.getClubTab();
                    } else {
                        // At index 1, if the mapped view is a LinearLayout, its last child becomes
                        // the anchor.
                        if (currentCoachmarkIndex == 1) {
                            view = missionItemView.findViewById(id);
                            if (view instanceof LinearLayout) {
                                LinearLayout ll = (LinearLayout) view;
                                view = ((LinearLayout) view).getChildAt(ll.getChildCount() - 1);
                            }
                        } else {
                            view = missionItemView.findViewById(id);
                        }
                    }

                    if (view != null) {

                        // Index 0 places the highlight at half the view height minus 5 (via
                        // dbToPx). Other indices place it below the view: top = height + 8, right
                        // = width/2 - 5, enlarged by 10 at index 1 and 20 otherwise. Example at 3
                        // px per unit with a 100×40 px view and index 1: topMargin = 40+24 = 64,
                        // rightMargin = 50-15 = 35, offset = 30, so MainActivity gets (x-35, y-64,
                        // 130, 70).
                        if (currentCoachmarkIndex == 0) {
                            topMargin = view.getHeight() / 2 - (int) Utils.dbToPx(getActivity(), 5);
                        } else {
                            topMargin = view.getHeight() + (int) Utils.dbToPx(getActivity(), 8);
                            rightMargin = view.getWidth() / 2 + (int) Utils.dbToPx(getActivity(), -5);

                            if (currentCoachmarkIndex == 1) {
                                offset = (int) Utils.dbToPx(mainActivity, 10);
                            } else {
                                offset = (int) Utils.dbToPx(mainActivity, 20);
                            }
                            // Index 2, the clubs tab, overrides these values: a fixed top margin
                            // of 35, an offset of 20 and no right margin. x is also shifted left
                            // by 10 further down.
                            if (currentCoachmarkIndex == 2) {
                                topMargin = (int) Utils.dbToPx(mainActivity, 35);
                                offset = (int) Utils.dbToPx(mainActivity, 20);
                                rightMargin = 0;
                            }
                        }

                        // Set before the size check below, so the scroll listener stops scheduling
                        // attempts even if this view is not highlighted.
                        coachmarksShowed = true;

                        int[] location = new int[2];
                        view.getLocationOnScreen(location);

                        int x = location[0];
                        int y = location[1];

                        // Views with zero width or height are not highlighted.
                        if (view.getWidth() > 0 && view.getHeight() > 0) {
                            if (currentCoachmarkIndex == 2) {
                                x -= Utils.dbToPx(getActivity(), 10);
                            }
                            mainActivity.showCoachmark(x - rightMargin, y - topMargin, view.getWidth() + offset, view.getHeight() + offset, coachmarks.get(currentCoachmarkIndex), currentCoachmarkIndex);
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * Runs only when the response has referral toast text. It stores the referral fields for
     * openReferralCodeDialog, lifts the filter button to a 10 bottom margin so it clears the bar,
     * and shows the green toast bar.
     */
    private void showReferralToast(MissionsList missionsListData) {
        if (missionsListData.getReferralToast() != null) {
            isReferred = missionsListData.isReferred();
            referralSuccessMessage = missionsListData.getReferralSuccessMessage();
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) flFilter.getLayoutParams();
            lp.bottomMargin = (int) Utils.dbToPx(getActivity(), 10);
            flFilter.setLayoutParams(lp);

            llToast.setBackgroundColor(getResources().getColor(R.color.green_toast));
            llToast.setVisibility(View.VISIBLE);

            referralMessage1 = missionsListData.getReferralMessage1();
            referralMessage2 = missionsListData.getReferralMessage2();

            if (Utils.isAscii(missionsListData.getReferralToast())) {
                tvToastNotification.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            } else {
                tvToastNotification.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            }
            tvToastNotification.setText(missionsListData.getReferralToast());
        }
    }

    /**
     * Start 0 turns on both the pull and clear flags for a full replace. Other starts leave the
     * flags as the caller set them, and the response is appended.
     */
    public void getMissionListAfterPull(int start) {
        if (start == 0) {
            isPullToRefresh = true;
            clearMissionList = true;
        }
        RequestParams missionsParams = new RequestParams();
        missionsParams.setStart(start);

        getMissionsList(missionsParams);
    }

    /**
     * Fades the filter button out when the last list item is visible and the first is not, and
     * fades it back in otherwise.
     */
    private void animateFilterButton(int lastVisibleItemPosition, FrameLayout flFilter) {
        if (lastVisibleItemPosition == missionsList.size() - 1) {
            if (missionsLayoutManager.findFirstVisibleItemPosition() != 0) {
                flFilter.animate().alpha(0);
            }
        } else {
            flFilter.animate().alpha(1);
        }
    }

    /**
     * Ignored while views are disabled. The card's layout position indexes missionsList, and
     * cardType chooses the action. "scratch" opens a ScratchDialog, whose removal is handled in
     * onDismiss. "leader" shows the mission URL in a WebViewDialog. "toast" follows the URL as a
     * deep link. Any other type, or null, opens MissionDetailsActivity.
     */
    private void onItemClick(View view) {
        if (isRootViewEnabled) {
            Mission selectedMission = missionsList.get(missionsLayoutManager.getPosition(view));

            if (selectedMission.getCardType() != null && selectedMission.getCardType().equals("scratch")) {
                scratchDialog = new ScratchDialog(getActivity());
                scratchDialog.setSubmitCompletedResultDialog(submitCompletedResultDialog);
                scratchDialog.setOnDismissListener(this);
                scratchDialog.show();
            } else if (selectedMission.getCardType() != null && selectedMission.getCardType().equals("leader")) {
                WebViewDialog webViewDialog = new WebViewDialog(getActivity());
                Bundle args = new Bundle();
                args.putString("Link", selectedMission.getUrl());
                webViewDialog.setArguments(args);
                webViewDialog.show();
            } else if (selectedMission.getCardType() != null && selectedMission.getCardType().equals("toast")) {
                Intent deepLinkIntent = NavigationManager.getDeepLinkIntent(getActivity(), selectedMission.getUrl());
                if (deepLinkIntent != null) {
                    // The stored deep link is cleared before the target is started. Nothing
                    // happens when NavigationManager returns no intent.
                    Utils.setCurrentDeepLink(null);
                    startActivity(deepLinkIntent);
                }
            } else {
                ImageView ivMissionLogo = (ImageView) view.findViewById(R.id.ivMissionLogo);
                ImageView ivMissionIcon = (ImageView) view.findViewById(R.id.ivMissionTypeIcon);
                ImageView ivGift = (ImageView) view.findViewById(R.id.ivGift);

                // Each image comes from the card's ImageView when both the view and its drawable
                // exist. The cast requires a BitmapDrawable.
                Bitmap bitmapMissionLogo = ivMissionLogo != null && ivMissionLogo.getDrawable() != null ? ((BitmapDrawable) ivMissionLogo.getDrawable()).getBitmap() : null;
                Bitmap bitmapMissionIcon = ivMissionIcon != null && ivMissionIcon.getDrawable() != null ? ((BitmapDrawable) ivMissionIcon.getDrawable()).getBitmap() : null;
                Bitmap bitmapGiftRaffle = ivGift != null && ivGift.getDrawable() != null ? ((BitmapDrawable) ivGift.getDrawable()).getBitmap() : null;

                // The type icon is passed after UIUtils.changeBitmapToWhite; the logo and gift
                // bitmaps are passed unchanged. An extra is added only for a non-null bitmap.
                Bitmap mutableBitmapMissionIcon = UIUtils.changeBitmapToWhite(bitmapMissionIcon);

                Intent intent = new Intent(getActivity(), MissionDetailsActivity.class);
                intent.putExtra("mission", selectedMission);

                if (bitmapMissionLogo != null) {
                    intent.putExtra("MissionLogo", bitmapMissionLogo);
                }

                if (mutableBitmapMissionIcon != null) {
                    intent.putExtra("MissionIcon", mutableBitmapMissionIcon);
                }

                if (bitmapGiftRaffle != null) {
                    intent.putExtra("MissionRewardIcon", bitmapGiftRaffle);
                }

                // Only the first location's id is passed.
                if (selectedMission != null && selectedMission.getLocationList() != null && !selectedMission.getLocationList().isEmpty() && selectedMission.getLocationList().size() > 0) {
                    intent.putExtra("LocationId", selectedMission.getLocationList().get(0).getId());
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Handles clicks from the fragment's own views, MainActivity's filter button and the adapter's
     * card views. Card buttons carry a mission id, video URL or list position in their view tags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mission_item_id:
                onItemClick(v);
                break;
            case R.id.tvToastNotification:
                openReferralCodeDialog();
                break;
            case R.id.ivCloseToast:
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) flFilter.getLayoutParams();
                // Closing the toast sets the filter button's bottom margin back from
                // R.dimen.fab_margin_bottom, replacing the 10 set by showReferralToast.
                lp.bottomMargin = (int) Utils.dbToPx(getActivity(), getResources().getDimension(R.dimen.fab_margin_bottom));
                flFilter.setLayoutParams(lp);
                llToast.setVisibility(View.GONE);
                break;
            case R.id.ivFilter:
                showFilterDialog(filters);
                break;
            case R.id.btnYes:
                submitFlashMission((String) v.getTag(), "yes");
                break;
            case R.id.btnNo:
                submitFlashMission((String) v.getTag(), "no");
                break;
            case R.id.ivPlay:
                openPhotosVideoDialogs(v);
                break;
            case R.id.llSeeMoreLocations:
            case R.id.tvSeeMoreLocations:
                // For the see-more views, the tag holds the card's list position as an Integer.
                int position = (Integer) v.getTag();
                openMissionLocationsList(position);
                break;
            case R.id.ivFullScreen:
                openPhotosVideoDialogs(v);
                break;
            default:
                break;
        }
    }

    /**
     * Started from Utils.getCurrentActivity() with request code 105, so the result is delivered to
     * that activity's onActivityResult. The default tag holds the video URL, and the
     * mission_item_id tag holds the mission id.
     */
    public void openPhotosVideoDialogs(View v) {
        Intent intent = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
        intent.putExtra("VideoUrl", (String) v.getTag());
        intent.putExtra("MissionId", (String) v.getTag(R.id.mission_item_id));
        Utils.getCurrentActivity().startActivityForResult(intent, 105);
    }

    /**
     * Posts the answer to save_flash_mission. On success, every "flash" card with this id is
     * removed from the list. The notification toast is shown whenever the response's notification
     * type is "toast", whatever the result.
     */
    private void submitFlashMission(final String missionId, String answer) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());

        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            String endPoint = "save_flash_mission";
            Integer userMissionIdInt = -1;
            MissionParams missionParams = Utils.initMissionParams(apiKey, endPoint, 0, HttpMethod.POST, UserController.getUser(getContext()).getAccessToken(), userMissionIdInt, TasksController.getCurrentMissionId(), "");
            ProgressDialog pd = UIUtils.showProgressDialog(getActivity());
            // Form-style body, e.g. flash_mission_id=42&answer=yes.
            String params = "flash_mission_id=" + missionId + "&answer=" + answer;
            new SubmitMissionAsyncTask(getActivity(), pd) {
                @Override
                public void onResult(HttpResponse<NotificationResponse> httpResponse) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (httpResponse.getResult().equals("success")) {
                            for (Iterator<Mission> iterator = missionsList.iterator(); iterator.hasNext(); ) {
                                Mission mission = iterator.next();
                                if (mission.getId().equals(missionId) && mission.getCardType().equals("flash")) {
                                    iterator.remove();
                                    missionsListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (httpResponse.getData().getNotificationType().equals("toast")) {
                            UIUtils.showToast(getActivity(), httpResponse.getData().getNotification().getMessage(), R.color.green_toast);
                        }
                    }
                }
            }.execute(missionParams, params);
        }
    }

    /**
     * Reports a watched video card to save_video_card_view. On success, "video" cards whose id
     * equals videoMissionId are removed, and a "toast" notification is shown as in
     * submitFlashMission.
     */
    public void submitVideoMission(String cardId) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());

        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            String endPoint = "save_video_card_view";
            Integer userMissionIdInt = -1;
            // cardId must parse as an int, otherwise Integer.parseInt throws NumberFormatException
            // before any request is made.
            MissionParams missionParams = Utils.initMissionParams(apiKey, endPoint, 0, HttpMethod.POST, UserController.getUser(getContext()).getAccessToken(), Integer.parseInt(cardId), TasksController.getCurrentMissionId(), "");
            ProgressDialog pd = UIUtils.showProgressDialog(getActivity());
            String params = "card_id=" + cardId;
            new SubmitMissionAsyncTask(getActivity(), pd) {
                @Override
                public void onResult(HttpResponse<NotificationResponse> httpResponse) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (httpResponse.getResult().equals("success")) {
                            for (Iterator<Mission> iterator = missionsList.iterator(); iterator.hasNext(); ) {
                                Mission mission = iterator.next();
                                if (mission.getId().equals(videoMissionId) && mission.getCardType().equals("video")) {
                                    iterator.remove();
                                    missionsListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (httpResponse.getData().getNotificationType().equals("toast")) {
                            UIUtils.showToast(getActivity(), httpResponse.getData().getNotification().getMessage(), R.color.green_toast);
                        }
                    }
                }
            }.execute(missionParams, params);
        }
    }

    /**
     * Works only after a response has supplied referral messages. Opening the dialog also hides
     * the toast bar.
     */
    private void openReferralCodeDialog() {
        if (referralMessage1 != null) {
            ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog(getActivity());
            referralCodeDialog.setOnDismissListener(this);
            referralCodeDialog.setReferralData(referralMessage1, referralMessage2, referralSuccessMessage, isReferred);
            referralCodeDialog.show();
            llToast.setVisibility(View.GONE);
        }
    }

    /**
     * position is the list index taken from the tapped view's tag.
     */
    private void openMissionLocationsList(int position) {
        showMissionLocationsList(missionsList.get(position));
    }

    /**
     * Splits a mission into one clone per location, each holding only that location, and sorts the
     * clones nearest first. It then opens NearbyMissionsActivity with them. A location whose clone
     * fails is left out.
     */
    private void showMissionLocationsList(Mission mission) {
        ArrayList<Mission> missions = new ArrayList<>();
        for (int i = 0; i < mission.getLocationList().size(); i++) {
            try {
                Mission currentMission = mission.clone();
                ArrayList<MissionLocation> locations = new ArrayList<>();
                locations.add(mission.getLocationList().get(i));
                currentMission.setLocationList(locations);
                missions.add(currentMission);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Nearest location to the user first
        Collections.sort(missions, new Comparator<Mission>() {
            @Override
            public int compare(Mission lhs, Mission rhs) {
                int i = 0;
                // The user location is fetched again for each comparison. When it is null, every
                // pair compares equal, and since Collections.sort is stable, the original location
                // order is kept.
                Location userCurrentLocation = LocationController.getInstance(getActivity(), false).getCurrentLocation();
                if (userCurrentLocation != null) {
                    MissionLocation lhsLocation = lhs.getLocationList().get(0);
                    Location lhsLocation2 = new Location("");
                    // Coordinates are parsed with Double.valueOf, and distances are converted to
                    // km, e.g. 2500 m becomes 2.5. Dividing both sides by 1000 does not change the
                    // order.
                    lhsLocation2.setLatitude(Double.valueOf(lhsLocation.getLatitude()));
                    lhsLocation2.setLongitude(Double.valueOf(lhsLocation.getLongitude()));
                    float lhsDistance = userCurrentLocation.distanceTo(lhsLocation2) / 1000;

                    MissionLocation rhsLocation = rhs.getLocationList().get(0);
                    Location rhsLocation2 = new Location("");
                    rhsLocation2.setLatitude(Double.valueOf(rhsLocation.getLatitude()));
                    rhsLocation2.setLongitude(Double.valueOf(rhsLocation.getLongitude()));
                    float rhsDistance = userCurrentLocation.distanceTo(rhsLocation2) / 1000;
                    i = Float.compare(lhsDistance, rhsDistance);
                }
                return i;
            }
        });

        Intent intent = new Intent(getActivity(), NearbyMissionsActivity.class);
        intent.putExtra("IsMoreLocations", true);
        intent.putExtra("missions_list", missions);
        startActivity(intent);
    }


    public Mission getSelectedMission() {
        return selectedMission;
    }

    public void setSelectedMission(Mission selectedMission) {
        this.selectedMission = selectedMission;
    }

    @Override
    public void onRefresh() {

    }

    public boolean isPullToRefresh() {
        return isPullToRefresh;
    }

    public void setIsPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
    }

    /**
     * After a scratch dialog closes with its card scratched, that card is removed from the list. A
     * new adapter is then attached, set up the same way as in initLayout.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof ScratchDialog) {
            if (((ScratchDialog) dialog).getScratchedMission().getCardScratched()) {
                missionsList.remove(((ScratchDialog) dialog).getScratchedMission());
                missionsListAdapter = new MissionsListRecyclerAdapter(getActivity(), missionsList);
                missionsListAdapter.setProgressBarVisibility(View.GONE);
                missionsListAdapter.setMissionListFragment(this);
                missionsListAdapter.setClickListener(this);
                rvMissions.setAdapter(missionsListAdapter);
            }
        } else if (dialog instanceof ReferralCodeDialog) {

        }
    }

    public void onLogin(User user) {
        if (submitCompletedResultDialog != null) {
            submitCompletedResultDialog.onLogin(user);
        }
    }


    /**
     * Saves the current coachmark's id as a true preference, moves to the next one, and hides the
     * overlay after the last. With 3 coachmarks, the third click saves index 2, the index becomes
     * 3, and hideCoachmarks runs. With no coachmarks, the overlay is hidden at once.
     */
    public void onCoachmarkButtonClick() {
        if (coachmarks != null) {
            if (currentCoachmarkIndex < coachmarks.size()) {
                Utils.savePreference(getActivity(), coachmarks.get(currentCoachmarkIndex).getId(), true);
                currentCoachmarkIndex++;
                if (currentCoachmarkIndex >= coachmarks.size()) {
                    if (mainActivity != null) {
                        mainActivity.hideCoachmarks();
                    }
                } else {
                    showCoachmark();
                }
            }
        } else {
            mainActivity.hideCoachmarks();
        }
    }


    /**
     * Turns the list, pull-to-refresh, vertical scrolling and every view under rootView on or off
     * together. Before the view exists, it has no effect and isRootViewEnabled keeps its old
     * value.
     */
    public void setViewsEnabled(boolean isEnabled) {
        if (rvMissions != null) {
            rvMissions.setEnabled(isEnabled);
            this.isRootViewEnabled = isEnabled;
            swipeRefreshLayout.setEnabled(isEnabled);
            missionsLayoutManager.setCanScrollVertically(isEnabled);
            UIUtils.setViewsEnabled((ViewGroup) rootView, isEnabled);
        }
    }


    /**
     * When the dialog is applied, the list is cleared, reloaded from start 0, and then
     * handleFilterButton runs. When it is dismissed without applying, the filter button and badge
     * are restored only if the list is empty.
     */
    public void showFilterDialog(Filters filters) {
        FiltersDialog filtersDialog = new FiltersDialog(getActivity());
        filtersDialog.setFilters(filters);
        filtersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FiltersDialog fd = (FiltersDialog) dialog;
                if (fd.isApplyFilter()) {
                    clearMissionList = true;
                    getMissionListAfterPull(0);

                    handleFilterButton(View.GONE, -1);

                } else {
                    if (missionsList.size() == 0) {
                        handleFilterButton(View.VISIBLE, filterCount);
                    }
                }
            }
        });
        filtersDialog.show();
    }

    /**
     * Falls back to Utils.getCurrentActivity() when mainActivity is null. It makes the filter
     * button visible and shows the badge only for a positive count, so -1 leaves the badge
     * unchanged.
     */
    public void handleFilterButton(int visible, int filterCount) {
        if (mainActivity == null && Utils.getCurrentActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) Utils.getCurrentActivity();
        }

        if (mainActivity != null) {
            ivFilter = mainActivity.getIvFilter();
            tvFiltersCount = mainActivity.getTvFiltersCount();
            ivFilter.setVisibility(View.VISIBLE);

            if (filterCount > 0 && tvFiltersCount != null) {
                tvFiltersCount.setVisibility(View.VISIBLE);
                tvFiltersCount.setText(String.valueOf(filterCount));
            }
        }
    }

    /**
     * Request 100 is the verification screen. Any result whose data has IsVideoCompleted=true
     * submits the card named by MissionId. Every result is then forwarded to the Facebook
     * controller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            isFromVerification = true;
        }

        if (data != null) {
            boolean isVideoCompleted = data.getBooleanExtra("IsVideoCompleted", false);
            if (isVideoCompleted) {
                String missionId = data.getStringExtra("MissionId");
                submitVideoMission(missionId);
            }
        }

        facebookController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When playback finishes, the card set through setVideoMissionId is submitted.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        submitVideoMission(videoMissionId);
    }

    public void setVideoMissionId(String videoMissionId) {
        this.videoMissionId = videoMissionId;
    }

    /**
     * Removes the card at the position reported by the adapter. The position must be a valid index
     * into missionsList.
     */
    @Override
    public void onItemClick(int position) {
        missionsList.remove(position);
        missionsListAdapter.notifyDataSetChanged();
    }
}
