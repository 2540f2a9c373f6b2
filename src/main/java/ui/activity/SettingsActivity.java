/*
 * Shows the user's settings screen: each resume reads any incoming deep link, then fetches the
 * saved settings from the server's "settings" endpoint and fills the summary labels. The fetched
 * UserSavedSettingsResponse is kept in a field and supplies the extras passed to the notification,
 * nearby-mission, linked-profile and account screens, each of which opens only once that field is
 * set. A deep link host is stored as a DeepLinkRedirect and carried out only after a successful
 * fetch, then reset to NONE. One click handler sends each row to a dialog for upload network or
 * language, the store listing, or sign-out, which calls the server and clears local user data on
 * success. Pull-to-refresh repeats the fetch without the blocking progress dialog and works only
 * while the scroll view is at the top.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.SettingsController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asynctasks.GetUserSavedSettingsAsyncTask;
import asynctasks.SignoutAsyncTask;
import asynctasks.UpdateUploadMissionsAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.freshdesk.hotline.Hotline;
import com.solnovel.R;
import com.solnovel.SolnoVelApp;

import http.HttpMethod;
import http.HttpResponse;

import java.util.Locale;

import models.LoginResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.UpdateSettingsParams;
import models.UserSavedSettingsResponse;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * The permissions dispatcher library generates SettingsActivityPermissionsDispatcher from this
 * annotation. The code below uses it to ask for location access before the nearby-mission screen
 * opens, and to route permission results back.
 */
