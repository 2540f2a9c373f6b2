/*
 * Hosts the app's main screen: a three-page ViewPager (missions list, missions map, clubs) driven
 * by a TabLayout, an alert strip that asks for location or notifications, and a full-screen
 * coach-mark overlay. onCreate reads intent extras, builds the views and pushes the user's profile
 * to the support and crash-reporting SDKs. onStart and onResume then recheck location permission,
 * refresh the alert strip and route any deep link held in the current intent. Fragments call
 * public methods such as checkNotifications, showCoachmark and hideCoachmarks, which share the
 * strip and overlay views and the flags pushNotificationsEnabled, isLocationServiceEnabled and
 * controlsDisabled. Location permission requests go through MainActivityPermissionsDispatcher,
 * which the PermissionsDispatcher annotations on this class produce.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.LocationController;
import Controllers.SettingsController;
import Controllers.UserController;

import adapters.MainViewPagerAdapter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.AppLinks;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.solnovel.R;
import com.solnovel.revamp.interfaces.OnDialogDismissListner;

import java.util.ArrayList;

import models.Coachmark;
import models.RegisterDeviceResponse;
import models.Settings;
import models.User;
import models.UserSettings;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import services.NotificationsService;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.ConfirmEmailDialog;
import ui.dialogs.LocationServiceDialog;
import ui.fragments.ClubsListFragment;
import ui.fragments.MissionsListFragment;
import ui.fragments.MissionsMapFragment;

import utils.CoreUtils;

/**
 * The annotation makes PermissionsDispatcher generate MainActivityPermissionsDispatcher, which
 * supplies getLocationPermissionWithCheck and onRequestPermissionsResult below; the annotated
 * methods have to stay non-private for it to call them.
 */
