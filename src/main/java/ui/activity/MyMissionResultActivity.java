package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import asynctasks.MyMissionResultAsyncTask;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineCallbackStatus;
import com.freshdesk.hotline.UnreadCountCallback;
import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import manager.PicassoManager;

import models.Coachmark;
import models.Earn;
import models.Endorsement;
import models.Mission;
import models.MyMissionResult;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.SocialBuzz;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Shows the outcome of one user mission, loaded by id from the "my_missions" endpoint. A status of
 * 1 gets the success layout; any other status gets the failed layout. After a successful load, a
 * one-time coachmark walkthrough is shown for that outcome.
 */
public class MyMissionResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only this exact value counts as success. Every other status, including 0 and negatives, is
     * handled as failed, both for the layout and for the coachmark "displayed" key.
     */
    private static final int MY_MISSION_STATUS_SUCCESS = 1;
    private TextView tvTypeText;
    private TextView tvSocialBuzzText;
    private TextView tvSocialBuzzPeople;
    private TextView tvSocialBuzzActions;
    private TextView tvSocialBuzzRewardValue;
    private TextView tvSocialBuzzRewardUnit;
    private TextView tvTimeTakenText;
    private TextView tvTimeTaken;
    /**
     * Stays 0 when the intent has neither a deep-link id nor a UserMissionId extra, and 0 is still
     * sent as the request id.
     */
    private int userMissionId;
    private LinearLayout llFeedback,
            llSocialBuzz,
            llEndorsementsParent,
            llEndorsements,
            llEarns;
    private ImageView ivType;
    private TextView tvFailedTitle;
    private TextView tvFailedMessage;
    private TextView tvEndorsementsTitle;
    private TextView tvMissionResult;
    private TextView tvDateText;
    private TextView tvDate;
    private ScrollView svMissionResult;
    private TextView tvPeopleText;
    private TextView tvActionText;
    private TextView tvFeedbackText;
    private TextView tvAppealText;
    private ImageView ivMissionLogo;
    private ImageView ivConversations;
    HtmlTextView textViewCoachMarkTitle;
    HtmlTextView textViewwCoachMarkContent;
    private ImageView ivMissionDetailsGift;
    private LinearLayout llMissionDetailsGiftValues;
    private LinearLayout llMissionDetailsGiftRaffle;
    private TextView tvBrandName,
            tvMissionName,
            tvLocationName,
            tvAED,
            tvRewardType,
            tvRewardType2,
            tvSeeOnTheMap;
    private ImageView ivBack;
    private LinearLayout llCoachmark;
    private FrameLayout flCoachmarks;
    private ImageView ivCoachmarkBackground;
    private ImageView ivCoachmarkArrowUp,
            ivCoachmarkContent;
    private RelativeLayout rlCoachmarkContent;
    private TextView tvMessagesCount;
    private TextView tvClipboardFilesCount;
    private ArrayList<Coachmark> coachmarks;
    private Button btnCoachmark;
    private ArrayList<Pair<String, Integer>> coachmarksElements;
    private ImageView ivClipboard;
    /**
     * Null until the first response whose result is "success". openMap checks for null. The
     * coachmark code does not, and it is only scheduled after this field has been assigned.
     */
    private HttpResponse<MyMissionResult> myMissionResult;
    private TextView tvFeedback;
    private CoordinatorLayout coordinatorLayout;
    private HorizontalScrollView hsvEarns;
    private ProgressBar pbPercentage;
    /**
     * Created together with the activity on the main thread, so the delayed coachmark runnables
     * run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Index 0 targets feedback or endorsements, depending on the first coachmark's element id. Any
     * higher index targets social buzz. It is reset to 0 after the last coachmark.
     */
    private int currentCoachmarkIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransitionAnim(R.anim.slide_left_in, R.anim.slide_left_out);
        setContentView(R.layout.activity_my_mission_result);
        Uri data = getIntent().getData();
        // A "solnovel" deep link takes precedence. The UserMissionId extra is only read when
        // there is no such link.
        if (data != null && data.getScheme().equals("solnovel")) {
            // When the link has an id, it sets userMissionId here. The request itself starts
            // below, after initLayout has bound the views.
            handleDeepLink(data);
        } else if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("UserMissionId")) {
                userMissionId = getIntent().getIntExtra("UserMissionId", -1);
            }
        }
        // Must come before the calls below, because their asynchronous callbacks write into these
        // views.
        initLayout();
        displayMessagesCount();
        initCoachmarks();
        getMyMissionResult();
        LocationController.getInstance(this, false);
    }

    private void handleDeepLink(Uri data) {
        if (data != null) {
            // The full link is recorded even when there is no connection and even when the scheme
            // is not "solnovel".
            Utils.setCurrentDeepLink(data.toString());
        }
        if (data != null && data.getScheme().equals("solnovel")) {
            if (ConnectionController.isInternetConnected(this))
                Utils.checkAndSaveLog(this, getIntent());
            String id = data.getQueryParameter("id");
            if (id != null) {
                // A non-numeric or empty id makes Integer.valueOf throw NumberFormatException.
                userMissionId = Integer.valueOf(id);
            }
        }
    }

    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        ivType = (ImageView) findViewById(R.id.ivType);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        llEarns = (LinearLayout) findViewById(R.id.llEarns);
        llEndorsements = (LinearLayout) findViewById(R.id.llEndorsements);
        llSocialBuzz = (LinearLayout) findViewById(R.id.llSocialBuzz);

        tvEndorsementsTitle = (TextView) findViewById(R.id.tvEndorsementsTitle);
        tvSocialBuzzPeople = (TextView) findViewById(R.id.tvSocialBuzzPeople);
        tvSocialBuzzActions = (TextView) findViewById(R.id.tvSocialBuzzActions);
        tvSocialBuzzRewardValue = (TextView) findViewById(R.id.tvBuzzRewardValue);
        tvSocialBuzzRewardUnit = (TextView) findViewById(R.id.tvBuzzRewardUnit);
        tvPeopleText = (TextView) findViewById(R.id.tvPeopleText);
        tvActionText = (TextView) findViewById(R.id.tvActionText);

        tvDate = (TextView) findViewById(R.id.tvDate);

        tvTimeTaken = (TextView) findViewById(R.id.tvTimeTaken);
        tvTimeTaken = (TextView) findViewById(R.id.tvTimeTaken);
        tvSeeOnTheMap = (TextView) findViewById(R.id.tvSeeOnTheMap);
        tvSeeOnTheMap.setOnClickListener(this);
        tvFailedTitle = (TextView) findViewById(R.id.tvFailedTitle);

        tvTypeText = (TextView) findViewById(R.id.tvTypeText);
        tvSocialBuzzText = (TextView) findViewById(R.id.tvSocialBuzzText);
        tvTimeTakenText = (TextView) findViewById(R.id.tvTimeTakenText);
        tvFeedbackText = (TextView) findViewById(R.id.tvFeedbackText);
        tvDateText = (TextView) findViewById(R.id.tvDateText);

        tvFailedMessage = (TextView) findViewById(R.id.tvFailedMessage);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvAppealText = (TextView) findViewById(R.id.tvAppealText);
        tvAppealText.setOnClickListener(this);

        llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
        llEndorsementsParent = (LinearLayout) findViewById(R.id.llEndorsementsParent);

        hsvEarns = (HorizontalScrollView)findViewById(R.id.hsvEarns);

        tvMissionResult = (TextView) findViewById(R.id.tvMissionResult);
        svMissionResult = (ScrollView) findViewById(R.id.svMissionResult);

        pbPercentage = (ProgressBar)findViewById(R.id.pbPercentage);

        tvMessagesCount = (TextView) findViewById(R.id.tvMessagesCount);
        tvClipboardFilesCount = (TextView) findViewById(R.id.tvClipboardFilesCount);
        ivClipboard = (ImageView) findViewById(R.id.ivClipboard);
        ivConversations = (ImageView) findViewById(R.id.ivConversations);
        ivConversations.setOnClickListener(this);
        ivClipboard.setOnClickListener(this);
        tvClipboardFilesCount = (TextView) findViewById(R.id.tvClipboardFilesCount);

        ivMissionLogo = (ImageView) findViewById(R.id.ivMissionLogo);
        ivMissionDetailsGift = (ImageView) findViewById(R.id.ivMissionDetailsGift);
        llMissionDetailsGiftValues = (LinearLayout) findViewById(R.id.llMissionDetailsGiftValues);
        llMissionDetailsGiftRaffle = (LinearLayout) findViewById(R.id.llMissionDetailsGiftRaffle);
        tvBrandName = (TextView) findViewById(R.id.tvBrandName);
        tvMissionName = (TextView) findViewById(R.id.tvMissionName);
        tvLocationName = (TextView) findViewById(R.id.tvLocationName);
        tvAED = (TextView) findViewById(R.id.tvAED);
        tvRewardType = (TextView) findViewById(R.id.tvRewardType);
        tvRewardType2 = (TextView) findViewById(R.id.tvRewardType2);

        flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);
        llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
        ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);
        rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
        ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
        ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);
        textViewCoachMarkTitle = (HtmlTextView) findViewById(R.id.textViewCoachMarkTitle);
        textViewwCoachMarkContent = (HtmlTextView) findViewById(R.id.textViewwCoachMarkContent);
        btnCoachmark = (Button) findViewById(R.id.btnCoachmark);
        btnCoachmark.setOnClickListener(this);
    }

    private void setColors() {
        btnCoachmark.setTextColor(getResources().getColor(R.color.white));
        tvActionText.setTextColor(getResources().getColor(R.color.white));
        tvMissionResult.setTextColor(getResources().getColor(R.color.white));
        tvMessagesCount.setTextColor(getResources().getColor(R.color.cyan));
        tvRewardType2.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvAED.setTextColor(getResources().getColor(R.color.dark_gray));
        tvRewardType.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvBrandName.setTextColor(getResources().getColor(R.color.brand_name_gray));
        tvMissionName.setTextColor(getResources().getColor(R.color.black_222222));
        tvLocationName.setTextColor(getResources().getColor(R.color.brand_name_gray));
        tvSeeOnTheMap.setTextColor(getResources().getColor(R.color.gray_66666));
        tvTypeText.setTextColor(getResources().getColor(R.color.cyan));
        tvFailedTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvFailedMessage.setTextColor(getResources().getColor(R.color.red_e95151));

        tvEndorsementsTitle.setTextColor(getResources().getColor(R.color.cyan));

        tvSocialBuzzText.setTextColor(getResources().getColor(R.color.cyan));
        tvSocialBuzzPeople.setTextColor(getResources().getColor(R.color.black_222222));
        tvSocialBuzzActions.setTextColor(getResources().getColor(R.color.black_222222));

        tvPeopleText.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvActionText.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvSocialBuzzRewardValue.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvSocialBuzzRewardUnit.setTextColor(getResources().getColor(R.color.gray_tasks_type));

        tvFeedbackText.setTextColor(getResources().getColor(R.color.cyan));
        tvFeedback.setTextColor(getResources().getColor(R.color.black_222222));
        tvAppealText.setLinkTextColor(getResources().getColor(R.color.cyan));
        tvAppealText.setTextColor(getResources().getColor(R.color.gray_tasks_type));

        tvTimeTakenText.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvTimeTaken.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvDate.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvDateText.setTextColor(getResources().getColor(R.color.cyan));
        btnCoachmark.setTextColor(getResources().getColor(R.color.white));
    }

    private void setFonts() {
        // The locale decides the fixed labels only. Views that hold server text are handled again
        // below based on their content.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvSocialBuzzRewardValue.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvSocialBuzzPeople.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvSocialBuzzActions.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvFailedMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvDate.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvFeedback.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvAppealText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

            tvSocialBuzzRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvActionText.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvPeopleText.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvTimeTaken.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

            tvFailedTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvSocialBuzzText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvTimeTakenText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvDateText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvTypeText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvSocialBuzzText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvFeedbackText.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvClipboardFilesCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvMessagesCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));

            tvLocationName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvSeeOnTheMap.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvRewardType.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
            tvRewardType2.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));

            tvAED.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

            tvMissionResult.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvEndorsementsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));

        } else {
            tvSocialBuzzRewardValue.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvSocialBuzzPeople.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvSocialBuzzActions.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvFailedMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvDate.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvFeedback.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvAppealText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

            tvSocialBuzzRewardUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvActionText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvPeopleText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvTimeTaken.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

            tvFailedTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvSocialBuzzText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvTimeTakenText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvDateText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvTypeText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvSocialBuzzText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvFeedbackText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvClipboardFilesCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvMessagesCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvSeeOnTheMap.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRewardType.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRewardType2.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvAED.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));

            tvMissionResult.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvEndorsementsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
        }

        // These branches depend on text that displayMissionDetails has already set, so setFonts
        // must run after the result is displayed. Text that is all ASCII gets a Latin face even in
        // the Arabic locale, and this overrides the locale choice made above.
        if (Utils.isAscii(tvBrandName.getText().toString())) {
            tvBrandName.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvMissionName.getText().toString())) {
            tvMissionName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvMissionName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvRewardType.getText().toString())) {
            tvRewardType.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRewardType.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvRewardType2.getText().toString())) {
            tvRewardType2.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
        } else {
            tvRewardType2.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
        if (Utils.isAscii(tvLocationName.getText().toString())) {
            tvLocationName.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            tvLocationName.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }


    }

    /**
     * Maps element keys to view ids for the three steps of the walkthrough.
     */
    private void initCoachmarks() {
        coachmarksElements = new ArrayList<>();
        coachmarksElements.add(new Pair<>("feedback", R.id.tvFeedbackText));
        coachmarksElements.add(new Pair<>("endorsements", R.id.llEndorsementsParent));
        coachmarksElements.add(new Pair<>("social_buzz", R.id.llSocialBuzz));

    }

    /**
     * Each outcome has its own "displayed" flag, so the failed and the success walkthroughs are
     * each shown once. The 500 ms delay gives the sections that were just made visible time to be
     * laid out before their screen positions and sizes are read.
     */
    private void showCoachmarks(ArrayList<Coachmark> coachmarks) {
        if (myMissionResult.getData().getStatus() != MY_MISSION_STATUS_SUCCESS) {
            if (coachmarks != null && !coachmarks.isEmpty() && !Utils.isCoachmarkDisplayed(MyMissionResultActivity.this, "COACHMARK_MY_MISSIONS_RESULT_FAILED")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCoachmark();
                    }
                }, 500);
            }
        } else if (myMissionResult.getData().getStatus() == MY_MISSION_STATUS_SUCCESS) {
            if (coachmarks != null && !coachmarks.isEmpty() && !Utils.isCoachmarkDisplayed(MyMissionResultActivity.this, "COACHMARK_MY_MISSIONS_RESULT_SUCCESS")) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCoachmark();
                    }
                }, 500);
            }
        }
    }

    /**
     * Draws the glow bitmap over the whole content area, then positions the content box and the
     * arrow relative to the glow rectangle (screen pixels). The extra 20 from dbToPx is added only
     * to the drawn glow height. The placement math below uses the glowHeight that was passed in.
     */
    public void showCoachmark(int glowX, int glowY, int glowWidth, int glowHeight, Coachmark coachmark) {
        flCoachmarks.setVisibility(View.VISIBLE);
        int width = findViewById(android.R.id.content).getWidth();
        int height = findViewById(android.R.id.content).getHeight();
        int glowHeightDelta = (int) Utils.dbToPx(this, 20);
        int glowWidthDelta = 0;
        Bitmap bitmap = UIUtils.drawCoachmarkGlow(this, width, height, glowX, glowY, glowWidth + glowWidthDelta, glowHeight + glowHeightDelta);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlCoachmarkContent.getLayoutParams();
        LinearLayout.LayoutParams arrowLP = (LinearLayout.LayoutParams) ivCoachmarkArrowUp.getLayoutParams();
        LinearLayout.LayoutParams ivCoachmarkContentLP = (LinearLayout.LayoutParams) ivCoachmarkContent.getLayoutParams();

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int arrowLeft = 0;
        int arrowTop = 0;
        int arrowRight = 0;
        int arrowBottom = 0;
        int arrowLeftDelta = 0;
        int topDelta = 0;

        Integer id = null;
        // Uses the same rule for choosing the target as showCoachmark(): the element id "feedback"
        // selects llFeedback, and any other id selects endorsements. The first step also fixes the
        // content image height.
        if (currentCoachmarkIndex == 0) {
            if (coachmarks.get(0).getElementId().equals("feedback"))
                id = R.id.llFeedback;
            else
                id = R.id.llEndorsementsParent;
            ivCoachmarkContentLP.height = (int) Utils.dbToPx(this, 130);
            ivCoachmarkContent.setLayoutParams(ivCoachmarkContentLP);
        } else
            id = R.id.llSocialBuzz;
        if (id == R.id.llFeedback) {
            if (!TextUtils.isEmpty(coachmark.getTitle())) {
                textViewCoachMarkTitle.setVisibility(View.VISIBLE);
                textViewCoachMarkTitle.setHtml(coachmark.getTitle());
            } else {
                textViewCoachMarkTitle.setVisibility(View.GONE);
            }
            try {
                textViewwCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewwCoachMarkContent));
                rlCoachmarkContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getMessage();
            }
            // topDelta is read only by the "bottom" arrow branch. For example, with glowHeight
            // 200: feedback gives -100, endorsements gives -50, and social buzz gives 100 plus
            // dbToPx(20).
            topDelta = -glowHeight / 2;
        } else if (id == R.id.llEndorsementsParent) {

            topDelta = -glowHeight / 4;
            if (!TextUtils.isEmpty(coachmark.getTitle())) {
                textViewCoachMarkTitle.setVisibility(View.VISIBLE);
                textViewCoachMarkTitle.setHtml(coachmark.getTitle());
            } else {
                textViewCoachMarkTitle.setVisibility(View.GONE);
            }
            try {
                textViewwCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewwCoachMarkContent));
                rlCoachmarkContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getMessage();
            }
        } else if (id == R.id.llSocialBuzz) {

            if (!TextUtils.isEmpty(coachmark.getTitle())) {
                textViewCoachMarkTitle.setVisibility(View.VISIBLE);
                textViewCoachMarkTitle.setHtml(coachmark.getTitle());
            } else {
                textViewCoachMarkTitle.setVisibility(View.GONE);
            }
            try {
                textViewwCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewwCoachMarkContent));
                rlCoachmarkContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.getMessage();
            }
            // Moves the arrow left by a third of the glow width. This is also used only in the
            // "bottom" branch.
            arrowLeftDelta = glowWidth / 3;
            topDelta = glowHeight / 2 + (int) Utils.dbToPx(this, 20);
        }

        // The direction must be exactly "right", "left", "top" or "bottom". Any other value leaves
        // every margin at 0 and keeps the previous arrow image.
        if (coachmark.getArrowDirection().equals("right")) {
            right = glowWidth;
            arrowLeft = llCoachmark.getWidth() + 50;
            arrowTop = llCoachmark.getHeight() / 2 + ivCoachmarkArrowUp.getHeight() / 2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);
        } else if (coachmark.getArrowDirection().equals("left")) {
            // Centres the coachmark frame vertically on the glow. For example, glowY 400, frame
            // height 300 and glowHeight 100 give 400 - 150 + 50 = 300.
            top = glowY - (flCoachmarks.getHeight() / 2) + (glowHeight / 2);
            left = glowWidth + (int) Utils.dbToPx(this, 30);
            arrowLeft = flCoachmarks.getLeft() + (int) Utils.dbToPx(this, 10);
            arrowTop = llCoachmark.getHeight() / 2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);
        } else if (coachmark.getArrowDirection().equals("top")) {
            // The content box starts directly under the glow.
            top = glowY + glowHeight;
            // Horizontal centre of the glow plus half the arrow width. For example, glowX 40,
            // glowWidth 200 and arrow width 24 give 100 + 40 + 12 = 152.
            arrowLeft = glowWidth / 2 + glowX + ivCoachmarkArrowUp.getWidth() / 2;
            arrowTop = arrowLP.topMargin;
            arrowRight = arrowLP.rightMargin;
            arrowBottom = arrowLP.bottomMargin;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
        } else if (coachmark.getArrowDirection().equals("bottom")) {
            // Places the content box above the glow so that the down arrow points at it. For
            // example, glowY 600, content height 250, glowHeight 100 and topDelta -50 give 600 -
            // 250 - 50 - 50 = 250.
            top = glowY - rlCoachmarkContent.getHeight() - glowHeight / 2 + topDelta;
            arrowLeft = glowWidth / 2 + glowX + ivCoachmarkArrowUp.getWidth() / 2 - arrowLeftDelta;
            arrowTop = 0;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
        }
        arrowLP.setMargins(arrowLeft, arrowTop, arrowRight, arrowBottom);
        // In the Arabic locale the start margin replaces the horizontal offset computed above.
        // Each step index has its own offset, and index 2 only applies when there are three
        // coachmarks.
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            if (currentCoachmarkIndex == 0) {
                arrowLP.setMarginStart(glowWidth / 4 + ivCoachmarkArrowUp.getWidth() / 2);
            } else if (currentCoachmarkIndex == 1) {
                arrowLP.setMarginStart(glowWidth / 4 + ivCoachmarkArrowUp.getWidth() / 2);
            } else if (currentCoachmarkIndex == 2) {
                arrowLP.setMarginStart(rlCoachmarkContent.getWidth() - glowWidth + glowWidth / 4);
            }

        }
        ivCoachmarkArrowUp.setLayoutParams(arrowLP);
        lp.setMargins(left, top, right, bottom);
        rlCoachmarkContent.setLayoutParams(lp);

        ivCoachmarkArrowUp.setVisibility(View.VISIBLE);
        ivCoachmarkBackground.setImageBitmap(bitmap);
        btnCoachmark.setText(coachmark.getButtonLabel());

    }

    /**
     * Resolves the target view for the current step and builds the glow rectangle from its
     * on-screen position plus fixed padding per target. It does nothing if the view is not found.
     */
    private void showCoachmark() {
        Integer id = null;
        if (currentCoachmarkIndex == 0) {
            if (coachmarks.get(0).getElementId().equals("feedback"))
                id = R.id.llFeedback;
            else
                id = R.id.llEndorsementsParent;
        } else
            id = R.id.llSocialBuzz;
        View v = findViewById(id);
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int glowX = 0;
            int glowY = 0;
            int glowWidth = 0;
            int glowHeight = 0;
            if (id == R.id.llFeedback) {
                if (!getResources().getConfiguration().locale.getLanguage().equals("ar"))
                    glowX = x - (int) Utils.dbToPx(this, 120);
                else glowX = x;
                glowY = y - (int) Utils.dbToPx(this, 60);
                glowWidth = v.getWidth() + (int) Utils.dbToPx(this, 120);
                glowHeight = v.getHeight() + (int) Utils.dbToPx(this, 50);
            } else if (id == R.id.llEndorsementsParent) {
                Log.v("SolnoVel", "llEndorsementsParent");
                if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                    glowX = x - (int) Utils.dbToPx(this, 90);
                } else
                    glowX = x;
                glowY = y - (int) Utils.dbToPx(this, 60);
                glowWidth = v.getWidth() + (int) Utils.dbToPx(this, 0);
                glowHeight = v.getHeight() + (int) Utils.dbToPx(this, 40);
            } else if (id == R.id.llSocialBuzz) {
                Log.v("SolnoVel", "llSocialBuzz");
                glowX = x - (int) Utils.dbToPx(this, 60);
                glowY = y - (int) Utils.dbToPx(this, 70);
                glowWidth = v.getWidth() + (int) Utils.dbToPx(this, 120);
                glowHeight = v.getHeight() + (int) Utils.dbToPx(this, 100);
            }
            // currentCoachmarkIndex must be below coachmarks.size(). onCoachmarkButtonClick()
            // resets the index before it can reach the size.
            showCoachmark(glowX, glowY, glowWidth, glowHeight, coachmarks.get(currentCoachmarkIndex));
        }
    }

    /**
     * Saves a preference under the current coachmark's own id before advancing. After the last
     * coachmark, it hides the overlay, resets the index, and sets the outcome flag so that
     * showCoachmarks() will not schedule the walkthrough again.
     */
    public void onCoachmarkButtonClick() {
        Utils.savePreference(this, coachmarks.get(currentCoachmarkIndex).getId(), true);
        currentCoachmarkIndex++;
        if (currentCoachmarkIndex >= coachmarks.size()) {
            flCoachmarks.setVisibility(View.GONE);
            currentCoachmarkIndex = 0;
            rlCoachmarkContent.setEnabled(true);
            if (myMissionResult.getData().getStatus() != MY_MISSION_STATUS_SUCCESS) {
                Utils.setIsCoachmarkDisplayed(MyMissionResultActivity.this, "COACHMARK_MY_MISSIONS_RESULT_FAILED", true);
            } else if (myMissionResult.getData().getStatus() == MY_MISSION_STATUS_SUCCESS) {
                Utils.setIsCoachmarkDisplayed(MyMissionResultActivity.this, "COACHMARK_MY_MISSIONS_RESULT_SUCCESS", true);
            }
        } else {
            showCoachmark();
        }
    }

    private void displayMessagesCount() {
        // The count arrives asynchronously. Zero or less hides the badge. A positive count only
        // sets the text and leaves visibility as the layout defines it.
        Hotline.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
            @Override
            public void onResult(HotlineCallbackStatus hotlineCallbackStatus, int unreadCount) {
                if (unreadCount > 0) {
                    tvMessagesCount.setText(String.valueOf(unreadCount));
                } else {
                    tvMessagesCount.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends no request when there is no registered device data. When offline, it shows a snackbar
     * and sends nothing.
     */
    private void getMyMissionResult() {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            RequestParams missionsParams = new RequestParams();
            missionsParams.setStart(0);
            missionsParams.setApiKey(apiKey);
            missionsParams.setId(String.valueOf(userMissionId));
            missionsParams.setEndPoint("my_missions");
            missionsParams.setAccessToken(UserController.getUser(MyMissionResultActivity.this).getAccessToken());
            if (ConnectionController.isInternetConnected(this)) {
                ProgressDialog pd = UIUtils.showProgressDialog(MyMissionResultActivity.this);
                new MyMissionResultAsyncTask(MyMissionResultActivity.this, pd) {
                    @Override
                    public void onResult(HttpResponse<MyMissionResult> myMissionResult) {
                        // Only a "success" result fills the screen. The order matters: the field
                        // is stored before anything reads it, setFonts runs after the texts it
                        // inspects are set, and the coachmarks come last because showCoachmarks()
                        // reads the stored status.
                        if (myMissionResult.getResult().equals("success")) {
                            svMissionResult.setVisibility(View.VISIBLE);
                            MyMissionResultActivity.this.myMissionResult = myMissionResult;
                            displayMyMissionResult(myMissionResult);
                            setFonts();

                            coachmarks = myMissionResult.getCoachmarks();
                            showCoachmarks(coachmarks);
                        }
                    }
                }.execute(missionsParams);
            } else {
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    private void displayMyMissionResult(HttpResponse<MyMissionResult> myMissionResult) {

        displayMissionDetails(myMissionResult.getData().getMission());
        displayMissionTimeTaken(myMissionResult.getData().getTimeTaken(), myMissionResult.getData().getDate());
        // The mission type icon is shown for both outcomes.
        PicassoManager.getInstance().load(myMissionResult.getData().getMission().getMissionType().getIcon()).fit().into(ivType);
        // On success, earns, endorsements and social buzz are shown and feedback is hidden. On
        // failure, the opposite happens.
        if (myMissionResult.getData().getStatus() == MY_MISSION_STATUS_SUCCESS) {
            displayMissionEarned(myMissionResult.getData().getMission().getMissionType().getIcon(), myMissionResult.getData().getEarns());

            displayMissionEndorsements(myMissionResult.getData().getEndorsements());
            displayMissionSocialBuzz(myMissionResult.getData().getSocialBuzz());

            tvMissionResult.setText(getString(R.string.successful_mission));

            llFeedback.setVisibility(View.GONE);

        } else {
            displayFailedMessage(myMissionResult);
            displayFeedback(myMissionResult);
            llFeedback.setVisibility(View.VISIBLE);
            llSocialBuzz.setVisibility(View.GONE);
            llEndorsementsParent.setVisibility(View.GONE);
            hsvEarns.setVisibility(View.GONE);
            tvMissionResult.setText(getString(R.string.failed_mission));
        }
    }

    private void displayFeedback(HttpResponse<MyMissionResult> myMissionResult) {
        tvFeedback.setText(myMissionResult.getData().getFeedback());
        if (myMissionResult.getData().isAppeal()) {
            tvAppealText.setVisibility(View.VISIBLE);
            String appealText = myMissionResult.getData().getAppealText();
            SpannableString spannableString = new SpannableString(appealText);
            // The clickable part runs from two characters after the last comma up to, but not
            // including, the last "!". For "Not happy, contact us!" the start is 11 and the end is
            // 21, which gives "contact us". Text without "!" runs the span to the end of the
            // text.
            int start = appealText.lastIndexOf(",") + 2;
            int end = appealText.lastIndexOf("!");
            if (end < 0) end = appealText.length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cyan)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showFreshdeskConversations();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link keeps the cyan colour from the span above but has no underline.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan gets no taps. The view's own click
            // listener also opens the conversations.
            tvAppealText.setMovementMethod(LinkMovementMethod.getInstance());
            tvAppealText.setText(spannableString);
        }
    }

    private void showFreshdeskConversations() {
        Hotline.showConversations(MyMissionResultActivity.this);
    }

    private void displayFailedMessage(HttpResponse<MyMissionResult> myMissionResult) {
        tvFailedTitle.setText(myMissionResult.getData().getFailedTitle());
        tvFailedTitle.setTextColor(getResources().getColor(R.color.red_e95151));
        tvFailedMessage.setText(myMissionResult.getData().getFailedMessage());
        tvFailedMessage.setVisibility(View.VISIBLE);
    }

    private void displayMissionTimeTaken(ArrayList<String> timeTaken,String date) {
        // timeTaken needs at least three entries: hours, minutes, seconds. %2s, %3s and %4s
        // left-pad each value with spaces to that width, so "5" becomes " 5". The h, m and s
        // strings are joined into the format string, so a '%' in them would be parsed as a format
        // specifier.
        Spanned formattedTakenTime = Html.fromHtml(String.format( "<font color='black' > %2s</font> "+getString(R.string.h)+" : " +
                " <font color='black' > %3s</font> "+getString(R.string.m)+" : <font color='black' " +
                "> %4s</font> "+getString(R.string.s), timeTaken.get(0), timeTaken.get(1), timeTaken.get(2)));

        // The date must split on "/" into at least three parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException. The parts are shown in the order received.
        String[] dateValues=date.split("/");
        Spanned formattedDate = Html.fromHtml(String.format( "<font color='black' > %2s</font> / <font " +
                "color='black' > %3s</font> / <font color='black' > %4s</font>", dateValues[0], dateValues[1], dateValues[2]));


        tvTimeTaken.setText(formattedTakenTime);
        tvDate.setText(formattedDate);
    }

    private void displayMissionSocialBuzz(SocialBuzz socialBuzz) {
        if (socialBuzz.isShow()) {
            llSocialBuzz.setVisibility(View.VISIBLE);
            tvSocialBuzzPeople.setText(socialBuzz.getPeople());
            tvSocialBuzzRewardValue.setText(socialBuzz.getValue());
            // An empty unit hides the unit view, and nothing in this class shows it again.
            if(socialBuzz.getUnit().isEmpty()){
                tvSocialBuzzRewardUnit.setVisibility(View.GONE);
            }
            else
            tvSocialBuzzRewardUnit.setText(socialBuzz.getUnit());
            tvSocialBuzzActions.setText(socialBuzz.getActions());
            // The percentage string is parsed and multiplied by ten, so "7" gives progress 70. A
            // non-numeric value throws NumberFormatException.
            if(socialBuzz.getPercentage()!=null && !socialBuzz.getPercentage().isEmpty())
                pbPercentage.setProgress(Integer.valueOf(socialBuzz.getPercentage()) * 10);
        }
    }

    private void displayMissionEndorsements(ArrayList<Endorsement> endorsements) {
        // A null list adds nothing. The section becomes visible only when the list has at least
        // one entry.
        if (endorsements != null) {
            if (endorsements.size() > 0) {
                llEndorsementsParent.setVisibility(View.VISIBLE);
            }
            // At most five endorsements are shown
            for (int i = 0; i < 5 && i < endorsements.size(); i++) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.list_item_endoesement, null, false);
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                TextView tvText = (TextView) convertView.findViewById(R.id.tvText);

                if (!getResources().getConfiguration().locale.getLanguage().equals("ar"))
                    tvText.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
                else
                    tvText.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));

                Endorsement endorsement = endorsements.get(i);
                PicassoManager.getInstance().load(endorsement.getIcon()).fit().into(ivIcon);

                tvText.setText(getResources().getString(R.string.hello));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, (int) Utils.dbToPx(this, 5), 0,
                        (int) Utils.dbToPx(this, 5));

                llEndorsements.addView(convertView);
            }

        }
    }

    private void displayMissionEarned(String icon, ArrayList<Earn> earns) {
        for (int i = 0; i < earns.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.list_item_my_mission_earned, null);
            TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
            TextView tvUnit = (TextView) view.findViewById(R.id.tvUnit);
            tvUnit.setGravity(Gravity.START);
            ImageView ivTaskDetailsPlusSign = (ImageView) view.findViewById(R.id.ivTaskDetailsPlusSign);

            Earn earn = earns.get(i);

            tvValue.setText(earn.getValue());
            tvUnit.setText(earn.getUnit());
            // A plus sign separates the earns. It is hidden on the last one and on a single earn.
            // For example, three earns show a plus after the first and the second.
            if (earns.size() > 1) {
                if (i + 1 == earns.size()) {
                    ivTaskDetailsPlusSign.setVisibility(View.GONE);
                }
            } else {
                ivTaskDetailsPlusSign.setVisibility(View.GONE);
            }
            if (Utils.isAscii(tvValue.getText().toString())) {
                tvValue.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            } else {
                tvValue.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            }

            if (Utils.isAscii(tvUnit.getText().toString())) {
                tvUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            } else {
                tvUnit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            }
            llEarns.addView(view);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnCoachmark:
                onCoachmarkButtonClick();
                break;
            case R.id.ivConversations:
                showFreshdeskConversations();
                break;
            case R.id.tvSeeOnTheMap:
                openMap();
                break;
            case R.id.tvAppealText:
                showFreshdeskConversations();
                break;
        }
    }

    private void openMap() {
        if (myMissionResult != null) {
            // The coordinates string is appended to the query as is. Nothing happens before a
            // successful load.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + myMissionResult.getData().getMission().getLocationCoordinates()));
            startActivity(intent);
        }
    }

    private void displayMissionDetails(Mission mission) {
        if (mission.getLogo() != null) {
            PicassoManager.getInstance().load(mission.getLogo()).fit().into(ivMissionLogo);
        }
        // Location types 0 and 1 hide the map link.
        if (mission.getLocationType() == 1 || mission.getLocationType() == 0) {
            tvSeeOnTheMap.setVisibility(View.GONE);
        }
        if (mission.getReward() != null) {
            if (mission.getReward().getValue() != null) {
                tvAED.setText(String.valueOf(mission.getReward().getValue()));
            }
            String rewardType = mission.getReward().getType();
                String typeCurrency = "";
                // Type "0" is shown as type "1", and the text and value are rewritten on the
                // mission model itself. tvAED was already set above, so the "0" value written here
                // does not reach it.
                if (rewardType.equals("0")) {
                    rewardType = "1";
                    mission.getReward().setText(getResources().getString(R.string.aed));
                    mission.getReward().setValue("0");
                }
                if (mission.getReward().getText() != null && !mission.getReward().getText().isEmpty()) {
                    typeCurrency = mission.getReward().getText();
                }
                // Types "1" and "2" show the value and hide the raffle. typeCurrency takes the raw
                // reward text here even when it is null or empty. Types "3" and "4" hide the value
                // and show the raffle icon. Any other type leaves these views as the layout
                // defines them.
                if (rewardType.equals("1") || rewardType.equals("2")) {
                    llMissionDetailsGiftRaffle.setVisibility(View.GONE);
                    typeCurrency = mission.getReward().getText();

                } else if (rewardType.equals("3")) {
                    tvAED.setVisibility(View.GONE);
                    llMissionDetailsGiftValues.setVisibility(View.GONE);
                    llMissionDetailsGiftRaffle.setVisibility(View.VISIBLE);
                    if (mission.getReward().getIcon() != null) {
                        PicassoManager.getInstance().load(mission.getReward().getIcon()).fit().into(ivMissionDetailsGift);
                    }
                } else if (rewardType.equals("4")) {
                    tvAED.setVisibility(View.GONE);
                    llMissionDetailsGiftValues.setVisibility(View.GONE);
                    llMissionDetailsGiftRaffle.setVisibility(View.VISIBLE);
                    if (mission.getReward().getIcon() != null) {
                        PicassoManager.getInstance().load(mission.getReward().getIcon()).fit().into(ivMissionDetailsGift);
                    }
                }
                tvRewardType.setText(typeCurrency);
                tvRewardType2.setText(typeCurrency);

        }

        // These texts are set before setFonts() runs, because it chooses each typeface by whether
        // the text is ASCII.
        tvBrandName.setText(mission.getBrandName());
        tvLocationName.setText(mission.getLocationName());
        tvMissionName.setText(mission.getName());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
