/*
 * Shows the signed-in user's profile screen: points, pending and cash balance, health, level
 * progress, verification counts and the user picture, plus shortcuts to related screens and the
 * Hotline help FAQs. onCreate finds and styles the views; every onResume goes through
 * handleDeepLink to getProfileData, which runs GetProfileMeAsyncTask. A successful result fills
 * the views, starts the staggered animation of three shortcut items out from behind the picture,
 * may open the verification screen for a deep link, and may start a server-supplied coachmark
 * walkthrough. The walkthrough is stepped by the coachmark button through the shared
 * currentCoachmarkIndex. Timer ticks and layout work are posted to the main-thread handler field.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.GetProfileMeAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import manager.CircleTransform;
import manager.PicassoManager;

import me.grantland.widget.AutofitHelper;

import models.Account;
import models.Coachmark;
import models.ProfileDataResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.UserVerification;
import models.UserVerificationMicros;
import models.UserVerificationSwitches;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import solnovel.utils.NavigationManager;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import static solnovel.utils.TSTypeface.ARABIC_BOLD;
import static solnovel.utils.TSTypeface.ARABIC_LIGHT;
import static solnovel.utils.TSTypeface.ARABIC_MEDIUM;
import static solnovel.utils.TSTypeface.BOLD;
import static solnovel.utils.TSTypeface.BOOK;
import static solnovel.utils.TSTypeface.MEDIUM;
import static solnovel.utils.TSTypeface.NEWS;

/**
 * Acts as the single click listener for every view registered in initLayout, and as the refresh
 * listener of the swipe layout.
 */
