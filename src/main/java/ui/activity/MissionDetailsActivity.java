/*
 * Shows one mission's details screen and lets the user start or continue that mission. The mission
 * id comes from a "solnovel" URI, a "MissionId" extra or a passed Mission; getMissionDetails
 * fetches the full record, and its callback fills rules, task types, timing, bonus and club, then
 * runs a one-time coachmark tour. The map card is built in a fixed order: onMapReady, then
 * showMissionLocations, loadPinAndDisplayMapCard, displayMapPin, loadMissionLogo and
 * moveCameraToProperPosition. Starting a mission goes through StartMissionAsyncTask, whose reply
 * opens the task list or shows a toast, PIN or screener dialog. The mission, missionDetails,
 * userMissionId, missionStatus, the countdown fields and the shared failTries retry counter link
 * these steps.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.LocationController;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.UserController;

import adapters.MissionDetailsInfoWindowAdapter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asynctasks.GetMissionsDetailsAsyncTask;
import asynctasks.StartMissionAsyncTask;
import asynctasks.UpdateConnectedAccountsAsyncTask;

import bolts.AppLinks;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;
import com.freshdesk.hotline.Hotline;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import database.DatabaseController;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.LoginSuccessfulEvent;

import hirondelle.date4j.DateTime;

import http.HttpMethod;
import http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import manager.PicassoManager;

import models.Coachmark;
import models.ConnectedAccount;
import models.ErrorResponse;
import models.HighlightRow;
import models.Mission;
import models.MissionDetails;
import models.MissionLocation;
import models.MissionParams;
import models.MissionRule;
import models.MissionStartDetails;
import models.MissionStatus;
import models.MissionType;
import models.RegisterDeviceResponse;
import models.Screener;
import models.TasksTypes;
import models.UpdateSettingsParams;
import models.User;
import models.facebbokdata.Permission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIInflater;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.InstagramAuthDialog;
import ui.dialogs.PinCodeDialog;
import ui.dialogs.ScreenerMultiChoiceQuestionDialog;
import ui.dialogs.ScreenerQuestionDialog;
import ui.dialogs.TwitterAuthDialog;

import utils.CoreUtils;

@RuntimePermissions
public class MissionDetailsActivity extends SocialActivity
		implements
		View.OnClickListener,
		OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnInfoWindowClickListener,
		ViewTreeObserver.OnScrollChangedListener,
		View.OnTouchListener {

	/**
	 * Root of the inflated layout. showCoachmark compares its height with a bubble's bottom edge
	 * to decide whether to scroll the page first.
	 */
	private View rootView;

	/**
	 * Countdown state. The Timer thread lowers these values once a second, and the handler
	 * runnable reads them on the main thread to update the remaining-time texts.
	 */
	private int seconds, hours, minutes, days;
	/**
	 * Mission duration in minutes, kept as a string. startTasksTimer copies it from the mission,
	 * and both startTasksTimer and a successful start write it back into missionDetails.
	 */
	private String missionTime;
	private TextView tvInstructionsText, tvTypeText, tvDonePercentage,
			tvTaskRemainingTimeDHM, tvTaskRemainingTimeS,
			tvTaskRemainingTimeLeft, tvRules, tvMissionTasksCount, tvClub,
			tvBonus, tvGiftTitle, tvExpiresInText, tvYouHaveGotText,
			tvExpireDaysLeft, tvYouHaveGotValue, tvTitleMissionName;

	private Button btnStartMission, btnCoachmark;
	/**
	 * The single marker added in displayMapPin. onMapClick reopens its info window.
	 */
	private Marker missionMarker;
	private PinCodeDialog pinCodeDialog;
	private WebView wvInstructions;


	/**
	 * Stays null until onMapReady. displayMapPin checks it before adding the marker and shows a
	 * toast when it is still unset.
	 */
	private GoogleMap googleMap;
	private FrameLayout flMapContainer, flCountryMapInfoWindow, flCoachmarks;
	/**
	 * Created in onMapReady around missionsMarkers. loadMissionLogo passes it the logo and reward
	 * bitmaps before it asks the marker to show its info window.
	 */
	private MissionDetailsInfoWindowAdapter infoWindowAdapter;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Only one countdown should run at a time. startTasksTimer cancels any previous timer before
	 * making a new one, and a successful start and onDestroy cancel it as well.
	 */
	private Timer tasksTimer;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the Timer thread and the
	 * delayed coachmark and map work all run on the UI thread.
	 */
	private Handler handler;
	private LinearLayout llGiftTitle, llFirstSeparator, llClubBonusSeparator,
            llClubBonusBetweenSeparator, llBottomBar, llCoachmark;
    private LinearLayout llBonusClub;
    private LinearLayout llRules;
    private LinearLayout llMissionTasks;
	private LinearLayout llClub;
    private LinearLayout llBonus;
	private LinearLayout llMissionStatus, llMissionDetailsData, llToast, llRulesRoot;

	private ImageView ivShare, ivBack,
			ivMissionTypeIcon;
	private ImageView ivCloseToast, ivGiftRaffleIcon, ivCountryImage, ivClub,
			ivCoachmarkArrowUp, ivCoachmarkArrowUp2, ivCoachmarkContent,
			ivCoachmarkBackground, ivMapPin;
	HtmlTextView textViewCoachMarkTitle, tvCoachMarkContent;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ScrollView svMissionDetails;
	private TextView tvToastNotification;
	private RelativeLayout rlFadingBar, rlCoachmarkContent;
	private Bitmap missionIcon, missionLogo, missionRewardIcon;
	/**
	 * Filled from the intent extras, or from the details response when no mission was passed or
	 * when the screen was opened from the notification bar.
	 */
	private Mission mission;
	/** Picasso holds its targets weakly, so each one is kept here until its image arrives. */
	private Target countryPinTarget, mapPinTarget, rewardIconTarget, logoTarget;
	private MissionLocation missionLocation;
	/**
	 * Maps each added marker to its mission. The same map instance is given to infoWindowAdapter
	 * in onMapReady.
	 */
	private HashMap<Marker, Mission> missionsMarkers = new HashMap<>();
	/**
	 * isPullToRefresh becomes true on the first swipe and stays true. Every later
	 * getMissionDetails call then reuses the current progressDialog instead of showing a new one.
	 */
	private boolean isPullToRefresh = false, isOpenedFromNotificationBar,
			isFromMoreLocationsView;
	private View mapInfoWindowView;
	private MissionDetails missionDetails;
	private ProgressDialog progressDialog;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * id is the mission id chosen in handleDeepLink and reused by pull-to-refresh. userMissionId
	 * and missionStatus are resolved in showMissionStatus. locationId comes from the "LocationId"
	 * extra and is forwarded to StartMissionAsyncTask.
	 */
	private String missionStatus, userMissionId, id, locationId;
	/**
	 * Comes from the "screener" extra, or is rebuilt from a start response that asks a single
	 * question.
	 */
	private Screener screenerData;
	private ScreenerMultiChoiceQuestionDialog screenerMultiChoiceQuestionDialog;
	private ScreenerQuestionDialog screenerQuestionDialog;
	private User user;
	/**
	 * A new instance is made in onSocialLogin just before updateLinkedProfile fills it, so
	 * updateLinkedProfile expects it to be non-null.
	 */
	private ConnectedAccount updatedAccount;
	/**
	 * topDelta is the scroll offset (300dp or 0) that showCoachmark applied for the current
	 * bubble, and it is subtracted from the glow's Y. failTries is one retry counter shared by the
	 * pin, map pin and logo image loads.
	 */
	private int topDelta, failTries;
	/**
	 * Reset to false on every handleDeepLink call and set to true only for "solnovel" URIs. It is
	 * passed as the last argument to StartMissionAsyncTask.
	 */
	private Boolean isDeepLink;

	/**
	 * Set by showMissionRules when any rule links to install_instagram. getMissionTasksClick reads
	 * it to decide whether to offer a Play Store dialog instead of starting.
	 */
	private boolean isInstrageamRequired;
	/**
	 * Remaining minutes computed in startTasksTimer before they are split into days, hours and
	 * minutes.
	 */
	private Integer missionTimeMinutes;
	/**
	 * True while the tour overlay is up. onTouch uses it to swallow scroll touches, and
	 * openClubDetails and onInfoWindowClick check it to ignore taps.
	 */
	private boolean areCoachmarksDisplayed;
	/**
	 * Position in coachmarks. Index 0 gets the enlarged highlight in showCoachmark(Coachmark).
	 */
	private int currentCoachmarkIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Registered before any async work starts, so the @Subscribe handlers below can receive
		// login events. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// Coming from the task list gives a slide-right entrance, and any other entry uses
		// setTransitionAnim. Both run before super.onCreate.
		if (extras != null && extras.containsKey("OpenedFromTasksList"))
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		else
			setTransitionAnim(R.anim.slide_left_in, R.anim.slide_left_out);
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(
				R.layout.activity_mission_details, null);
		setContentView(rootView);

		// The bitmaps passed here let loadPinAndDisplayMapCard and loadMissionLogo skip their
		// network loads when they are present.
		if (extras != null && extras.containsKey("mission")) {
			mission = (Mission) extras.get("mission");
			missionLogo = (Bitmap) extras.get("MissionLogo");
			missionIcon = (Bitmap) extras.get("MissionIcon");
			missionRewardIcon = (Bitmap) extras.get("MissionRewardIcon");
			mission = (Mission) extras.get("mission");
			if (extras.containsKey("OpenedFromNotificationsBar"))
				isOpenedFromNotificationBar = extras
						.getBoolean("OpenedFromNotificationsBar");
		}
		// A screener passed in is shown either right away (further down) or when the coachmark
		// tour ends.
		if (extras != null && extras.containsKey("screener"))
			screenerData = (Screener) extras.get("screener");

		if (getIntent().getExtras() != null
				&& extras.containsKey("LocationId")) {
			locationId = extras.getString("LocationId");
		}

		// The deferred app-link lookup finishes asynchronously. When the referrer data holds a
		// target_url, that URL is stored with Utils.setCurrentDeepLink.
		AppLinkData.fetchDeferredAppLinkData(this,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
						if (appLinkData != null && appLinkData.getRefererData() != null) {
							if (appLinkData.getRefererData().get("target_url") != null) {
								Utils.setCurrentDeepLink(appLinkData.getRefererData().get("target_url")
										.toString());
							}
						}
					}
				});

		// A target URL carried directly by the inbound intent is stored the same way.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this,
				getIntent());
		if (targetUrl != null) {
			Utils.setCurrentDeepLink(targetUrl.toString());
		}

		// Must be created on the main thread before initMap and the timer code post to it.
		handler = new Handler();

		// Views must exist before initMap and handleDeepLink touch them, for example
		// coordinatorLayout for snackbars and flCountryMapInfoWindow.
		initLayout();

		initCoachmarks();

		// Does work only when a mission came in the extras. Otherwise getMissionDetails calls
		// initMap again once the response supplies the mission.
		initMap();

		Uri data = intent.getData();
		// Chooses the mission id and starts the details request, or sends the user to login when
		// the device is not registered.
		handleDeepLink(data);

		// The screener opens at once only if the tour was already recorded as shown. Otherwise
		// onCoachmarkButtonClick opens it after the last coachmark.
		if (Utils.isCoachmarkDisplayed(getApplicationContext(),
				"COACHMARK_MISSION_DETAILS") && screenerData != null) {
			// "checkbox" and "radio" questions, compared without case, use the multi-choice
			// dialog. Every other type uses the single-question dialog.
			if (screenerData.getQuestionType().equalsIgnoreCase("checkbox")
					|| screenerData.getQuestionType().equalsIgnoreCase("radio")) {
				screenerMultiChoiceQuestionDialog = new ScreenerMultiChoiceQuestionDialog(
						MissionDetailsActivity.this);
				screenerMultiChoiceQuestionDialog.setScreenerData(screenerData);
				screenerMultiChoiceQuestionDialog.show();
			} else {
				screenerQuestionDialog = new ScreenerQuestionDialog(
						MissionDetailsActivity.this);
				screenerQuestionDialog.setScreenerData(screenerData);
				screenerQuestionDialog.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering and cancelling the timer stop later events and countdown ticks from
		// reaching a destroyed activity.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (tasksTimer != null)
			tasksTimer.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The generated dispatcher checks or requests the location permissions and calls
		// getLocationPermission when they are granted.
		MissionDetailsActivityPermissionsDispatcher.getLocationPermissionWithCheck(this);
	}

	@NeedsPermission({ Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION })
	public void getLocationPermission() {
		getLocation();
	}

	/**
	 * Sends a "verify_account" settings request built from the logged-in user and updatedAccount,
	 * and does nothing when the device is not registered. Account type codes are set per login
	 * kind: "1" Facebook, "2" Twitter, "3" Google Plus, "4" Instagram. On success the mission
	 * details are reloaded. On failure the server's error text goes into the in-page toast bar.
	 */
	private void updateLinkedProfile() {
		DeviceController.getInstance(this);
		RegisterDeviceResponse registerDeviceResponse = DeviceController
				.getRegisterDeviceData(this);
		if (registerDeviceResponse != null) {
			String apiKey = registerDeviceResponse.getApiKey();
			UpdateSettingsParams updateSettingsParams = new UpdateSettingsParams();
			updateSettingsParams.setStart(0);
			updateSettingsParams.setApiKey(apiKey);
			updateSettingsParams.setEndPoint("settings");
			updateSettingsParams.setOperation("verify_account");
			// The request always carries the app access token of the stored user, whatever social
			// account is being linked.
			updateSettingsParams.setAccessToken(UserController.getUser(this)
					.getAccessToken());
			// A null user sends the request with updatedAccount left empty.
			if (user != null) {
				if (user.getUserType() == User.UserType.FACEBOOK) {
					updatedAccount.setName(user.getSocialUserName());
					updatedAccount.setType("1");
				} else if (user.getUserType() == User.UserType.TWITTER) {
					updatedAccount.setName(user.getSocialUserName());
					updatedAccount.setSecret(UserController.getUser(this)
							.getTwitterAccessTokenSecret());
					updatedAccount.setType("2");
				} else if (user.getUserType() == User.UserType.GOOGLE_PLUS) {
					updatedAccount.setName(user.getSocialUserName());
					updatedAccount.setType("3");
				} else if (user.getUserType() == User.UserType.INSTAGRAM) {
					updatedAccount.setName(user.getInstagramName());
					updatedAccount.setType("4");
					updatedAccount.setId(user.getInstagramId());
					updatedAccount.setToken(user.getInstagramkAccessToken());
				}

				// When set, the generic social id and token overwrite any Instagram id and token
				// written just above.
				if (!TextUtils.isEmpty(user.getSocialId())) {
					updatedAccount.setId(user.getSocialId());
				}

				if (!TextUtils.isEmpty(user.getSocialAccessToken())) {
					updatedAccount.setToken(user.getSocialAccessToken());
				}
			}
			updateSettingsParams.setConnectedAccount(updatedAccount);
			ProgressDialog pd = null;
			if (ConnectionController.isInternetConnected(this)) {
				// A finishing activity gets no dialog, so the task may receive a null progress
				// dialog.
				if (!isFinishing())
					pd = UIUtils.showProgressDialog(MissionDetailsActivity.this);
				new UpdateConnectedAccountsAsyncTask(
						MissionDetailsActivity.this, pd) {
					@Override
					public void onResult(
							HttpResponse<ErrorResponse> httpResponse) {
						// Putting the literal first means a null result goes to the error branch
						// instead of throwing.
						if ("success".equals(httpResponse.getResult())) {
							// The reload is skipped when the activity is closing or the mission id
							// is unknown.
							if (!MissionDetailsActivity.this.isFinishing()
									&& mission != null
									&& mission.getId() != null)
								getMissionDetails(mission.getId());
						} else {
							// The toast bar is shown even when the error message is null, in which
							// case it keeps its previous text.
							llToast.setVisibility(View.VISIBLE);
							if (httpResponse.getData().getErrorMessage() != null)
								tvToastNotification.setText(httpResponse
										.getData().getErrorMessage());
						}
					}
				}.execute(updateSettingsParams);
			} else {
				UIUtils.showSnackBar(this, coordinatorLayout,
						R.string.no_connection, R.string.ok);
			}
		}
	}

	@Override
	protected void onSocialLogin(User socialUser) {
		// Each social login builds a fresh ConnectedAccount, so no values carry over from an
		// earlier link attempt.
		this.user = socialUser;
		updatedAccount = new ConnectedAccount();
		updateLinkedProfile();
	}

	@Override
	protected void onSocialFail(String error) {

		if (error != null) {
			UIUtils.showToast(this, error);
		}
	}

	@Override
	protected void onSocialException(Throwable e) {
		// A null message shows nothing.
		if (e.getMessage() != null) {
			UIUtils.showToast(this, e.getMessage());
		}
	}

	/**
	 * Picks which mission to load. A "solnovel" URI's "id" parameter comes first and marks the
	 * start as a deep link. Next comes the "MissionId" extra, used only when no mission was
	 * passed, then the passed mission's id.
	 */
	private void handleDeepLink(Uri data) {

		// Reset first, so only a URI handled in this call can mark the start as a deep link.
		isDeepLink = false;
		RegisterDeviceResponse registerDeviceResponse = DeviceController
				.getRegisterDeviceData(this);

		// No device registration means no API key. The URI is saved with Utils.setCurrentDeepLink
		// and LoginActivity is opened instead of loading anything.
		if (registerDeviceResponse != null) {
			if (ConnectionController.isInternetConnected(this)) {
				// Assumes a URI passed here has a non-null scheme. Only the "solnovel" scheme is
				// accepted.
				if (data != null && data.getScheme().equals("solnovel")) {
                    // Passes the launching intent to Utils.checkAndSaveLog before the id is read
                    // from the URI.
                    Utils.checkAndSaveLog(this, getIntent());
                    id = data.getQueryParameter("id");
                    isDeepLink = true;
				} else if (getIntent().getExtras() != null
						&& getIntent().getExtras().containsKey(
								"MissionId") && mission == null) {
					id = getIntent().getExtras().getString(
							"MissionId");
				} else if (mission != null)
					id = mission.getId();
				else
					UIUtils.showSnackBar(this, coordinatorLayout,
							R.string.no_connection, R.string.ok);
				// A null id, whether from a URI without "id" or an extra without a value, starts
				// no request.
				if (id != null)
					getMissionDetails(id);

			} else
				UIUtils.showSnackBar(this, coordinatorLayout,
						R.string.no_connection, R.string.ok);
		} else {
			if (data != null) {
				Utils.setCurrentDeepLink(data.toString());
			}
			NavigationManager.openActivity(this, LoginActivity.class);
		}
	}

	/**
	 * Fixed table from the element ids the server sends in coachmarks to the view ids on this
	 * screen.
	 */
	private ArrayList<Pair<String, Integer>> coachmarksElements;
	/**
	 * Set from each successful details response. The order of the list is the order of the tour.
	 */
	private ArrayList<Coachmark> coachmarks;

	/**
	 * Lookups take the first pair whose key matches, so each key appears once. A server element id
	 * missing from this table cannot be highlighted.
	 */
	private void initCoachmarks() {
		coachmarksElements = new ArrayList<>();
		coachmarksElements.add(new Pair<String, Integer>(
				"mission_card",
				R.id.flMapContainer));
		coachmarksElements.add(new Pair<>(
				"rules", R.id.tvRules));
		coachmarksElements.add(new Pair<>(
				"mission_type",
				R.id.ivMissionTypeIcon));
		coachmarksElements.add(new Pair<>(
				"tasks_types",
				R.id.llMissionTasks));
		coachmarksElements.add(new Pair<>(
				"mission_completion_time",
				R.id.llYouHaveGot));
		coachmarksElements.add(new Pair<>(
				"mission_time",
				R.id.llExpiresIn));
		coachmarksElements.add(new Pair<>(
				"bonus", R.id.ivCircleBonus));
		coachmarksElements.add(new Pair<>("club",
				R.id.ivClub));
		coachmarksElements.add(new Pair<>(
				"instructions",
				R.id.tvInstructionsText));
		coachmarksElements.add(new Pair<>(
				"share", R.id.ivShare));
	}

	private void initLayout() {
		// A bare dialog exists from the start so getMissionDetails has one to pass when
		// pull-to-refresh skips making a new one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tvGiftTitle = (TextView) findViewById(R.id.tvGiftTitle);
		tvRules = (TextView) findViewById(R.id.tvRules);
		tvMissionTasksCount = (TextView) findViewById(R.id.tvMissionTasksCount);
		llMissionTasks = (LinearLayout) findViewById(R.id.llMissionTasks);
		tvYouHaveGotText = (TextView) findViewById(R.id.tvYouHaveGotText);
		wvInstructions = (WebView) findViewById(R.id.wvInstructions);
		// Makes the instructions WebView start zoomed out to fit the page width.
		wvInstructions.getSettings().setLoadWithOverviewMode(true);
		tvExpireDaysLeft = (TextView) findViewById(R.id.tvExpireDaysLeft);

		tvExpiresInText = (TextView) findViewById(R.id.tvExpiresInText);
		tvYouHaveGotValue = (TextView) findViewById(R.id.tvYouHaveGotValue);

		tvTypeText = (TextView) findViewById(R.id.tvTypeText);
		tvClub = (TextView) findViewById(R.id.tvClub);
		ivClub = (ImageView) findViewById(R.id.ivClub);

		tvBonus = (TextView) findViewById(R.id.tvBonus);
		tvInstructionsText = (TextView) findViewById(R.id.tvInstructionsText);

		btnStartMission = (Button) findViewById(R.id.btnStartMission);
		btnStartMission.setOnClickListener(this);
		// Kept disabled until showMissionDetails enables it from isStartEnabled.
		btnStartMission.setEnabled(false);
		btnStartMission.setTextColor(getResources().getColor(R.color.white));

		svMissionDetails = (ScrollView) findViewById(R.id.svMissionDetails);
		// Every scroll of the details page goes to onScrollChanged, which fades the header bar.
		svMissionDetails.getViewTreeObserver().addOnScrollChangedListener(this);
		flMapContainer = (FrameLayout) findViewById(R.id.flMapContainer);

		llGiftTitle = (LinearLayout) findViewById(R.id.llGiftTitle);
		llFirstSeparator = (LinearLayout) findViewById(R.id.llFirstSeparator);
		llRules = (LinearLayout) findViewById(R.id.llRules);
		llClub = (LinearLayout) findViewById(R.id.llClub);
		llBonus = (LinearLayout) findViewById(R.id.llBonus);
		tvTaskRemainingTimeDHM = (TextView) findViewById(R.id.tvTaskRemainingTimeHM);
		tvTaskRemainingTimeS = (TextView) findViewById(R.id.tvTaskRemainingTimeS);
		tvTaskRemainingTimeLeft = (TextView) findViewById(R.id.tvTaskRemainingTimeLeft);
		tvDonePercentage = (TextView) findViewById(R.id.tvDonePercentage);
		llMissionStatus = (LinearLayout) findViewById(R.id.llMissionsStatus);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivShare.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		flCountryMapInfoWindow = (FrameLayout) findViewById(R.id.flCountyMapInfoWindow);
		ivCountryImage = (ImageView) findViewById(R.id.ivCountyImage);
		llMissionDetailsData = (LinearLayout) findViewById(R.id.llMissionDetailsData);
		ivGiftRaffleIcon = (ImageView) findViewById(R.id.ivGiftRaffleIcon);
		ivMissionTypeIcon = (ImageView) findViewById(R.id.ivMissionTypeIcon);
		rlFadingBar = (RelativeLayout) findViewById(R.id.rlFadingBar);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		tvTitleMissionName = (TextView) findViewById(R.id.tvTitleMissionName);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// The mission from the extras is already set here, so its name shows before the network
		// reply and is stored in TasksController.
		if (mission != null) {
			tvTitleMissionName.setText(mission.getName());
			TasksController.setCurrentMissionName(mission.getName());
		}
		swipeRefreshLayout.setColorSchemeColors(
				getResources().getColor(R.color.cyan), getResources()
						.getColor(R.color.cyan));
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Setting the flag stops getMissionDetails from opening a second progress
						// dialog over the swipe spinner. The spinner is cleared in the response
						// callback.
						isPullToRefresh = true;
						swipeRefreshLayout.setRefreshing(true);
						if (id != null)
							getMissionDetails(id);
					}
				});
		llToast = (LinearLayout) findViewById(R.id.llToast);
		llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
		tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
		ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
		ivCloseToast.setOnClickListener(this);

		llClubBonusSeparator = (LinearLayout) findViewById(R.id.llClubBonusSeparator);
		llClubBonusBetweenSeparator = (LinearLayout) findViewById(R.id.llClubBonusBetweenSeparator);
		llBonusClub = (LinearLayout) findViewById(R.id.llBonusClub);
		llRulesRoot = (LinearLayout) findViewById(R.id.llRulesRoot);
		llRulesRoot.setOnClickListener(this);

		mapInfoWindowView = findViewById(R.id.mapInfoWindowView);
		ivMapPin = (ImageView) findViewById(R.id.ivMapPin);

		// onTouch returns areCoachmarksDisplayed, so the page cannot scroll during the tour.
		svMissionDetails.setOnTouchListener(this);
		flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);
		llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
		ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);
		rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
		ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
		ivCoachmarkArrowUp2 = (ImageView) findViewById(R.id.ivCoachmarkArrowUp2);
		ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);
		textViewCoachMarkTitle = (HtmlTextView) findViewById(R.id.textViewCoachMarkTitle);
		tvCoachMarkContent = (HtmlTextView) findViewById(R.id.tvCoachMarkContent);
		btnCoachmark = (Button) findViewById(R.id.btnCoachmark);
		btnCoachmark.setOnClickListener(this);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		// The same rule is used throughout: text that is all ASCII gets a Latin face, any other
		// text gets the Arabic face.
		if (Utils.isAscii(btnStartMission.getText().toString())) {
			btnStartMission.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.BOLD));
		} else {
			btnStartMission.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}
	}

	/**
	 * Reads the text already placed in each view, so it must run after showMissionDetails, as
	 * getMissionDetails does. mission must be non-null because its name is read at the end. A few
	 * views choose their face from the locale language ("ar") instead of their own text.
	 */
	public void setFont(Mission mission) {
		HighlightRow highlightRow = mission.getHighlightRow();
		if (highlightRow != null) {
			if (Utils.isAscii(highlightRow.getText())) {
				tvGiftTitle.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.NEWS));
			} else {
				tvGiftTitle.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.ARABIC_MEDIUM));
			}
		}

		if (Utils.isAscii(tvRules.getText().toString())) {
			tvRules.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
		} else {
			tvRules.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
		}

		if (Utils.isAscii(tvTypeText.getText().toString())) {
			tvTypeText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
		} else {
			tvTypeText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		if (Utils.isAscii(tvYouHaveGotText.getText().toString())) {
			tvYouHaveGotText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.BOLD));
		} else {
			tvYouHaveGotText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		// The task count follows the device language, not the text that is shown.
		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			tvMissionTasksCount.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.BOLD));
		} else {
			tvMissionTasksCount.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		if (Utils.isAscii(tvExpiresInText.getText().toString())) {
			tvExpiresInText.setTypeface(
					UIUtils.getTypeface(this, TSTypeface.BOLD));
		} else {
			tvExpiresInText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		if (Utils.isAscii(tvYouHaveGotValue.getText().toString())) {
			tvYouHaveGotValue.setTypeface(
					UIUtils.getTypeface(this, TSTypeface.NEWS));
		} else {
			tvYouHaveGotValue.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		if (Utils.isAscii(tvExpireDaysLeft.getText().toString())) {
			tvExpireDaysLeft.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
		} else {
			tvExpireDaysLeft.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		// Bonus alignment follows the script: ASCII text aligns left, other text aligns right.
		if (Utils.isAscii(tvBonus.getText().toString())) {
			tvBonus.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
			tvBonus.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
		} else {
			tvBonus.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
			tvBonus.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
		}

		if (Utils.isAscii(tvClub.getText().toString())) {
			tvClub.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
		} else {
			tvClub.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		// Club alignment depends on the locale, while its typeface above depends on the club
		// name's text.
		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			tvClub.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
		} else {
			tvClub.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
		}

		if (Utils.isAscii(tvInstructionsText.getText().toString())) {
			tvInstructionsText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.BOLD));
		} else {
			tvInstructionsText.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			tvTaskRemainingTimeDHM.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
			tvTaskRemainingTimeS.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
			tvTaskRemainingTimeLeft.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
		} else {
			tvTaskRemainingTimeDHM.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
			tvTaskRemainingTimeS.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
			tvTaskRemainingTimeLeft.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			tvDonePercentage.setTypeface(
					UIUtils.getTypeface(this, TSTypeface.NEWS));

		} else {
			tvDonePercentage.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		if (Utils.isAscii(btnStartMission.getText().toString())) {
			btnStartMission.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.BOLD));
		} else {
			btnStartMission.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_BOLD));
		}

		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
		} else {
			btnCoachmark.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		if (Utils.isAscii(tvToastNotification.getText().toString())) {
			tvToastNotification.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
		} else {
			tvToastNotification.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}

		// Needs the field mission to be set, which getMissionDetails ensures before it calls this.
		if (Utils.isAscii(mission.getName())) {
			tvTitleMissionName.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.NEWS));
		} else {
			tvTitleMissionName.setTypeface(UIUtils.getTypeface(this,
					TSTypeface.ARABIC_MEDIUM));
		}
	}

	/**
	 * Location type 1 replaces the live map with a static country image, a pin and an inline info
	 * view. Any other type loads the Google map asynchronously, and the container stays INVISIBLE
	 * until showMissionLocations makes it visible. A null mission only logs, and the details
	 * callback calls initMap again.
	 */
	private void initMap() {
		if (mission == null) {
			Log.v("SolnoVel", "Mission = null");
		} else if (mission.getLocationType() == 1) {
			flCountryMapInfoWindow.setVisibility(View.VISIBLE);
			flMapContainer.setVisibility(View.GONE);
			PicassoManager.getInstance().load(mission.getCountyImage()).fit().into(ivCountryImage);
			displayCountryMapPin();

			// Fills the inline info view directly, because the map's info window adapter is not
			// used for this layout.
			UIInflater.displayMissionDetails(this, mapInfoWindowView,
					mission, null,
					null, null);

		} else {
			// Without Play Services the map card is never requested, and only a toast appears.
			if (Utils.isGooglePlayServiceAvailable(this)) {
				flMapContainer.setVisibility(View.INVISIBLE);
				// Try to obtain the map from the SupportMapFragment.
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
				// Check if we were successful in obtaining the map.
				if (mapFragment != null)
					mapFragment.getMapAsync(this);
			} else {
				UIUtils.showToast(this, R.string.google_play_not_available);
			}
		}
	}

	/**
	 * The pin icon is the mission type's icon, or the mission's map icon when the type or its icon
	 * is missing or empty. A failed load retries while the shared failTries is at most 2: starting
	 * from 0 that is three retries, after which the counter resets to 0.
	 */
	private void displayCountryMapPin() {
		String mapIcon = "";
		if (mission.getMissionType() != null
				&& mission.getMissionType().getIcon() != null) {
			mapIcon = mission.getMissionType().getIcon();
		}
		if (mapIcon == null || mapIcon.isEmpty()) {
			mapIcon = mission.getMapIcon();
		}
		PicassoManager.getInstance().load(mapIcon)
				.into(countryPinTarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// The same pin drawing is used as on the live map, but here the bitmap
						// goes into a plain ImageView and is not whitened first.
						Bitmap pin = generatePinIcon(bitmap);
						ivMapPin.setImageBitmap(pin);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						Log.v("SolnoVel", "Pin onLoadingFailed");
						if (failTries <= 2) {
							failTries++;
							displayCountryMapPin();
						} else {
							failTries = 0;
						}
					}
				});
	}

	/**
	 * Needs device registration for the API key. It sends the mission id to the "missions"
	 * endpoint. In the callback, showMissionDetails runs before setFont because setFont reads the
	 * texts it writes, and showCoachmarks runs last so the tour sees the filled layout.
	 */
	private void getMissionDetails(String id) {
		RegisterDeviceResponse registerDeviceResponse = DeviceController
				.getRegisterDeviceData(this);
		if (registerDeviceResponse != null) {
			String apiKey = registerDeviceResponse.getApiKey();
			MissionParams missionParams = new MissionParams();
			missionParams.setId(id);
			missionParams.setApiKey(apiKey);
			missionParams.setAccessToken(UserController.getUser(this)
					.getAccessToken());
			missionParams.setEndPoint("missions");
			missionParams.setStart(0);

			// When isPullToRefresh is set, the existing progressDialog field is passed on instead
			// of a new one.
			if (!isPullToRefresh)
				progressDialog = UIUtils.showProgressDialog(this);
			new GetMissionsDetailsAsyncTask(MissionDetailsActivity.this,
					progressDialog) {
				@Override
				public void onResult(
						HttpResponse<MissionDetails> httpResponse) {
					// The swipe spinner stops whatever the outcome.
					swipeRefreshLayout.setRefreshing(false);
					// A null response or a result other than "success" leaves the screen
					// unchanged.
					if (httpResponse != null && httpResponse.getResult().equals("success")) {
						if (mission == null) {
							mission = httpResponse.getData().getMission();
							initMap();
						}
						// A mission opened from the notification bar is replaced by the fresh
						// copy, and the map is rebuilt once. Clearing the flag keeps later
						// refreshes from doing this again.
						if (isOpenedFromNotificationBar) {
							mission = httpResponse.getData().getMission();
							initMap();
							isOpenedFromNotificationBar = false;
						}
						coachmarks = httpResponse.getCoachmarks();
						llMissionDetailsData.setVisibility(View.VISIBLE);
						// TasksController receives the id only when the response carries one.
						if (httpResponse.getData().getMission().getId() != null)
							TasksController.setCurrentMissionId(httpResponse.getData().getMission().getId());
						showMissionDetails(httpResponse.getData());
						setFont(httpResponse.getData().getMission());
						showCoachmarks();

					}
				}
			}.execute(missionParams);
		}
	}

	/**
	 * Deletes the stored answer for each listed task under the current userMissionId. A null list
	 * does nothing.
	 */
	private void removeTasksAnswers(ArrayList<Long> tasksToTruncate) {
		if (tasksToTruncate != null) {
			for (long taskId : tasksToTruncate) {
				DatabaseController.getInstance(MissionDetailsActivity.this)
						.removeUserAnswer(String.valueOf(taskId), userMissionId);

			}
		}
	}

	/**
	 * Turns the interactive areas and the swipe refresh off during the tour and back on when it
	 * ends.
	 */
	private void setControlsEnabled(boolean enabled) {
		UIUtils.setViewsEnabled(llMissionDetailsData, enabled);
		UIUtils.setViewsEnabled(rlFadingBar, enabled);
		UIUtils.setViewsEnabled(llToast, enabled);
		UIUtils.setViewsEnabled(llBottomBar, enabled);
		swipeRefreshLayout.setEnabled(enabled);
	}

	/**
	 * Linear search over coachmarksElements that returns 0 when no key matches.
	 * showCoachmark(Coachmark) draws only when findViewById returns a view for the id.
	 */
	private int getCoachmarkViewId(String idString) {
		int resourceId = 0;
		for (int i = 0; i < coachmarksElements.size(); i++) {
			if (coachmarksElements.get(i).first.equals(idString)) {
				resourceId = coachmarksElements.get(i).second;
				break;
			}
		}
		return resourceId;
	}

	/**
	 * Runs only when the response had coachmarks and the "COACHMARK_MISSION_DETAILS" flag is not
	 * yet set. The tour then begins 100 ms later on the handler, which disables the controls first
	 * and always starts at the first coachmark.
	 */
	private void showCoachmarks() {
		if (coachmarks != null && !Utils.isCoachmarkDisplayed(MissionDetailsActivity.this, "COACHMARK_MISSION_DETAILS")) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					areCoachmarksDisplayed = true;
					setControlsEnabled(false);
					currentCoachmarkIndex = 0;
					int viewId = getCoachmarkViewId(coachmarks.get(
							currentCoachmarkIndex)
							.getElementId());
					View viewWithCoachmark = findViewById(viewId);
					flCoachmarks.setVisibility(View.VISIBLE);


					showCoachmark(coachmarks.get(0));
				}

			}, 100);
		}
	}

	/**
	 * Places the bubble and its arrow around a glow rectangle according to the coachmark's
	 * arrowDirection: "right", "left", "top" or "bottom". If the bubble would pass the bottom of
	 * the root view, the page is scrolled to 300dp and topDelta records the shift. The dimmed
	 * background is drawn full window size, with the glow enlarged by 20dp and moved up by
	 * topDelta.
	 */
	public void showCoachmark(int glowX, int glowY, int glowWidth,
			int glowHeight, Coachmark coachmark) {
		int windowWidth = findViewById(android.R.id.content).getWidth();
		int windowHeight = findViewById(android.R.id.content).getHeight();
		// dbToPx converts dp to pixels. At density 3, this 20dp equals 60 px added to both glow
		// sides.
		int glowDelta = (int) Utils.dbToPx(this, 20);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlCoachmarkContent
				.getLayoutParams();
		RelativeLayout.LayoutParams arrowLP = (RelativeLayout.LayoutParams) ivCoachmarkArrowUp
				.getLayoutParams();
		RelativeLayout.LayoutParams arrowLP2 = (RelativeLayout.LayoutParams) ivCoachmarkArrowUp2
				.getLayoutParams();
		ivCoachmarkArrowUp.setVisibility(View.VISIBLE);
		ivCoachmarkArrowUp2.setVisibility(View.GONE);

		// An empty title hides the title view, so the content stays at the top of the bubble.
		if (!TextUtils.isEmpty(coachmark.getTitle())) {
			textViewCoachMarkTitle.setVisibility(View.VISIBLE);
			textViewCoachMarkTitle.setHtml(coachmark.getTitle());
		} else {
			textViewCoachMarkTitle.setVisibility(View.GONE);
		}

		// HTML content and its remote images are set inside try, so a failure leaves the content
		// hidden while the bubble and arrow are still positioned.
		try {
			tvCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(tvCoachMarkContent));
			rlCoachmarkContent.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ex.getMessage();
		}

		int left = 0, top = 0, right = 0, bottom = 0;
		int arrowLeft = 0, arrowTop = 0, arrowRight = 0, arrowBottom = 0;
		// Reset for every bubble. Only the "right" and "top" branches set it again.
		topDelta = 0;
		Log.v("SolnoVel", "showCoachmark 2");

		// Bubble sits left of the target, vertically centred on it. At density 3 with glowY 1600,
		// a 400 px bubble (half is 200) and 50dp = 150 px, the bottom is 1950. If rootView is 1800
		// high, the page scrolls 900 px and top becomes 1600 - 200 + glowHeight/2 - 900.
		if (coachmark.getArrowDirection().equals("right")) {
			Log.v("SolnoVel", "showCoachmark 3");
			if ((glowY + (llCoachmark.getHeight() / 2)
					+ (int) Utils.dbToPx(this, 50)) > rootView.getHeight()) {
				svMissionDetails.scrollTo(0, (int) Utils.dbToPx(this, 300));
				top = glowY - (llCoachmark.getHeight() / 2) + (glowHeight / 2)
						- (int) Utils.dbToPx(this, 300);
				topDelta = (int) Utils.dbToPx(this, 300);
			} else
				top = glowY - (llCoachmark.getHeight() / 2) + (glowHeight / 2);
			// The right margin stops the bubble at the glow's left edge, and the negative left
			// margin lets it extend past the screen's left side.
			right = windowWidth - glowX;
			left = -(glowWidth);
			bottom = 0;
			arrowLeft = glowX + (glowWidth / 2)
					- (ivCoachmarkArrowUp.getHeight() / 2);
			arrowTop = llCoachmark.getTop() + llCoachmark.getHeight() / 2;
			ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);
		} else if (coachmark.getArrowDirection().equals("left")) {
			top = glowY - (llCoachmark.getHeight() / 2) + (glowHeight / 2)
					+ (ivCoachmarkArrowUp.getHeight() / 2);
			left = glowWidth;
			right = 0;
			bottom = 0;
			arrowLeft = flCoachmarks.getLeft() + (int) Utils.dbToPx(this, 10);
			arrowTop = llCoachmark.getHeight() / 2;
			ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);

			if ((glowY + (llCoachmark.getHeight() / 2)) > rootView.getHeight()) {
				svMissionDetails.scrollTo(0, (int) Utils.dbToPx(this, 300));
			}
		} else if (coachmark.getArrowDirection().equals("top")) {
			Log.v("SolnoVel", "showCoachmark 4");
			if ((glowY + (llCoachmark.getHeight() / 2)
					+ (int) Utils.dbToPx(this, 50)) > rootView.getHeight()) {
				svMissionDetails.scrollTo(0, (int) Utils.dbToPx(this, 300));
				top = glowY + glowHeight - (int) Utils.dbToPx(this, 300);
				topDelta = (int) Utils.dbToPx(this, 300);
			} else
				top = glowY + glowHeight + (int) Utils.dbToPx(this, 10);

			arrowLeft = glowX + (glowWidth / 2);
			arrowTop = 0;
			ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
		} else if (coachmark.getArrowDirection().equals("bottom")) {
			top = 0;
			arrowLeft = glowX + (glowWidth / 2) + ivCoachmarkArrowUp.getWidth()
					/ 2;
			arrowTop = 0;
			ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
			
			ivCoachmarkArrowUp.setVisibility(View.GONE);
			ivCoachmarkArrowUp2.setVisibility(View.VISIBLE);
			ivCoachmarkArrowUp2.setImageResource(R.drawable.arrow_down);
		}

		// Subtracting topDelta keeps the highlight on the view after the page has moved up by the
		// same amount.
		Bitmap bitmap = UIUtils.drawCoachmarkGlow(this, windowWidth,
				windowHeight, glowX, glowY - topDelta,
				glowWidth + glowDelta, glowHeight + glowDelta);
		// In the Arabic locale, the arrows are also aligned to the parent's end and start, and the
		// second arrow's start margin is computed from half the glow width minus 40dp.
		if (!(this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar"))) {
			arrowLP.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
			arrowLP2.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
			lp.setMargins(left, top, right, bottom);
		} else {
			arrowLP.addRule(RelativeLayout.ALIGN_PARENT_END);
			arrowLP2.addRule(RelativeLayout.ALIGN_PARENT_START);
			arrowLP.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
			arrowLP2.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
			arrowLP.setMarginEnd(arrowLeft);
			arrowLP2.setMarginStart(glowWidth / 2 - (int) Utils.dbToPx(this, 40));
			lp.setMargins(left, top, right, bottom);
		}

		rlCoachmarkContent.setLayoutParams(lp);
		ivCoachmarkArrowUp.setLayoutParams(arrowLP);

		ivCoachmarkBackground.setImageBitmap(bitmap);

		// Each coachmark supplies its own button label, for example a "next" or "done" text.
		btnCoachmark.setText(coachmark.getButtonLabel());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume, so a mission that became live while another screen was open
		// shows its progress and countdown.
		showMissionStatus();
		// Returns the page to the top on every resume.
		svMissionDetails.scrollTo(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores missionDetails for share, club and start actions, then fills each section from the
	 * mission. Rules are skipped when null. The start button is enabled and turned cyan only when
	 * isStartEnabled is true; otherwise it stays disabled with white text.
	 */
	private void showMissionDetails(MissionDetails missionDetails) {
		this.missionDetails = missionDetails;
		if (missionDetails.getMission().getName() != null)
			tvTitleMissionName.setText(missionDetails.getMission().getName());
		showMissionDetailsTitle(missionDetails.getMission());
		if (missionDetails.getMission().getRules() != null)
			showMissionRules(missionDetails.getMission().getRules());
		showMissionTypeIcon(missionDetails.getMission().getMissionType());
		showMissionTasksDetails(missionDetails.getMission().getTasksTypes(),
				missionDetails.getMission().getTasksCount());
		UIUtils.showWebViewContent(this, wvInstructions, missionDetails
				.getMission().getInstructions());
		showMissionDateTime(missionDetails.getMission());
		showMissionBonusAndClub(missionDetails.getMission());
		this.svMissionDetails.setVisibility(View.VISIBLE);
		btnStartMission.setEnabled(false);
		if (missionDetails.getMission().isStartEnabled()) {
			btnStartMission.setEnabled(true);
			btnStartMission.setBackgroundColor(getResources().getColor(R.color.cyan));
		} else {
			btnStartMission.setEnabled(false);
			btnStartMission.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void showMissionTypeIcon(MissionType missionType) {
		// Assumes the mission type is non-null; its icon is fitted into the header view.
		PicassoManager.getInstance().load(missionType.getIcon())
				.fit()
				.into(ivMissionTypeIcon);
	}

	/**
	 * Runs when the intent carries "MissionStatus" or TasksController reports LIVE. A LIVE mission
	 * shows its percentage done and a countdown and relabels the button as continue. IN_REVIEW
	 * shows the passed percentage and hides the start button. TasksController's status is always
	 * reset to NONE at the end.
	 */
	private void showMissionStatus() {
		Intent intent = getIntent();
		if ((intent.getExtras() != null && intent.getExtras().containsKey(
				"MissionStatus"))
				|| (TasksController.getMissionStatus() != null && TasksController
						.getMissionStatus() == MissionStatus.LIVE)) {

			// The intent extra takes priority. The controller's status is used only when the extra
			// is missing.
			missionStatus = intent.getStringExtra("MissionStatus");
			String missionStartDate = intent.getStringExtra("MissionStartDate");
			String missionDonePercentage = intent
					.getStringExtra("MissionDonePercentage");
			if (missionStatus == null
					&& TasksController.getMissionStatus() != null) {
				missionStatus = TasksController.getMissionStatus().name();
			}

			if (missionStatus != null
					&& missionStatus.equals(MissionStatus.LIVE.name())) {
				llMissionStatus.setVisibility(View.VISIBLE);
				// userMissionId is searched in order: intent extra, the start details in
				// TasksController, then shared preferences.
				userMissionId = intent.getStringExtra("UserMissionId");

				if (userMissionId == null
						&& TasksController.getMissionStartDetails() != null)
					userMissionId = TasksController.getMissionStartDetails()
							.getUserMissionId();
				if(userMissionId == null){
					userMissionId = TasksController.getUserMissionIdFromSharedPrefs(MissionDetailsActivity.this);
				}
				if (userMissionId != null && !userMissionId.isEmpty()) {
					// Needs a numeric userMissionId for both database counts.
					int tasksCount = DatabaseController.getInstance(
							MissionDetailsActivity.this).getTasksCount(
							Integer.valueOf(userMissionId));
					float answeredTasksCount = DatabaseController.getInstance(
							MissionDetailsActivity.this).getUserAnswersCount(
							Integer.valueOf(userMissionId));

					float percentage = 0;
					if (tasksCount > 0) {
						// Float division gives, for example, 3 answered of 8 tasks = 37.5, which
						// is shown as " 37% " after the int cast. Zero tasks leaves 0, and any
						// value above 100 is capped.
						percentage = answeredTasksCount / tasksCount * 100;
					}
					if (percentage > 100)
						percentage = 100;

					Spanned donePercentage = Html.fromHtml(String.format(
							"<font color='black' > %1s%% </font> "
									+ getString(R.string.done), (int) percentage));
					tvDonePercentage.setText(donePercentage);
				}

				// The intent's start date is a fallback only. startTasksTimer prefers the date
				// stored in the database.
				startTasksTimer(missionStartDate);
				btnStartMission.setText(R.string.continue_mission);
			} else if (missionStatus != null
					&& missionStatus.equals(MissionStatus.IN_REVIEW.name())) {
				llMissionStatus.setVisibility(View.VISIBLE);
				// Shows "100%" when no done percentage was passed.
				String done = "100%";
				if (missionDonePercentage != null)
					done = missionDonePercentage;
				Spanned donePercentage = Html.fromHtml(String.format(
						"<font color='black' > %1s </font> "
								+ getString(R.string.done), done));
				tvDonePercentage.setText(donePercentage);

				tvTaskRemainingTimeDHM.setTextColor(Color.BLACK);
				tvTaskRemainingTimeDHM.setText(R.string.in_review);
				btnStartMission.setVisibility(View.GONE);
			}
			Log.v("SolnoVel", "Mission Status " + missionStatus);
		}

		// Clearing the status means a later resume relies on the intent extras alone.
		TasksController.setMissionStatus(MissionStatus.NONE);
	}

	/**
	 * Reward types "3" and "4" show the highlight row with its text and icon, when a highlight row
	 * exists. Other types hide it and its separator. A null reward leaves both views as they were.
	 */
	private void showMissionDetailsTitle(Mission mission) {
		if (mission.getReward() != null) {
			String rewardType = mission.getReward().getType();
			if (rewardType.equals("3")
					|| rewardType
							.equals("4")) {
				HighlightRow missionTitleObject = mission.getHighlightRow();
				if (missionTitleObject != null) {
					tvGiftTitle.setText(missionTitleObject.getText());
					llGiftTitle.setVisibility(View.VISIBLE);
					PicassoManager.getInstance().load(missionTitleObject.getIcon())
							.fit()
							.into(ivGiftRaffleIcon);
					llFirstSeparator.setVisibility(View.VISIBLE);
				}
			} else {
				llGiftTitle.setVisibility(View.GONE);
				llFirstSeparator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bonus and club are shown separately when their text or name is present. The whole section is
	 * hidden only when both objects are null, and the middle separator with 7dp margins appears
	 * only when both exist.
	 */
	private void showMissionBonusAndClub(Mission mission) {
		if ((mission.getBonus() != null && mission.getBonus().getText() != null)) {
			tvBonus.setText(mission.getBonus().getText());
			llBonus.setVisibility(View.VISIBLE);
		}
		if (mission.getClub() != null && mission.getClub().getName() != null) {
			tvClub.setText(mission.getClub().getName());
			llClub.setVisibility(View.VISIBLE);
			// Only a mission with a named club makes the row clickable. onClick then calls
			// openClubDetails.
			llClub.setClickable(true);
			llClub.setOnClickListener(this);
			PicassoManager.getInstance().load(mission.getClub().getIcon())
					.fit()
					.into(ivClub);
		}

		if (mission.getClub() == null && mission.getBonus() == null) {
			llBonusClub.setVisibility(View.GONE);
			llClubBonusSeparator.setVisibility(View.GONE);
		}

		if (mission.getClub() != null && mission.getBonus() != null) {
			llClubBonusBetweenSeparator.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llClubBonusBetweenSeparator
					.getLayoutParams();
			mlp.topMargin = (int) Utils.dbToPx(this, 7);
			mlp.bottomMargin = (int) Utils.dbToPx(this, 7);
			llClubBonusBetweenSeparator.setLayoutParams(mlp);
		} else
			llClubBonusBetweenSeparator.setVisibility(View.GONE);
	}

	/**
	 * Acts only when missionTime is non-empty. An expiry digit of 1 or less shows the unit in red,
	 * for example " 1.0 day" with "day" in red. Larger values show " 3.0 days" in plain text,
	 * since the value goes through a float. A null expiry shows "-" for the time allowed.
	 */
	private void showMissionDateTime(Mission mission) {
		if (mission.getMissionTime() != null
				&& !mission.getMissionTime().isEmpty()) {
			if (mission.getExpiryDate() != null) {
				Spanned expireDaysLeftSpanned;
				String timeUnit = mission.getExpiryDate().getUnit();
				float timeValue = mission.getExpiryDate().getDigit();

				if (mission.getExpiryDate().getDigit() > 1) {
					expireDaysLeftSpanned = Html.fromHtml(String.format(
							"<font color='black' > %1s" + "</font> %2s",
							String.valueOf(timeValue), timeUnit));
				} else {
					expireDaysLeftSpanned = Html
							.fromHtml(String
									.format("<font color='black' > %1s"
											+ "</font> <font color='#e95151' > %2s" + "</font>",
											String.valueOf(timeValue), timeUnit));
				}

				tvExpireDaysLeft.setText(expireDaysLeftSpanned);

				// The mission time is followed by the localized minutes suffix, for example " 30
				// min".
				Spanned youHaveGotSpanned = Html.fromHtml(String.format(
						"<font color='black' > %1s" + "</font> %2s",
						mission.getMissionTime(),
						getString(R.string.min)));
				tvYouHaveGotValue.setText(youHaveGotSpanned);

			} else {
				tvYouHaveGotValue.setText("-");
			}
		}
	}

	/**
	 * Writes the total count, then inflates one row per task type with its count, text and icon.
	 * tasksTypes must be non-null. In the Arabic locale, the horizontal strip is scrolled to its
	 * right end 100 ms later.
	 */
	private void showMissionTasksDetails(ArrayList<TasksTypes> tasksTypes,
			int tasksCount) {
		tvMissionTasksCount.setText(String.format("%d "
				+ getString(R.string.tasks), tasksCount));
		// Clearing first keeps a refresh from appending rows twice.
		llMissionTasks.removeAllViews();
		for (int i = 0; i < tasksTypes.size(); i++) {

			View view = getLayoutInflater().inflate(
					R.layout.list_item_mission_task_details, null);

			TextView tvTasksDetailsCount = (TextView) view
					.findViewById(R.id.tvTasksCount);
			TextView tvTaskTypeText = (TextView) view
					.findViewById(R.id.tvTaskTypeText);

			tvTasksDetailsCount.setTextColor(getResources().getColor(
					R.color.black_222222));
			tvTaskTypeText.setTextColor(getResources().getColor(
					R.color.gray_tasks_type));

			ImageView ivTaskTypeIcon = (ImageView) view
					.findViewById(R.id.ivTaskTypeIcon);
			ImageView ivTaskDetailsPlusSign = (ImageView) view
					.findViewById(R.id.ivTaskDetailsPlusSign);

			final TasksTypes taskType = tasksTypes.get(i);

			tvTasksDetailsCount.setText(String.valueOf(taskType.getCount()));
			String s = taskType.getText();
			tvTaskTypeText.setText(s);


			PicassoManager.getInstance().load(taskType.getIcon())
					.fit()
					.into(ivTaskTypeIcon);

			// The last item has no plus sign after it
			if (tasksTypes.size() > 1 && i + 1 != tasksTypes.size()) {
			} else {

				// Reached for the last row, and also for a single row. The hidden plus sign is
				// replaced by 7dp of right padding.
				ivTaskDetailsPlusSign.setVisibility(View.GONE);
				tvTaskTypeText.setPadding(tvTaskTypeText.getPaddingStart(),
						tvTaskTypeText.getPaddingTop(),
						(int) Utils.dbToPx(this, 7),
						tvTaskTypeText.getPaddingBottom());
			}

			if (Utils.isAscii(s)) {
				tvTasksDetailsCount.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.BOOK));
				tvTaskTypeText.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.MEDIUM));
			} else {
				tvTasksDetailsCount.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.ARABIC_MEDIUM));
				tvTaskTypeText.setTypeface(UIUtils.getTypeface(this,
						TSTypeface.ARABIC_MEDIUM));
			}
			llMissionTasks.addView(view);
		}
		if (this.getResources().getConfiguration().locale.getLanguage()
				.equals("ar")) {
			horizontalScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	private void showMissionRules(ArrayList<MissionRule> rules) {
		llRules.removeAllViews();
		int size = rules.size();

		if (size > 0) {
			for (int i = 0; i < rules.size(); i++) {
				if (rules.get(i).getDeepLink() != null)
					if (!TextUtils.isEmpty(rules.get(i).getDeepLink())
						&& rules.get(i).getDeepLink()
							.equalsIgnoreCase("solnovel://install_instagram")) {
					isInstrageamRequired = true;
					// The install rule is hidden when Instagram is already installed
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(
									"com.instagram.android");
					if (intent != null) {
						// Skipping here also skips the separator check below, so the row before it
						// keeps its separator.
						continue;
					}
				}
				View ruleView = getLayoutInflater().inflate(
						R.layout.list_item_mission_rule, llRules, false);
				ImageView ivRuleIcon = (ImageView) ruleView
						.findViewById(R.id.ivRuleIcon);
				TextView tvRuleText = (TextView) ruleView
						.findViewById(R.id.tvRuleText);
				ImageView ivRuleStatusIcon = (ImageView) ruleView
						.findViewById(R.id.ivRuleStatusIcon);

				TextView tvRuleDesc = (TextView) ruleView.findViewById(R.id.tvRuleDesc);
				tvRuleText
						.setTextColor(getResources().getColor(R.color.black_222222));

				LinearLayout llRuleDesc = (LinearLayout) ruleView.findViewById(R.id.llRuleDesc);
				LinearLayout llSeparator = (LinearLayout) ruleView
						.findViewById(R.id.llSeparator);

				// No separator after the last rule index.
				if (i == rules.size() - 1) {
					llSeparator.setVisibility(View.GONE);
				}

				if (Utils.isAscii(rules.get(i).getText())) {
					tvRuleText.setTypeface(UIUtils.getTypeface(this,
							TSTypeface.NEWS));
					tvRuleDesc.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
				} else {
					tvRuleText.setTypeface(UIUtils.getTypeface(this,
							TSTypeface.ARABIC_MEDIUM));
					tvRuleDesc.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

				}
				tvRuleText.setText(rules.get(i).getText());
				tvRuleText.setOnClickListener(this);
				tvRuleDesc.setOnClickListener(this);
				ruleView.setOnClickListener(this);
				// All rule rows share this id, which is what onClick switches on.
				ruleView.setId(R.id.ruleView);
				ivRuleStatusIcon.setOnClickListener(this);

				if (rules.get(i).getDeepLink() != null
						&& !rules.get(i).getDeepLink().isEmpty()) {
					// The click handler reads the link back from the tag, so an untagged view does
					// nothing when tapped.
					tvRuleText.setTag(rules.get(i).getDeepLink());
					tvRuleDesc.setTag(rules.get(i).getDeepLink());
					ruleView.setTag(rules.get(i).getDeepLink());
					ivRuleStatusIcon.setTag(rules.get(i).getDeepLink());
				}

				if (rules.get(i).getDesc() != null && !rules.get(i).getDesc().isEmpty()) {
					tvRuleDesc.setText(rules.get(i).getDesc());
				} else
					llRuleDesc.setVisibility(View.GONE);

				// The lock state is encoded in the status icon file name, e.g. "..._locked.png"
				String locked = rules.get(i).getLocked();
				if (locked != null) {
					// The lock state is the text between the last '_' and the last '.'. For
					// example, "rule_locked.png" gives "locked", and the rule text turns red with
					// a medium face.
					String lockState = locked.substring(locked.lastIndexOf('_') + 1, locked.lastIndexOf('.'));

					if (lockState.equals("locked")) {
						tvRuleText.setTextColor(getResources().getColor(R.color.color_rate_red));
						if (!(this.getResources().getConfiguration().locale.getLanguage().equals("ar"))) {
							tvRuleText.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
						} else {
							tvRuleText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
						}
					}
				}
				PicassoManager.getInstance().load(rules.get(i).getIcon())
						.fit()
						.into(ivRuleIcon);

				PicassoManager.getInstance().load(rules.get(i).getLocked())
						.fit()
						.into(ivRuleStatusIcon);

				llRules.addView(ruleView);
			}
		} else {
			llFirstSeparator.setVisibility(View.GONE);
			llRulesRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * Location type 0 uses the device's current location, or the copy saved in shared preferences.
	 * Other types use the first entry of the mission's location list. Disabled location services,
	 * or no location found, fall back to the registered default. The container is made visible
	 * after the pin load starts.
	 */
	public void showMissionLocations(Mission mission) {
		missionLocation = new MissionLocation();
		if (LocationController.getInstance(this, false).isLocationServicesEnabled()) {
			if (mission.getLocationType() == 0) {
				if (LocationController.getInstance(this, false)
						.getCurrentLocation() != null) {
					this.missionLocation.setLatitude(String.valueOf(LocationController
							.getInstance(this, false).getCurrentLocation().getLatitude()));
					this.missionLocation
							.setLongitude(String.valueOf(LocationController
									.getInstance(this, false).getCurrentLocation()
									.getLongitude()));
				} else {
					this.missionLocation = Utils
							.getCurrentLocationFromSharedPrefs(this);
				}
			} else {
				if (mission.getLocationList() != null && mission.getLocationList().size() > 0) {
					this.missionLocation = mission.getLocationList().get(0);
				}
			}
		} else {
			setMissionFromDefaultLocation();
		}
		if (this.missionLocation == null) {
			setMissionFromDefaultLocation();
		}
		loadPinAndDisplayMapCard(mission);
		flMapContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits the registered default "lat,lng" string at the comma. For example, "10.5,20.25" gives
	 * latitude "10.5" and longitude "20.25". It expects registration data and both parts to exist.
	 */
	private void setMissionFromDefaultLocation() {
		this.missionLocation = new MissionLocation();
		String[] loc = DeviceController.getRegisterDeviceData(this)
				.getDefaultLocation().split(",");
		this.missionLocation.setLatitude(loc[0]);
		this.missionLocation.setLongitude(loc[1]);
	}

	/**
	 * Does nothing without a location latitude. The bitmap passed in the extras is used directly.
	 * Otherwise the type icon, or the map icon when that is null, is loaded and retried on failure
	 * through the shared failTries counter.
	 */
	private void loadPinAndDisplayMapCard(final Mission mission) {

		if (missionLocation != null && this.missionLocation.getLatitude() != null) {
			if (missionIcon != null)
				displayMapPin(missionIcon, mission);
			else {
				String missionIcon = null;
				if (mission.getMissionType() != null)
					missionIcon = mission.getMissionType().getIcon();
				if (missionIcon == null)
					missionIcon = mission.getMapIcon();
				PicassoManager.getInstance().load(missionIcon).into(mapPinTarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						displayMapPin(bitmap, mission);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						if (failTries <= 2) {
							failTries++;
							loadPinAndDisplayMapCard(mission);
						} else {
							failTries = 0;
						}
					}
				});
			}
		}

	}

	private void displayMapPin(Bitmap loadedImage, final Mission mission) {
		// The coordinates are stored as strings and parsed here, so non-numeric values would
		// throw.
		LatLng latLng = new LatLng(Double.valueOf(missionLocation.getLatitude()),
				Double.valueOf(missionLocation.getLongitude()));

		MarkerOptions markerOptions = new MarkerOptions();
		// The icon is whitened before it is drawn into the pin layout.
		Bitmap mutableBitmapMissionIcon = UIUtils.changeBitmapToWhite(loadedImage);
		Bitmap pin = generatePinIcon(mutableBitmapMissionIcon);
		markerOptions.icon(
				BitmapDescriptorFactory.fromBitmap(pin))
				.position(latLng);

		if (googleMap != null) {
			missionMarker = googleMap.addMarker(markerOptions);
			missionsMarkers.put(missionMarker, mission);
			loadMissionLogo(latLng);
			// Turns off every map gesture, so the map cannot be moved or zoomed by touch.
			googleMap.getUiSettings().setAllGesturesEnabled(false);
		} else {
			UIUtils.showToast(MissionDetailsActivity.this,
					"Google Map Not initialized");
		}
	}

	/**
	 * The info window shows only after the adapter has the images it needs. Cached logo and reward
	 * bitmaps are used directly. A logo loaded from the network is retried through failTries, and
	 * a reward icon that fails to load is not retried. Each success shows the info window and then
	 * moves the camera.
	 */
	private void loadMissionLogo(final LatLng latLng) {
		if (missionLogo != null) {
			infoWindowAdapter.setMissionLogo(missionLogo);

			if (missionRewardIcon != null) {
				infoWindowAdapter.setMissionRewardIcon(missionRewardIcon);
				if (missionMarker != null)
					missionMarker.showInfoWindow();
				moveCameraToProperPosition(latLng);

			} else {
				PicassoManager.getInstance().load(mission.getReward().getIcon())
						.into(rewardIconTarget = new Target() {
							@Override
							public void onPrepareLoad(Drawable placeHolderDrawable) {
							}

							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

								infoWindowAdapter.setMissionRewardIcon(bitmap);
								if (missionMarker != null)
									missionMarker.showInfoWindow();
								moveCameraToProperPosition(latLng);
							}

							@Override
							public void onBitmapFailed(Drawable errorDrawable) {
							}
						});
			}
		} else {
			PicassoManager.getInstance().load(mission.getLogo())
					.into(logoTarget = new Target() {
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							infoWindowAdapter.setMissionLogo(bitmap);
							if (missionMarker != null)
								missionMarker.showInfoWindow();
							moveCameraToProperPosition(latLng);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							if (failTries <= 2) {
								failTries++;
								loadMissionLogo(latLng);
							} else {
								failTries = 0;
							}
						}
					});
		}
	}

	/**
	 * Renders map_pin_mission_details with the given bitmap on a transparent background through
	 * IconGenerator, and returns the resulting marker bitmap.
	 */
	private Bitmap generatePinIcon(Bitmap loadedImage) {
		IconGenerator iconGenerator = new IconGenerator(this);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams((int) Utils.dbToPx(
				this, 15), (int) Utils.dbToPx(this, 15));
		ImageView ivPin = new ImageView(this);
		ivPin.setLayoutParams(lp);
		View pinView = getLayoutInflater().inflate(
				R.layout.map_pin_mission_details, null, false);
		ImageView ivIcon = (ImageView) pinView.findViewById(R.id.ivIcon);
		ivIcon.setImageBitmap(loadedImage);
		iconGenerator.setContentView(pinView);
		ivPin.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconGenerator
				.setBackground(getResources().getDrawable(
						android.R.color.transparent));
		return iconGenerator.makeIcon();
	}

	/**
	 * Zooms to level 14 before reading the projection, so the screen point matches the final zoom.
	 * The new centre is h/2 - 20dp above the pin. With a 600 px container and 20dp = 60 px, the
	 * centre is 240 px above the pin, which puts the pin 60 px from the bottom. Any exception
	 * shows the general error snackbar.
	 */
	private void moveCameraToProperPosition(LatLng latLng) {
		if (latLng != null) {
			try {
				googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				Projection projection = googleMap.getProjection();
				Point point = projection.toScreenLocation(latLng);

				// Shift the camera so the pin sits below the info window
				Point newPoint = new Point(point.x,
						point.y - (flMapContainer.getHeight() / 2)
								+ (int) Utils.dbToPx(MissionDetailsActivity.this, 20));

				LatLng newLatLng = projection.fromScreenLocation(newPoint);
				googleMap.moveCamera(CameraUpdateFactory
						.newLatLng(newLatLng));
			} catch (Exception ex) {
				UIUtils.showSnackBar(this, coordinatorLayout, R.string.general_error_msg, R.string.ok);
			}

		}
	}

	/**
	 * The start date is taken from the database by mission id and userMissionId, or from startDate
	 * when none is stored. Remaining minutes are missionTime minus elapsed minutes, split into
	 * days, hours and minutes. A Timer then ticks every second and posts formatted text to the
	 * handler. Nothing happens without a mission time, and any exception is sent to Crashlytics
	 * with the start date.
	 */
	public void startTasksTimer(String startDate)
	{
		String missionStartDate = "";
		try {
			if (mission == null || mission.getMissionTime() == null)
				return;
			if(userMissionId != null && !userMissionId.isEmpty()) {
				missionStartDate = DatabaseController.getInstance(MissionDetailsActivity.this)
						.getMissionStartDate(mission.getId(), userMissionId);
			}
			missionTime = mission.getMissionTime();

			if (missionDetails != null)
				missionDetails.getMission().setMissionTime(missionTime);

			if ((missionStartDate == null || missionStartDate.isEmpty()) && startDate != null)
				missionStartDate = startDate;

			if (missionStartDate != null) {
				DateTime dateTime = new DateTime(missionStartDate);
				long secondsFrom = dateTime.numSecondsFrom(DateTime.now(TimeZone.getDefault()));
				// numSecondsFrom measures from the start to now. For a start 1000 s ago that is
				// 1000, so 16 whole minutes have elapsed.
				long mins = Math.abs(secondsFrom / 60);
				// missionTime must be a whole number. With "90" and 16 minutes elapsed, 74 minutes
				// remain.
				long remainingTime = Integer.valueOf(missionTime) - mins;

				if (tasksTimer != null) {
					tasksTimer.cancel();
					tasksTimer.purge();
					tasksTimer = null;
				}
				tasksTimer = new Timer();

				missionTimeMinutes = (int) remainingTime;

				// 74 minutes gives 0 days, 1 hour and 74 - 60 = 14 minutes.
				days = missionTimeMinutes / 60 / 24;
				hours = missionTimeMinutes / 60 - (days * 24);
				minutes = missionTimeMinutes - hours * 60 - days * 24 * 60;

				// The second hand continues the elapsed seconds: 1000 % 60 = 40, so it starts at
				// 19. One minute is taken away because that partial minute is already counted in
				// the seconds, giving 1 h 13 m 19 s.
				seconds = (int) (secondsFrom % 60);
				seconds = 59 - seconds;
				minutes = minutes - 1;

				tasksTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// A negative field borrows from the next larger one and is then set back
						// to 59 (or 23 for hours) while the larger field is still non-negative.
						seconds--;

						if (seconds < 0)
							minutes--;
						if (minutes < 0)
							hours--;
						if (hours < 0) {
							days--;

							if (days >= 0) {
								hours = 23;
							}
						}
						if (minutes < 0 && hours >= 0)
							minutes = 59;
						if (seconds < 0 && minutes >= 0)
							seconds = 59;

						// Clamping keeps every field at zero once the countdown has run out.
						if (days <= 0)
							days = 0;
						if (hours <= 0)
							hours = 0;
						if (minutes <= 0)
							minutes = 0;
						if (seconds <= 0)
							seconds = 0;

						if (seconds > 60)
							seconds = seconds % 60;

						final Spanned formattedTasksTimeDHM;
						final Spanned formattedTasksTimeS;
						final Spanned formattedTasksTimeLeft;

						// The largest non-zero unit selects the format, for example "1 h : 13 m :
						// " with "19" seconds, or minutes only when days and hours are 0.
						if (days > 0) {
							formattedTasksTimeDHM = Html
									.fromHtml(String
											.format("<font color='black' > %1s" + "</font> "
															+ getString(R.string.d)
															+ " : <font color='black' > %2s"
															+ "</font> " + getString(R.string.h)
															+ " : <font color='black' > %3s"
															+ "</font> " + getString(R.string.m)
															+ " : ", days, hours,
													minutes));
							formattedTasksTimeS = Html
									.fromHtml(String
											.format("<font color='black' width='100px' > %1s"
													+ "</font> ", seconds));
							formattedTasksTimeLeft = Html
									.fromHtml(String
											.format(getString(R.string.s)
													+ " <font color='black' > "
													+ getString(R.string.left)
													+ " </font>"));
						} else if (hours > 0) {
							formattedTasksTimeDHM = Html
									.fromHtml(String
											.format("<font color='black' > %1s"
															+ "</font> " + getString(R.string.h)
															+ " : <font color='black' > %2s"
															+ "</font> " + getString(R.string.m)
															+ " : ", hours,
													minutes));
							formattedTasksTimeS = Html
									.fromHtml(String
											.format("<font color='black' width='100px' > %1s"
													+ "</font> ", seconds));
							formattedTasksTimeLeft = Html
									.fromHtml(String
											.format(getString(R.string.s)
													+ " <font color='black' > "
													+ getString(R.string.left)
													+ " </font>"));
						} else {
							formattedTasksTimeDHM = Html
									.fromHtml(String
											.format("<font color='black' > %1s"
															+ "</font>" + getString(R.string.m)
															+ " : ",
													minutes));
							formattedTasksTimeS = Html
									.fromHtml(String
											.format("<font color='black' width='100px'> %1s"
													+ "</font> ", seconds));
							formattedTasksTimeLeft = Html
									.fromHtml(String
											.format(getString(R.string.s)
													+ " <font color='black' > "
													+ getString(R.string.left)
													+ " </font>"));
						}

						// The TimerTask runs on the Timer's thread, so the TextViews are updated
						// through the main-thread handler.
						handler.post(new Runnable() {
							@Override
							public void run() {

								// Both branches write the same three texts. When hours, minutes
								// and seconds are all 0, the timer is also cancelled, so the final
								// text remains.
								if (hours == 0 && minutes == 0 && seconds == 0) {
									tasksTimer.cancel();
									tvTaskRemainingTimeDHM.setText(formattedTasksTimeDHM);
									tvTaskRemainingTimeS.setText(formattedTasksTimeS);
									tvTaskRemainingTimeLeft.setText(formattedTasksTimeLeft);
								} else {
									tvTaskRemainingTimeDHM
											.setText(formattedTasksTimeDHM);
									tvTaskRemainingTimeS
											.setText(formattedTasksTimeS);
									tvTaskRemainingTimeLeft
											.setText(formattedTasksTimeLeft);
								}
							}
						});
					}
				}, 0, 1000);
			}
		}catch(Exception ex)
		{
			CoreUtils.sendDataToCrashlytics("startTasksTimer", missionStartDate);
			ex.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored first because displayMapPin and moveCameraToProperPosition read the field.
		this.googleMap = googleMap;
		infoWindowAdapter = new MissionDetailsInfoWindowAdapter(this,
				missionsMarkers);
		googleMap.setInfoWindowAdapter(infoWindowAdapter);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnMapClickListener(this);
		googleMap.setOnInfoWindowClickListener(this);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Locations are shown 60 ms after the map is ready, on the main handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showMissionLocations(mission);
			}
		}, 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every view of a rule row routes here and acts only when it carries a deep-link tag.
		case R.id.ruleView:
		case R.id.tvRuleText:
		case R.id.ivRuleStatusIcon:
		case R.id.tvRuleDesc:
			if (v.getTag() != null) {
				String ruleDeepLink = (String) v.getTag();
				handleRuleDeepLink(ruleDeepLink);
			}
			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.ivCloseToast:
			llToast.setVisibility(View.GONE);
			break;
		case R.id.btnCoachmark:
			onCoachmarkButtonClick();
			break;
		case R.id.btnStartMission:
			getMissionTasksClick();
			break;
		case R.id.llClub:
			openClubDetails();
			break;
		case R.id.ivShare:
			onShareClick();
			break;
		default:
			break;
		}
	}

	private void handleRuleDeepLink(String deepLink) {
		if (deepLink != null) {
			String navigationStr = deepLink.substring(deepLink.lastIndexOf("/") + 1,
					deepLink.lastIndexOf("?") != -1 ? deepLink.lastIndexOf("?")
							: deepLink.length());
			String typeStr = deepLink.substring(0, deepLink.indexOf(":"));
			Uri uri = new Uri.Builder().authority(navigationStr).scheme(typeStr).build();
			// Known authorities are handled here. Any other link goes to NavigationManager and is
			// started only when the resulting intent has the "solnovel" scheme.
			if (uri.getAuthority().equals("facebook")) {
				// A login started here comes back through onLoginSuccessfulEvent, which links the
				// account.
				FacebookControllerNew.getInstance(this).setActivity(this).login();
			} else if (uri.getAuthority().equals("post_facebook")) {
				FacebookControllerNew.getInstance(this).setActivity(this).requestPublishActionPermission();
			} else if (uri.getAuthority().equals("twitter")) {
				TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(this);
				twitterAuthDialog.show();
			} else if (uri.getAuthority().equals("google")) {
				// Google links are ignored
			} else if (uri.getAuthority().equals("instagram")) {
				// The Instagram dialog opens only with a connection, and nothing is shown
				// otherwise.
				if (ConnectionController.isInternetConnected(this)) {
					InstagramAuthDialog instagramAuthDialog = new InstagramAuthDialog(this);
					instagramAuthDialog.show();
				}
			} else if (uri.getAuthority().equals(
					"install_instagram")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri
						.parse("market://details?id=com.instagram.android"));
				startActivity(intent);
			} else if (uri.getAuthority().equals(
					"facebook_friends_list")) {
				// An existing Facebook login asks only for the friends permission. Without one, a
				// login starts first.
				if (FacebookControllerNew.getInstance(this).isLogin())
					requestUserFriendsPermission();
				else
					FacebookControllerNew.getInstance(this).setActivity(this).login();
			} else if (uri.getAuthority().equals("faq")) {
				Hotline.showFAQs(getApplicationContext());
			} else {
				Intent intent = NavigationManager.getDeepLinkIntent(this,
						deepLink);
				if (intent != null) {
					Uri data = intent.getData();
					if (data != null) {
						if (data.getScheme().equals("solnovel")) {
							String id = data
									.getQueryParameter("id");

							// Passes the current mission to Utils.setRuleMission when the id
							// parameter is "569".
							if (id != null && id.equals("569"))
								Utils.setRuleMission(mission);

							startActivity(intent);

						}
					}
				}
			}
		}
	}

	/**
	 * Asks Facebook for the additional user_friends read permission through the shared controller.
	 */
	private void requestUserFriendsPermission() {
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add(Permission.USER_FRIENDS.getValue());
		FacebookControllerNew
				.getInstance(MissionDetailsActivity.this)
				.setActivity(MissionDetailsActivity.this)
				.loginWithNewReadPermission(permissions);
	}

	/**
	 * Reads the target view's position on screen. The first coachmark gets a larger glow: left -
	 * 40dp, width + 120dp, height + 70dp, a glow origin shifted by -20dp/-50dp and a 150dp image.
	 * Later ones add 20dp to the width and shift by -20dp/-35dp. At density 3, a 300x200 view at
	 * (100,400) gives glowX -80, glowY 250 and a 660x410 glow.
	 */
	private void showCoachmark(Coachmark coachmark) {
		Integer id = getCoachmarkViewId(coachmark.getElementId());
		View view = findViewById(id);

		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0], top = location[1], width, height;
			int glowX, glowY, glowHeight, glowWidth;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivCoachmarkContent.getLayoutParams();
			if (currentCoachmarkIndex == 0) {
				left = (int) (left - Utils.dbToPx(this, 40));
				width = (int) (view.getWidth() + Utils
						.dbToPx(this, 120));
				height = (int) (view.getHeight() + Utils.dbToPx(this, 70));
				glowX = left - (int) Utils.dbToPx(this, 20);
				glowY = top - (int) Utils.dbToPx(this, 50);
				glowWidth = width;
				glowHeight = height;
				lp.height = (int) Utils.dbToPx(this, 150);
				ivCoachmarkContent.setLayoutParams(lp);
			} else {
				width = (int) (view.getWidth() + Utils
						.dbToPx(this, 20));
				height = view.getHeight();
				glowX = left - (int) Utils.dbToPx(this, 20);
				glowY = top - (int) Utils.dbToPx(this, 35);
				glowWidth = width;
				glowHeight = view.getHeight();
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				ivCoachmarkContent.setLayoutParams(lp);
			}

			showCoachmark(glowX, glowY, glowWidth, glowHeight,
					coachmarks.get(currentCoachmarkIndex));
		}
	}

	/**
	 * Moves to the next coachmark. After the last one it hides the overlay, scrolls to the top,
	 * re-enables the controls and records the tour as shown. It also reapplies the start button's
	 * state from isStartEnabled, since the blanket enable turns everything on, and then opens any
	 * waiting screener.
	 */
	public void onCoachmarkButtonClick() {

		currentCoachmarkIndex++;

		if (currentCoachmarkIndex >= coachmarks.size()) {
			flCoachmarks.setVisibility(View.GONE);
			svMissionDetails.scrollTo(0, 0);
			currentCoachmarkIndex = 0;
			areCoachmarksDisplayed = false;
			setControlsEnabled(true);
			Utils.setIsCoachmarkDisplayed(MissionDetailsActivity.this,
					"COACHMARK_MISSION_DETAILS", true);

			// Frees the full-window glow bitmap once the tour is over.
			UIUtils.recycleCoachmarkBackground();
			if (missionDetails.getMission().isStartEnabled()) {
				btnStartMission.setEnabled(true);
				btnStartMission.setBackgroundColor(getResources().getColor(R.color.cyan));
			} else {
				btnStartMission.setEnabled(false);
				btnStartMission.setTextColor(getResources().getColor(R.color.white));
			}
			if (screenerData != null) {
				if (screenerData.getQuestionType().equalsIgnoreCase("checkbox")
						|| screenerData.getQuestionType().equalsIgnoreCase("radio")) {
					screenerMultiChoiceQuestionDialog = new ScreenerMultiChoiceQuestionDialog(
							MissionDetailsActivity.this);
					screenerMultiChoiceQuestionDialog
							.setScreenerData(screenerData);
					screenerMultiChoiceQuestionDialog.show();
				} else {
					screenerQuestionDialog = new ScreenerQuestionDialog(
							MissionDetailsActivity.this);
					screenerQuestionDialog.setScreenerData(screenerData);
					screenerQuestionDialog.show();
				}
			}
		} else {
			showCoachmark(this.coachmarks.get(currentCoachmarkIndex));
		}
	}

	/**
	 * Sends the mission's share message as plain text through a chooser. It does nothing when the
	 * mission or its message is missing.
	 */
	private void onShareClick() {
		if (missionDetails != null && missionDetails.getMission() != null) {
			if (missionDetails.getMission().getShareMessage() == null)
				return;

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String msg = missionDetails.getMission().getShareMessage();

			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivityForResult(
					Intent.createChooser(shareIntent,
							getString(R.string.share_via)), 2000);
		}
	}

	private void openClubDetails() {
		// Ignored during the tour. Otherwise it opens the club screen with the club id from
		// missionDetails.
		if (!areCoachmarksDisplayed) {
			Intent intent = new Intent(this, ClubGroupsDetailsActivity.class);
			intent.putExtra("ClubId", missionDetails
					.getMission().getClub().getId());
			startActivity(intent);
        }
	}

	/**
	 * When a rule required Instagram and its launch intent is missing, a dialog offers the Play
	 * Store and the mission is not started. Otherwise the mission starts with an empty screener
	 * answer.
	 */
	private void getMissionTasksClick() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"com.instagram.android");
		if (isInstrageamRequired && intent == null) {

			UIUtils.showOkCancelAlertDialog(this,
					getString(R.string.take_me_to_paly_store),
					getString(R.string.close),
					getString(R.string.task_spotting),
					getString(R.string.download_insta_to_complete_task),
					new MaterialDialog.Callback() {

						@Override
						public void onPositive(MaterialDialog materialDialog) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri
									.parse("market://details?id=com.instagram.android"));
							startActivity(intent);
						}

						@Override
						public void onNegative(MaterialDialog materialDialog) {
							materialDialog.dismiss();
						}
					});

		} else {
			getMissionTasks("");
		}
	}

	/**
	 * Sends a POST "start" request for the mission. On success it stores the start details,
	 * deletes truncated answers, saves the start time and opens the task list. On failure the
	 * notification type decides the result: "toast" shows a message, "pin" opens the PIN dialog,
	 * and any other type opens a screener dialog built from the notification.
	 */
	public void getMissionTasks(String userAnswer) {
		RegisterDeviceResponse registerDeviceResponse = DeviceController
				.getRegisterDeviceData(MissionDetailsActivity.this);
		if (registerDeviceResponse != null) {
			String apiKey = registerDeviceResponse.getApiKey();
			MissionParams missionParams = Utils.initMissionParams(apiKey,
					"missions", 0, HttpMethod.POST,
					UserController.getUser(MissionDetailsActivity.this)
							.getAccessToken(), -1, mission.getId(),
					"start");
			// userMissionId is sent only when a status was resolved, so a continued mission reuses
			// its existing record. It must be numeric.
			if (missionStatus != null && userMissionId != null)
				missionParams.setUserMissionId(Integer.valueOf(userMissionId));

			ProgressDialog progressDialog = UIUtils.showProgressDialog(this);
			new StartMissionAsyncTask(MissionDetailsActivity.this,
					progressDialog) {
				@Override
				public void onResult(
						HttpResponse<MissionStartDetails> missionStartResponse) {
					if (missionStartResponse.getResult().equals(
							"success")) {
						TasksController
								.setMissionStartDetails(missionStartResponse
										.getData());
						// Deletes answers for the tasks listed for truncation, under the
						// userMissionId held before this start.
						removeTasksAnswers(missionStartResponse.getData()
								.getTasksToTruncate());
						// Saved on a background thread, so the database write does not block the
						// callback.
						saveMissionStartDetails(missionStartResponse);
						if (tasksTimer != null)
							tasksTimer.cancel();

						// Puts back the original mission time, because startTasksTimer had written
						// it into missionDetails.
						if (missionTime != null)
							missionDetails
									.getMission().setMissionTime(missionTime);
						LoggingController
								.appendLog("MissionStartedId",
										missionStartResponse.getData()
												.getMissionId());
						LoggingController
								.appendLog(
										"UserMissionId",
										missionStartResponse.getData()
												.getUserMissionId());
						TasksController
								.setCurrentUserMissionId(missionStartResponse
										.getData().getUserMissionId());

						openTasksListActivity(
								missionStartResponse.getData()
										.getUserMissionId(), userAnswer);
					} else {
						if (missionStartResponse.getData() != null) {
							if (missionStartResponse.getData()
									.getNotificationType()
									.equals("toast")) {
								btnStartMission.setEnabled(false);
								// For error code 433, the button is re-enabled after 4 s, and
								// MainActivity opens with the message when a screener dialog has
								// been created. Any other toast code re-enables the button at
								// once.
								if (missionStartResponse.getData()
										.getErrorCode() == 433) {
									llToast.setVisibility(View.VISIBLE);
									tvToastNotification
											.setText(missionStartResponse
													.getData().getNotification()
													.getMessage());
									// This local Handler hides the field. It is created on the
									// main thread, so the delayed runnable also runs there.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											btnStartMission.setEnabled(true);
											if (screenerMultiChoiceQuestionDialog != null
													|| screenerQuestionDialog != null)
												openMainActivity(missionStartResponse);
										}
									}, 4000);
								} else {
									btnStartMission.setEnabled(true);
									llToast.setVisibility(View.VISIBLE);
									tvToastNotification
											.setText(missionStartResponse
													.getData().getNotification()
													.getMessage());
								}
							} else if (missionStartResponse.getData()
									.getNotificationType()
									.equals("pin")) {
								pinCodeDialog = new PinCodeDialog(
										MissionDetailsActivity.this);
								pinCodeDialog.show();
							} else {
								// Radio or checkbox questions use the multi-choice dialog with the
								// whole notification response. Any other type gets a new Screener
								// built from the notification's icon, question and type.
								if (missionStartResponse
										.getData()
										.getNotification()
										.getQuestionType()
										.equals("radio")
										|| missionStartResponse
												.getData()
												.getNotification()
												.getQuestionType()
												.equals("checkbox")) {
									screenerMultiChoiceQuestionDialog = new ScreenerMultiChoiceQuestionDialog(
											MissionDetailsActivity.this);
									screenerMultiChoiceQuestionDialog
											.setNotificationResponse(missionStartResponse
													.getData());
									screenerMultiChoiceQuestionDialog
											.setScreenerData(screenerData);
									screenerMultiChoiceQuestionDialog.show();
								} else {
									screenerQuestionDialog = new ScreenerQuestionDialog(
											MissionDetailsActivity.this);
									screenerData = new Screener();
									screenerData.setIcon(missionStartResponse
											.getData().getNotification()
											.getIcon());
									screenerData.setQuestion(missionStartResponse
											.getData().getNotification()
											.getQuestion());
									screenerData
											.setQuestionType(missionStartResponse
													.getData().getNotification()
													.getQuestionType());
									screenerQuestionDialog
											.setScreenerData(screenerData);
									screenerQuestionDialog.show();
								}
							}
						}
					}
				}
			}.execute(missionParams, userAnswer, locationId, isDeepLink);
		}
	}

	/**
	 * The task list receives missionDetails, the screener answer (empty when there was none) and
	 * the user mission id.
	 */
	private void openTasksListActivity(String userMissionId, String userAnswer) {
		Intent intent = new Intent(MissionDetailsActivity.this,
				TasksListActivity.class);
		intent.putExtra("MissionDetails", missionDetails);
		intent.putExtra("ScreenerUserAnswer", userAnswer);
		intent.putExtra("UserMissionId", userMissionId);
		startActivity(intent);
	}

	/**
	 * MainActivity receives the notification's message as "ToastErrorMessage".
	 */
	private void openMainActivity(
			HttpResponse<MissionStartDetails> missionStartResponse) {
		Intent intent = new Intent(MissionDetailsActivity.this,
				MainActivity.class);
		intent.putExtra("ToastErrorMessage", missionStartResponse.getData()
				.getNotification().getMessage());
		startActivity(intent);
	}

	/**
	 * The stored start time is now plus one second in the default time zone. It is saved with
	 * TasksController under the mission id, and startTasksTimer later reads it from the database.
	 */
	private void saveMissionStartDetails(
			final HttpResponse<MissionStartDetails> missionStartResponse) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DateTime missionStartDate = DateTime.now(TimeZone.getDefault())
						.plus(0, 0, 0, 0, 0, 1, 0, DateTime.DayOverflow.FirstDay);
				Log.v("SolnoVel",
						"saveMissionStartDetails missionStartDate "
								+ missionStartDate.toString());
				TasksController.saveMissionStartDetails(
						MissionDetailsActivity.this, missionStartResponse,
						missionStartDate.toString(), mission.getId());
			}
		}).start();
	}

	/**
	 * Returning true consumes the click, so the map skips its default camera move and only the
	 * info window opens.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap anywhere on the map reopens the mission's info window.
		if (missionMarker != null)
			missionMarker.showInfoWindow();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (missionLocation != null && !areCoachmarksDisplayed
				&& mission.getLocationType() != 0) {
			String formattedMissionLocation = missionLocation.getLatitude()
					+ "," + missionLocation.getLongitude();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
					+ "maps.google.com" + "/maps?daddr="
					+ formattedMissionLocation));
			startActivity(intent);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The activity is already finishing when the checks below run.
		super.onBackPressed();
		// A LIVE or IN_REVIEW mission always returns to MyMissionsActivity with "BackPressed". A
		// screen that is its task's root opens MyMissionsActivity too. Otherwise the list flags
		// are set, and the slide direction follows the locale.
		if ((missionStatus != null && (missionStatus
				.equals(MissionStatus.LIVE.name()) || missionStatus
				.equals(MissionStatus.IN_REVIEW.name())))) {

			Intent intent = new Intent(MissionDetailsActivity.this,
					MyMissionsActivity.class);
			intent.putExtra("BackPressed", true);
			startActivity(intent);
		} else {
			if (isTaskRoot())
				startActivity(new Intent(this, MyMissionsActivity.class));
            else {
				Utils.setIsMoreLocationsView(isFromMoreLocationsView);
				Utils.setRequestMissionsList(false);
				if (!(this.getResources().getConfiguration().locale
						.getLanguage().equals("ar")))
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				else
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
			}
		}
	}

	/**
	 * Switches the header at 250dp of scroll. At density 3 that is 750 px. Below it, alpha = (750
	 * - scrollY) / 750, so scrollY 375 gives 0.5. Above it, the bar turns cyan with the title, and
	 * alpha = (scrollY - 750) / 750, so 900 gives 0.2.
	 */
	@Override
	public void onScrollChanged() {
		float scrollY = svMissionDetails.getScrollY();
		if (scrollY >= Utils.dbToPx(MissionDetailsActivity.this,
				250)) {
			ivShare.setImageResource(R.drawable.share_white);
			ivBack.setImageResource(R.drawable.back_white3);
			rlFadingBar.setBackgroundResource(R.color.cyan);
			tvTitleMissionName.setVisibility(View.VISIBLE);
			float alpha = (float) (((scrollY - Utils.dbToPx(
					MissionDetailsActivity.this,
					250)) / Utils
					.dbToPx(MissionDetailsActivity.this,
							250)) * 1.0);
			rlFadingBar.setAlpha(alpha);
			View child = svMissionDetails.getChildAt(0);
			// A difference of zero means the page is scrolled to its end, and the bar is then made
			// fully opaque.
			int diff = (int) (child.getBottom() - (svMissionDetails.getHeight() + scrollY));

			if (diff == 0) {
				rlFadingBar.setAlpha((float) 1.0);
			}

		} else {
			ivShare.setImageResource(R.drawable.share);
			ivBack.setImageResource(R.drawable.back);
			float alpha = (float) (((Utils.dbToPx(
					MissionDetailsActivity.this,
					250) - scrollY) / Utils
					.dbToPx(MissionDetailsActivity.this,
							250)) * 1.0);
			rlFadingBar.setAlpha(alpha);
			tvTitleMissionName.setVisibility(View.GONE);
			rlFadingBar
					.setBackgroundResource(R.drawable.mission_details_header_bg);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return areCoachmarksDisplayed;// consumes touches while coachmarks are shown
	}

	/**
	 * The Facebook controller passes the access token, then the accepted and declined permission
	 * lists, in that order. Only an accepted publish permission fills the stored user with
	 * Facebook type, token and the current token's user id, then links the account.
	 */
	@Override
	public void onSuccess(Object... items) {
		String facebookAccessToken = (String) items[0];
		ArrayList<Permission> acceptedPermissions = (ArrayList<Permission>) items[1];
		ArrayList<Permission> declinedPermissions = (ArrayList<Permission>) items[2];

		for (Permission acceptedPermission : acceptedPermissions) {
			if (acceptedPermission.getValue().equals(
					Permission.PUBLISH_ACTION.getValue())) {
				user = UserController.getUser(MissionDetailsActivity.this);
				user.setUserType(User.UserType.FACEBOOK);
				user.setSocialAccessToken(facebookAccessToken);
				user.setSocialId(AccessToken.getCurrentAccessToken()
						.getUserId());

				onSocialLogin(user);

				break;
			}
		}
	}

	@Override
	public void onLocationFailed(int failType) {
		// Any location failure dismisses the progress dialog and shows a snackbar. The fail type
		// only selects the log message.
		dismissProgress();
		UIUtils.showSnackBar(MissionDetailsActivity.this, coordinatorLayout,
				R.string.notification_error, R.string.ok);
		switch (failType) {
		case -1:
			CoreUtils.printLog("new_loc",
					"Ops! Something went wrong!");
			break;
		case 1:
			CoreUtils.printLog("new_loc",
					"Couldn't get location, and timeout!");
			break;
		case 2:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because user didn't give permission!");
			break;
		case 3:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because network is not accessible!");
			break;
		case 4:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because Google Play Services not available!");
			break;
		case 5:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because Google Play Services connection failed!");
			break;
        case 6:
            CoreUtils.printLog("new_loc",
                    "Couldn't display settingsApi dialog!");
            break;
		case 7:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because user didn't activate providers via settingsApi!");
			break;
		case 8:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because in the process view was detached!");
			break;
		case 9:
			CoreUtils
					.printLog("new_loc",
							"Couldn't get location, because view wasn't sufficient enough to fulfill given configuration!");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Runs on the main thread after a Facebook login finishes. It needs a current AccessToken,
	 * from which it fills the stored user's social token and id before linking the account.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginSuccessfulEvent(LoginSuccessfulEvent event) {
		user = UserController.getUser(MissionDetailsActivity.this);
		user.setUserType(User.UserType.FACEBOOK);
		user.setSocialAccessToken(AccessToken.getCurrentAccessToken().getToken());
		user.setSocialId(AccessToken.getCurrentAccessToken().getUserId());

		onSocialLogin(user);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFacebookExceptionEvent(FacebookExceptionEvent event) {
		// Shows the localized message of the Facebook error carried by the event.
		UIUtils.showToast(this, event.error.getLocalizedMessage());
	}
}
