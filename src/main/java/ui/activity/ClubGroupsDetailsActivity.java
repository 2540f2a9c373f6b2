/*
 * Shows one club's details screen: a header with brand, name, logo, background and
 * exclusive-mission count, a list of the club's missions, and a button that joins or leaves the
 * club. onCreate looks up the views and stores the launch URI and the "ClubId" extra. Each
 * onResume passes the URI to handleDeepLink, which picks the club id and calls
 * getClubGroupsDetails, whose async task hands a successful answer to displayClubDetails. The
 * join/leave button stays hidden until displayClubDetails has set selectedClub, which the join,
 * leave and verification handlers depend on. Location permission is checked on every start through
 * the generated permissions dispatcher.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.UserController;

import adapters.MissionsListAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.GetClubDetailsAsyncTask;
import asynctasks.JoinOrLeaveClubAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import manager.PicassoManager;

import models.Club;
import models.ClubDetails;
import models.ClubsParams;
import models.Mission;
import models.NotificationResponse;
import models.RegisterDeviceResponse;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.JoinedClubDialog;
import ui.dialogs.WebViewDialog;

import utils.CoreUtils;

@RuntimePermissions
public class ClubGroupsDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Operation name, "join" or "leave", sent to ClubVerificationActivity. It is recomputed from
     * the club's current joined state on each click that needs a code.
     */
    String op = "";
    private ListView lvMissions;
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the anonymous target
     * strongly until its bitmap arrives.
     */
    private Target clubBackgroundTarget;
    private TextView tvBrandName;
    private TextView tvClubName;
    private TextView tvClubMissionsCount;
    private TextView tvBrandNoMissions;
    private TextView tvBrandNoMissionsMessage;
    private LinearLayout llNoMissions;
    private LinearLayout llLocationAlert;
    private MissionsListAdapter missionsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the pull-to-refresh listener so the next request skips the progress dialog.
     * getClubGroupsDetails clears it once it builds the request.
     */
    private boolean isPullToRefresh;
    /**
     * The same list instance is handed to the adapter in initLayout and then changed in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Mission> missions = new ArrayList<>();
    /**
     * Joined state as last seen here. Each details load sets it from the server, and each
     * successful join or leave flips it.
     */
    private boolean isJoined;
    private ImageView ivJoinLeaveClub;
    private LinearLayout llToast;
    private TextView tvToastNotification;
    private ImageView ivCloseToast;
    private ImageView ivClubLogo;
    private ImageView ivClubBackground;
    private View vBackgrounOverlay;
    private CoordinatorLayout coordinatorLayout;
    /**
     * First club of the last successful details answer. It stays null until one arrives.
     */
    private Club selectedClub;
    /**
     * Keeps repeated pull-to-refresh gestures from starting overlapping requests. onPostExecute
     * and the offline branch of getClubGroupsDetails clear it.
     */
    private boolean isApiCalling = false;
    private String clubId;
    /**
     * Launch URI, read once in onCreate and handled again on every onResume.
     */
    private Uri data;
    /**
     * Paging offset of the latest request. onResult reads this field, not the start argument, to
     * decide whether the mission list is replaced or extended. Every call in this class passes 0.
     */
    private int startValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_groups_details);
        // initLayout must run before setColors and setFonts, because both use the views it looks
        // up.
        initLayout();
        setColors();
        setFonts();
        changeStatusBarColor();
        Intent intent = getIntent();
        // Only stored here. Loading waits for onResume, so the club is fetched again each time the
        // screen comes back to the foreground.
        data = intent.getData();
        // Fallback club id, used when the URI is absent or its scheme is not "solnovel".
        clubId = getIntent().getStringExtra("ClubId");
        displayClubBackground();
    }

    /**
     * Shows the background image passed in the "CLUB_BACKGROUND" extra straight away, before
     * details load. Nothing happens if the extra is null or empty, and displayClubDetails may
     * later replace the image with the server's one.
     */
    private void displayClubBackground() {
        String clubBackground = getIntent().getStringExtra("CLUB_BACKGROUND");
        if (clubBackground != null && !clubBackground.isEmpty()){
            PicassoManager.getInstance()
                    .load(clubBackground)
                    .into(clubBackgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Animation animation1 = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            animation1.setDuration(0);
                            animation1.setFillAfter(true);
                            ivClubBackground.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns the id choice and the details request on every resume, including the first.
        handleDeepLink(data);
    }

    /**
     * Sets no color. On API 19 and later, FLAG_LAYOUT_NO_LIMITS lets the window draw behind the
     * status bar, so the header background reaches the top edge. Older versions are left
     * unchanged.
     */
    private void changeStatusBarColor() {
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void animateClubBackground() {
        Animation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(2000);
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return Math.abs(input - 1f);
            }
        });
        ivClubBackground.startAnimation(animation);
    }

    /**
     * Header texts are white and the empty-state texts gray. Like setFonts, this depends on
     * initLayout having filled the fields.
     */
    private void setColors() {
        tvBrandName.setTextColor(getResources().getColor(R.color.white));
        tvClubName.setTextColor(getResources().getColor(R.color.white));
        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
        tvClubMissionsCount.setTextColor(getResources().getColor(R.color.white));
        tvBrandNoMissions.setTextColor(getResources().getColor(R.color.brand_name_gray));
        tvBrandNoMissionsMessage.setTextColor(getResources().getColor(R.color.brand_name_gray));
    }

    private void handleDeepLink(Uri data) {
        if (data != null) {
            // Records the URI globally. onBackPressed and the "toast" card branch of onItemClick
            // clear it again.
            Utils.setCurrentDeepLink(data.toString());
        }
        // For a "solnovel" link the club id comes from the "id" query parameter and replaces
        // the "ClubId" extra. If the parameter is absent, nothing is fetched. Offline, only a
        // snackbar is shown.
        if (data != null && data.getScheme().equals("solnovel")) {
            if (ConnectionController.isInternetConnected(ClubGroupsDetailsActivity.this)) {
                Utils.checkAndSaveLog(ClubGroupsDetailsActivity.this, getIntent());
                clubId = data.getQueryParameter("id");
                if (clubId != null) {
                    getClubGroupsDetails(0,clubId);
                }
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            // Without a "solnovel" link the stored id is used. No connection check is needed here
            // because getClubGroupsDetails shows the offline snackbar itself.
            getClubGroupsDetails(0, clubId);
        }
    }

    private void setFonts() {
        tvBrandName.setTypeface(UIUtils.getTypeface(ClubGroupsDetailsActivity.this, TSTypeface.BOLD));
        tvClubName.setTypeface(UIUtils.getTypeface(ClubGroupsDetailsActivity.this, TSTypeface.NEWS));
        tvClubMissionsCount.setTypeface(UIUtils.getTypeface(ClubGroupsDetailsActivity.this, TSTypeface.NEWS));
        tvBrandNoMissions.setTypeface(UIUtils.getTypeface(ClubGroupsDetailsActivity.this, TSTypeface.NEWS));
        tvBrandNoMissionsMessage.setTypeface(UIUtils.getTypeface(ClubGroupsDetailsActivity.this, TSTypeface.NEWS));
    }

    private void initLayout() {
        lvMissions = (ListView) findViewById(R.id.lvMissions);
        // The adapter and this activity share the missions list, so displayClubDetails only has to
        // change the list and notify the adapter.
        missionsListAdapter = new MissionsListAdapter(this, missions);
        lvMissions.setAdapter(missionsListAdapter);
        lvMissions.setOnItemClickListener(this);
        tvBrandName = (TextView) findViewById(R.id.tvBrandName);
        tvClubName = (TextView) findViewById(R.id.tvClubName);
        tvClubMissionsCount = (TextView) findViewById(R.id.tvClubMissionsCount);
        tvBrandNoMissions = (TextView) findViewById(R.id.tvBrandNoMissions);
        tvBrandNoMissionsMessage = (TextView) findViewById(R.id.tvBrandNoMissionsMessage);
        llNoMissions = (LinearLayout) findViewById(R.id.llNoMissions);
        llLocationAlert = (LinearLayout) findViewById(R.id.llLocationAlert);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));
        ivJoinLeaveClub = (ImageView) findViewById(R.id.ivJoinLeaveClub);
        ivJoinLeaveClub.setOnClickListener(this);
        // Hidden until details or a join or leave answer arrive. This keeps clicks from reaching
        // onJoinLeaveClubClick while selectedClub is still null.
        ivJoinLeaveClub.setVisibility(View.GONE);
        llToast = (LinearLayout) findViewById(R.id.llToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        tvToastNotification.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);
        ivClubLogo = (ImageView) findViewById(R.id.ivClubLogo);
        ivClubBackground = (ImageView) findViewById(R.id.ivClubBackground);
        vBackgrounOverlay = findViewById(R.id.vBackgrounOverlay);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isPullToRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                // Repeated pulls are ignored while a request is in flight. The flag is set before
                // the call, so the offline path and the request's end can clear it.
                if (!isApiCalling) {
                    isApiCalling = true;
                    getClubGroupsDetails(0,clubId);
                }
            }
        });

        lvMissions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top of the first visible row in pixels, or 0 when the list has no children. For
                // example, a first row scrolled 20 px up gives -20.
                int topRowVerticalPosition = (lvMissions == null || lvMissions.getChildCount() == 0) ? 0 : lvMissions.getChildAt(0).getTop();
                // Pull-to-refresh is allowed only when the list sits exactly at its top. With the
                // -20 example it is disabled, so a downward drag scrolls the list instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Builds a "clubs" request for one club at paging offset start and runs it asynchronously. A
     * successful answer goes to displayClubDetails, and every answer resets the refresh state.
     */
    private void getClubGroupsDetails(int start,String clubId) {
        startValue = start;
        if (ConnectionController.isInternetConnected(ClubGroupsDetailsActivity.this)) {
            ClubsParams clubsParams = new ClubsParams();
            RegisterDeviceResponse data = DeviceController.getRegisterDeviceData(ClubGroupsDetailsActivity.this);
            // Without stored device registration data, no request is sent and no message is shown.
            if (data != null) {
                String apiKey = data.getApiKey();
                clubsParams.setId(clubId);
                clubsParams.setApiKey(apiKey);
                clubsParams.setEndPoint("clubs");
                clubsParams.setStart(startValue);
                clubsParams.setAccessToken(UserController.getUser(ClubGroupsDetailsActivity.this).getAccessToken());
                ProgressDialog pd = null;
                // A progress dialog appears only for a first-page load not started by a pull.
                // After a pull, pd stays null and the swipe spinner is the only indicator.
                if (!isPullToRefresh && start == 0) {
                    pd = UIUtils.showProgressDialog(this);
                }
                // Cleared here so the next non-pull load shows the dialog again.
                isPullToRefresh = false;
                new GetClubDetailsAsyncTask(ClubGroupsDetailsActivity.this, pd) {
                    @Override
                    protected void onPostExecute(HttpResponse<ClubDetails> clubDetailsHttpResponse) {
                        // Runs for every answer, also when the request fails or brings no data,
                        // where onResult is not called.
                        isApiCalling = false;
                        swipeRefreshLayout.setRefreshing(false);
                        super.onPostExecute(clubDetailsHttpResponse);
                    }

                    @Override
                    public void onResult(HttpResponse<ClubDetails> clubDetailsHttpResponse) {
                        // Only a "success" result reaches displayClubDetails. Any other answer
                        // leaves the screen as it was.
                        if (clubDetailsHttpResponse != null && clubDetailsHttpResponse.getResult().equals("success")) {
                            displayClubDetails(clubDetailsHttpResponse.getData(), startValue);
                        }
                    }
                }.execute(clubsParams);
            }
        } else {
            // Offline, the flag and the spinner are reset at once, so another pull can retry.
            isApiCalling = false;
            swipeRefreshLayout.setRefreshing(false);
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                llToast.setVisibility(View.GONE);
                break;
            // Without fine location permission, getLocationPermission runs. With it, system
            // location settings open only if location services are off. Otherwise the click does
            // nothing.
            case R.id.btnTurnOnNotificationLocation:
                int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    getLocationPermission();
                } else {
                    if (!LocationController.getInstance(this, false).isLocationServicesEnabled()) {
                        openLocationSettings();
                    }
                }
                break;
            case R.id.ivJoinLeaveClub:
                onJoinLeaveClubClick();
                break;
        }
    }

    /**
     * Shows the in-screen banner llToast, not an Android Toast. The banner stays until
     * ivCloseToast hides it or a later join hides it.
     */
    public void showToast(NotificationResponse data) {
        llToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(data.getToast());
    }

    /**
     * Offline, only a snackbar appears. Clubs that need a code go to ClubVerificationActivity
     * first, and all other clubs are joined or left at once by setClubDataWithVerification.
     */
    private void onJoinLeaveClubClick() {
        if (ConnectionController.isInternetConnected(ClubGroupsDetailsActivity.this)) {
            if (selectedClub.isEnterCode()) {
                // show verification activity first then join or leave club according to server response
                Intent intent = new Intent(ClubGroupsDetailsActivity.this, ClubVerificationActivity.class);
                intent.putExtra(ClubVerificationActivity.TITLE, selectedClub.getEnterCodeTitle());
                intent.putExtra(ClubVerificationActivity.MESSAGE, selectedClub.getEnterCodeMessage());
                intent.putExtra(ClubVerificationActivity.CLUBID, selectedClub.getId());
                intent.putExtra(ClubVerificationActivity.ISJOINED, selectedClub.isJoined());
                // The operation is the opposite of the current state: a joined club is left, an
                // unjoined one is joined.
                if (selectedClub.isJoined()) {
                    op = "leave";
                } else {
                    op = "join";
                }
                intent.putExtra(ClubVerificationActivity.OPERATION, op);
                // Request code 100 is the one onActivityResult checks before applying the
                // verification result.
                startActivityForResult(intent, 100);
            } else {
                setClubDataWithVerification();
            }
        } else {
            UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
        }
    }

    public void showJoinedClubDialog(NotificationResponse data) {
        JoinedClubDialog joinedClubDialog = new JoinedClubDialog(ClubGroupsDetailsActivity.this, data);
        // Showing a dialog on an activity that is finishing would fail, so it is skipped then.
        if (!isFinishing()) {
            joinedClubDialog.show();
        }
    }

    /**
     * Sends the join or leave request directly, with no code step. On success it updates the
     * button, isJoined and selectedClub, then shows a dialog or banner depending on the answer.
     */
    public void setClubDataWithVerification() {
        String accessToken = UserController.getUser(ClubGroupsDetailsActivity.this).getAccessToken();
        ClubsParams clubsParams = new ClubsParams();
        clubsParams.setApiKey(DeviceController.getInstance(this).getRegisterDeviceData(this).getApiKey());
        clubsParams.setStart(0);
        // This local op shadows the field and is computed the same way, from
        // selectedClub.isJoined().
        String op;
        if (selectedClub.isJoined()) {
            op = "leave";
        } else {
            op = "join";
        }
        Log.v("SolnoVel", op);
        clubsParams.setOperation(op);
        clubsParams.setEndPoint("clubs");
        clubsParams.setId(selectedClub.getId());
        clubsParams.setAccessToken(accessToken);
        ProgressDialog pd = UIUtils.showProgressDialog(ClubGroupsDetailsActivity.this);
        new JoinOrLeaveClubAsyncTask(ClubGroupsDetailsActivity.this, pd) {
            @Override
            public void onResult(HttpResponse<NotificationResponse> joinOrLeaveClubHttpResponse) {
                if (joinOrLeaveClubHttpResponse.getResult().equals("success")) {
                    // The state is flipped locally rather than read back from the answer, so it
                    // relies on the request having done exactly the opposite of the previous
                    // state.
                    isJoined = !isJoined;
                    ivJoinLeaveClub.setVisibility(View.VISIBLE);
                    if (isJoined) {
                        ivJoinLeaveClub.setImageResource(R.drawable.minus2);
                    } else {
                        ivJoinLeaveClub.setImageResource(R.drawable.plus2);
                    }
                    selectedClub.setJoined(isJoined);
                    // After a join, the dialog always shows. After a leave, a "popup" notification
                    // type shows the dialog and a "toast" type shows the banner (both matched
                    // case-insensitively). Any other type, or no data, shows nothing.
                    if (isJoined || (joinOrLeaveClubHttpResponse.getData() != null &&
                            joinOrLeaveClubHttpResponse.getData().getNotificationType() != null &&
                            joinOrLeaveClubHttpResponse.getData().getNotificationType().equalsIgnoreCase("popup"))) {
                        // The banner is hidden before the dialog opens, so the two never show
                        // together.
                        llToast.setVisibility(View.GONE);
                        showJoinedClubDialog(joinOrLeaveClubHttpResponse.getData());
                    } else if (joinOrLeaveClubHttpResponse.getData() != null &&
                            joinOrLeaveClubHttpResponse.getData().getNotificationType() != null &&
                            joinOrLeaveClubHttpResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                        showToast(joinOrLeaveClubHttpResponse.getData());
                    }
                }
            }
        }.execute(clubsParams);
    }

    /**
     * Fills the header and the mission list from the first club of the answer. An answer with a
     * null or empty club list changes nothing, not even the missions.
     */
    private void displayClubDetails(ClubDetails clubDetails, int start) {
        if (clubDetails.getClub() != null && clubDetails.getClub().size() > 0) {
            String clubsCountTitle;
            selectedClub = clubDetails.getClub().get(0);
            // The brand name is shown upper-cased.
            tvBrandName.setText(clubDetails.getClub().get(0).getBrandName().toUpperCase());
            tvClubName.setText(clubDetails.getClub().get(0).getName());
            PicassoManager.getInstance()
                    .load(clubDetails.getClub().get(0).getLogo())
                    .fit()
                    .into(ivClubLogo);
            // With a server background, the overlay alpha comes from the club's opacity value.
            // Without one, the overlay is hidden and any image from the "CLUB_BACKGROUND" extra
            // stays.
            if (clubDetails.getClub().get(0).getBackground() != null &&
                    !clubDetails.getClub().get(0).getBackground().isEmpty()) {
                PicassoManager.getInstance()
                        .load(clubDetails.getClub().get(0).getBackground())
                        .fit()
                        .into(ivClubBackground);
                vBackgrounOverlay.setAlpha(clubDetails.getClub().get(0).getOpacity());
            } else {
                vBackgrounOverlay.setVisibility(View.INVISIBLE);
            }
            // A count of 1 always uses the singular string, for example "1 " plus
            // exclusive_mission. In languages other than Arabic, every other count, 0 included,
            // uses the plural string. In Arabic, 2 uses the dedicated two_exclusive_missions
            // string with no number, 3 to 10 use the number plus the plural, and 0 or 11 and above
            // use the number plus the singular.
            if (clubDetails.getClub().get(0).getExclusiveMissionsCount() == 1) {
                clubsCountTitle = clubDetails.getClub().get(0).getExclusiveMissionsCount() + " " +
                        getString(R.string.exclusive_mission);
            } else if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                clubsCountTitle = clubDetails.getClub().get(0).getExclusiveMissionsCount() + " " +
                        getString(R.string.exclusive_missions);
            } else if (clubDetails.getClub().get(0).getExclusiveMissionsCount() == 2) {
                clubsCountTitle = getString(R.string.two_exclusive_missions);
            } else if (clubDetails.getClub().get(0).getExclusiveMissionsCount() > 2 && clubDetails.getClub().get(0).getExclusiveMissionsCount() <= 10) {
                clubsCountTitle = clubDetails.getClub().get(0).getExclusiveMissionsCount() + " " +
                        getString(R.string.exclusive_missions);
            } else {
                clubsCountTitle = clubDetails.getClub().get(0).getExclusiveMissionsCount() + " " +
                        getString(R.string.exclusive_mission);
            }
            tvClubMissionsCount.setText(clubsCountTitle);
            // The joined state is overwritten from the server on every load, discarding any local
            // toggle.
            isJoined = clubDetails.getClub().get(0).isJoined();
            ivJoinLeaveClub.setVisibility(View.VISIBLE);
            if (!isJoined) {
                ivJoinLeaveClub.setImageResource(R.drawable.plus2);
            } else {
                ivJoinLeaveClub.setImageResource(R.drawable.minus2);
            }
            ArrayList<Mission> returnedMissions = clubDetails.getMissionsList();
            // An offset of 0 replaces the current missions. Any other offset appends the new page
            // to them.
            if (start == 0) {
                missions.clear();
            }
            missions.addAll(returnedMissions);
            int size = missions.size();
            // With no missions at all, the empty-state panel shows the server's title and message
            // in place of the list.
            if (size > 0) {
                missionsListAdapter.notifyDataSetChanged();
                llNoMissions.setVisibility(View.GONE);
                lvMissions.setVisibility(View.VISIBLE);
            } else {
                tvBrandNoMissions.setText(clubDetails.getMessageTitle());
                tvBrandNoMissionsMessage.setText(clubDetails.getMessage());
                llNoMissions.setVisibility(View.VISIBLE);
                lvMissions.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first. The deep link is then cleared, and if this screen was the
        // only one in its task, for example when opened straight from a link, MainActivity is
        // launched so the user does not leave the app.
        super.onBackPressed();
        Utils.setCurrentDeepLink(null);
        if (isTaskRoot()) {
            startActivity(new Intent(ClubGroupsDetailsActivity.this, MainActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the position indexes missions directly.
        Mission mission = missions.get(position);
        // "leader" cards open their URL in a web view dialog under the "Link" argument.
        if (mission.getCardType() != null && mission.getCardType().equals("leader")) {
            WebViewDialog webViewDialog = new WebViewDialog(ClubGroupsDetailsActivity.this);
            Bundle bundle = new Bundle();
            bundle.putString("Link", mission.getUrl());
            webViewDialog.setArguments(bundle);
            webViewDialog.show();
        } else if (mission.getCardType() != null && mission.getCardType().equals("toast")) {
            // "toast" cards treat their URL as an in-app link. If it resolves to an intent, the
            // current deep link is cleared, the target starts and this screen closes. If it does
            // not resolve, the tap does nothing.
            Intent intent = NavigationManager.getDeepLinkIntent(ClubGroupsDetailsActivity.this, mission.getUrl());
            if (intent != null) {
                Utils.setCurrentDeepLink(null);
                startActivity(intent);
                finish();
            }
        } else {
            // Any other card type, including a null one, opens the mission's details screen with
            // the Mission object as the "mission" extra.
            Intent intent = new Intent(this, MissionDetailsActivity.class);
            intent.putExtra("mission", mission);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 100 that reports "isCodeCorrect" as true changes anything.
        // Cancelling the verification screen, or entering a wrong code, leaves the button and club
        // as they were.
        if (requestCode == 100 &&
                data != null &&
                data.getExtras() != null &&
                data.getBooleanExtra("isCodeCorrect", false)) {
            // The new joined state comes from the verification screen's result, not from a new
            // details request.
            boolean isJoined = data.getBooleanExtra(ClubVerificationActivity.ISJOINED, false);
            ivJoinLeaveClub.setVisibility(View.VISIBLE);
            if (isJoined) {
                ivJoinLeaveClub.setImageResource(R.drawable.minus2);
            } else {
                ivJoinLeaveClub.setImageResource(R.drawable.plus2);
            }
            selectedClub.setJoined(isJoined);
        }
    }

    /**
     * Called when getting the location fails. It dismisses the progress dialog, shows a snackbar,
     * then logs one message per known failure code. Unknown codes are only shown, not logged.
     */
    @Override
    public void onLocationFailed(int type) {
        dismissProgress();
        UIUtils.showSnackBar(this, coordinatorLayout, R.string.notification_error, R.string.ok);
        switch (type) {
            case -1:
                CoreUtils.printLog("new_loc", "Ops! Something went wrong!");
                break;
            case 1:
                CoreUtils.printLog("new_loc", "Couldn't get location, and timeout!");
                break;
            case 2:
                CoreUtils.printLog("new_loc", "Couldn't get location, because user didn't give permission!");
                break;
            case 3:
                CoreUtils.printLog("new_loc", "Couldn't get location, because network is not accessible!");
                break;
            case 4:
                CoreUtils.printLog("new_loc", "Couldn't get location, because Google Play Services not available!");
                break;
            case 5:
                CoreUtils.printLog("new_loc", "Couldn't get location, because Google Play Services connection failed!");
                break;
            case 6:
                CoreUtils.printLog("new_loc", "Couldn't display settingsApi dialog!");
                break;
            case 7:
                CoreUtils.printLog("new_loc", "Couldn't get location, because user didn't activate providers via settingsApi!");
                break;
            case 8:
                CoreUtils.printLog("new_loc", "Couldn't get location, because in the process view was detached!");
                break;
            case 9:
                CoreUtils.printLog("new_loc", "Couldn't get location, because view wasn't sufficient enough to fulfill given configuration!");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The generated dispatcher runs getLocationPermission if the location permissions are
        // already granted, and otherwise asks for them. This happens on every start.
        ClubGroupsDetailsActivityPermissionsDispatcher.getLocationPermissionWithCheck(this);
        // Checked on every start, so the alert updates after the user returns from the location
        // settings screen.
        if (!LocationController.getInstance(ClubGroupsDetailsActivity.this, false).isLocationServicesEnabled()) {
            llLocationAlert.setVisibility(View.VISIBLE);
        } else {
            llLocationAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only through the dispatcher once both location permissions are granted. getLocation
     * is inherited.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void getLocationPermission() {
        getLocation();
    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher routes the answer to getLocationPermission, showDeniedForLocation or
        // showNeverAskForLocation.
        ClubGroupsDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // After any permission answer that leaves fine location granted, the system location
        // settings screen opens, even if location services are already on.
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            openLocationSettings();
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION})
    public void showDeniedForLocation() {
    }

    /**
     * Once asking again is blocked, the only way to grant the permission is the app settings
     * screen. This dialog explains why, using the location message stored with the device
     * registration data.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION})
    public void showNeverAskForLocation() {
        UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting),
                DeviceController.getRegisterDeviceData(this).getPermissionsMessages().getLocation(), new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        UIUtils.openAppSettingsScreen(ClubGroupsDetailsActivity.this);
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                });
    }
}