public class ProfileMeActivity extends BaseActivity implements OnClickListener,
        OnRefreshListener {

    private SwipeRefreshLayout srlProfileData;
    private Button btnCoachmark;
    private CoordinatorLayout coordinatorLayout;
    private ImageView ivBack;
    private ImageView ivSettings;
    private ImageView ivBadgesIcon;
    private ImageView ivTopTenIcon;
    private ImageView ivTimeLineIcon;
    private ImageView ivBioIcon;
    private ImageView ivCrowdIcon;
    private ImageView ivCoachmarkArrowUp;
    private ImageView ivCoachmarkContent;
    private ImageView ivUserPic;
    private ImageView ivLevelIcon;
    private ImageView ivHealthIcon;
    private ImageView ivCoachmarkBackground;
    private ImageView ivPointsPlusSign;
    private ImageView ivTaskDetailsPlusSign2;
    private ImageView ivCloseToast;
    private ProgressBar pbHealth;
    private ProgressBar pbBioProgress;
    private ProgressBar pbLevelUp;
    private TextView tvTotalAccounts;
    private TextView tvAccountsSlash;
    private TextView tvBioPercentageLabel;
    private TextView tvName;
    private TextView tvTotalPoints;
    private TextView tvPendingPoints;
    private TextView tvPendingBalance;
    private TextView tvBalanceUnit;
    private TextView tvHealthPercentage;
    private TextView tvLevelUpNumber;
    private TextView tvAccounts;
    private TextView tvVerifyAccount;
    private TextView tvHelpCenterText;
    private TextView tvLevelName;
    private TextView tvLevelRankName;
    private TextView tvTotalLabel;
    private TextView tvPendingLabel;
    private TextView tvBalanceLabel;
    private TextView tvHealthLabel;
    private TextView tvLevelUpLabel;
    private TextView tvLevelUpLabelPrefix;
    private TextView tvPendingBalanceLabel;

    private TextView tvToastNotification;
    private TextView tvPointsTitle;
    private TextView tvBalanceTitle;
    private TextView tvHealthTitle;
    private TextView tvLevelUpTitle;
    private TextView tvMoreTitle;
    private TextView tvBioLabel;
    private TextView tvTopTenLabel;
    private TextView tvCrowdLabel;
    private TextView tvBadgesLabel;
    private TextView tvTimelineLabel;
    private TextView tvBioDash;
    private RelativeLayout rlHelpCenter;
    private RelativeLayout rlCoachmarkContent;
    private RelativeLayout rlBio;
    private RelativeLayout rlToast;
    private LinearLayout llBadges;
    private LinearLayout llCoachmark;
    private LinearLayout llCrowd;
    private LinearLayout llTimeline;
    private LinearLayout llTopTen;
    private LinearLayout llBio;
    private LinearLayout llLine;

    private FrameLayout flCoachmarks;
    private Handler handler;
    /**
     * Non-null only while animateItems' staggered sequence is running; the null check there keeps
     * a second timer from being created.
     */
    Timer timer;
    private TextView tvRightBrace;
    private TextView tvLeftBrace;
    private TextView tvLevelDot;
    private ArrayList<Account> accounts;
    private UserVerification userVerifications;
    private UserVerificationSwitches userVerificationSwitches;
    private UserVerificationMicros userVerificationsMicros;
    /**
     * Set by handleDeepLink for an account_verifications link and cleared on the next successful
     * profile load, which then opens the verification screen.
     */
    private boolean isAccountVerifications;
    /**
     * Becomes true on the first animation tick; after that the global layout listener stops
     * pulling the items back behind the user picture.
     */
    private boolean itemsAnimated;
    /**
     * Holds exactly three views, and animateItems picks each one's travel direction by its index
     * (0 left, 1 up, 2 right).
     */
    private View[] profileItems;

    HtmlTextView textViewCoachMarkTitle ;
    HtmlTextView textViewCoachMarkContent;

    /**
     * Sent as the start value of every profile request made from this screen.
     */
    private final int START_INDEX = 0;
    private ArrayList<Coachmark> coachmarks;
    private View rootView;
    /**
     * These margins are fields rather than locals, so a direction branch in showCoachmark that
     * does not assign one of them keeps the value left by the previous coachmark.
     */
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int arrowLeft = 0;
    int arrowTop = 0;
    int arrowRight = 0;
    int arrowBottom = 0;
    /**
     * When true, the next getProfileData call skips the progress dialog because the swipe spinner
     * is already showing; getProfileData resets it.
     */
    private boolean isPullToRefresh = false;
    /**
     * Index into coachmarks of the coachmark on screen; it also selects the per-step offsets (0,
     * 1, 2 and above) in both showCoachmark methods.
     */
    private int currentCoachmarkIndex = 0;
    /**
     * Maps the element id string a coachmark carries to the layout id of the view it highlights.
     */
    private Map<String, Integer> coachmarksElements;
    private FrameLayout flUserPic;
    private boolean coachmarksShowed = false;
    private int[] coachmarksContentId = new int[]{R.drawable.coachmark_points2, R.drawable.coachmark_bonus, R.drawable.coachmark_levelup};
    /**
     * Index of the next profile item to animate. Nothing in this class resets it, so the items
     * animate once per activity instance, and later loads start a timer that finds the index at
     * the end and cancels itself.
     */
    private int currentAnimatedProfileItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With a BackPressed extra, slide-in animations are chosen (and mirrored ones for
        // right-to-left layouts); this is done before super.onCreate runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            if (extras.containsKey("BackPressed")) {

                setTransitionAnim(R.anim.slide_right_in, R.anim.slide_right_out);
                setTransitionAnimRTL(R.anim.slide_left_in, R.anim.slide_left_out);
            }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_me);
        rootView = findViewById(android.R.id.content);
        handler = new Handler();
        // initLayout must run first: setFonts and showVerifyCodeToast dereference the view fields
        // it assigns.
        initLayout();
        setFonts();
        showVerifyCodeToast();
        // The element map is filled here, ahead of any coachmark, which only appears after a
        // profile load started from onResume.
        initCoachmarks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleDeepLink();
    }

    /**
     * A Timer fires at once and then every 200 ms on its own thread; each tick posts to the
     * main-thread handler so views are only touched there. Each tick animates one item, so with
     * three items the third starts at about 400 ms and the fourth tick cancels the timer.
     */
    private void animateItems() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Each tick first hides the item and then grows it from scale 0 to 1
                            // over 400 ms while moving it by an offset. The offsets are
                            // dbToPx(-132) sideways for index 0, dbToPx(-100) vertically for index
                            // 1, and dbToPx(120) sideways plus -5 raw pixels vertically for index
                            // 2.
                            if (currentAnimatedProfileItem < profileItems.length) {
                                // Stops the global layout listener in initLayout from moving the
                                // items back over the picture while they fly out.
                                itemsAnimated = true;
                                final View view = profileItems[currentAnimatedProfileItem];
                                view.setVisibility(View.INVISIBLE);
                                float translationY = 0;
                                float translationX = 0;
                                if (currentAnimatedProfileItem == 0) {
                                    translationY = 0;
                                    translationX = Utils.dbToPx(ProfileMeActivity.this, -132);
                                }
                                else if (currentAnimatedProfileItem == 1) {
                                    translationY = Utils.dbToPx(ProfileMeActivity.this, -100);
                                    translationX = Utils.dbToPx(ProfileMeActivity.this, 0);
                                }
                                else if (currentAnimatedProfileItem == 2) {
                                    translationY = -5;
                                    translationX = Utils.dbToPx(ProfileMeActivity.this, 120);
                                }
                                // Incremented before the animation starts, so in onAnimationEnd
                                // the value counts started items, not finished ones.
                                currentAnimatedProfileItem++;
                                // A zero-duration scale to 0 comes first, so the next animation
                                // grows the item from nothing instead of from its current scale.
                                view.animate().scaleX(0).scaleY(0).setDuration(0).start();
                                view.animate().translationXBy(translationX).translationYBy(translationY).scaleX(1).scaleY(1).setDuration(400).setListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        // Shown only once motion begins, undoing the INVISIBLE set
                                        // at the top of the tick.
                                        view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // True at the first animation end after all three items
                                        // have started, which can be the end of an earlier item's
                                        // animation; the divider line and bio row then appear.
                                        if (currentAnimatedProfileItem == profileItems.length) {
                                            llLine.setVisibility(View.VISIBLE);
                                            llBio.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }
                                }).start();

                            } else {
                                // Cancelling, purging and clearing the field lets a later
                                // animateItems call create a fresh timer.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                            }
                        }
                    });
                }
            }, /* starting delay = */0, /* period = */200);
        }
    }

    /**
     * Shows the intent's "message" extra in the toast bar, or hides the bar when there is none;
     * ivCloseToast hides it later.
     */
    private void showVerifyCodeToast() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("message")) {
            rlToast.setVisibility(View.VISIBLE);
            tvToastNotification.setText(extras.getString("message"));
        } else {
            rlToast.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every onResume and always ends in getProfileData, so the profile is fetched again
     * each time the screen comes back. getIntent() still returns the launching intent, so a deep
     * link is processed again on every resume, except an account verification link, whose data
     * is cleared once read.
     */
    private void handleDeepLink() {
        // The current link string is recorded for any data URI, even one whose scheme does not
        // match below.
        Uri data = getIntent().getData();
        if (data != null)
            Utils.setCurrentDeepLink(data.toString());

        // The intent is logged only for links whose scheme contains "solnovel" and only while
        // online; both branches then load the profile from START_INDEX.
        if (data != null && data.getScheme().contains("solnovel")) {
            if (ConnectionController.isInternetConnected(this))
                Utils.checkAndSaveLog(this, getIntent());
            // The flag is cleared once the verification screen opens, and the link data is
            // cleared here so a later resume does not set it again.
            if (data.getHost().equals("account_verifications")) {
                isAccountVerifications = true;
                getIntent().setData(null);
            }
            getProfileData(START_INDEX);
        } else {
            getProfileData(START_INDEX);
        }
    }

    /**
     * Finds every view, registers this activity as click listener, and sets up the locale-specific
     * bio layout and the layout listener that holds items in place until they animate.
     */
    private void initLayout() {
        srlProfileData = (SwipeRefreshLayout) findViewById(R.id.srlProfileData);
        // Swipe-to-refresh stays disabled until getProfileData has started a request with a
        // connection.
        srlProfileData.setEnabled(false);
        srlProfileData.setOnRefreshListener(this);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(this);

        ivBadgesIcon = (ImageView) findViewById(R.id.ivBadgesIcon);
        ivBadgesIcon.setOnClickListener(this);

        ivTopTenIcon = (ImageView) findViewById(R.id.ivTopTenIcon);
        ivTopTenIcon.setOnClickListener(this);

        ivTimeLineIcon = (ImageView) findViewById(R.id.ivTimelineIcon);
        ivTimeLineIcon.setOnClickListener(this);

        ivBioIcon = (ImageView) findViewById(R.id.ivBioIcon);
        ivBioIcon.setOnClickListener(this);

        ivCrowdIcon = (ImageView) findViewById(R.id.ivCrowdIcon);
        ivCrowdIcon.setOnClickListener(this);

        ivUserPic = (ImageView) findViewById(R.id.ivUserPic);
        ivUserPic.setOnClickListener(this);
        // Shows the locally stored user's picture right away; populateProfileData reloads it with
        // a circle crop once the server response has a picture.
        PicassoManager.getInstance().load(UserController.getUser(this).getPicture()).fit().into(ivUserPic);

        pbBioProgress = (ProgressBar) findViewById(R.id.pbBioProgress);

        tvName = (TextView) findViewById(R.id.tvName);
        tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        tvLevelRankName = (TextView) findViewById(R.id.tvLevelRankName);
        tvPendingBalance = (TextView) findViewById(R.id.tvPendingBalance);
        // AutofitHelper is applied to the three number views so long values can shrink to fit.
        AutofitHelper.create(tvPendingBalance);
        tvBalanceUnit = (TextView) findViewById(R.id.tvBalanceUnit);
        tvTotalPoints = (TextView) findViewById(R.id.tvTotalPoints);
        AutofitHelper.create(tvTotalPoints);

        tvPendingPoints = (TextView) findViewById(R.id.tvPendingPoints);
        AutofitHelper.create(tvPendingPoints);

        tvHealthPercentage = (TextView) findViewById(R.id.tvHealthPercentage);

        ivHealthIcon = (ImageView) findViewById(R.id.ivHealthIcon);

        tvHealthLabel = (TextView) findViewById(R.id.tvHealthLabel);

        pbHealth = (ProgressBar) findViewById(R.id.pbHealth);

        tvLevelUpNumber = (TextView) findViewById(R.id.tvLevelUpNumber);
        pbLevelUp = (ProgressBar) findViewById(R.id.pbLevelUp);

        tvLevelUpLabel = (TextView) findViewById(R.id.tvLevelUpLabel);

        tvAccounts = (TextView) findViewById(R.id.tvAccounts);

        tvVerifyAccount = (TextView) findViewById(R.id.tvVerifyAccount);
        tvVerifyAccount.setOnClickListener(this);

        tvHelpCenterText = (TextView) findViewById(R.id.tvHelpCenterText);
        tvHelpCenterText.setOnClickListener(this);

        tvTotalAccounts = (TextView) findViewById(R.id.tvTotalAccounts);

        tvAccountsSlash = (TextView) findViewById(R.id.tvAccountsSlash);

        tvBioPercentageLabel = (TextView) findViewById(R.id.tvBioPercentageLabel);

        tvTotalLabel = (TextView) findViewById(R.id.tvTotalLabel);
        tvPendingLabel = (TextView) findViewById(R.id.tvPendingLabel);
        tvBalanceLabel = (TextView) findViewById(R.id.tvBalanceLabel);
        tvHealthLabel = (TextView) findViewById(R.id.tvHealthLabel);
        tvLevelUpLabelPrefix = (TextView) findViewById(R.id.tvLevelUpLabelPrefix);

        tvPendingBalanceLabel = (TextView) findViewById(R.id.tvPendingBalanceLabel);

        rlHelpCenter = (RelativeLayout) findViewById(R.id.rlHelpCenter);
        rlHelpCenter.setOnClickListener(this);

        ivPointsPlusSign = (ImageView) findViewById(R.id.ivPointsPlusSign);
        ivTaskDetailsPlusSign2 = (ImageView) findViewById(R.id.ivTaskDetailsPlusSign2);

        tvPendingLabel = (TextView) findViewById(R.id.tvPendingLabel);

        tvPendingBalanceLabel = (TextView) findViewById(R.id.tvPendingBalanceLabel);

        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);

        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);

        ivLevelIcon = (ImageView) findViewById(R.id.ivLevelIcon);
        tvLevelDot = (TextView) findViewById(R.id.tvLevelDot);

        tvPointsTitle = (TextView) findViewById(R.id.tvPointsTitle);
        tvMoreTitle = (TextView) findViewById(R.id.tvMoreTitle);
        tvBalanceTitle = (TextView) findViewById(R.id.tvBalanceTitle);
        tvHealthTitle = (TextView) findViewById(R.id.tvHealthTitle);
        tvLevelUpTitle = (TextView) findViewById(R.id.tvLevelUpTitle);

        tvBioDash = (TextView) findViewById(R.id.tvBioDash);
        llBio = (LinearLayout) findViewById(R.id.llBio);
        rlBio = (RelativeLayout) findViewById(R.id.rlBio);
        llCrowd = (LinearLayout) findViewById(R.id.llCrowd);
        llTimeline = (LinearLayout) findViewById(R.id.llTimeline);
        llBadges = (LinearLayout) findViewById(R.id.llBadges);
        llTopTen = (LinearLayout) findViewById(R.id.llTopTen);
        llLine = (LinearLayout) findViewById(R.id.llLine);

        flUserPic = (FrameLayout) findViewById(R.id.flUserPic);


        llBadges.setVisibility(View.GONE);
        llCrowd.setVisibility(View.GONE);

        // For Arabic, the dash next to the bio label is removed, the bio row is stacked vertically
        // and given left padding of dbToPx(30).
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBioDash.setVisibility(View.GONE);
            llBio.setOrientation(LinearLayout.VERTICAL);
            llBio.setPadding((int) Utils.dbToPx(this, 30), 0, 0, 0);
        }
        flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);

        llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
        ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);

        rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
        ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
        ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);


        textViewCoachMarkTitle = (HtmlTextView)findViewById(R.id.textViewCoachMarkTitle);

        textViewCoachMarkContent = (HtmlTextView)findViewById(R.id.textViewCoachMarkContent);

        btnCoachmark = (Button) findViewById(R.id.btnCoachmark);
        btnCoachmark.setOnClickListener(this);

        tvBioLabel = (TextView) findViewById(R.id.tvBioLabel);
        tvLeftBrace = (TextView) findViewById(R.id.tvLeftBrace);
        tvRightBrace = (TextView) findViewById(R.id.tvRightBrace);
        tvTopTenLabel = (TextView) findViewById(R.id.tvTopTenLabel);
        tvCrowdLabel = (TextView) findViewById(R.id.tvCrowdLabel);
        tvBadgesLabel = (TextView) findViewById(R.id.tvBadgesLabel);
        tvTimelineLabel = (TextView) findViewById(R.id.tvTimelineLabel);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Order matters: animateItems uses each item's index to pick its direction, so swapping
        // entries changes where they fly.
        profileItems = new View[3];
        profileItems[0] = llTimeline;
        profileItems[1] = llTopTen;
        profileItems[2] = rlBio;


        // Until the items are animated, keep them stacked behind the user picture
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every global layout until the first tick. Each item is centred
                        // horizontally on the picture and lifted by half its height: a picture at
                        // x 300, width 200, with an item 100 wide gives x = 300 + 100 - 50 = 350.
                        if (!itemsAnimated) {
                            for (int i = 0; i < profileItems.length; i++) {
                                int[] location = new int[2];
                                flUserPic.getLocationInWindow(location);
                                profileItems[i].setX((float) (location[0] + (flUserPic.getWidth() / 2) - profileItems[i].getWidth() / 2));
                                profileItems[i].setY((float) (location[1] - (flUserPic.getHeight() / 2)));
                                llLine.setVisibility(View.INVISIBLE);
                                llBio.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Picks one typeface set per locale, then chooses by content for three labels.
     * populateProfileData later sets the name's typeface again after the text arrives, but not the
     * health label's or level name's.
     */
    private void setFonts() {
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvLevelRankName.setTypeface(UIUtils.getTypeface(this,
                    NEWS));
            tvPendingBalance.setTypeface(UIUtils.getTypeface(this,
                    BOOK));

            tvBalanceUnit.setTypeface(UIUtils.getTypeface(this,
                    NEWS));

            tvTotalPoints.setTypeface(UIUtils.getTypeface(this,
                    BOOK));

            tvPendingPoints.setTypeface(UIUtils.getTypeface(this, BOOK));

            tvHealthPercentage.setTypeface(UIUtils.getTypeface(this, BOOK));

            tvLevelUpNumber.setTypeface(UIUtils.getTypeface(this, BOOK));

            tvLevelUpLabel.setTypeface(UIUtils.getTypeface(this,
                    MEDIUM));

            tvAccounts.setTypeface(UIUtils.getTypeface(this, NEWS));

            tvVerifyAccount.setTypeface(UIUtils.getTypeface(this, NEWS));

            tvHelpCenterText.setTypeface(UIUtils.getTypeface(this, NEWS));

            tvTotalAccounts.setTypeface(UIUtils.getTypeface(this, NEWS));

            tvBioPercentageLabel.setTypeface(UIUtils.getTypeface(this, NEWS));

            tvTotalLabel.setTypeface(UIUtils.getTypeface(this, MEDIUM));
            tvPendingLabel.setTypeface(UIUtils.getTypeface(this, MEDIUM));
            tvBalanceLabel.setTypeface(UIUtils.getTypeface(this, MEDIUM));

            tvLevelUpLabelPrefix.setTypeface(UIUtils.getTypeface(this, MEDIUM));

            tvPendingBalanceLabel.setTypeface(UIUtils.getTypeface(this, MEDIUM));

            tvToastNotification.setTypeface(UIUtils.getTypeface(this, NEWS));

            btnCoachmark.setTypeface(UIUtils.getTypeface(this, MEDIUM));

            tvPointsTitle.setTypeface(UIUtils.getTypeface(this, BOLD));
            tvBalanceTitle.setTypeface(UIUtils.getTypeface(this, BOLD));
            tvHealthTitle.setTypeface(UIUtils.getTypeface(this, BOLD));
            tvLevelUpTitle.setTypeface(UIUtils.getTypeface(this, BOLD));
            tvMoreTitle.setTypeface(UIUtils.getTypeface(this, BOLD));

            tvBioLabel.setTypeface(UIUtils.getTypeface(this, NEWS));
            tvTopTenLabel.setTypeface(UIUtils.getTypeface(this, NEWS));
            tvCrowdLabel.setTypeface(UIUtils.getTypeface(this, NEWS));
            tvBadgesLabel.setTypeface(UIUtils.getTypeface(this, NEWS));
            tvTimelineLabel.setTypeface(UIUtils.getTypeface(this, NEWS));

        } else {
            tvLevelRankName.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));
            tvPendingBalance.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvBalanceUnit.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));

            tvTotalPoints.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvPendingPoints.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvHealthPercentage.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvLevelUpNumber.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvLevelUpLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvAccounts.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvVerifyAccount.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvHelpCenterText.setTypeface(UIUtils.getTypeface(this, ARABIC_MEDIUM));

            tvTotalAccounts.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvBioPercentageLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvTotalLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvPendingLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvBalanceLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvLevelUpLabelPrefix.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvPendingBalanceLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

            tvToastNotification.setTypeface(UIUtils.getTypeface(this, ARABIC_MEDIUM));

            btnCoachmark.setTypeface(UIUtils.getTypeface(this, ARABIC_MEDIUM));

            tvPointsTitle.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));
            tvBalanceTitle.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));
            tvHealthTitle.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));
            tvLevelUpTitle.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));
            tvMoreTitle.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_BOLD));

            tvBioLabel.setTypeface(UIUtils.getTypeface(this, ARABIC_LIGHT));
            tvTopTenLabel.setTypeface(UIUtils.getTypeface(this, ARABIC_LIGHT));
            tvCrowdLabel.setTypeface(UIUtils.getTypeface(this, ARABIC_LIGHT));
            tvBadgesLabel.setTypeface(UIUtils.getTypeface(this, ARABIC_LIGHT));
            tvTimelineLabel.setTypeface(UIUtils.getTypeface(this, ARABIC_LIGHT));

        }

        //set different fonts based on whether the text is ASCII
        if (Utils.isAscii(tvHealthLabel.getText().toString()))
            tvHealthLabel.setTypeface(UIUtils.getTypeface(this,
                    NEWS));
        else
            tvHealthLabel.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));

        //set different fonts based on whether the text is ASCII
        if (Utils.isAscii(tvLevelName.getText().toString()))
            tvLevelName.setTypeface(UIUtils.getTypeface(this,
                    NEWS));
        else
            tvLevelName.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));


        //set different fonts based on whether the text is ASCII
        if (Utils.isAscii(tvName.getText().toString()))
            tvName.setTypeface(UIUtils.getTypeface(this,
                    NEWS));
        else
            tvName.setTypeface(UIUtils.getTypeface(this,
                    ARABIC_MEDIUM));
    }

    /**
     * Keys are the element id strings a coachmark may carry; showCoachmark(Coachmark) looks them
     * up to find the view to highlight.
     */
    private void initCoachmarks() {
        coachmarksElements = new HashMap<String, Integer>();
        coachmarksElements.put("points", R.id.llPointsTitle);
        coachmarksElements.put("health", R.id.llHealth);
        coachmarksElements.put("level_up", R.id.llLevel);
    }

    /**
     * Runs only when the response had coachmarks and the COACHMARK_PROFILE flag is not yet saved.
     * The overlay is made visible at once, the handler field is replaced, and the first coachmark
     * is shown after 100 ms.
     */
    private void showCoachmarks(final ArrayList<Coachmark> coachmarks) {
        if (coachmarks != null && !Utils.isCoachmarkDisplayed(this, "COACHMARK_PROFILE")) {
            flCoachmarks.setVisibility(View.VISIBLE);
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showCoachmark(coachmarks.get(0));
                }
            }, 100);

        }
    }

    /**
     * Builds the overlay for one coachmark: title and HTML content, a glow bitmap the size of the
     * content view with a hole at the given rectangle, and margins for the content box and arrow
     * chosen by arrow direction and by currentCoachmarkIndex.
     */
    public void showCoachmark(int glowX, int glowY, int glowWidth, int glowHeight,
                              Coachmark coachmark) {

        int w = findViewById(android.R.id.content).getWidth();
        int h = findViewById(android.R.id.content).getHeight();

        // An empty or null title hides the title view so it takes no space.
        if (!TextUtils.isEmpty(coachmark.getTitle())) {

            textViewCoachMarkTitle.setVisibility(View.VISIBLE);

            textViewCoachMarkTitle.setHtml(coachmark.getTitle());
        } else {
            textViewCoachMarkTitle.setVisibility(View.GONE);
        }

        // A failure while rendering the content HTML is logged. The content box then keeps the
        // visibility it had before.
        try {
            // HtmlHttpImageGetter lets images referenced in the content HTML be fetched into the
            // view.
            textViewCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewCoachMarkContent));

            rlCoachmarkContent.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            String message = ex.getMessage();
            Log.e(ProfileMeActivity.class.getSimpleName(), ex.toString());
        }
        // The highlight is drawn dbToPx(40) taller than the element, and half of that value also
        // shifts the arrow for the bottom direction.
        int elementHeightDelta = (int) Utils.dbToPx(this, 40);
        Bitmap bitmap = UIUtils.drawCoachmarkGlow(this, w, h, glowX, glowY,
                glowWidth, glowHeight + elementHeightDelta);
        rlCoachmarkContent.setGravity(Gravity.BOTTOM);

        MarginLayoutParams lp = (MarginLayoutParams) rlCoachmarkContent
                .getLayoutParams();
        LinearLayout.LayoutParams arrowLP = (LinearLayout.LayoutParams) ivCoachmarkArrowUp
                .getLayoutParams();

        int bottomMargin = 0;

        // bottomMargin is used only by the "bottom" direction. For index 0 the second assignment
        // wins, so dbToPx(270) is used; indexes above 2 get 0.
        if (currentCoachmarkIndex == 0) {
            bottomMargin = (int) Utils.dbToPx(this, 320);
            bottomMargin = (int) Utils.dbToPx(this, 270);
        } else if (currentCoachmarkIndex == 1) {
            bottomMargin = (int) Utils.dbToPx(this, 190);
        } else if (currentCoachmarkIndex == 2) {
            bottomMargin = (int) Utils.dbToPx(this, 300);
        }


        // Directions other than right, left, top or bottom assign no margins, so the stored values
        // from the previous coachmark are reused.
        if (coachmark.getArrowDirection().equals("right")) {
            top = 0;
            right = glowWidth;
            left = 0;
            bottom = 0;
            arrowLeft = llCoachmark.getWidth() + 50;
            arrowTop = llCoachmark.getHeight() / 2 + ivCoachmarkArrowUp.getHeight() / 2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);
        } else if (coachmark.getArrowDirection().equals("left")) {
            top = glowY - ((llCoachmark.getHeight() / 2)) + glowHeight / 2;
            left = glowWidth;
            right = 0;
            bottom = 0;
            arrowLeft = flCoachmarks.getLeft() + (int) Utils.dbToPx(this, 10);
            arrowTop = llCoachmark.getHeight() / 2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);
        } else if (coachmark.getArrowDirection().equals("top")) {
            top = glowY + glowHeight;
            arrowLeft = glowWidth / 2 + glowX + ivCoachmarkArrowUp.getWidth() / 2;
            arrowTop = arrowLP.topMargin;
            arrowRight = arrowLP.rightMargin;
            arrowBottom = arrowLP.bottomMargin;

            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
        } else if (coachmark.getArrowDirection().equals("bottom")) {
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
            left = arrowLeft = right = arrowBottom = arrowRight = bottom = 0;
            // Worked example for "bottom" where dbToPx doubles its input: glowY 800 and
            // bottomMargin 540 give top 260. glowX 100, delta 80, glowWidth 400 and an arrow 30
            // wide give arrowLeft = 100 - 40 + 200 + 15 = 275.
            top = glowY - bottomMargin;
            arrowLeft = glowX - (elementHeightDelta / 2) + (glowWidth / 2)
                    + ivCoachmarkArrowUp.getWidth() / 2;
        }
        arrowLP.setMargins(arrowLeft, 0, arrowRight, arrowBottom);
        // The content box's left edge is aligned with the total-points view. The arrow's top
        // margin is passed as 0 whatever arrowTop holds.
        lp.setMargins(tvTotalPoints.getLeft(), top, right, bottom);

        //for Arabic
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            // Arabic steps move the arrow by its start margin and may shift top, so the content
            // margins are set again afterwards to pick up the changed top.
            if (currentCoachmarkIndex == 0) {
                arrowLP.setMarginStart(glowWidth / 4 + ivCoachmarkArrowUp.getWidth() / 2);
                top += (int) Utils.dbToPx(this, 40);
            }
            else if (currentCoachmarkIndex == 1) {
                arrowLP.setMarginStart(glowWidth / 4 + ivCoachmarkArrowUp.getWidth() / 2);
                top -= (int) Utils.dbToPx(this, 20);
            }
            else if (currentCoachmarkIndex == 2) {
                arrowLP.setMarginStart(rlCoachmarkContent.getWidth() - glowWidth + glowWidth/4);
            }

            lp.setMargins(tvTotalPoints.getLeft(), top, right, bottom);
        }


        // The arrow's margins only take effect through this setLayoutParams call.
        ivCoachmarkArrowUp.setLayoutParams(arrowLP);

        ivCoachmarkArrowUp.setVisibility(View.VISIBLE);
        // Each step replaces the background with a new glow bitmap;
        // UIUtils.recycleCoachmarkBackground is called once the last step is dismissed.
        ivCoachmarkBackground.setImageBitmap(bitmap);

        btnCoachmark.setText(coachmark.getButtonLabel());
    }

    /**
     * Posted with zero delay, so the highlighted view is measured when the handler reaches this
     * message rather than inside the caller. Nothing is shown if the mapped view is not found. The
     * index picks the glow rectangle and the content image height: 140, 100 or 180 passed to
     * dbToPx.
     */
    private void showCoachmark(final Coachmark coachmark) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Integer id = coachmarksElements.get(coachmark.getElementId());
                View view = findViewById(id);
                if (view != null) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivCoachmarkContent.getLayoutParams();
                    coachmarksShowed = true;

                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];

                    int glowX = 0;
                    int glowY = 0;
                    int width = 0;
                    int height = 0;
                    // Example for index 0 outside Arabic, where dbToPx doubles its input: a view
                    // at (200, 500), width 300, gives glowX 80, glowY 420, width 460 and a content
                    // image height of 280.
                    if (currentCoachmarkIndex == 0) {
                        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                            glowX = left - (int) Utils.dbToPx(ProfileMeActivity.this, 60);
                        } else
                            glowX = left +
                                    (int) Utils.dbToPx(ProfileMeActivity.this, 0);
                        glowY = top - (int) Utils.dbToPx(ProfileMeActivity.this, 40);
                        width = view.getWidth() + (int) Utils.dbToPx(ProfileMeActivity.this, 80);
                        height = view.getHeight();
                        lp.height = (int) Utils.dbToPx(ProfileMeActivity.this, 140);
                        ivCoachmarkContent.setLayoutParams(lp);
                    } else if (currentCoachmarkIndex == 1) {
                        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                            glowX = left - (int) Utils.dbToPx(ProfileMeActivity.this, 30);
                        } else
                            glowX = left +
                                    (int) Utils.dbToPx(ProfileMeActivity.this, 30);
                        glowY = top - (int) Utils.dbToPx(ProfileMeActivity.this, 40);
                        width = view.getWidth();
                        height = view.getHeight();
                        lp.height = (int) Utils.dbToPx(ProfileMeActivity.this, 100);
                        ivCoachmarkContent.setLayoutParams(lp);
                    } else {
                        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {

                            glowX = left - (int) Utils.dbToPx(ProfileMeActivity.this, 30);
                        } else
                            glowX = left +
                                    (int) Utils.dbToPx(ProfileMeActivity.this, 30);
                        glowY = top - (int) Utils.dbToPx(ProfileMeActivity.this, 40);
                        width = view.getWidth();
                        height = view.getHeight();
                        lp.height = (int) Utils.dbToPx(ProfileMeActivity.this, 180);
                        ivCoachmarkContent.setLayoutParams(lp);
                    }

                    // The positional overload gets coachmarks.get(currentCoachmarkIndex), which at
                    // both call sites is the same coachmark that was passed in.
                    showCoachmark(glowX, glowY, width, height,
                            coachmarks.get(currentCoachmarkIndex));


                }
            }
        }, /* starting delay = */0);
    }

    @Override
    public void onRefresh() {
        // Marks the load as pull-driven so getProfileData shows no progress dialog over the swipe
        // spinner.
        isPullToRefresh = true;
        srlProfileData.setRefreshing(true);
        getProfileData(START_INDEX);
    }

    /**
     * Dispatches by view id. The profile load result also calls it directly with tvVerifyAccount
     * to open the verification screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            case R.id.btnCoachmark:
                onCoachmarkButtonClick();
                break;
            case R.id.ivSettings:
                openSettingsActivity();
                break;
            case R.id.ivCrowdIcon:
                openMyCrowdActivity();
                break;
            case R.id.ivTimelineIcon:
                openTimeLineActivity();
                break;
            case R.id.ivBioIcon:
                openBIOActivity();
                break;
            case R.id.ivBadgesIcon:
                openBadgesActivity();
                break;
            case R.id.ivTopTenIcon:
                openTopTenActivity();
                break;
            case R.id.tvVerifyAccount:
                openUserVerificationActivity();
                break;
            case R.id.rlHelpCenter:
            // Without a stored email, the user is offered the bio screen instead of help. With
            // one, the user's details are copied to Hotline before the FAQs open.
            case R.id.tvHelpCenterText:
                String email = UserController.getUserEmail(getApplicationContext());
                if (TextUtils.isEmpty(email)) {
                    UIUtils.showOkCancelAlertDialog(this, getString(R.string.bio_icon_title), getString(R.string.cancel)
                            , getString(R.string.solnovel), getString(R.string.hotline_email_require), new MaterialDialog.Callback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    openBIOActivity();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();

                                }
                            });
                } else {
                    setHotLineUserNameAndEmail();
                    Hotline.showFAQs(getApplicationContext());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies only the non-empty profile fields onto the Hotline user, then updates it; empty
     * values leave Hotline's existing ones untouched.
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
     * Passes the verification objects kept by the last successful load. Before any load has
     * succeeded, these fields are still null.
     */
    private void openUserVerificationActivity() {
        Intent intentUserVerificationActivity = new Intent(this, UserVerificationActivity.class);

        intentUserVerificationActivity.putExtra("userVerificationMicros", userVerificationsMicros);
        intentUserVerificationActivity.putExtra("userVerificationList", userVerifications);

        intentUserVerificationActivity.putExtra("userVerificationSwitches", userVerificationSwitches);
        startActivity(intentUserVerificationActivity);
    }

    private void openSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A launch with the BackPressed extra goes forward to MainActivity carrying the same extra
        // instead of taking the normal back step. This method does not finish the current
        // activity.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("BackPressed")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("BackPressed", true);
                startActivity(intent);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Without stored device registration data, the user is sent to login and no request is made.
     * Otherwise a "me" request is built from the start index, the registration's API key and the
     * stored user's access token.
     */
    private void getProfileData(int start) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController
                .getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams requestParams = new RequestParams();
            requestParams.setStart(start);
            requestParams.setApiKey(apiKey);
            requestParams.setEndPoint("me");
            requestParams.setAccessToken(UserController.getUser(this).getAccessToken());
            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                // isPullToRefresh is reset after this load starts, so later loads, including
                // those triggered by onResume, show the progress dialog again.
                if (!isPullToRefresh)
                    pd = UIUtils.showProgressDialog(this);
                // The anonymous task's onResult applies the response. Only a "success" result
                // changes the screen; any other result leaves the views as they were.
                new GetProfileMeAsyncTask(this, pd) {
                    @Override
                    public void onResult(
                            HttpResponse<ProfileDataResponse> profileMeResponse) {
                        if (profileMeResponse.getResult().equals("success")) {
                            populateProfileData(profileMeResponse.getData());
                            animateItems();
                            // Opening the verification screen waits for this point because it
                            // carries the verification objects just loaded by populateProfileData.
                            if (isAccountVerifications) {
                                isAccountVerifications = false;
                                onClick(tvVerifyAccount);
                            }

                            // Stored in the field because the coachmark methods and
                            // onCoachmarkButtonClick read it later through the current index.
                            coachmarks = profileMeResponse.getCoachmarks();
                            showCoachmarks(coachmarks);
                        }
                    }
                }.execute(requestParams);

                // These lines run as soon as the task is started, not when its result arrives, so
                // the swipe spinner stops at once and refresh becomes available.
                srlProfileData.setRefreshing(false);
                srlProfileData.setEnabled(true);
            } else {
                srlProfileData.setRefreshing(false);
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
            // Reset on both the online and the offline path, so only the load started by a swipe
            // skips the dialog.
            isPullToRefresh = false;

        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    /**
     * Fills every profile view from the response and keeps the verification objects for
     * openUserVerificationActivity.
     */
    private void populateProfileData(ProfileDataResponse data) {

        ivLevelIcon.setVisibility(View.VISIBLE);
        tvLevelDot.setVisibility(View.VISIBLE);
        userVerifications = data.getUserVerifications();
        userVerificationsMicros = data.getUserVerificationsMicros();
        userVerificationSwitches = data.getUserVerificationSwitches();
        // The total counts the enabled verification switches: government id and mobile on, the
        // rest off, gives "2".
        int gs = (userVerificationSwitches.isGovernmentId()) ? 1 : 0;
        int bc = (userVerificationSwitches.isBusinessCard()) ? 1 : 0;
        int mo = (userVerificationSwitches.isMobile()) ? 1 : 0;
        int e = (userVerificationSwitches.isEmail()) ? 1 : 0;
        int result = gs + bc + mo + e;
        tvTotalAccounts.setText(String.valueOf(result));

        // The picture is reloaded with a circle crop only when the response gives a non-empty URL;
        // otherwise the image from initLayout stays.
        if (data.getPicture() != null && !data.getPicture().equals(""))

            PicassoManager.getInstance().load(data.getPicture())
                    .fit()
                    .placeholder(R.drawable.pic)
                    .transform(new CircleTransform())
                    .into(ivUserPic);

        tvName.setText(data.getName());
        if (Utils.isAscii(tvName.getText().toString()))
            tvName.setTypeface(UIUtils.getTypeface(this, NEWS));
        else
            tvName.setTypeface(UIUtils.getTypeface(this, ARABIC_MEDIUM));

        if (data.getName() != null && !data.getName().isEmpty()) {
            Hotline.getInstance(getApplicationContext()).getUser().setName(data.getName());
        }

        tvBioPercentageLabel.setText(data.getBioPercentage());
        // A value like "75%" sets the bar to 75; a value getPecentageValue cannot parse sets 0.
        pbBioProgress.setProgress(getPecentageValue(data.getBioPercentage()));
        tvLevelName.setText(data.getLevelName());
        tvLevelRankName.setText(data.getRankName());

        tvTotalPoints.setText(data.getPoints());
        // Both checks run, so the later one wins: a 7-character value such as "1234567" gets 18sp,
        // and a 10-character value gets 15sp.
        if (data.getPoints().length() > 6) {
            tvTotalPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        if (data.getPoints().length() > 9) {
            tvTotalPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // A null pending value hides the plus sign, the number and its label together, and the
        // same applies to pending cash below.
        if (data.getPendingPoints() != null) {
            tvPendingPoints.setText(data.getPendingPoints());
        } else {
            ivPointsPlusSign.setVisibility(View.GONE);
            tvPendingPoints.setVisibility(View.GONE);
            tvPendingLabel.setVisibility(View.GONE);
        }
        if (data.getPendingCash() != null) {
            tvPendingBalance.setText(data.getPendingCash());

        } else {
            tvPendingBalance.setVisibility(View.GONE);
            tvPendingBalanceLabel.setVisibility(View.GONE);
            ivTaskDetailsPlusSign2.setVisibility(View.GONE);
        }
        tvBalanceUnit.setText(data.getCurrency());
        // The size of the pending-balance view is chosen from the length of getCash(), while that
        // view shows the pending cash text.
        if (data.getCash().length() > 6) {
            tvPendingBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        }
        if (data.getCash().length() > 9) {
            tvPendingBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        int verifiedAccounts = 0;
        // Counts the verification flags equal to 1. When the response includes an accounts list,
        // the text set from this count is replaced by the list size further down.
        if (data.getUserVerifications().isBusinessCard() == 1)
            verifiedAccounts++;
        if (data.getUserVerifications().isEmail() == 1)
            verifiedAccounts++;
        if (data.getUserVerifications().isGovernmentId() == 1)
            verifiedAccounts++;
        if (data.getUserVerifications().isMobile() == 1)
            verifiedAccounts++;
        tvAccounts.setText(String.valueOf(verifiedAccounts));

        tvHealthLabel.setText(data.getHealthLabel().toUpperCase());

        // A health icon value matching none of these keeps whatever drawable the view already has.
        if ("healthallgood".equals(data.getHealthIcon())) {
            ivHealthIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.all_good));
        } else if ("healthsuspended".equals(data.getHealthIcon())) {
            ivHealthIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.suspended));
        } else if ("healthflag1".equals(data.getHealthIcon())) {
            ivHealthIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.flag1));
        } else if ("healthflag2".equals(data.getHealthIcon())) {
            ivHealthIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.flag2));
        } else if ("healthflag3".equals(data.getHealthIcon())) {
            ivHealthIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.flag3));
        }

        // "87.5%" becomes "87" by cutting at the last dot, and "90%" becomes "90" by dropping the
        // percent sign. Unlike getPecentageValue, a parse failure on the next line is not caught
        // here.
        String healthPercentage;
        if (data.getHealthPercentage().lastIndexOf(".") != -1)
            healthPercentage = data.getHealthPercentage().substring(0,
                    data.getHealthPercentage().lastIndexOf("."));
        else
            healthPercentage = data.getHealthPercentage().replace("%", "");

        pbHealth.setProgress(Integer.parseInt(healthPercentage));

        tvHealthPercentage.setText(data.getHealthPercentage());

        tvLevelUpNumber.setText(data.getLevelUp());
        tvLevelUpLabel.setText(data.getLevelUpName());
        pbLevelUp.setProgress(getPecentageValue(data.getLevelUpPercentage()));
        if (data.getAccounts() != null) {
            accounts = data.getAccounts();
            tvAccounts.setText(String.valueOf(data.getAccounts().size()));
        }
    }

    /**
     * Strips one trailing "%" and parses the rest: "45%" gives 45. "45.5%", null or any other
     * failure is logged and gives 0.
     */
    private int getPecentageValue(String percentage) {
        int value = 0;
        try {
            value = Integer
                    .parseInt(((percentage.endsWith("%")) ? percentage
                            .substring(0, percentage.length() - 1)
                            : percentage));
        } catch (Exception e) {
            Log.e(ProfileMeActivity.class.getSimpleName(), e.toString());
        }
        return value;
    }

    /**
     * The top-ten icon opens Top100Activity.
     */
    private void openTopTenActivity() {
        Intent intent = new Intent(this, Top100Activity.class);
        startActivity(intent);
    }

    private void openMyCrowdActivity() {
        Intent intent = new Intent(this, MyCrowdActivity.class);
        startActivity(intent);
    }

    private void openBadgesActivity() {
        Intent intent = new Intent(this, BadgesActivity.class);
        startActivity(intent);
    }

    private void openActivity(Class actvityClass) {
        Intent intent = new Intent(this, actvityClass);
        startActivity(intent);
    }

    private void openTimeLineActivity() {
        Intent intent = new Intent(this, TimelineActivity.class);
        startActivity(intent);
    }

    private void openBIOActivity() {
        Intent intent = new Intent(this, BIOActivity.class);
        startActivity(intent);
    }


    /**
     * Saves a preference keyed by the current coachmark's id, then advances. With three
     * coachmarks, the first two clicks show steps 1 and 2. The third click reaches index 3, hides
     * the overlay, resets the index, saves the COACHMARK_PROFILE flag so showCoachmarks skips
     * later loads, and recycles the glow background.
     */
    public void onCoachmarkButtonClick() {
        Utils.savePreference(this, coachmarks.get(currentCoachmarkIndex).getId(), true);
        currentCoachmarkIndex++;
        if (currentCoachmarkIndex >= coachmarks.size()) {
            flCoachmarks.setVisibility(View.GONE);
            currentCoachmarkIndex = 0;
            Utils.setIsCoachmarkDisplayed(this, "COACHMARK_PROFILE", true);
            rlCoachmarkContent.setEnabled(true);
            UIUtils.recycleCoachmarkBackground();
        } else {
            showCoachmark(coachmarks.get(currentCoachmarkIndex));
        }
    }
}