@RuntimePermissions
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Codes assigned to selectedLanguageValue by the language dialog, one per supported language.
     */
    private static final String ARABIC = "0";
    private static final String ENGLISH = "1";
    private static final String BAHASA = "2";
    /**
     * Server values for the missions_upload setting. "1" means upload only on Wi-Fi. "0" means
     * mobile data and Wi-Fi, and when settings load, any other or missing value is shown the same
     * way.
     */
    private static final String Any_TIME = "0";
    private static final String ONLY_WIFI = "1";
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivBack;
    private RelativeLayout rlUploadMissions, rlLanguage,
            rlNotificationPrefs, rlNearbyMission, rlLinkedProfile,
            rlAccount, rlAbout, rlRate, rlSignOut;
    private TextView tvSettingsTitle, tvNotificationPrefs, tvNearbyMissionNotif,
            tvNearbyMissionRadius, tvSavedUploadMissions;
    private TextView tvLinkedProfiles, tvLinkedProfilesTotalCount, tvLinkedProfilesCount,
            tvSlash, tvUploadMissions, tvLanguage, tvAbout, tvSignOut;
    private TextView tvAccount, tvRate;
    private ScrollView scSettings;
    private SwipeRefreshLayout srlUserSettings;
    /**
     * Last successful settings response, null until the first fetch succeeds. The methods that
     * pass its data to other screens check it and do nothing while it is null.
     */
    private UserSavedSettingsResponse userSavedSettings;

    /**
     * Set by onRefresh so the next fetch skips the progress dialog, since the swipe indicator
     * already shows loading. The fetch puts it back to false.
     */
    private boolean isPullToRefresh = false;
    /**
     * Pending destination from the last deep link; null or NONE means nothing to open.
     * deepLinkRedirect consumes it, and openLinkedProfilesActivity reads it to spot LINK_FACEBOOK.
     */
    private DeepLinkRedirect deepLinkRedirect;
    /**
     * Item preselected in the upload dialog. It stays -1 until a fetch sets 0 or 1, and each
     * choice in the dialog overwrites it.
     */
    private int selecedMissionUploadIndex=-1;
    private String selectedLanguageValue;
    /**
     * Value the server last confirmed for missions_upload. It is compared with
     * selectedMissionsUploadValue so that an unchanged choice sends no request.
     */
    private String savedMissionUpload;
    private String selectedMissionsUploadValue;

    /**
     * Screens a deep link host can target; NONE marks a redirect already handled. sign_out has no
     * entry because it acts at once in handleDeepLink.
     */
    enum DeepLinkRedirect {
        NOTIFICATIONS_PREFS,
        NEARBY_NOTIFICATIONS,
        CONNECTED_ACCOUNTS,
        LINK_FACEBOOK,
        NONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initLayout must run before setColors and setFonts, because both use the TextView fields
        // it assigns and would hit null fields otherwise.
        initLayout();
        setColors();
        setFonts();
    }

    /**
     * Applies fixed colors: a white title, dark row labels, and grey for secondary values such as
     * counts, the radius and the upload summary.
     */
    private void setColors() {
        tvSettingsTitle.setTextColor(getResources().getColor(R.color.white));
        tvNotificationPrefs.setTextColor(getResources().getColor(R.color.black_222222));
        tvNearbyMissionNotif.setTextColor(getResources().getColor(R.color.black_222222));
        tvNearbyMissionRadius.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvSavedUploadMissions.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvLinkedProfilesCount.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvLinkedProfilesTotalCount.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvSlash.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvUploadMissions.setTextColor(getResources().getColor(R.color.black_222222));
        tvLanguage.setTextColor(getResources().getColor(R.color.black_222222));
        tvLinkedProfiles.setTextColor(getResources().getColor(R.color.black_222222));
        tvAccount.setTextColor(getResources().getColor(R.color.black_222222));
        tvRate.setTextColor(getResources().getColor(R.color.black_222222));
        tvAbout.setTextColor(getResources().getColor(R.color.black_222222));
        tvSignOut.setTextColor(getResources().getColor(R.color.black_222222));

    }

    /**
     * Uses the Arabic typeface when the current configuration's language is "ar" and the NEWS
     * typeface for any other language. The value labels (radius, counts, slash, upload summary)
     * keep their layout font.
     */
    private void setFonts() {
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvSettingsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvNotificationPrefs.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvNearbyMissionNotif.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

            tvUploadMissions.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvLanguage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvLinkedProfiles.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvRate.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvAbout.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvSignOut.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvSettingsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvNotificationPrefs.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvNearbyMissionNotif.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvUploadMissions.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvLanguage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvLinkedProfiles.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvAccount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRate.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvAbout.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvSignOut.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Runs on each resume. It records the link, maps its host to a pending redirect, then always
     * refetches settings. The redirect itself happens later, in the fetch callback, once the data
     * it needs exists.
     */
    private void handleDeepLink() {
        Uri data = getIntent().getData();

        if (data != null) {
            // Recorded before the scheme check, so any incoming URI is stored, not only the app's
            // own links.
            Utils.setCurrentDeepLink(data.toString());
        }
        // The scheme is matched by substring, so any scheme containing "solnovel" is accepted.
        // getScheme() can return null for a relative URI, which would throw here.
        if (data != null && data.getScheme().contains("solnovel")) {
            if (ConnectionController.isInternetConnected(this)) {
                // The link is logged through Utils only when a connection is available.
                Utils.checkAndSaveLog(this, getIntent());
            }
            // Hosts match exactly and case-sensitively. An unknown host leaves deepLinkRedirect
            // unchanged and only triggers the refetch.
            if (data.getHost().equals("notifications_prefs")) {
                deepLinkRedirect = DeepLinkRedirect.NOTIFICATIONS_PREFS;
            } else if (data.getHost().equals("nearby_notifications")) {
                deepLinkRedirect = DeepLinkRedirect.NEARBY_NOTIFICATIONS;
            } else if (data.getHost().equals("connected_accounts")) {
                deepLinkRedirect = DeepLinkRedirect.CONNECTED_ACCOUNTS;
            } else if (data.getHost().equals("link_facebook")) {
                deepLinkRedirect = DeepLinkRedirect.LINK_FACEBOOK;
            } else if (data.getHost().equals("sign_out")
                    && UserController.getUser(this).getAccessToken() != null
                    && !UserController.getUser(this).getAccessToken().isEmpty()) {
                // sign_out needs a stored user with a non-empty access token. It signs out at once
                // through the row's click listener, without waiting for settings to load.
                rlSignOut.performClick();
            }

            getSavedUserSettingsData();
            // Clearing the data stops the next onResume from handling the same link again, which
            // would repeat the redirect or the sign-out.
            getIntent().setData(null);
        } else {
            getSavedUserSettingsData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are reloaded on every resume, so values changed on other screens are picked up
        // from the server when this screen returns.
        handleDeepLink();
    }

    private void initLayout() {
        // Views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        scSettings = (ScrollView) findViewById(R.id.scSettings);
        // Pull-to-refresh is allowed only while the list is scrolled to the very top. Otherwise a
        // downward drag meant to scroll the list back up would start a refresh.
        scSettings.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scSettings.getScrollY();
                if (scrollY == 0) { // top of scroll view
                    srlUserSettings.setEnabled(true);
                } else {
                    srlUserSettings.setEnabled(false);
                }
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(SettingsActivity.this);
        tvSettingsTitle = (TextView) findViewById(R.id.tvSettingsTitle);
        tvUploadMissions = (TextView) findViewById(R.id.tvUploadMissions);
        tvLanguage = (TextView) findViewById(R.id.tvLanguage);
        tvAbout = (TextView) findViewById(R.id.tvAbout);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvLinkedProfiles = (TextView) findViewById(R.id.tvLinkedProfiles);
        tvNearbyMissionNotif = (TextView) findViewById(R.id.tvNearbyMissionNotif);
        tvNearbyMissionRadius = (TextView) findViewById(R.id.tvNearbyMissionRadius);
        tvNotificationPrefs = (TextView) findViewById(R.id.tvNotificationPrefs);
        tvRate = (TextView) findViewById(R.id.tvRate);
        tvSignOut = (TextView) findViewById(R.id.tvSignOut);
        rlUploadMissions = (RelativeLayout) findViewById(R.id.rlUploadMissions);
        rlUploadMissions.setOnClickListener(SettingsActivity.this);
        rlLanguage = (RelativeLayout) findViewById(R.id.rlLanguage);
        rlLanguage.setOnClickListener(SettingsActivity.this);
        rlNotificationPrefs = (RelativeLayout) findViewById(R.id.rlNotificationPrefs);
        rlNotificationPrefs.setOnClickListener(SettingsActivity.this);
        rlLinkedProfile = (RelativeLayout) findViewById(R.id.rlLinkedProfile);
        rlLinkedProfile.setOnClickListener(SettingsActivity.this);
        rlAccount = (RelativeLayout) findViewById(R.id.rlAccount);
        rlAccount.setOnClickListener(SettingsActivity.this);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlAbout.setOnClickListener(SettingsActivity.this);
        rlNearbyMission = (RelativeLayout) findViewById(R.id.rlNearbyMission);
        rlNearbyMission.setOnClickListener(SettingsActivity.this);
        rlRate = (RelativeLayout) findViewById(R.id.rlRate);
        rlRate.setOnClickListener(SettingsActivity.this);
        rlSignOut = (RelativeLayout) findViewById(R.id.rlSignOut);
        rlSignOut.setOnClickListener(SettingsActivity.this);
        srlUserSettings = (SwipeRefreshLayout) findViewById(R.id.srlUserSettings);
        // Kept disabled until a fetch is started. getSavedUserSettingsData and the scroll listener
        // enable it later.
        srlUserSettings.setEnabled(false);
        srlUserSettings.setOnRefreshListener(this);
        tvLinkedProfilesTotalCount = (TextView) findViewById(R.id.tvLinkedProfilesTotalCount);
        tvLinkedProfilesCount = (TextView) findViewById(R.id.tvLinkedProfilesCount);
        tvSlash = (TextView) findViewById(R.id.tvSlash);
        tvSavedUploadMissions = (TextView) findViewById(R.id.tvSavedUploadMissions);

    }

    /**
     * Loads saved settings from the "settings" endpoint with the device's API key and the user's
     * access token. With no stored device registration data it opens the login screen instead.
     * Offline, it stops the refresh indicator and shows a snackbar without touching the current
     * values.
     */
    private void getSavedUserSettingsData() {
        // getting device data
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // building params of request
            RequestParams requestParams = new RequestParams();
            requestParams.setStart(0);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("settings");
            requestParams.setAccessToken(UserController.getUser(this).getAccessToken());
            // calling api and listen to the result
            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                if (!isPullToRefresh) {
                    pd = UIUtils.showProgressDialog(this);
                }
                // Reset before the task starts, so only the fetch started by this pull skips the
                // dialog.
                isPullToRefresh = false;
                new GetUserSavedSettingsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<UserSavedSettingsResponse> userSavedSettingResponse) {
                        Log.i(this.getClass().getSimpleName(), "profile Me Response " + userSavedSettingResponse.getResult());
                        // A non-success result leaves userSavedSettings and the labels unchanged.
                        // Any pending redirect stays pending until a later fetch succeeds.
                        if (userSavedSettingResponse.getResult().equals("success")) {
                            //populate response in UI
                            Log.i(this.getClass().getSimpleName(), "list size " + userSavedSettingResponse.getData().getNotificationsPrefs());
                            userSavedSettings = userSavedSettingResponse.getData();
                            // Kept apart from userSavedSettings so the upload dialog can tell
                            // whether a new choice differs from the server.
                            savedMissionUpload=userSavedSettings.getMissionsUpload();


                            // Example: a stored "1" shows the Wi-Fi-only label and preselects
                            // index 1. "0", null or any other value shows the mobile data and
                            // Wi-Fi label with index 0.
                            if (ONLY_WIFI.equals(savedMissionUpload)) {
                                tvSavedUploadMissions.setText(getString(R.string.only_wifi_lbl));
                                selecedMissionUploadIndex = 1;
                            } else {
                                tvSavedUploadMissions.setText(getString(R.string.mobile_data_and_wifi_lbl));
                                selecedMissionUploadIndex = 0;
                            }

                            // When nearby notifications are "1", the label shows the distance and
                            // the km label, for example "5 km". Any other status shows the off
                            // label.
                            if ("1".equals(userSavedSettingResponse.getData().getNearbyNotification()))
                                tvNearbyMissionRadius.setText(userSavedSettingResponse.getData().getNearbyNotificationDist() + " " + getString(R.string.km_lbl));
                            else
                                tvNearbyMissionRadius.setText(getString(R.string.off));
                            // Shows how many entries are in the connected-accounts list the server
                            // returned.
                            tvLinkedProfilesCount.setText(String.valueOf(userSavedSettingResponse.getData().getConnectedAccounts().size()));
                            // Called only after userSavedSettings is set, because each target
                            // screen is built from it.
                            deepLinkRedirect();
                        }
                    }
                }.execute(requestParams);
                // Runs as soon as the task is queued, not in onResult, so the swipe indicator
                // clears before the response arrives. It also enables pull-to-refresh after the
                // first load starts.
                srlUserSettings.setRefreshing(false);
                srlUserSettings.setEnabled(true);
            } else {
                srlUserSettings.setRefreshing(false);
                isPullToRefresh = false;
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            // Missing device registration data sends the user to the login screen.
            NavigationManager.openActivity(this, LoginActivity.class);
        }

    }

    /**
     * Opens the screen recorded from the deep link and resets it to NONE, so later fetches from
     * refresh or resume do not reopen it.
     */
    private void deepLinkRedirect() {
        if (deepLinkRedirect == DeepLinkRedirect.CONNECTED_ACCOUNTS) {
            openLinkedProfilesActivity();
            deepLinkRedirect = DeepLinkRedirect.NONE;
        } else if (deepLinkRedirect == DeepLinkRedirect.LINK_FACEBOOK) {
            // Reset only after openLinkedProfilesActivity, which reads LINK_FACEBOOK to add the
            // link_facebook extra. Resetting first would drop that flag.
            openLinkedProfilesActivity();
            deepLinkRedirect = DeepLinkRedirect.NONE;
        } else if (deepLinkRedirect == DeepLinkRedirect.NEARBY_NOTIFICATIONS) {
            // These two reset before opening, because their target methods do not read the
            // redirect.
            deepLinkRedirect = DeepLinkRedirect.NONE;
            openNearbyMissionNotificationActivity();
        } else if (deepLinkRedirect == DeepLinkRedirect.NOTIFICATIONS_PREFS) {
            deepLinkRedirect = DeepLinkRedirect.NONE;
            openNotificationPrefsActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onRefresh() {
        isPullToRefresh = true;
        srlUserSettings.setRefreshing(true);
        getSavedUserSettingsData();
    }

    @Override
    public void onClick(View view) {
        // One listener for the back icon and every settings row registered in initLayout,
        // dispatched by view id.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.rlNotificationPrefs:
                openNotificationPrefsActivity();
                break;
            case R.id.rlNearbyMission:
                openNearbyMissionNotificationActivity();
                break;
            case R.id.rlUploadMissions:
                openMissionsUploadDialog();
                break;
            case R.id.rlLanguage:
                openLanguageDialog();
                break;
            case R.id.rlLinkedProfile:
                openLinkedProfilesActivity();
                break;
            case R.id.rlAccount:
                openAccountSettingsActivity();
                break;
            case R.id.rlRate:
                openRateActivity();
                break;
            case R.id.rlAbout:
                openAboutActivity();
                break;
            case R.id.rlSignOut:
                signout();
                break;
        }
    }

    /**
     * Preselects index 1 when the app language is Arabic, otherwise 2 when it is Bahasa, otherwise
     * 0.
     */
    private void openLanguageDialog() {
        final String[] options = getResources().getStringArray(R.array.languages);
        int selectedLanguageIndex=0;
        if (Utils.isAppLanguageArabic(this))
            selectedLanguageIndex = 1;
        if (selectedLanguageIndex == 0){
            if (Utils.isAppLanguageBahasa(this))
                selectedLanguageIndex = 2;
        }


        new MaterialDialog.Builder(this)
                .title(R.string.language_dialog_title)
                .items(R.array.languages)
                .positiveText(getString(R.string.ok))
                .positiveColor(getResources().getColor(R.color.cyan))
                .itemsCallbackSingleChoice(selectedLanguageIndex, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, int which, String text) {
                        // This dialog records the chosen language code in its own field.
                        if (options[which].equals(getString(R.string.english_lbl))) {
                            selectedLanguageValue = ENGLISH;
                            ((SolnoVelApp) getApplication()).changeAppLanguage(new Locale("en"));
                            Utils.saveAppLanguage(SettingsActivity.this,"English");
                        } else if (options[which].equals(getString(R.string.arabic_lbl))) {
                            selectedLanguageValue = ARABIC;
                            ((SolnoVelApp) getApplication()).changeAppLanguage(new Locale("ar"));
                            Utils.saveAppLanguage(SettingsActivity.this,"Arabic");
                        }
                        else if (options[which].equals(getString(R.string.bahasa_lbl))) {
                            selectedLanguageValue = BAHASA;
                            ((SolnoVelApp) getApplication()).changeAppLanguage(new Locale("in"));
                            Utils.saveAppLanguage(SettingsActivity.this,"Bahasa");
                        }
                        dialog.dismiss();
                        // Navigates to the main screen after any selection, including the language
                        // already in use.
                        NavigationManager.openActivity(SettingsActivity.this, MainActivity.class);
                    }

                })
                .build().show();

    }

    /**
     * Lets the user choose the network used for mission uploads, preselected from the last fetch
     * or the last choice. It updates the label and local flag at once and syncs the server only
     * when needed.
     */
    private void openMissionsUploadDialog() {
        final String[] options = getResources().getStringArray(R.array.upload_missions);
        new MaterialDialog.Builder(this)
                .title(R.string.upload_missions_dialog_title)
                .items(R.array.upload_missions)
                .positiveText(getString(R.string.ok))
                .positiveColor(getResources().getColor(R.color.cyan))
                .itemsCallbackSingleChoice(selecedMissionUploadIndex, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, int which, String text) {

                        // Stored before the label is matched, so the next dialog reopens on this
                        // choice even if the server update later fails.
                        selecedMissionUploadIndex=which;
                        if (options[which].equals(getString(R.string.mobile_data_and_wifi_lbl))) {
                            selectedMissionsUploadValue = Any_TIME;

                            tvSavedUploadMissions.setText(getString(R.string.mobile_data_and_wifi_lbl));
                            // Saves the local flag read elsewhere through SettingsController; true
                            // means mobile data is allowed.
                            SettingsController.setIsSettingsWifiAndDataNetwork(SettingsActivity.this, true);
                        } else if (options[which].equals(getString(R.string.only_wifi_lbl))) {
                            selectedMissionsUploadValue = ONLY_WIFI;
                            tvSavedUploadMissions.setText(getString(R.string.only_wifi_lbl));
                            SettingsController.setIsSettingsWifiAndDataNetwork(SettingsActivity.this, false);
                        }
                        dialog.dismiss();
                        // Sends an update only when the choice differs from the server's last
                        // confirmed value. With savedMissionUpload "1", choosing Wi-Fi only sends
                        // nothing, while choosing mobile data sends "0".
                        if (selectedMissionsUploadValue != null && !selectedMissionsUploadValue.equals(savedMissionUpload))
                            updateUploadMission();

                    }
                })
                .build().show();
    }

    /**
     * Sends operation missions_upload with the chosen value to the settings endpoint. On success,
     * savedMissionUpload takes the new value, so choosing it again sends nothing. Offline, it
     * shows a snackbar, and the label and local flag already set in the dialog stay as they are.
     */
    private void updateUploadMission() {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // building params of request
            UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
            updateSettingsParams.setStart(0);
            updateSettingsParams.setApiKey(apiKey);
            updateSettingsParams.setEndPoint("settings");
            updateSettingsParams.setOperation("missions_upload");
            updateSettingsParams.setValue(selectedMissionsUploadValue);
            updateSettingsParams.setAccessToken(UserController.getUser(SettingsActivity.this).getAccessToken());

            // calling api and listen to the result
            if (ConnectionController.isInternetConnected(this)) {
                // A progress dialog is always shown here, since this path is never started by
                // pull-to-refresh.
                ProgressDialog pd = UIUtils.showProgressDialog(this);
                new UpdateUploadMissionsAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<String > response) {
                        Log.i(this.getClass().getSimpleName(), "response " + response.getResult());
                        if (response.getResult().equals("success")) {
                            savedMissionUpload=selectedMissionsUploadValue;
                        }
                    }
                }.execute(updateSettingsParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    /**
     * If location permission is already granted, the screen opens directly. Otherwise the
     * generated dispatcher asks for it and, once granted, calls this method again, which then
     * passes the check.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    protected void openNearbyMissionNotificationActivity() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            if (userSavedSettings != null) {
                Intent intent = new Intent(this, NearbyMissionNotificationActivity.class);
                // The extra keys must match what NearbyMissionNotificationActivity reads. The
                // values come straight from the last fetched settings.
                intent.putExtra("MaxAllowedRadius", userSavedSettings.getMaxAllowedRadius());
                intent.putExtra("NearbyNotificationStatus", userSavedSettings.getNearbyNotification());
                intent.putExtra("NearbyNotificationDistance", userSavedSettings.getNearbyNotificationDist());
                startActivity(intent);
            }
        } else {
            SettingsActivityPermissionsDispatcher.openNearbyMissionNotificationActivityWithCheck(this);
        }

    }


    /**
     * Opens the linked profiles screen with both connected-account lists from the last fetch. A
     * LINK_FACEBOOK deep link that is still pending adds the link_facebook flag.
     */
    private void openLinkedProfilesActivity() {
        if (userSavedSettings != null) {
            Intent intent = new Intent(this, LinkedProfilesActivity.class);
            intent.putExtra("LinkedProfiles", userSavedSettings.getConnectedAccounts());
            intent.putExtra("LinkedProfilesMicros", userSavedSettings.getConnectedAccountsMicros());

            if (deepLinkRedirect == DeepLinkRedirect.LINK_FACEBOOK) {
                intent.putExtra("link_facebook", true);
            }
            startActivity(intent);
        }
    }

    /**
     * About opens without fetched data, so it is the one screen reachable before settings load,
     * and it slides in with a custom animation.
     */
    private void openAboutActivity() {
        Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Passes the notification preferences from the last fetch. It does nothing until settings have
     * loaded.
     */
    private void openNotificationPrefsActivity() {
        if (userSavedSettings != null) {
            Intent intent = new Intent(SettingsActivity.this, NotificationPreferencesActivity.class);
            intent.putExtra("NotificationPrefs", userSavedSettings.getNotificationsPrefs());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Passes account, referral and deactivation data from the last fetch. The extra keys must
     * match what AccountSettingsActivity reads.
     */
    private void openAccountSettingsActivity() {
        if (userSavedSettings != null) {
            Intent intent = new Intent(SettingsActivity.this, AccountSettingsActivity.class);
            intent.putExtra("CanChangPassword", userSavedSettings.isChangePassword());
            intent.putExtra("DeactivateAccountMsg", userSavedSettings.getDeactivateMessage());
            intent.putExtra("RewardAccounts", userSavedSettings.getRewardAccounts());
            intent.putExtra("referral_message_1", userSavedSettings.getReferralMessage1());
            intent.putExtra("referral_message_2", userSavedSettings.getReferralMessage2());
            intent.putExtra("referred", userSavedSettings.getReferred());
            intent.putExtra("ReferralSuccessMessage", userSavedSettings.getReferralSuccessMessage());
            startActivity(intent);
        }
    }

    /**
     * Opens the app's store listing through a market URI handled by an installed store app.
     */
    private void openRateActivity() {
        Uri uri = Uri.parse("market://details?id=com.solnovel");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no app handles market links, fall back to the web store page
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.solnovel")));
        }
    }

    /**
     * Clears the remembered deep link first, then calls the sign_out endpoint with GET. Only on a
     * success result are the Twitter session, the stored user and the support SDK's user data
     * cleared and login opened. On failure the user stays signed in on this screen.
     */
    private void signout() {
        Utils.setCurrentDeepLink(null);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            // building params of request
            RequestParams logoutParams = Utils.initRequestParams(apiKey, "sign_out", 0, HttpMethod.GET, UserController.getUser(this).getAccessToken());
            // calling api and listen to the result
            ProgressDialog pd = UIUtils.showProgressDialog(this);
            new SignoutAsyncTask(this, pd) {
                @Override
                public void onResult(HttpResponse<LoginResponse> signoutResponse) {
                    if (signoutResponse.getResult().equals("success")) {
                        TwitterController.getInstance(SettingsActivity.this).logout();
                        UserController.removeUser(SettingsActivity.this);
                        // Uses the application context for the support SDK call rather than this
                        // activity.
                        Hotline.clearUserData(getApplicationContext());
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }.execute(logoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher, which calls
        // openNearbyMissionNotificationActivity again when location access was granted.
        SettingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
