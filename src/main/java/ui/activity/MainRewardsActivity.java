/*
 * Runs the rewards screen: a tab layout bound to a view pager holding a marketplace page and a
 * rewards history page, under a header showing the user's credit and its unit. onCreate loads the
 * layout, looks up views and sets fonts, registers which view each coach mark points at, stores
 * any deep link and schedules the rate-app check. Other code feeds data back through
 * showUserCreditAndHistoryCount and showCoachmarks. The coach mark sequence shares the coachmarks
 * list and currentCoachmarkIndex; each press of the coach mark button moves them forward until the
 * overlay is hidden and the rewards content is enabled again.
 */
package ui.activity;

import adapters.MainRewardsViewPagerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import manager.PicassoManager;

import models.Coachmark;
import models.RewardsResponse;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.rewards.MarketplaceFragment;
import ui.fragments.rewards.RewardsHistoryFragment;

/**
 * The activity is its own click listener for the back arrow and the coach mark button, and its own
 * page listener so it can show the history page's coach mark.
 */
public class MainRewardsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView ivBack;
    private TabLayout tabLayout;
    private ViewPager vpRewards;
    private MainRewardsViewPagerAdapter mainRewardsViewPagerAdapter;
    /**
     * The order of the pages fixes the page numbers used elsewhere: 0 is the marketplace and 1 is
     * the rewards history.
     */
    private ArrayList<Fragment> fragments;

    private TextView tvUserCredit, tvCashBalance, tvRewardsTitle;
    private RelativeLayout rlRewardsContent;

    // Coach marks.
    private ArrayList<Coachmark> coachmarks;
    private LinearLayout llCoachmark;
    private FrameLayout flCoachmarks;
    private RelativeLayout rlCoachmarkContent;
    private ImageView  ivCoachmarkBackground, ivCoachmarkArrowUp, ivCoachmarkContent;
    /**
     * Position in coachmarks of the mark now on screen; each button press adds one, and it goes
     * back to 0 after the last mark.
     */
    private int currentCoachmarkIndex = 0;
    private Button btnCoachmark;
    /**
     * Maps a coach mark's element id to the id of the view it points at; only "balance" is
     * entered, and "raffle" never reaches this lookup.
     */
    private Map<String, Integer> coachmarksElements;
    private boolean coachmarksShowed = false;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Images for lists of two marks: index 0 for the first mark and index 1 for every later one.
     */
    private int[] coachmarksContentId = {R.drawable.coachmark_raffle, R.drawable.coachmark_balance};

    private Handler handler;
    MarketplaceFragment marketplaceFragment;
    RewardsHistoryFragment rewardsHistoryFragment;
    HtmlTextView textViewwCoachMarkContent;
    HtmlTextView textViewCoachMarkTitle;
    private RewardsResponse.UserCredit userCredit;

    // Lifecycle methods.

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();

        // The BackPressed extra, which onBackPressed here also sends to MainActivity, picks the
        // slide animations, with a separate pair for right-to-left layouts; they are set before
        // super.onCreate runs.
        if (extras != null && extras.containsKey("BackPressed")){
            setTransitionAnim(R.anim.slide_right_in, R.anim.slide_right_out);
            setTransitionAnimRTL(R.anim.slide_left_in, R.anim.slide_left_out);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_main);
        handler = new Handler();
        initLayout();
        initCoachmarks();
        handleDeepLink();
        // The rate check is posted 400 ms later on the content view's queue, so it runs after
        // onCreate has returned.
        getWindow().findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateDialog();
            }
        }, 400);

        // Opens straight on the rewards history page; false skips the scroll animation.
        if (extras != null && extras.containsKey("SELECT_MY_REWARDS"))
            vpRewards.setCurrentItem(1, false);
    }

    /**
     * Keeps the launching URI as a string through Utils; an intent with no data leaves the stored
     * value as it was.
     */
    private void handleDeepLink() {
        Uri deepLinkUri = getIntent().getData();
        if (deepLinkUri != null) {
            Utils.setCurrentDeepLink(deepLinkUri.toString());
        }
    }

    /**
     * The rate prompt needs three things: Utils allows rating, the intent carries RewardClaimed,
     * and the user has not chosen "no thanks".
     */
    private void showRateDialog() {
        if (Utils.getShowRateApp(this)) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("RewardClaimed") && !Utils.getShowRateNoThanks(this)) {
                UIUtils.handleRateApp(this);
            }
        }
    }

    private void initLayout() {
        tabLayout = (TabLayout)  findViewById(R.id.tabLayout);
        vpRewards = (ViewPager) findViewById(R.id.vpRewards);
        textViewCoachMarkTitle = (HtmlTextView) findViewById(R.id.textViewCoachMarkTitle);
        textViewwCoachMarkContent = (HtmlTextView) findViewById(R.id.textViewCoachMarkContent);
        fragments = new ArrayList<>();
        marketplaceFragment = new MarketplaceFragment();
        rewardsHistoryFragment = new RewardsHistoryFragment();
        fragments.add(marketplaceFragment);
        fragments.add(rewardsHistoryFragment);

        mainRewardsViewPagerAdapter = new MainRewardsViewPagerAdapter(this,getSupportFragmentManager(), fragments);
        vpRewards.setAdapter(mainRewardsViewPagerAdapter);
        vpRewards.addOnPageChangeListener(this);
        // Runs after setAdapter, so the tabs are built from the adapter's two pages.
        tabLayout.setupWithViewPager(vpRewards);
        tvUserCredit = (TextView) findViewById(R.id.tvUserCredit);
        tvCashBalance = (TextView) findViewById(R.id.tvCashBalance);
        tvCashBalance.setTextColor(getResources().getColor(R.color.cyan_rewards));
        tvRewardsTitle = (TextView) findViewById(R.id.tvRewardsTitle);
        rlRewardsContent = (RelativeLayout) findViewById(R.id.rlRewardsContent);

        // Buttons
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivBack.setEnabled(true);

        // Coachmarks
        flCoachmarks = (FrameLayout) findViewById(R.id.flCoachmark);
        llCoachmark = (LinearLayout) findViewById(R.id.llCoachmark);
        ivCoachmarkBackground = (ImageView) findViewById(R.id.ivCoachmarkBackground);
        rlCoachmarkContent = (RelativeLayout) findViewById(R.id.rlCoachmarkContent);
        ivCoachmarkArrowUp = (ImageView) findViewById(R.id.ivCoachmarkArrowUp);
        ivCoachmarkContent = (ImageView) findViewById(R.id.ivCoachmarkContent);
        btnCoachmark = (Button) findViewById(R.id.btnCoachmark);

        // Runs after btnCoachmark and the header text views have been looked up, since it sets a
        // typeface on each of them.
        setFonts();
        btnCoachmark.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    private void setFonts() {
        // Arabic locales get the Arabic typefaces and every other language gets the default set;
        // tvUserCredit and tvRewardsTitle use different weights in the two sets.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvUserCredit.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvCashBalance.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvRewardsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        } else {
            btnCoachmark.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvUserCredit.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvCashBalance.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvRewardsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    // Coachmarks methods.

    private void initCoachmarks() {
        coachmarksElements = new HashMap<>();
        coachmarksElements.put("balance", R.id.llBalance);
    }

    public void showCoachmarks(ArrayList<Coachmark> coachmarks) {
        // Starts only when a list is given and the rewards coach marks have not been marked as
        // shown. The rewards content is disabled so that taps reach only the overlay. The list
        // must hold at least one mark, because the first one is shown at once.
        if (coachmarks != null && !Utils.isCoachmarkDisplayed(this, "COACHMARK_REWARDS")) {
            this.coachmarks = coachmarks;
            UIUtils.setViewsEnabled(rlRewardsContent, false);
            showCoachmark(coachmarks.get(0));
        }
    }

    /**
     * Lays out one coach mark around a target rectangle. It draws a glow bitmap over the whole
     * content area with a cut-out widened by a delta (50 dp, or 80 dp for Arabic) across and by
     * half the delta down. It then picks the content and places the content box and the arrow.
     * Example: a 100×60 px target with a 150 px delta gets a 250×135 px cut-out.
     */
    public void showCoachmark(int x, int y, int width, int height, Coachmark coachmark) {
        // Every branch below dismisses this dialog, so it is on screen only while the bitmap is
        // drawn.
        ProgressDialog progressDialog = UIUtils.showProgressDialog(this);
        int screenWidth = findViewById(android.R.id.content).getWidth();
        int screenHeight = findViewById(android.R.id.content).getHeight();
        int coachmarkCircleCutOffDelta = (int) Utils.dbToPx(this, 50);
        Bitmap coachmarkBackgroundBitmap = null;
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")){
            coachmarkCircleCutOffDelta  = (int) Utils.dbToPx(this, 80);
        }
        // The old bitmap is detached and the drawing cache dropped before a new full-screen bitmap
        // is made.
        ivCoachmarkBackground.setImageBitmap(null);
        ivCoachmarkBackground.destroyDrawingCache();
        coachmarkBackgroundBitmap = UIUtils.drawCoachmarkGlow(this, screenWidth, screenHeight, x, y, width + coachmarkCircleCutOffDelta, height + coachmarkCircleCutOffDelta / 2);
        int clx = 0, cty = 0, crx = 0, cby = 0, rlAx = 0, rlAy = 0, rlArx = 0, rlAby = 0;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlCoachmarkContent.getLayoutParams();
        RelativeLayout.LayoutParams rlA = (RelativeLayout.LayoutParams) ivCoachmarkArrowUp.getLayoutParams();
        // With a list, the content depends on its size. A single mark at index 0 shows its HTML
        // title and content. Two marks show the first image at index 0 and the second image after
        // that. Any other size or index also shows the second image. With no list, Picasso loads
        // the mark's remote content image, fitted to ivCoachmarkContent.
        if (coachmarks != null) {
                if (coachmarks.size() == 1
                        && currentCoachmarkIndex == 0) {
                    if (!TextUtils.isEmpty(coachmark.getTitle())) {
                        textViewCoachMarkTitle.setVisibility(View.VISIBLE);
                        textViewCoachMarkTitle.setHtml(coachmark.getTitle());
                    } else
                        textViewCoachMarkTitle.setVisibility(View.GONE);
                    // If the HTML throws, the content box stays hidden, because
                    // showCoachmarkForView set it GONE, but the glow background is still shown.
                    try {
                        textViewwCoachMarkContent.setHtml(coachmark.getContent(), new HtmlHttpImageGetter(textViewwCoachMarkContent));
                        rlCoachmarkContent.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    ivCoachmarkBackground.setImageBitmap(coachmarkBackgroundBitmap);
                    progressDialog.dismiss();
                }
            else
            if (coachmarks.size() == 2
                    && currentCoachmarkIndex == 0) {

                progressDialog.dismiss();
                ivCoachmarkContent.setImageResource(coachmarksContentId[0]);
                ivCoachmarkBackground.setImageBitmap(coachmarkBackgroundBitmap);
                rlCoachmarkContent.setVisibility(View.VISIBLE);

            } else {
                progressDialog.dismiss();
                ivCoachmarkContent.setImageResource(coachmarksContentId[1]);
                ivCoachmarkBackground.setImageBitmap(coachmarkBackgroundBitmap);
                rlCoachmarkContent.setVisibility(View.VISIBLE);
            }
        } else {
            progressDialog.dismiss();
            PicassoManager.getInstance().load(coachmark.getContentImage()).fit().into(ivCoachmarkContent);
        }

        // The arrow direction sets the box margins (clx, cty, crx, cby) and the arrow margins
        // (rlAx, rlAy, rlArx, rlAby); any other direction leaves them all at 0. Right and left
        // centre the box on the target: with y=400, a box height of 200 and a target height of 80,
        // cty = 400 - 100 + 40 = 340.
        String arrowDirection = coachmark.getArrowDirection();
        if (arrowDirection.equals("right")) {
            clx = 0;
            crx = width;
            cby = 0;
            cty = y - llCoachmark.getHeight()/2 + height/2;

            // The arrow sits 50 px past the box's width, halfway down the box plus half the
            // arrow's height.
            rlAx = llCoachmark.getWidth() + 50;
            rlAy = llCoachmark.getHeight()/2 + ivCoachmarkArrowUp.getHeight()/2;

            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_right);
        } else if (arrowDirection.equals("left")) {
            clx = width;
            crx = 0;
            cby = 0;
            cty = y - llCoachmark.getHeight()/2 + height/2;

            rlAx = flCoachmarks.getLeft() + (int)Utils.dbToPx(getApplicationContext(), 10);
            rlAy = llCoachmark.getHeight()/2;
            // The box moves down by half the arrow's height so that it lines up with the
            // left-pointing arrow.
            cty += ivCoachmarkArrowUp.getHeight()/2;
            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_left);
        } else if (arrowDirection.equals("top")) {
            cby = 0;
            crx = 0;
            clx = 0;
            // The box starts under the target's bottom edge plus half the cut-out delta, below the
            // glow. The arrow keeps its current top, right and bottom margins and moves across to
            // the target's centre, plus half the arrow's width and 20 dp.
            cty = y + height + coachmarkCircleCutOffDelta/2;

            rlAx = width / 2 + x + ivCoachmarkArrowUp.getWidth() / 2 + (int) Utils.dbToPx(getApplicationContext(), 20);
            rlAy = rlA.topMargin;
            rlArx = rlA.rightMargin;
            rlAby = rlA.bottomMargin;

            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_up);
        } else if (arrowDirection.equals("bottom")) {
            // The box is placed 380 dp above the target's top; the arrow's top margin is the
            // target's y plus 20 dp.
            cty = y - (int) Utils.dbToPx(getApplicationContext(), 380);

            rlAx = width / 2 + x + ivCoachmarkArrowUp.getWidth() / 2;
            rlAy = y + (int) Utils.dbToPx(getApplicationContext(), 20);

            ivCoachmarkArrowUp.setImageResource(R.drawable.arrow_down);
        }

        // Fix ar margins.
        rlA.setMargins(rlAx, rlAy, rlArx, rlAby);
        // For Arabic the arrow is aligned to the parent's end and rlAx is used again as the end
        // margin, so the horizontal offset counts from the other side.
        if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            rlA.addRule(RelativeLayout.ALIGN_PARENT_END);
            rlA.setMarginEnd(rlAx);
        }
        ivCoachmarkArrowUp.setLayoutParams(rlA);
        lp.setMargins(clx, cty, crx, cby);
        rlCoachmarkContent.setLayoutParams(lp);
        btnCoachmark.setText(coachmark.getButtonLabel());
    }

    /**
     * Turns the header texts white, then after 500 ms finds the mark's target view and shows the
     * mark. For "raffle" the view stays null, so showCoachmarkForView draws nothing for that mark.
     */
    private void showCoachmark(final Coachmark coachmark) {
        tvRewardsTitle.setTextColor(getResources().getColor(android.R.color.white));
        tvUserCredit.setTextColor(getResources().getColor(android.R.color.white));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = null;
                if (!coachmark.getElementId().equals("raffle")) {
                    Integer viewId = coachmarksElements.get(coachmark.getElementId());
                    view = findViewById(viewId);
                }
                showCoachmarkForView(view, null);
            }
        }, 500);
    }

    /**
     * Reads the view's position on screen and passes on a rectangle moved 35 dp left and 50 dp up
     * and made 20 dp taller. A null coachmark means the list's current mark, so the list must be
     * set in that case. A null view does nothing. The content box is hidden here until
     * showCoachmark picks what it holds.
     */
    public void showCoachmarkForView(View view, Coachmark coachmark) {
        if (view != null) {
            flCoachmarks.setVisibility(View.VISIBLE);
            rlCoachmarkContent.setVisibility(View.GONE);
            coachmarksShowed = true;

            int[] coordinates = new int[2];
            view.getLocationOnScreen(coordinates);

            int x = coordinates[0], y = coordinates[1];
            int offset = (int) Utils.dbToPx(this, 35);
            if (coachmark == null) {
                coachmark = coachmarks.get(currentCoachmarkIndex);
            }

            showCoachmark(x - offset,
                    y - (int) Utils.dbToPx(this, 50),
                    view.getWidth(),
                    view.getHeight() + (int) Utils.dbToPx(this, 20),
                    coachmark);
        }
    }

    /**
     * The current mark's id is saved as a preference before the index moves. Example with two
     * marks: the first press saves mark 0 and shows mark 1; the second press saves mark 1, the
     * index reaches 2 and the sequence ends. With no list, the press closes a single mark and
     * COACHMARK_MY_REWARDS is flagged instead.
     */
    public void onCoachmarkButtonClick() {
        ivCoachmarkContent.setImageDrawable(null);
        ivCoachmarkContent.destroyDrawingCache();

        if (coachmarks != null) {
            Utils.savePreference(this, coachmarks.get(currentCoachmarkIndex).getId(), true);
            currentCoachmarkIndex++;

            // Last Coachmark.
            if (currentCoachmarkIndex >= coachmarks.size()) {
                // Ending the sequence resets the shared state, enables the content again, flags
                // the rewards coach marks as shown and releases the glow bitmap.
                flCoachmarks.setVisibility(View.GONE);
                currentCoachmarkIndex = 0;
                coachmarks = null;

                // Enable UI and mark the coachmarks as displayed.
                ivBack.setEnabled(true);
                rlCoachmarkContent.setEnabled(true);
                UIUtils.setViewsEnabled(rlRewardsContent, true);
                Utils.setIsCoachmarkDisplayed(this, "COACHMARK_REWARDS", true);
                UIUtils.recycleCoachmarkBackground();
            } else {
                showCoachmark(coachmarks.get(currentCoachmarkIndex));
            }
        } else {
            Utils.setIsCoachmarkDisplayed(this, "COACHMARK_MY_REWARDS", true);
            flCoachmarks.setVisibility(View.GONE);
            currentCoachmarkIndex = 0;
            UIUtils.recycleCoachmarkBackground();
        }
    }

    // Click listener.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.btnCoachmark:
                onCoachmarkButtonClick();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the marketplace's inner pager at page 0 starts MainActivity with BackPressed
        // set. On any other page the inner pager moves back one page. If the fragment has no pager
        // yet, back does nothing.
        if (marketplaceFragment != null && marketplaceFragment.getVpRewards() != null && marketplaceFragment.getVpRewards().getCurrentItem() == 0) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.putExtra("BackPressed", true);
            startActivity(mainActivity);
        }else{
            if (marketplaceFragment != null && marketplaceFragment.getVpRewards() != null)
                marketplaceFragment.getVpRewards().setCurrentItem(marketplaceFragment.getVpRewards().getCurrentItem() - 1);
        }
    }

    public void showUserCreditAndHistoryCount(RewardsResponse.UserCredit userCredit) {

        String userBalance;
        // Whole values lose the decimal part: 25.0 shows as 25, while 25.5 stays 25.5.
        if (userCredit.getValue() % 1 == 0)
            userBalance = String.valueOf((int) userCredit.getValue());
        else
            userBalance = String.valueOf(userCredit.getValue());
        tvUserCredit.setText(userBalance);
        tvCashBalance.setText(userCredit.getUnit() + " " + getString(R.string.balance));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Opening the history page asks that fragment to show its own coach mark 50 ms later,
        // through the activity's shared handler.
        if (position == 1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardsHistoryFragment.showCoachmark();
                }
            }, 50);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public View getRewardsTabView() {
        // The TabLayout's first child is its strip of tab views; index 1 in it is the tab for the
        // rewards history page.
        return ((LinearLayout)tabLayout.getChildAt(0)).getChildAt(1);
    }
}