@RuntimePermissions
public class MainActivity extends SocialActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener,
        AppBarLayout.OnOffsetChangedListener, OnDialogDismissListner {

    /**
     * Bound to vpMainPager by setupWithViewPager; setFonts and getClubTab reach into its first
     * child view to find individual tab views.
     */
    private TabLayout tabLayout;
    /**
     * Page indices are fixed by the order in initLayout: 0 missions list, 1 map, 2 clubs.
     * onBackPressed, onTabSelected and handleDeepLink all depend on these numbers.
     */
    private ViewPager vpMainPager;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Turned white while coach marks are showing; in Arabic, setFonts also sets its text.
     */
    private TextView tvMissionsTitle;

    // coach marks ui objects
    private FrameLayout flCoachmarks;
    /**
     * Shows the full-screen bitmap built by UIUtils.drawCoachmarkGlow; each showCoachmark call
     * replaces it.
     */
    private ImageView ivCoachmarkBackground;
    /**
     * The coach-mark bubble, placed purely through margins that showCoachmark computes from the
     * glow rectangle.
     */
    private RelativeLayout rlCoachmarkContent;
    /**
     * Despite the name, showCoachmark swaps in a right, left, up or down arrow drawable to match
     * the coach mark's direction.
     */
    private ImageView ivCoachmarkArrowUp;
    /**
     * Its measured height and bottom edge place the bubble and arrow for "bottom" coach marks, so
     * they only hold real values after a layout pass.
     */
    private LinearLayout llCoachmark;
    private ImageView ivCoachmarkContent;
    /**
     * Both render HTML; the title is hidden whenever the coach mark's title is empty.
     */
    HtmlTextView textViewCoachMarkTitle, textViewCoachMarkContent;
    private Button btnCoachmark;
    /**
     * Decides which fragment receives btnCoachmark taps: the clubs list when true, the missions
     * list otherwise. hideCoachmarks sets it back to false.
     */
    private boolean isClubCoachmark;
    private int[] coachmarksContentId = {R.drawable.coachmark_mission_types, R.drawable.coachmark_mission_icons,
            R.drawable.coachmark_clubs};

    // notification/location alert
    private LinearLayout llNotificationLocationAlert;
    /**
     * Its text switches between the location prompt, the Facebook link message and the no-missions
     * title, depending on which path last configured the strip.
     */
    private TextView tvNotificationLocationAlertText;
    /**
     * Visible for the notification and no-missions states, hidden for the location and Facebook
     * prompts.
     */
    private ImageView ivNotifications;
    private TextView tvGetReminderText;
    /**
     * Declared as a TextView but acts as the strip's action button; onClick picks the notification
     * or location action from the two status flags.
     */
    private TextView btnTurnOnNotificationLocation;
    /**
     * Its height is resized to fit the alert strip (125 dp for the location and Facebook prompts,
     * 30% of screen height for the no-missions view); pulling it reloads the missions list.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hidden only in the no-missions layout; checkNotifications shows it again at the start of
     * each call.
     */
    private LinearLayout llSeparator;

    /**
     * Collapse offsets of this header are forwarded to the map fragment in onOffsetChanged.
     */
    private AppBarLayout ablHeader;

    /**
     * Built while the activity is constructed, so it posts to the main thread; used to delay the
     * first location dialog by 500 ms.
     */
    Handler handler = new Handler();
    /**
     * The filter icon, its badge, the live-mission count and their container live in the activity
     * header; fragments reach them through the getters below.
     */
    private ImageView ivFilter;
    private TextView tvFiltersCount;
    private FrameLayout flFilter;
    private TextView tvLiveMissionsCount;
    private MainViewPagerAdapter mainViewPagerAdapter;
    /**
     * Built in initLayout together with the map fragment; onClick checks it for null before
     * forwarding a coach-mark tap.
     */
    private ClubsListFragment clubsListFragment;

    /**
     * Created during field initialization, so it already exists when initLayout sets its arguments
     * and when onActivityResult forwards results to it.
     */
    private MissionsListFragment missionsListFragment = new MissionsListFragment();

    /**
     * isLocationServiceEnabled is true only when the fine-location permission is granted and
     * location services are on, as decided by checkLocationServices; locationPermissionDenied is
     * reset on every onResume.
     */
    private boolean locationPermissionDenied = false, isLocationServiceEnabled;

    /**
     * Getters let fragments update header views that are owned by this activity.
     */
    public ImageView getIvFilter() {
        return ivFilter;
    }

    public TextView getTvFiltersCount() {
        return tvFiltersCount;
    }

    public TextView getTvLiveMissionCount() {
        return tvLiveMissionsCount;
    }

    public FrameLayout getFlFilter() {
        return flFilter;
    }

    /**
     * Set by checkNotifications; onClick and customizeNotificationLocationAlertUI read it to
     * decide whether the strip concerns notifications.
     */
    private boolean pushNotificationsEnabled;
    /**
     * Created inside the delayed runnable in checkLocationServices, with this activity as its
     * dismiss listener so onDismiss can follow up with the permission request.
     */
    private LocationServiceDialog locationServiceDialog;

    /**
     * Steps run in order: choose transition animations from extras, start the deferred app link
     * fetch, store any inbound App Link, show the email dialog, then build views. setFonts must
     * follow initLayout because it uses tabLayout, tvMissionsTitle and the tabs created by
     * setupWithViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handling transition animation
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the presence of the key matters; its value is never read. Slide-right
            // animations are used, with mirrored slide-left ones for right-to-left layouts.
            if (extras.containsKey("BackPressed")) {
                setTransitionAnim(R.anim.slide_right_in, R.anim.slide_right_out);
                setTransitionAnimRTL(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fetch is asynchronous, so a deferred link may be stored after this launch's first
        // onResume has already run handleDeepLink.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        //process applink data
                        if(appLinkData != null && appLinkData.getRefererData() != null && appLinkData.getRefererData().get("target_url") != null) {
                            Utils.setCurrentDeepLink(appLinkData.getRefererData().get("target_url").toString());
                        }

                    }
                }
        );

        // Bolts reads the target URL from an inbound App Link intent; it is stored the same way as
        // a deferred link.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Utils.setCurrentDeepLink(targetUrl.toString());
        }

        showConfirmEmail();
        initLayout();
        setFonts();
        startNotificationService();

        setHotLineUserNameAndEmail();
        showRateAppDialog();

        // UserController.getUser must return a user at this point, since its email and first name
        // are dereferenced without a null check.
        Crashlytics.getInstance().core.setUserEmail(UserController.getUser(this).getEmail());
        Crashlytics.getInstance().core.setUserName(UserController.getUser(this).getFirstName());

    }

    /**
     * Replacing the stored intent matters because the onResume that follows a reused activity
     * calls handleDeepLink, which reads getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * Shows the rate prompt when the show flag is set, or when it is cleared but "later" was
     * chosen and "no thanks" was not; for example show=false, later=true, noThanks=false still
     * prompts.
     */
    private void showRateAppDialog() {
        if (Utils.getShowRateApp(this))
            UIUtils.handleRateApp(this);
        else if (!Utils.getShowRateApp(this) && Utils.getShowRateAppLater(this) && !Utils.getShowRateNoThanks(this))
            UIUtils.handleRateApp(this);
    }

    /**
     * Copies only non-empty profile fields to the Hotline user, since TextUtils.isEmpty treats
     * null and "" alike, so missing values never overwrite ones already stored in the SDK.
     */
    private void setHotLineUserNameAndEmail() {
        String email = UserController.getUser(this).getEmail();
        String fullName = UserController.getUser(this).getName();
        String phoneNo = UserController.getUser(this).getPhoneNo();
        String userId = UserController.getUser(this).getUserId();


        HotlineUser hotlineUser = Hotline.getInstance(getApplicationContext()).getUser();

        if (!TextUtils.isEmpty(email))
            hotlineUser.setEmail(email);

        if (!TextUtils.isEmpty(fullName))
            hotlineUser.setName(fullName);

        if (!TextUtils.isEmpty(userId))
            hotlineUser.setExternalId(userId);

        if (!TextUtils.isEmpty(phoneNo))
            hotlineUser.setPhone("all", phoneNo);

        Hotline.getInstance(getApplicationContext()).updateUser(hotlineUser);
    }

    /**
     * Runs on every onResume. It stores the intent URI, then routes "solnovel" links once the
     * device has registration data: map goes to page 1, clubs to page 2, facebook shows the link
     * prompt in the strip, and other hosts open their own screen. Without registration data it
     * sends the user to LoginActivity with the link kept in Utils.
     */
    private void handleDeepLink() {
        // Cleared first so the flag only reflects a Facebook link handled in this pass.
        isLinkFacebook = false;
        Uri data = getIntent().getData();

        if (data != null)
            Utils.setCurrentDeepLink(data.toString());

        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            // contains() matches any scheme that includes the text, not just an exact match.
            if (data != null && data.getScheme().contains("solnovel")) {

                // Logging needs a connection; offline, the routing below still happens.
                if (ConnectionController.isInternetConnected(this)) {
                    Utils.checkAndSaveLog(this, getIntent());
                }

                // missions_list and a null host leave the pager where it is.
                if (data.getHost() != null && !data.getHost().equals("missions_list")) {
                    if (data.getHost().equals("map")) {
                        // The coach-mark overlay is closed and marked as shown before the user is
                        // taken to the map page.
                        hideCoachmarks();
                        vpMainPager.setCurrentItem(1);
                    } else if (data.getHost().equals("clubs")) {
                        vpMainPager.setCurrentItem(2);
                    } else if (data.getHost().equals("facebook")) {
                        // Same 125 dp strip height as the location prompt, but only the message is
                        // shown: the action button and reminder text are hidden.
                        LinearLayout.LayoutParams swipeRefreshLayoutLayoutParams = (LinearLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                        swipeRefreshLayoutLayoutParams.height = (int) Utils.dbToPx(this, 125);
                        llNotificationLocationAlert.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        tvNotificationLocationAlertText.setText(R.string.link_facebook_msg);
                        btnTurnOnNotificationLocation.setVisibility(View.GONE);
                        tvGetReminderText.setVisibility(View.GONE);
                        isLinkFacebook = true;
                    } else {
                        // the other screens' links go on to their screen
                        Intent intent = NavigationManager.getDeepLinkIntent(this, data.toString());
                        // A link that resolves to this activity is skipped so it isn't relaunched
                        // over itself; only when another screen is started is the stored link
                        // cleared.
                        if (intent != null && !getComponentName().equals(intent.getComponent())) {
                            Utils.setCurrentDeepLink(null);
                            startActivity(intent);
                        }
                    }
                }
            }
        } else {
            // The link is saved before LoginActivity opens so it remains stored in Utils
            // afterwards.
            if (data != null)
                Utils.setCurrentDeepLink(data.toString());
            NavigationManager.openActivity(this, LoginActivity.class);
        }
        // Clearing the URI stops later resumes, for example after returning from another screen,
        // from routing the same link again.
        getIntent().setData(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The social login callbacks required by SocialActivity do nothing on this screen.
     */
    @Override
    protected void onSocialLogin(User user) {
    }

    @Override
    protected void onSocialFail(String reason) {

    }

    @Override
    protected void onSocialException(Throwable throwable) {

    }

    /**
     * Shows the dialog only when IsConfirmEmail is true, an email is present and no dialog exists
     * yet. Because the field stays set, repeated calls such as the one in checkLocationServices
     * don't stack dialogs.
     */
    private void showConfirmEmail() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("IsConfirmEmail")) {
                boolean isConfirmEmail = extras.getBoolean("IsConfirmEmail");
                if (isConfirmEmail) {
                    String email = extras.getString("email");
                    if (email != null && confirmEmailDialog == null) {
                        confirmEmailDialog = new ConfirmEmailDialog(MainActivity.this, email);
                        confirmEmailDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Null until the first showing; once assigned, showConfirmEmail won't create another in this
     * activity instance.
     */
    private ConfirmEmailDialog confirmEmailDialog;

    /**
     * Starts the service whenever its component state isn't explicitly ENABLED.
     */
    private void startNotificationService() {
        if (!isNotificationsServiceEnabled()) {
            final Intent notificationsServiceIntent = new Intent(MainActivity.this, NotificationsService.class);
            startService(notificationsServiceIntent);
        }
    }

    /**
     * getComponentEnabledSetting returns COMPONENT_ENABLED_STATE_DEFAULT when the state was never
     * changed at runtime, so in that case this returns false and the service is started. It says
     * nothing about whether the service is running.
     */
    private boolean isNotificationsServiceEnabled() {
        ComponentName serviceComponentName = new ComponentName(this, NotificationsService.class);
        int status = getPackageManager().getComponentEnabledSetting(serviceComponentName);
        return status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Once the first-run location dialog has been shown, each start asks for location through the
     * dispatcher; it calls getLocationPermission straight away if both permissions are granted, or
     * requests them otherwise.
     */
    @Override
    public void onStart() {
        super.onStart();

        // check if location is enabled or disabled
        Settings settings = SettingsController.getSettings(this);
        if (settings.isLocationDialogShowed()) {
            MainActivityPermissionsDispatcher.getLocationPermissionWithCheck(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The deep link is handled last so that a Facebook link can overwrite the strip text that
     * customizeNotificationLocationAlertUI just set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        customizeNotificationLocationAlertUI();
        locationPermissionDenied = false;
        handleDeepLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Hides the strip only when both checks pass; otherwise visibility stays as other code left
     * it, and checkLocationServices has already filled in the location prompt text.
     */
    private void customizeNotificationLocationAlertUI() {
        checkLocationServices();
        checkNotifications(false, null, null, 0);

        if (isLocationServiceEnabled && pushNotificationsEnabled) {
            llNotificationLocationAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Decides isLocationServiceEnabled and, on first run without permission, schedules the
     * location explainer dialog. If the permission is missing or location services are off, it
     * fills the strip with the location prompt: a 125 dp height, a 10 dp top margin, the
     * turn-on-location label, and the bell and reminder hidden. It does not change the strip's
     * visibility itself.
     */
    private void checkLocationServices() {
        Settings settings = SettingsController.getSettings(this);
        // check current permission check
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts as true and is cleared at the end if either the permission or location services
        // are missing.
        isLocationServiceEnabled = true;
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (!settings.isLocationDialogShowed()) {
                showConfirmEmail();
                // The flag is saved before the dialog appears, so it shows once across launches;
                // from then on onStart and onDismiss request the permission.
                settings.setIsLocationDialogShowed(true);
                SettingsController.saveSettings(this, settings);

                // Shown after 500 ms rather than immediately, on the main-thread handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locationServiceDialog = new LocationServiceDialog(MainActivity.this);
                        locationServiceDialog.setOnDialogDismissListner(MainActivity.this);
                        locationServiceDialog.show();
                    }
                }, 500);
            }
        }

        // Example: permission granted but location services off still shows the prompt, and
        // onClick then opens the system location settings instead of asking for permission.
        if (!LocationController.getInstance(this, false).isLocationServicesEnabled() || hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            LinearLayout.LayoutParams swipeRefreshLayoutLayoutParams = (LinearLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            swipeRefreshLayoutLayoutParams.height = (int) Utils.dbToPx(this, 125);
            tvNotificationLocationAlertText.setText(getString(R.string.turn_on_location_alert_text));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvNotificationLocationAlertText.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = (int) Utils.dbToPx(this, 10);
            tvNotificationLocationAlertText.setLayoutParams(layoutParams);
            btnTurnOnNotificationLocation.setText(getString(R.string.turn_on_location));
            ivNotifications.setVisibility(View.GONE);
            tvGetReminderText.setVisibility(View.GONE);

            isLocationServiceEnabled = false;
        }
    }

    /**
     * Public so the missions list can report an empty result. customizeNotificationLocationAlertUI
     * calls it with false, null, null, 0 to refresh the flag only. It changes the layout only when
     * location services are on: isNoMissionsView true turns the strip into a no-missions message
     * with the activity's pull-to-refresh, and false hides the strip and gives pull-to-refresh
     * back to the fragment.
     */
    public void checkNotifications(boolean isNoMissionsView, String noMissionsTitle, String noMissionsContent, int filterCount) {
        llSeparator.setVisibility(View.VISIBLE);
        UserSettings userSettings = UserController.getInstance().getUserSettings();
        userSettings.setPushNotificationsEnabled(true);
        //show notifications button if push notifications are not enabled
        if (!userSettings.isPushNotificationsEnabled()) {
            tvNotificationLocationAlertText.setText(noMissionsTitle);
            btnTurnOnNotificationLocation.setText(getString(R.string.turn_on_notifications));
            ivNotifications.setVisibility(View.VISIBLE);
            pushNotificationsEnabled = false;

            Settings settings = SettingsController.getSettings(this);
            if (!settings.isNotificationDialogShowed()) {
                settings.setIsNotificationDialogShowed(true);
                SettingsController.saveSettings(this, settings);
            }
        } else {
            pushNotificationsEnabled = true;
        }

        //show layer with reminder for no results only if location is enable
        if (isNoMissionsView && LocationController.getInstance(this, false).isLocationServicesEnabled()) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Screen height in dp, e.g. 1920 px at density 3.0 gives 640 dp.
            float dpHeight = (displayMetrics.heightPixels) / displayMetrics.density;

            swipeRefreshLayout.setEnabled(true);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
            // 15/50 makes the strip 30% of the screen height: 640 dp gives 192 dp, which dbToPx
            // turns back into pixels for the layout params.
            layoutParams.height = (int) Utils.dbToPx(this, (15 * dpHeight / 50));
            // The fragment's own refresh is turned off while the activity's swipe layout, whose
            // listener calls getMissionListAfterPull, handles the pull.
            missionsListFragment.setSwipeRefreshLayoutEnabled(false);

            tvNotificationLocationAlertText.setText(noMissionsTitle);
            btnTurnOnNotificationLocation.setVisibility(View.GONE);
            tvGetReminderText.setText(noMissionsContent);
            ivNotifications.setVisibility(View.VISIBLE);
            llSeparator.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            llNotificationLocationAlert.setVisibility(View.VISIBLE);

            missionsListFragment.handleFilterButton(0, filterCount);
        } else if (!isNoMissionsView && LocationController.getInstance(this, false).isLocationServicesEnabled()) {
            llNotificationLocationAlert.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            missionsListFragment.setSwipeRefreshLayoutEnabled(true);
        }
    }

    /**
     * Looks up every view and builds the pager, so it must run before any method that touches
     * these fields; onCreate calls it before setFonts and before the first onResume.
     */
    private void initLayout() {
        ablHeader = (AppBarLayout) findViewById(R.id.ablHeader);
        ablHeader.addOnOffsetChangedListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tvMissionsTitle = (TextView) findViewById(R.id.tvMissionsTitle);
        ImageView ivMyMissions = (ImageView) findViewById(R.id.ivMyMissions);
        ivMyMissions.setOnClickListener(this);
        ImageView ivMe = (ImageView) findViewById(R.id.ivMe);
        ivMe.setOnClickListener(this);
        vpMainPager = (ViewPager) findViewById(R.id.vpMainPager);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ToastErrorMessage")) {
                String toastErrorMessage = extras.getString("ToastErrorMessage");
                Bundle args = new Bundle();
                args.putString("ToastErrorMessage", toastErrorMessage);
                missionsListFragment.setArguments(args);
            }
        }

        mapFragment = new MissionsMapFragment();
        clubsListFragment = new ClubsListFragment();

        // This bundle carries the same ToastErrorMessage plus GetMissionList=true and replaces the
        // arguments set just above; setArguments is accepted because the fragment hasn't been
        // added to a manager yet.
        Bundle args = new Bundle();
        Bundle arguments = extras != null ? extras : new Bundle();
        if (arguments.containsKey("ToastErrorMessage"))
            args.putString("ToastErrorMessage", arguments.getString("ToastErrorMessage"));
        args.putBoolean("GetMissionList", true);

        missionsListFragment.setArguments(args);

        // Insertion order fixes the page indices used throughout the activity.
        ArrayList<Fragment> fragments = new ArrayList<>();

        fragments.add(missionsListFragment);
        fragments.add(mapFragment);
        fragments.add(clubsListFragment);

        mainViewPagerAdapter = new MainViewPagerAdapter(this, getSupportFragmentManager(), fragments);
        vpMainPager.setAdapter(mainViewPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so it has to come after setAdapter,
        // and setFonts relies on the three tabs it creates.
        tabLayout.setupWithViewPager(vpMainPager);

        ImageView ivRewards = (ImageView) findViewById(R.id.ivRewards);
        ivRewards.setOnClickListener(this);

        flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);
        ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);
        rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
        ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
        llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
        ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);
        textViewCoachMarkTitle = (HtmlTextView) findViewById(R.id.textViewCoachMarkTitle);
        textViewCoachMarkContent = (HtmlTextView) findViewById(R.id.textViewCoachMarkContent);
        btnCoachmark = (Button) findViewById(R.id.btnCoachmark);
        btnCoachmark.setTextColor(getResources().getColor(R.color.white));
        btnCoachmark.setOnClickListener(this);

        llNotificationLocationAlert = (LinearLayout) findViewById(R.id.llNotificationLocationAlert);
        llSeparator = (LinearLayout) findViewById(R.id.llSeparator);
        btnTurnOnNotificationLocation = (TextView) findViewById(R.id.btnTurnOnNotificationLocation);
        btnTurnOnNotificationLocation.setOnClickListener(this);
        ivNotifications = (ImageView) findViewById(R.id.ivNotifications);
        tvNotificationLocationAlertText = (TextView) findViewById(R.id.tvNotificationLocationAlertText);
        tvGetReminderText = (TextView) findViewById(R.id.tvGetReminderText);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));
        // Starts disabled; onTabSelected on page 0 and the no-missions layout enable it.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (missionsListFragment != null) {
                    missionsListFragment.getMissionListAfterPull(0);
                }
            }
        });

        tvNotificationLocationAlertText.setTextColor(getResources().getColor(R.color.brand_name_gray));
        tvGetReminderText.setTextColor(getResources().getColor(R.color.brand_name_gray));
        btnTurnOnNotificationLocation.setTextColor(getResources().getColor(R.color.white));

        // onTabSelected moves the pager itself and then adjusts the filter and strip for each
        // page.
        tabLayout.setOnTabSelectedListener(this);

        ivFilter = (ImageView) findViewById(R.id.ivFilter);
        ivFilter.setOnClickListener(this);
        tvFiltersCount = (TextView) findViewById(R.id.tvFiltersCount);
        tvFiltersCount.setVisibility(View.INVISIBLE);
        // The Arabic locale gets Arabic typefaces; the same language check is repeated wherever
        // fonts are chosen.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvFiltersCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvFiltersCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

        tvLiveMissionsCount = (TextView) findViewById(R.id.tvLiveMissionsCount);
        tvLiveMissionsCount.setVisibility(View.INVISIBLE);
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvLiveMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvLiveMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }

        flFilter = (FrameLayout) findViewById(R.id.flFilter);
    }

    /**
     * Walks the TabLayout view tree: child 0 is the strip of tab views, and each tab view is a
     * LinearLayout whose child 1 is its TextView. It assumes three tabs already exist and that the
     * casts hold for that structure.
     */
    private void setFonts() {
        LinearLayout llTabs = (LinearLayout) tabLayout.getChildAt(0);
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(0)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(1)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(2)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
        } else {
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvMissionsTitle.setText(R.string.missions_list);
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(0)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(1)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            ((TextView) ((LinearLayout) llTabs.getChildAt(2)).getChildAt(1)).setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Set when showCoachmark first runs before the main coach marks are recorded as shown, and
     * cleared by hideCoachmarks, so disableControls runs once per coach-mark session.
     */
    private boolean controlsDisabled;

    private void disableControls() {
    }

    /**
     * Fades the filter out only when lastVisibleItemPosition is -1 and firstVisibleItemPosition is
     * neither 0 nor -1, and fades it in whenever lastVisibleItemPosition isn't -1. For example
     * (-1, 5) fades out, (-1, 0) leaves it as is, and (3, 0) fades in. The flFilter parameter
     * shadows the field.
     */
    public void animateFilterButton(int size, int firstVisibleItemPosition, int lastVisibleItemPosition, FrameLayout flFilter) {
        if (lastVisibleItemPosition == -1) {
            if (firstVisibleItemPosition != 0 && firstVisibleItemPosition != -1) {
                flFilter.animate().alpha(0);
            }
        } else {
            flFilter.animate().alpha(1);
        }
    }

    /**
     * glowX, glowY, glowWidth and glowHeight are pixel coordinates of the highlighted area. The
     * background bitmap is sized to the content view, so this needs a completed layout for nonzero
     * sizes. Bubble and arrow margins come from the arrow direction; an unknown direction leaves
     * every margin at 0.
     */
    public void showCoachmark(int glowX, int glowY, int glowWidth, int glowHeight, final Coachmark coachmark, final int currentCoachmarkIndex) {
        flCoachmarks.setVisibility(View.VISIBLE);
        tvMissionsTitle.setTextColor(getResources().getColor(android.R.color.white));

        if (!controlsDisabled) {
            // Controls are disabled only while the main coach marks have never been recorded as
            // displayed.
            if (!Utils.isCoachmarkDisplayed(this, "COACHMARK_MAIN")) {
                disableControls();
                controlsDisabled = true;
            }
        }

        rlCoachmarkContent.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(coachmark.getTitle())) {
            textViewCoachMarkTitle.setVisibility(View.VISIBLE);
            textViewCoachMarkTitle.setHtml(coachmark.getTitle());
        } else {
            textViewCoachMarkTitle.setVisibility(View.GONE);
        }
        // HtmlHttpImageGetter loads any http images referenced in the content into the view.
        textViewCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewCoachMarkContent));
        rlCoachmarkContent.setVisibility(View.VISIBLE);

        int width = this.findViewById(android.R.id.content).getWidth();
        int height = this.findViewById(android.R.id.content).getHeight();

        Bitmap coachmarkBackground = UIUtils.drawCoachmarkGlow(this, width, height,
                glowX, glowY, glowWidth, glowHeight);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlCoachmarkContent.getLayoutParams();
        RelativeLayout.LayoutParams arrowLP = (RelativeLayout.LayoutParams) ivCoachmarkArrowUp.getLayoutParams();

        int left = 0, top = 0, right = 0, bottom = 0, arrowLeft = 0, arrowTop = 0, arrowRight = 0, arrowBottom = 0;

        // "right": the bubble top sits 150 dp above the glow's vertical centre, and its end margin
        // is the glow width. Example at density 2 with glowY 400 and glowHeight 100: 150 dp = 300
        // px, so top = 400 - 300 + 50 = 150 px. The arrow then sits about 150 dp down inside the
        // bubble, near the glow centre.
        if (coachmark.getArrowDirection().equals("right")) {
            top = glowY - (int) Utils.dbToPx(this, 150) + (glowHeight / 2);
            right = glowWidth;
            arrowLeft = glowX - ivCoachmarkArrowUp.getWidth() + (int) Utils.dbToPx(this, 30);
            arrowTop = (int) Utils.dbToPx(this, 150) - ivCoachmarkArrowUp.getHeight() / 2 - (int) Utils.dbToPx(this, 5);
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);
        } else if (coachmark.getArrowDirection().equals("left")) {
            top = glowY - (int) Utils.dbToPx(this, 150) + (glowHeight / 2);
            left = glowWidth;
            // "left": the arrow hugs the overlay's start padding plus 10 dp, and the bubble's
            // start margin is the glow width.
            arrowLeft = flCoachmarks.getPaddingStart() + (int) Utils.dbToPx(this, 10);
            arrowTop = (int) Utils.dbToPx(this, 150) - ivCoachmarkArrowUp.getHeight() / 2 - (int) Utils.dbToPx(this, 5);
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);

        } else if (coachmark.getArrowDirection().equals("top")) {
            // "top": the bubble starts right under the glow, and the arrow is centred on the glow
            // less 15 dp so the drawable's point lines up.
            top = glowY + glowHeight;
            arrowLeft = glowWidth / 2 + glowX - (int) Utils.dbToPx(this, 15);
            arrowTop = flCoachmarks.getTop();

            arrowRight = glowWidth;
            arrowBottom = arrowLP.bottomMargin;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
        } else if (coachmark.getArrowDirection().equals("bottom")) {
            // "bottom": the bubble is raised by llCoachmark's current height so it ends above the
            // glow, and the arrow hangs from llCoachmark's bottom edge.
            top = glowY - llCoachmark.getHeight() - (glowHeight / 2 ) + (int) Utils.dbToPx(this, 20);
            arrowLeft = glowWidth / 2 + glowX - ivCoachmarkArrowUp.getWidth() / 2 - (int) Utils.dbToPx(this, 5);
            arrowTop = llCoachmark.getBottom();
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
        }


        // In non-Arabic locales start and end margins repeat left and right. In Arabic, start and
        // end are swapped so the bubble mirrors under right-to-left layout.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            lp.setMargins(left, top, right, bottom);
            arrowLP.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);

            arrowLP.setMarginStart(arrowLeft);
            lp.setMarginEnd(right);
            lp.setMarginStart(left);
        } else {
            // "left" and "bottom" keep the computed arrow margins; "right" moves the offset to the
            // end margin with a 10 dp start; "top" also pins the arrow to the parent's left.
            switch (coachmark.getArrowDirection()) {
                case "left":
                    break;
                case "right":
                    arrowLP.setMarginEnd(arrowLeft);
                    arrowLP.setMarginStart((int) Utils.dbToPx(this, 10));
                    break;
                case "top":
                    arrowLP.setMarginEnd(arrowLeft);
                    arrowLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
            }
            lp.setMarginEnd(left);
            lp.setMarginStart(right);
            lp.setMargins(left, top, right, bottom);
            arrowLP.setMargins(arrowLeft, arrowTop, 0, arrowBottom);
        }

        // Writing the params back makes the new margins take effect on the next layout.
        ivCoachmarkArrowUp.setLayoutParams(arrowLP);
        rlCoachmarkContent.setLayoutParams(lp);
        rlCoachmarkContent.setVisibility(View.VISIBLE);
        ivCoachmarkBackground.setImageBitmap(coachmarkBackground);

        btnCoachmark.setText(coachmark.getButtonLabel());
    }

    /**
     * For the strip button, notifications take priority: if push is off, the strip is hidden and
     * push is switched on in user settings. Otherwise, when location is off, it asks for
     * permission if missing, or opens location settings if the permission exists but services are
     * off.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTurnOnNotificationLocation:
                if (!pushNotificationsEnabled) {
                    llNotificationLocationAlert.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    UserController.getInstance().getUserSettings().setPushNotificationsEnabled(true);
                } else if (!isLocationServiceEnabled) {
                    int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                        getLocationPermission();
                    } else {
                        if (!LocationController.getInstance(this, false).isLocationServicesEnabled()) {
                            openLocationSettings();
                        }
                    }
                }
                break;
            case R.id.ivMe:
                Intent intent = new Intent(this, ProfileMeActivity.class);
                startActivity(intent);
                break;
            case R.id.ivRewards:
                intent = new Intent(this, MainRewardsActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMyMissions:
                intent = new Intent(this, MyMissionsActivity.class);
                startActivity(intent);
                break;
            case R.id.btnCoachmark:
                if (isClubCoachmark) {
                    if (clubsListFragment != null) {
                        clubsListFragment.onCoachmarkButtonClick();
                    }
                } else {
                    missionsListFragment.onCoachmarkButtonClick();
                }
                break;
        }
    }

    /**
     * Reached through the dispatcher only once both location permissions are granted; getLocation
     * is inherited from SocialActivity.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void getLocationPermission() {
        getLocation();
    }

    /**
     * Back first returns to the missions list page; on page 0 it finishes this activity and every
     * activity below it in the task.
     */
    @Override
    public void onBackPressed() {
        if (vpMainPager.getCurrentItem() != 0) {
            vpMainPager.setCurrentItem(0);
        } else {
            finishAffinity();
        }
    }

    /**
     * Records "COACHMARK_MAIN" as displayed, so later showCoachmark calls no longer disable
     * controls, and releases the glow bitmap through UIUtils.
     */
    public void hideCoachmarks() {
        flCoachmarks.setVisibility(View.GONE);
        isClubCoachmark = false;
        controlsDisabled = false;
        Utils.setIsCoachmarkDisplayed(this, "COACHMARK_MAIN", true);
        UIUtils.recycleCoachmarkBackground();
    }

    /**
     * Results go to the Facebook controller for its login flow and explicitly to the missions list
     * fragment, whatever request code they carry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookControllerNew.getInstance(this).onActivityResult(requestCode, resultCode, data);
        missionsListFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The action string is the one behind Settings.ACTION_LOCATION_SOURCE_SETTINGS, the system
     * location settings screen.
     */
    private void openLocationSettings() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(intent); //go to location settings
    }

    /**
     * The dispatcher maps the result to getLocationPermission, showDeniedForLocation or
     * showNeverAskForLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A plain denial shows nothing; the next onStart or a tap on the strip button asks again.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION})
    public void showDeniedForLocation() {
    }

    /**
     * Once the user picks "never ask again", the rationale text comes from device registration
     * data, and the positive button opens the app settings screen where the permission can be
     * granted by hand. Without registration data no dialog is shown.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION})
    public void showNeverAskForLocation() {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse == null)
            return;
        String locationRationalMessage = registerDeviceResponse.getPermissionsMessages().getLocation();
        MaterialDialog.Callback callback = new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                UIUtils.openAppSettingsScreen(MainActivity.this);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        };

        UIUtils.showOkCancelAlertDialog(this, getString(R.string.task_spotting), locationRationalMessage, callback);
    }

    /**
     * Location is rechecked on every tab change so isLocationServiceEnabled is current before the
     * page-specific rules below.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        checkLocationServices();

        vpMainPager.setCurrentItem(tab.getPosition());

        switch (tab.getPosition()) {
            case 0:
                // Only the list page shows the filter and allows pull-to-refresh.
                flFilter.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setEnabled(true);
                break;
            case 1:
                flFilter.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
                // On the map, the strip stays visible while location is off, so the prompt remains
                // reachable there.
                if (isLocationServiceEnabled) {
                    llNotificationLocationAlert.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
                break;
            // The clubs page always hides the strip and disables refresh.
            case 2:
                flFilter.setVisibility(View.GONE);
                llNotificationLocationAlert.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Child 2 of the tab strip is the clubs tab, matching the clubs fragment added third in
     * initLayout.
     */
    public View getClubTab() {
        return ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
    }

    public ViewPager getVpMainPager() {
        return vpMainPager;
    }

    /**
     * Replacing the pager here doesn't re-bind the tabs, the adapter or the tab listener.
     */
    public void setVpMainPager(ViewPager vpMainPager) {
        this.vpMainPager = vpMainPager;
    }

    @Override
    public void onSuccess(Object... Params) {
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    //***********   Map Functionality  ************//

    private MissionsMapFragment mapFragment;

    /**
     * Lets fragments show or hide the alert strip directly, without the layout changes made by
     * checkNotifications.
     */
    public void setllNotificationLocationAlertVisibility(int visibility) {
        llNotificationLocationAlert.setVisibility(visibility);
    }

    /**
     * True only after the most recent handleDeepLink pass handled a facebook host; cleared at the
     * start of every pass and also settable from outside.
     */
    private boolean isLinkFacebook;

    public boolean isLinkFacebook() {
        return isLinkFacebook;
    }

    public void setLinkFacebook(boolean linkFacebook) {
        isLinkFacebook = linkFacebook;
    }

    /**
     * verticalOffset is 0 when the header is fully expanded and grows more negative as it
     * collapses. It is forwarded only once the map fragment has created its view.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (mapFragment != null) {
            if (mapFragment.getView() != null) {
                mapFragment.changeHeight(verticalOffset);
            }
        }
    }

    @Override
    public void onProcessTypeChanged(int processType) {

    }

    /**
     * Any location failure closes the progress indicator and shows the same snackbar; the type
     * code only chooses the log line, and codes not listed log nothing.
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

    /**
     * Called when the first-run location dialog closes; by then the shown flag is saved, so the
     * permission request follows straight away, just as in onStart.
     */
    @Override
    public void onDismiss() {

        // check if location is enabled or disabled
        Settings settings = SettingsController.getSettings(this);
        if (settings.isLocationDialogShowed()) {
            MainActivityPermissionsDispatcher.getLocationPermissionWithCheck(this);
        }
    }
}
