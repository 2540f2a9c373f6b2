/*
 * Shows the signed-in user's missions in one RecyclerView as three categories (live, in review and
 * completed), loaded from the "my_missions" endpoint on every resume and pull-to-refresh, with
 * further pages of completed missions appended when the list is scrolled to its end.
 * myMissionsCategories is the list the adapter was built with, and after a first-page load it
 * holds live, in-review and completed at indices 0, 1 and 2, which getSelectedMission,
 * showCoachmark and the paging code all index into. onClick also handles the ids of row views
 * (item, abandon, request time), and the abandon and extend-time flows both end by reloading the
 * first page. When every category comes back empty, an empty-state view and possibly a one-mission
 * suggestion adapter take the list's place. A coachmark tour, whose steps arrive with the
 * response, is started from the scroll listener and advanced by its button.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.MissionsListRecyclerAdapter;
import adapters.MyMissionsListRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.MyMissionsAsyncTask;
import asynctasks.RequestMissionTimeOrMissionFailedAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import database.DatabaseController;

import http.HttpMethod;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.Timer;

import models.Coachmark;
import models.Mission;
import models.MissionLocation;
import models.MissionParams;
import models.MissionStatus;
import models.MyMission;
import models.MyMissionsCategory;
import models.MyMissionsResponse;
import models.NoMissions;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.UserMissionLocation;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.custom.MissionItemDecoration;
import ui.custom.MissionsLayoutManager;
import ui.dialogs.AbandonMissionDialog;
import ui.dialogs.JoinedClubDialog;

/**
 * Acts as the click listener for its own views and the row views it receives, as the dismiss
 * listener of the abandon dialog, and as the refresh listener of the swipe layout.
 */
public class MyMissionsActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView ivBack;
    private RecyclerView rvMyMissions;
    private MyMissionsListRecyclerAdapter myMissionsListRecyclerAdapter;
    private ArrayList<MyMissionsCategory> myMissionsCategories;
    private RelativeLayout rlToast;
    private TextView tvToastNotification;
    private ImageView ivCloseToast;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar pbBottom;
    /**
     * True while a request for a later page of completed missions is in flight, so the scroll
     * listener does not fire a second one; a first-page request resets it to false.
     */
    private boolean stopBottomRequest;
    private TextView tvNoMissionsAlertText;
    private TextView tvNoMissionsSubAlertText;
    private LinearLayout llNoMissions;
    private TextView tvMissionsTitle;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Message for the extend-time confirmation dialog, taken from the latest non-empty response;
     * it stays null until one arrives.
     */
    private String requestTimeConfirmation;
    private RelativeLayout rlMainContent;
    private FrameLayout flCoachmarks;
    private ImageView ivCoachmarkBackground;
    private RelativeLayout rlCoachmarkContent;
    private ImageView ivCoachmarkArrowUp;
    private ImageView ivCoachmarkContent;
    HtmlTextView textViewCoachMarkTitle;
    HtmlTextView tvCoachMarkContent;
    private LinearLayout llCoachmark;
    private Button btnCoachmark;
    private LinearLayout llBottom;
    private TextView textViewUpTodate;
    /**
     * When true, the next getMyMissions call shows no progress dialog; every response callback
     * sets it back to false.
     */
    private boolean hideProgressDialog = false;
    /**
     * Index into coachmarks of the tour step on screen: steps 0 and 1 target the abandon and
     * request-time views of the first live row, step 2 a completed mission's mark; it wraps to 0
     * after the last step.
     */
    private int currentCoachmarkIndex = 0;
    /**
     * Tour steps from the latest non-empty response; while this is null the scroll listener never
     * starts the tour.
     */
    private ArrayList<Coachmark> coachmarks;
    private ArrayList<Pair<String, Integer>> coachmarksElements;
    /**
     * Set only when a step found a target view to point at, which stops the scroll listener from
     * starting the tour again.
     */
    private boolean coachmarksShowed = false;
    private MissionsLayoutManager missionsLayoutManager;
    private ImageView ivArrow;
    /**
     * Holds the single suggested mission while the empty-state view is shown and is null after any
     * non-empty load; onItemClick sends clicks to the suggestion whenever this list has an entry.
     */
    private ArrayList<Mission> noMissionsList;
    private Timer tasksTimer;
    /**
     * User mission id taken from the abandon row's tag and kept until the dialog is dismissed, so
     * onDismiss can update that mission's database record.
     */
    private String abandonedUSerMissionId;


    private int[] coachmarksContentId = new int[] {
            R.drawable.coachmark_abandon,
            R.drawable.coachmark_extend_time,
    };

    @Override
    protected void onCreate(Bundle savedInstance) {

        // The slide-right animations, and their mirrored slide-left versions for right-to-left
        // layouts, are selected only when the launching intent has a "BackPressed" key, whatever
        // its value, and are set before super.onCreate runs.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey("BackPressed")) {
                setTransitionAnim(R.anim.slide_right_in, R.anim.slide_right_out);
                setTransitionAnimRTL(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }

        super.onCreate(savedInstance);
        setContentView(R.layout.activity_my_missions);

        // Cancelled and purged in onPause.
        tasksTimer = new Timer();

        // initLayout must come before setFonts and before anything that reads the view fields; the
        // first data load happens in onResume, which runs after onCreate.
        initLayout();
        initCoachmarks();
        handleDeepLink();
        setFonts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading the first page on every resume also picks up changes made in the details,
        // result or other screens this one opened.
        getMyMissions(0);
    }

    private void initLayout() {

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivBack.setOnClickListener(this);
        rvMyMissions = (RecyclerView) findViewById(R.id.rvMyMissions);

        // Kept in a field because the scroll listener and onItemClick read visible positions and
        // item positions from it.
        missionsLayoutManager = new MissionsLayoutManager(this);
        rvMyMissions.setLayoutManager(missionsLayoutManager);
        // 15 dp converted to pixels becomes the vertical gap between rows.
        int verticalSpaceHeight = (int)Utils.dbToPx(this, 15);
        rvMyMissions.addItemDecoration(new MissionItemDecoration(verticalSpaceHeight));

        // Loads fill this same list object in place and then notify the adapter, rather than
        // replacing the list.
        myMissionsCategories = new ArrayList<>();

        tvNoMissionsAlertText = (TextView) findViewById(R.id.tvNoMissionsAlertText);
        tvNoMissionsSubAlertText = (TextView) findViewById(R.id.tvNoMissionsSubAlertText);
        llNoMissions = (LinearLayout) findViewById(R.id.llNoMissions);

        myMissionsListRecyclerAdapter = new MyMissionsListRecyclerAdapter(this, myMissionsCategories);
        myMissionsListRecyclerAdapter.setMyMissionsActivity(this);
        rvMyMissions.setAdapter(myMissionsListRecyclerAdapter);

        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
        tvMissionsTitle = (TextView) findViewById(R.id.tvMissionsTitle);
        tvMissionsTitle.setTextColor(getResources().getColor(R.color.white));

        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan),
                getResources().getColor(R.color.cyan));
        pbBottom = (ProgressBar) findViewById(R.id.pbBottom);
        textViewUpTodate = (TextView)findViewById(R.id.textViewUpTodate);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);

        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);
        llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
        ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);
        rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
        ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
        ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);
        textViewCoachMarkTitle = (HtmlTextView) findViewById(R.id.textViewCoachMarkTitle);
        tvCoachMarkContent = (HtmlTextView) findViewById(R.id.tvCoachMarkContent);
        btnCoachmark = (Button) findViewById(R.id.btnCoachmark);
        btnCoachmark.setOnClickListener(this);
        btnCoachmark.setTextColor(getResources().getColor(R.color.white));

        // The scroll listener attached here also drives pagination, swipe-refresh enabling and the
        // start of the coachmark tour.
        onMyMissionRecyclerViewScrolled();
    }

    private void setFonts() {

        // Arabic locales get the Arabic medium and light faces; every other language gets the NEWS
        // face, with MEDIUM on the coachmark button.
        if(!getResources().getConfiguration().locale.getLanguage().equals("ar")) {

            tvNoMissionsAlertText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvNoMissionsSubAlertText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {

            tvNoMissionsAlertText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvNoMissionsSubAlertText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Any incoming URI is recorded as the current deep link. It is logged only when the scheme
     * contains "solnovel" and the device is online.
     */
    private void handleDeepLink() {

        Uri data = getIntent().getData();

        if(data != null) {
            Utils.setCurrentDeepLink(data.toString());
        }

        if(data != null && data.getScheme().contains("solnovel")
                && ConnectionController.isInternetConnected(this)) {
            Utils.checkAndSaveLog(this, getIntent());
        }
    }

    private void initCoachmarks() {

        coachmarksElements = new ArrayList<>();
        coachmarksElements.add( new Pair<>("extend_time", R.id.card_view));
        coachmarksElements.add( new Pair<>("abandon", R.id.rlHeader));
        coachmarksElements.add( new Pair<>("result_icon", R.id.ivMissionTypeIcon));
    }

    /**
     * start is the paging offset: 0 fetches the first page and replaces all three categories,
     * while any other value is the count of completed missions already loaded and only appends to
     * the completed category.
     */
    private void getMyMissions(final int start) {

        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        // Without device registration data there is no API key for the request, so the user is
        // sent to LoginActivity instead.
        if(registerDeviceResponse != null) {

            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams missionsParams = new RequestParams();
            missionsParams.setStart(start);
            missionsParams.setApiKey(apiKey);
            missionsParams.setEndPoint("my_missions");
            missionsParams.setAccessToken(UserController.getUser(this).getAccessToken());

            if(ConnectionController.isInternetConnected(this)) {

                // A paging request blocks further paging until its answer arrives, while a
                // first-page request clears the block.
                stopBottomRequest = start != 0;

                ProgressDialog pd = null;

                // No progress dialog is shown during a pull-to-refresh, since the swipe spinner
                // already shows progress, or when hideProgressDialog is set.
                if(!swipeRefreshLayout.isRefreshing() && !hideProgressDialog) {
                    pd = UIUtils.showProgressDialog(this);
                }

                new MyMissionsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<MyMissionsResponse> myMissionsResponse) {
                        // The spinner is stopped for every answer, including a null or error
                        // response.
                        swipeRefreshLayout.setRefreshing(false);
                        if (start != 0) {
                            stopBottomRequest = false;
                        }
                        hideProgressDialog = false;
                        // A null response or a result of "error" leaves the list exactly as it
                        // was.
                        if (myMissionsResponse != null && !myMissionsResponse.getResult().equals("error")) {
                            if (isNoMissions(myMissionsResponse)) {
                                displayNoMissionsView(myMissionsResponse);
                            } else {
                                // If the empty-state view had swapped in the suggestion adapter,
                                // the main adapter is put back before data is shown.
                                if (rvMyMissions.getAdapter() != myMissionsListRecyclerAdapter) {
                                    rvMyMissions.setAdapter(myMissionsListRecyclerAdapter);
                                }
                                llNoMissions.setVisibility(View.GONE);
                                ivArrow.setVisibility(View.GONE);
                                // Clearing the suggestion makes onItemClick map clicks through
                                // getSelectedMission again.
                                noMissionsList = null;
                                coachmarks = myMissionsResponse.getCoachmarks();
                                myMissionsListRecyclerAdapter.setCompletedCount(myMissionsResponse.getData().getCompletedCount());
                                requestTimeConfirmation = myMissionsResponse.getData().getRequestTimeConfirmation();

                                // For a later page only the completed list of the response is
                                // used; for example, a completed category holding 10 missions plus
                                // a page of 10 ends up with 20. Removing index 2 and appending the
                                // same object keeps it at index 2, because it is the last of the
                                // three.
                                if(start != 0) {

                                    MyMissionsCategory completedMissionsCategory = myMissionsCategories.get(2);
                                    completedMissionsCategory.getList().addAll(myMissionsResponse.getData().getCompleted().getList());

                                    myMissionsCategories.remove(2);
                                    myMissionsCategories.add(completedMissionsCategory); // append the next page of completed missions
                                    myMissionsListRecyclerAdapter.notifyDataSetChanged();
                                } else {
                                    if (myMissionsResponse != null) {
                                        // The fixed order live, in review, completed is what every
                                        // index 0, 1 or 2 lookup in this class relies on.
                                        myMissionsCategories.clear();
                                        myMissionsCategories.add(myMissionsResponse.getData().getLive());
                                        myMissionsCategories.add(myMissionsResponse.getData().getInReview());
                                        myMissionsCategories.add(myMissionsResponse.getData().getCompleted());

                                        myMissionsListRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }.execute(missionsParams);

            } else {
                // Offline, the list is left untouched, and only the spinner is stopped and a
                // snackbar shown.
                swipeRefreshLayout.setRefreshing(false);
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    /**
     * Title and message come from the response's no-missions block; only when that block carries a
     * mission does the list switch to a MissionsListRecyclerAdapter holding just that mission,
     * with its progress bar hidden and the arrow shown.
     */
    private void displayNoMissionsView(HttpResponse<MyMissionsResponse> myMissionsResponse) {

        llNoMissions.setVisibility(View.VISIBLE);
        NoMissions noMissions = myMissionsResponse.getData().getNoMissions();
        tvNoMissionsAlertText.setText(noMissions.getTitle());
        tvNoMissionsSubAlertText.setText(noMissions.getMessage());

        // The list is created even when there is no suggested mission, but it stays empty then, so
        // onItemClick still routes clicks through getSelectedMission.
        noMissionsList = new ArrayList<>();
        if(noMissions.getMission() != null) {
            ivArrow.setVisibility(View.VISIBLE);
            noMissionsList.add(noMissions.getMission());
            MissionsListRecyclerAdapter missionsListAdapter = new MissionsListRecyclerAdapter(this, noMissionsList);
            missionsListAdapter.setProgressBarVisibility(View.GONE);
            rvMyMissions.setAdapter(missionsListAdapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel stops any tasks scheduled on the timer, and purge removes the cancelled tasks
        // from its queue.
        if(tasksTimer != null) {
            tasksTimer.cancel();
            tasksTimer.purge();
        }
    }

    /**
     * This counts as "no missions" only when all three lists are empty and the list shows no rows
     * yet, or shows only the suggested mission. A refresh while mission rows are on screen goes
     * through the normal replace path instead.
     */
    private boolean isNoMissions(HttpResponse<MyMissionsResponse> myMissionsResponse) {

        return myMissionsResponse.getData().getLive().getList().size() == 0 &&
                myMissionsResponse.getData().getInReview().getList().size() == 0 &&
                myMissionsResponse.getData().getCompleted().getList().size() == 0 &&
                (rvMyMissions.getChildCount() == 0 || rvMyMissions.getAdapter() != myMissionsListRecyclerAdapter);
    }

    @Override
    public void onClick(View V) {

        // Views are told apart by id; the abandon and request-time views carry a tag of the form
        // "userMissionId,missionId", for example "42,17".
        switch (V.getId()) {
            case R.id.mymission_live_item_id:
                onItemClick(V);
                break;

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;

            case R.id.btnCoachmark:
                onCoachmarkButtonClick();
                break;

            case R.id.tvAbandon:
                // The tag must contain both ids separated by a comma, and the first must parse as
                // an int, or this step throws.
                String[] ids = ((String) V.getTag()).split(",");
                abandonedUSerMissionId = ids[0];
                AbandonMissionDialog abandonMissionDialog = new AbandonMissionDialog(this);
                abandonMissionDialog.setMissionId(ids[1]);
                abandonMissionDialog.setUserMissionId(Integer.valueOf(abandonedUSerMissionId));
                // Registering this activity as the dismiss listener is what lets onDismiss refresh
                // the list after a successful abandon.
                abandonMissionDialog.setOnDismissListener(this);
                abandonMissionDialog.show();
                break;

            case R.id.tvRequestTime:
                ids = ((String) V.getTag()).split(",");
                showRequestTimeConfirmationDialog(ids);
                break;
        }
    }

    /**
     * The dialog's message is requestTimeConfirmation from the latest load; the positive button
     * sends the request with the ids parsed from the tag, while the negative button only closes
     * the dialog.
     */
    private void showRequestTimeConfirmationDialog(final String[] ids) {

        UIUtils.showOkCancelAlertDialog(this, getString(R.string.extend_time), requestTimeConfirmation
                , new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        requestMissionTime(Integer.parseInt(ids[0]), ids[1]);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sends a POST to the "missions" endpoint with operation "request_time", the mission id and
     * the user mission id. Without device registration data, nothing happens.
     */
    private void requestMissionTime(final int userMissionId, final String missionId) {

        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if(registerDeviceResponse != null) {

            String apiKey = registerDeviceResponse.getApiKey();
            MissionParams missionsParams = new MissionParams();
            missionsParams.setStart(0);
            missionsParams.setId(missionId);
            missionsParams.setApiKey(apiKey);
            missionsParams.setHttpMethod(HttpMethod.POST);
            missionsParams.setOperation("request_time");
            missionsParams.setEndPoint("missions");
            missionsParams.setUserMissionId(userMissionId);
            missionsParams.setAccessToken(UserController.getUser(this).getAccessToken());

            if (ConnectionController.isInternetConnected(this)) {
                final ProgressDialog pd = UIUtils.showProgressDialog(this);

                new RequestMissionTimeOrMissionFailedAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<NotificationResponse> requestMissionTimeResponse) {
                        // On "success", the first page is reloaded and the granted extension is
                        // stored in the database under the user mission id. The reload answers
                        // later, so the in-memory edit made by extendTime in showToast is what
                        // shows until the reload replaces the list.
                        if(requestMissionTimeResponse.getResult().equals("success")) {
                            getMyMissions(0);
                            DatabaseController.getInstance(MyMissionsActivity.this).updateMissionTime(String.valueOf(userMissionId),
                                    requestMissionTimeResponse.getData().getExtension());
                        }

                        // The notification type is compared ignoring case: "popup" opens a
                        // JoinedClubDialog and "toast" shows a green toast, while a missing data
                        // block, a missing type or any other type shows neither.
                        if(requestMissionTimeResponse.getData() != null && requestMissionTimeResponse.getData().getNotificationType() != null
                                && requestMissionTimeResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                            JoinedClubDialog joinedClubDialog = new JoinedClubDialog(MyMissionsActivity.this, requestMissionTimeResponse.getData());
                            joinedClubDialog.show();
                        } else if(requestMissionTimeResponse.getData() != null && requestMissionTimeResponse.getData().getNotificationType() != null
                                && requestMissionTimeResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                            UIUtils.showToast(MyMissionsActivity.this, requestMissionTimeResponse.getData().getNotification().getMessage(),
                                    R.color.green_toast);
                        }

                        // Runs for every answer, so the in-screen banner appears in addition to
                        // any popup or toast.
                        showToast(requestMissionTimeResponse, missionId);
                    }
                }.execute(missionsParams);

            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * A null response does nothing. "error" shows a red banner with the server's error message;
     * any other result shows a green banner with the notification message, or with the toast text
     * when there is no notification, after the local time extension.
     */
    private void showToast(HttpResponse<NotificationResponse> requestMissionTimeResponse, String missionId) {

        if(requestMissionTimeResponse != null) {
            if(requestMissionTimeResponse.getResult().equals("error")) {
                rlToast.setBackgroundResource(R.color.red_toast);
                rlToast.setVisibility(View.VISIBLE);
                tvToastNotification.setText(requestMissionTimeResponse.getData().getErrorMessage());
            } else {
                rlToast.setBackgroundResource(R.color.green_toast);
                extendTime(requestMissionTimeResponse, missionId);
                if(requestMissionTimeResponse.getData().getNotification() != null)
                    tvToastNotification.setText(requestMissionTimeResponse.getData().getNotification().getMessage());
                else
                    tvToastNotification.setText(requestMissionTimeResponse.getData().getToast());

                rlToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null missionId, as passed from the abandon path, skips the update. Otherwise the live
     * category is searched for the mission id, and the last match wins.
     */
    private void extendTime(HttpResponse<NotificationResponse> requestMissionTimeResponse, String missionId) {

        if(missionId != null) {
            String extension = requestMissionTimeResponse.getData().getExtension();
            MyMission myMission = null;

            for(MyMission mission : myMissionsCategories.get(0).getList()) {
                if(mission.getId().equals(missionId))
                    myMission = mission;
            }

            if(myMission != null) {
                // Both values must be decimal integer strings; for example, a completion time of
                // "30" plus an extension of "15" is stored as "45".
                int newCompletionTime = (Integer.valueOf(myMission.getCompletionTime()) + Integer.valueOf(extension));
                myMission.setCompletionTime(String.valueOf(newCompletionTime));
            }
        }
    }

    /**
     * The arithmetic treats each non-empty category as one header row followed by its missions, in
     * the order live, in review, completed. It returns null for header positions, and it sets the
     * status on the stored mission object, which onItemClick then reads to pick the screen.
     */
    private MyMission getSelectedMission(int position) {

        MyMission mission = null;
        int index = 0;

        // With live size L greater than 0, positions 1 to L are live missions at index position -
        // 1; for example, with L = 2, position 2 gives index 1.
        if (position > 0 && position <= myMissionsCategories.get(0).getList().size() &&
                myMissionsCategories.get(0).getList().size() > 0) { // if the position of live mission

            MyMissionsCategory myMissionsCategory = myMissionsCategories.get(0);
            index = position - 1;

            if (index < 0)
                index = 0;

            mission = myMissionsCategory.getList().get(index);
            mission.setStatus(MissionStatus.LIVE);
        } else {
            // For example, with 2 live and 3 in-review missions the rows are live header 0, live 1
            // to 2, review header 3 and review 4 to 6: position 4 gives 4 - 2 - 1 - 1 = 0, and
            // position 3 fails the check below and returns null.
            if (position > myMissionsCategories.get(0).getList().size() && position <=
                    (myMissionsCategories.get(0).getList().size() + myMissionsCategories.get(1).getList().size() + 1) &&
                    myMissionsCategories.get(1).getList().size() > 0) { // if the position of in review missions

                int delta = 1;
                MyMissionsCategory myMissionsCategory;

                if (myMissionsCategories.get(0).getList().size() > 0) {
                    delta++;
                }

                if (position >= myMissionsCategories.get(0).getList().size() + delta) {

                    myMissionsCategory = myMissionsCategories.get(1);

                    index = position - myMissionsCategories.get(0).getList().size();
                    if (myMissionsCategories.get(0).getList().size() > 0)
                        index--;
                    index--;

                    if (index < 0)
                        index = 0;

                    // The index is clamped into the list's range before the lookup.
                    if (index >= myMissionsCategory.getList().size())
                        index = myMissionsCategory.getList().size() - 1;

                    mission = myMissionsCategory.getList().get(index);
                    mission.setStatus(MissionStatus.IN_REVIEW);
                }

            } else {
                // Continuing that example, the completed header is at 7 and delta is 3, so
                // position 8 gives 8 - 3 - 2 - 1 - 1 - 1 = 0, the first completed mission, while
                // position 7 returns null.
                if (position > (myMissionsCategories.get(0).getList().size() + myMissionsCategories.get(1).getList().size())) { // if completed mission

                    int delta = 1;
                    if (myMissionsCategories.get(0).getList().size() > 0)
                        delta++;
                    if (myMissionsCategories.get(1).getList().size() > 0)
                        delta++;

                    if (position >= (myMissionsCategories.get(0).getList().size() + myMissionsCategories.get(1).getList().size() + delta)) {
                        index = position - myMissionsCategories.get(1).getList().size() - myMissionsCategories.get(0).getList().size();
                        MyMissionsCategory myMissionsCategory = myMissionsCategories.get(2);

                        if (myMissionsCategories.get(0).getList().size() > 0)
                            index--;
                        if (myMissionsCategories.get(1).getList().size() > 0)
                            index--;

                        index--;

                        if (index < 0)
                            index = 0;

                        if (index >= myMissionsCategory.getList().size()) {
                            index = myMissionsCategory.getList().size() - 1;
                        }

                        mission = myMissionsCategory.getList().get(index);
                        mission.setStatus(MissionStatus.COMPLETED);
                    }
                }
            }
        }
        return mission;
    }



    /**
     * The result screen receives only the user mission id.
     */
    private void openMyMissionResultActivity(MyMission selectedMission) {
        Intent intent = new Intent(this, MyMissionResultActivity.class);
        intent.putExtra("UserMissionId", selectedMission.getUserMissionId());
        startActivity(intent);
    }

    /**
     * The row's logo and icon are passed along as bitmaps taken from its image views. The row must
     * contain ivMissionLogo, and any drawable found in either view must be a BitmapDrawable for
     * these casts to succeed.
     */
    private void openMissionDetailsActivity(View view, Mission mission, MissionStatus status, String userMissionId, String startDate) {
        Intent intent = new Intent(this, MissionDetailsActivity.class);
        intent.putExtra("mission", mission);
        intent.putExtra("MissionStatus", status.name());
        intent.putExtra("MissionStartDate", startDate);
        intent.putExtra("MissionDonePercentage", mission.getDone());

        ImageView ivMissionLogo = (ImageView) view.findViewById(R.id.ivMissionLogo);
        ImageView ivMissionIcon = (ImageView) view.findViewById(R.id.ivMissionIcon);
        Bitmap bitmapMissionLogo = null;

        if (ivMissionLogo.getDrawable() != null)
            bitmapMissionLogo = ((BitmapDrawable) ivMissionLogo.getDrawable()).getBitmap();

        Bitmap bitmapMissionIcon = null;
        if (ivMissionIcon != null && ivMissionIcon.getDrawable() != null) {
            bitmapMissionIcon = ((BitmapDrawable) ivMissionIcon.getDrawable()).getBitmap();
        }

        if (bitmapMissionLogo != null)
            intent.putExtra("MissionLogo", bitmapMissionLogo);

        // The icon is recoloured white before it is attached, and it is added only when the call
        // returns a bitmap.
        Bitmap mutableBitmapMissionIcon = UIUtils.changeBitmapToWhite(bitmapMissionIcon);
        if (mutableBitmapMissionIcon != null)
            intent.putExtra("MissionIcon", mutableBitmapMissionIcon);

        // No user mission id is sent for the suggested mission, which opens with status NONE.
        if (userMissionId != null) {
            intent.putExtra("UserMissionId", userMissionId);
        }

        startActivity(intent);
    }

    @NonNull
    private Mission myMissionToMission(MyMission selectedMission) {

        Mission mission = new Mission();
        mission.setLocationType(selectedMission.getLocationType());
        mission.setCountyImage(selectedMission.getCountyImage());
        mission.setLocationList(selectedMission.getLocationList());
        mission.setId(selectedMission.getId());
        mission.setReward(selectedMission.getReward());
        mission.setLogo(selectedMission.getLogo());
        mission.setBrandName(selectedMission.getBrandName());
        mission.setName(selectedMission.getName());
        mission.setMissionTime(selectedMission.getCompletionTime());
        UserMissionLocation userMissionLocation = selectedMission.getUserMissionLocation();
        String locationCoordinates = userMissionLocation.getLatitude() + "," + userMissionLocation.getLongitude();
        mission.setLocationCoordinates(locationCoordinates);
        mission.setLocationName(userMissionLocation.getName());

        ArrayList<MissionLocation> missionLocations = new ArrayList<>();
        MissionLocation missionLocation = new MissionLocation();
        missionLocation.setName(userMissionLocation.getName());
        missionLocation.setLatitude(userMissionLocation.getLatitude());
        missionLocation.setLongitude(userMissionLocation.getLongitude());
        missionLocations.add(missionLocation);
        // This replaces the location list copied above with a single entry built from the user's
        // chosen location.
        mission.setLocationList(missionLocations);
        mission.setMapIcon(selectedMission.getMapIcon());
        mission.setDone(selectedMission.getDone());
        return mission;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with a BackPressed extra.
        super.onBackPressed();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("BackPressed", true);
        startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the abandon dialog registers this listener in this class, so the cast assumes every
        // dismissed dialog is one.
        AbandonMissionDialog abandonMissionDialog = (AbandonMissionDialog) dialog;

        // Only a dialog that reports a refresh updates the database record (value 1 for the stored
        // user mission id), shows its response in the banner and reloads. The banner call passes a
        // null mission id, so no time is extended.
        if(abandonMissionDialog.isRefreshMyMissions()) {
            DatabaseController.getInstance(this).updateMissionSubmition(abandonedUSerMissionId, 1);
            showToast(abandonMissionDialog.getAbandonMissionResponse(), null);
            getMyMissions(0);
        }
    }

    @Override
    public void onRefresh() {
        // Setting the refreshing state first makes getMyMissions skip the progress dialog.
        swipeRefreshLayout.setRefreshing(true);
        getMyMissions(0);
    }

    private void showCoachmarks() {

        // The tour runs only until the "COACHMARK_MY_MISSIONS" flag is saved, and it disables the
        // main content and the list while it runs. Once the flag is saved, each call just
        // re-enables them.
        if(!Utils.isCoachmarkDisplayed(this, "COACHMARK_MY_MISSIONS")) {
            UIUtils.setViewsEnabled(rlMainContent, false);
            rvMyMissions.setEnabled(false);
            showCoachmark();
        } else {
            UIUtils.setViewsEnabled(rlMainContent, true);
            rvMyMissions.setEnabled(true);
        }
    }

    /**
     * Positions the overlay for one step: a glow bitmap covering the whole content view, with the
     * target enlarged by 20 dp in width and height, plus margins for the text box and the arrow
     * that depend on the arrow direction. An unrecognized direction leaves every margin at 0, and
     * the step's arrow direction must not be null.
     */
    public void showCoachmark(int _glowX, int _glowY, int _glowWidth, int _glowHeight, Coachmark coachmark) {
        // The content view must already be laid out here, or these sizes are 0.
        int width = findViewById(android.R.id.content).getWidth();
        int height = findViewById(android.R.id.content).getHeight();

        int glowDelta = (int) Utils.dbToPx(this, 20);
        Bitmap bitmap = UIUtils.drawCoachmarkGlow(this, width, height, _glowX, _glowY, _glowWidth + glowDelta , _glowHeight + glowDelta);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlCoachmarkContent.getLayoutParams();
        RelativeLayout.LayoutParams arrowLP = (RelativeLayout.LayoutParams) ivCoachmarkArrowUp.getLayoutParams();

        int left, top, right, bottom;
        left = top = right = bottom = 0;

        int arrowLeft, arrowTop, arrowRight, arrowBottom;
        arrowLeft = arrowTop = arrowRight = arrowBottom = 0;

        if(coachmark.getArrowDirection().equals("right")) {
            top = 0;
            right = _glowWidth;
            left = 0;
            bottom = 0;
            arrowLeft = llCoachmark.getWidth() + 50;
            arrowTop = (llCoachmark.getHeight()/2) + ivCoachmarkArrowUp.getHeight()/2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);

        } else if(coachmark.getArrowDirection().equals("left")) {
            // Centres the box vertically on the target: for example, with glowY 400, glow height
            // 100, box height 200 and arrow height 20, top is 400 - 100 + 50 + 10 = 360.
            top = (_glowY - llCoachmark.getHeight()/2) + _glowHeight / 2 + ivCoachmarkArrowUp.getHeight()/2;
            left = _glowWidth;
            right = 0;
            bottom = 0;
            arrowLeft = flCoachmarks.getLeft() + (int) Utils.dbToPx(this, 10);
            arrowTop = llCoachmark.getHeight()/2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);

        } else if(coachmark.getArrowDirection().equals("top")) {
            // The text box starts 10 dp below the bottom of the target.
            top = _glowY + _glowHeight + (int)Utils.dbToPx(this, 10);
            // The arrow sits at the target's horizontal centre plus half the arrow's width; for
            // example, with glowX 100, width 80 and arrow width 24, that gives 40 + 100 + 12 =
            // 152.
            arrowLeft = _glowWidth / 2 + _glowX  + ivCoachmarkArrowUp.getWidth()/2;
            arrowTop = 0;
            arrowRight = arrowLP.rightMargin;
            // In Arabic, step 0 uses a fixed 90 dp right margin, while step 1 measures from the
            // target's centre to the right edge; for example, 1080 - (900 + 40) = 140.
            if(getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                if (currentCoachmarkIndex == 0)
                    arrowRight = (int) Utils.dbToPx(this, 90);
                else if (currentCoachmarkIndex == 1)
                    arrowRight = width - (_glowX + _glowWidth / 2);
            }

            arrowBottom = arrowLP.bottomMargin;

            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
        } else if(coachmark.getArrowDirection().equals("bottom")) {
            // The box is placed 380 dp above the target, with the down arrow below it.
            top = _glowY - (int)Utils.dbToPx(this, 380);
            arrowLeft = _glowWidth / 2 + _glowX + ivCoachmarkArrowUp.getWidth()/2 + (int)Utils.dbToPx(this, 5);
            arrowTop = _glowY + llCoachmark.getHeight();
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
        }

        arrowLP.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
        ivCoachmarkArrowUp.setLayoutParams(arrowLP);

        lp.setMargins(left, top, right, bottom);
        rlCoachmarkContent.setLayoutParams(lp);
        ivCoachmarkBackground.setImageBitmap(bitmap);
        btnCoachmark.setText(coachmark.getButtonLabel());
    }

    /**
     * The title is hidden when it is empty. The content is rendered as HTML with remote images,
     * and if rendering throws, this call does not make the content box visible.
     */
    private void showCoachmark() {

        Coachmark coachmark = coachmarks.get(currentCoachmarkIndex);
        tvMissionsTitle.setTextColor(getResources().getColor(android.R.color.white));

        if(!TextUtils.isEmpty(coachmark.getTitle())) {
            textViewCoachMarkTitle.setVisibility(View.VISIBLE);
            textViewCoachMarkTitle.setHtml(coachmark.getTitle());
        }
        else
            textViewCoachMarkTitle.setVisibility(View.GONE);

        try {
            tvCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(tvCoachMarkContent));
            rlCoachmarkContent.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.getMessage();
        }

        flCoachmarks.setVisibility(View.VISIBLE);

        View view = null;
        int topDelta = 0;
        int leftDelta = 0;

        // Steps 0 and 1 need at least one live mission. Child 1 is the first attached row after
        // child 0, and the target is moved 35 dp up and 10 dp left.
        if(currentCoachmarkIndex == 0 || currentCoachmarkIndex == 1) {

            if(myMissionsCategories.get(0).getList().size() > 0) {

                topDelta = (int) Utils.dbToPx(MyMissionsActivity.this, 35);
                leftDelta = (int) Utils.dbToPx(MyMissionsActivity.this, 10);

                View myMissionsItem = rvMyMissions.getChildAt(1);
                if (myMissionsItem != null) {
                    if(currentCoachmarkIndex == 0)
                        view = myMissionsItem.findViewById(R.id.tvAbandon);
                    else if(currentCoachmarkIndex == 1)
                        view = myMissionsItem.findViewById(R.id.tvRequestTime);
                }
            }
        } else if(currentCoachmarkIndex == 2) {

            if(myMissionsCategories.get(2).getList().size() > 0) {

                leftDelta = (int) Utils.dbToPx(MyMissionsActivity.this, 10);

                int itemIndex = 0;

                if (myMissionsCategories.get(0).getList().size() > 0)
                    itemIndex += myMissionsCategories.get(0).getList().size() + 1;

                if (myMissionsCategories.get(1).getList().size() > 0)
                    itemIndex += myMissionsCategories.get(1).getList().size() + 1;

                itemIndex += 1;
                rvMyMissions.smoothScrollToPosition(itemIndex + 2);

                // Scans attached children 1 to 9 and stops at the first one whose mission mark is
                // visible.
                for(int i = 1; i < 10; i++) {
                    View myMissionsItem = rvMyMissions.getChildAt(i);
                    if(myMissionsItem != null) {
                        view = myMissionsItem.findViewById(R.id.ivMissionMark);

                        if(view != null && view.getVisibility() == View.VISIBLE)
                            break;
                    }
                }
            }
        }

        // coachmarksShowed is set only when a target was found; otherwise the next scroll calls
        // showCoachmarks again.
        if(view != null) {
            coachmarksShowed = true;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            showCoachmark(left - leftDelta, top - topDelta, view.getWidth(), view.getHeight(), coachmark);
        }
    }

    /**
     * Does nothing when no steps have loaded. Each click saves the current step's id as a true
     * preference and advances. After the last step it hides the overlay, resets the index, scrolls
     * to the top, re-enables the views, saves the tour flag so the tour never returns, and
     * recycles the glow background.
     */
    public void onCoachmarkButtonClick() {

        if(coachmarks != null) {
            Utils.savePreference(this, coachmarks.get(currentCoachmarkIndex).getId(), true);
            currentCoachmarkIndex++;
            if (currentCoachmarkIndex >= coachmarks.size()) {
                rvMyMissions.setEnabled(true);
                flCoachmarks.setVisibility(View.GONE);
                currentCoachmarkIndex = 0;
                rvMyMissions.smoothScrollToPosition(0);
                rlCoachmarkContent.setEnabled(true);
                UIUtils.setViewsEnabled(rlMainContent, true);
                Utils.setIsCoachmarkDisplayed(this, "COACHMARK_MY_MISSIONS", true);
                UIUtils.recycleCoachmarkBackground();
            } else {
                showCoachmark();
            }
        }
    }

    /**
     * Public entry point that reloads the first page, with the progress dialog unless a refresh is
     * already showing.
     */
    public void updateMyMissions() {
        getMyMissions(0);
    }

    private void onMyMissionRecyclerViewScrolled() {

        rvMyMissions.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = missionsLayoutManager.findLastVisibleItemPosition();

                // The tour points at rows, so it starts once the list has laid them out.
                if (!coachmarksShowed && coachmarks != null) {
                    showCoachmarks();
                }

                // Pull-to-refresh is enabled only while position 0 is visible with its top exactly
                // at 0, so a downward drag in the middle of the list scrolls the list instead of
                // refreshing it.
                if(swipeRefreshLayout != null) {
                    View firstItem = rvMyMissions.getChildAt(0);

                    if (missionsLayoutManager.findFirstVisibleItemPosition() == 0 &&
                            firstItem != null && firstItem.getTop() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }

                // load the next page of completed missions when the end of the list is reached
                if (lastItem == myMissionsListRecyclerAdapter.getItemCount() - 1
                        && missionsLayoutManager.findFirstVisibleItemPosition() != 0
                        && myMissionsCategories != null
                        && myMissionsCategories.size() > 1
                        && !stopBottomRequest) {

                    getMyMissions(myMissionsCategories.get(2).getList().size());
                }

            }
        });
    }

    /**
     * Clicks on RelativeLayout views are ignored. A suggested mission opens the details screen
     * with no user mission id or start date. Otherwise the clicked view's adapter position is
     * mapped to a mission: completed missions open the result screen, live and in-review missions
     * open the details screen with their time as the start date, and header rows, which map to
     * null, do nothing.
     */
    private void onItemClick(View view) {

        if (!(view instanceof RelativeLayout)) {


            if(noMissionsList != null && noMissionsList.size() > 0) {

                Mission noMission = noMissionsList.get(0);
                openMissionDetailsActivity(view, noMission, MissionStatus.NONE, null, null);
            } else {
                MyMission selectedMission = getSelectedMission(missionsLayoutManager.getPosition(view));
                if (selectedMission != null) {
                    if (selectedMission.getStatus() == MissionStatus.COMPLETED) {
                        openMyMissionResultActivity(selectedMission);
                    } else {
                        Mission mission = myMissionToMission(selectedMission);
                        openMissionDetailsActivity(view, mission, selectedMission.getStatus(),
                                String.valueOf(selectedMission.getUserMissionId()), selectedMission.getTime());
                    }
                }
            }
        }
    }
}
