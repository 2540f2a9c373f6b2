/*
 * Shows the signed-in user's crowd screen: summary counts, a paged list of spotters, a referral
 * code when the list is empty, and share and copy actions. onCreate binds the views, styles them,
 * records any deep link and requests the first page. Later pages are requested from onScroll when
 * the footer row comes into view, and pull-to-refresh requests the first page again. Every request
 * goes through getSpottersList, whose GetMyCrowdAsyncTask result either replaces the list (start
 * index) or appends a page. The scroll callbacks and the result handler share loading,
 * noMoreDataFlag, isPullToRefresh and the static spottersItemsCount, which together decide which
 * requests are sent.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.MyCrowdListAdapter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.GetMyCrowdAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.MyCrowdResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.Spotter;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

/**
 * Acts as its own click, scroll and refresh listener, so every listener registered in initLayout
 * routes back into this one object.
 */
public class MyCrowdActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout srlSpotters;
    private ListView lvSpotters;
    private ArrayList<Spotter> spottersList;
    private MyCrowdListAdapter myCrowdListAdapter;
    private TextView tvSpottersLabel, tvPoints, tvInviteCodeLabel, tvInviteCodeMessage;
    private TextView tvInvitedLabel, tvJoinedLabel, tvTotalLabel3, tvInvitedCount, tvJoinedCount;
    private TextView tvPointsEarnedLbl;
    private TextView tvMissionsCount, tvCrowdTitle, tvPointsTitle, tvNumOfSpotters, tvMyCrowdDesc, tvSpottersTitle;
    private TextView tvToastNotification, tvReferalCode;
    private TextView tvMyCrowdTitle;
    private LinearLayout llReferralCode;
    private ImageView ivBack, ivMyCrowdShare, ivCloseToast, ivMyCrowdDescExpand;

    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    /**
     * Set once a page arrives empty or the accumulated list still holds fewer than OFFSET items,
     * and cleared only by a successful start-index load. While it is set, onScroll sends no page
     * requests and hides the footer spinner.
     */
    private boolean noMoreDataFlag;
    /**
     * Start position of the first page; a result for this position replaces the list instead of
     * appending to it.
     */
    private final int START_INDEX = 0;
    /**
     * Step between page start positions: with spottersItemsCount at 0 the next scroll request uses
     * start 10, then 20 once that page has been accepted.
     */
    private final int OFFSET = 10;
    /**
     * Static, so the value outlives this activity instance and is shared by every instance. It
     * holds the start of the last accepted page and is reset to 0 only by a successful start-index
     * result.
     */
    private static int spottersItemsCount = 0;
    /**
     * True while a request is treated as pending, and onScroll sends nothing while it is set. It
     * is cleared by any result and also whenever scrolling comes to rest.
     */
    private boolean loading = false;
    /**
     * When true, getSpottersList skips the blocking progress dialog. Both refresh and reaching the
     * end of the list set it, and nothing here clears it, so after either the dialog is not shown
     * again in this instance.
     */
    private boolean isPullToRefresh = false;
    /**
     * Text for the share intent; it stays null until a successful response arrives.
     */
    private String crowdShareMsg;
    /**
     * Whether the crowd description is currently expanded; onClick toggles it.
     */
    private boolean visible = false;
    private RelativeLayout rlToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLayout must run before setColors and setFonts, because both dereference the view
        // fields it assigns. The first page is requested last, once the views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_crowd);
        initLayout();
        setColors();
        setFonts();
        handleDeepLink();
        getSpottersList(START_INDEX);
    }

    /**
     * Applies fixed resource colours to the header, stats and toast text, and depends only on the
     * fields set by initLayout.
     */
    private void setColors() {
        tvMyCrowdTitle.setTextColor(getResources().getColor(R.color.white));
        tvNumOfSpotters.setTextColor(getResources().getColor(R.color.white));
        tvPoints.setTextColor(getResources().getColor(R.color.white));
        tvSpottersLabel.setTextColor(getResources().getColor(R.color.white_reward_cash_bal));
        tvPointsEarnedLbl.setTextColor(getResources().getColor(R.color.white_reward_cash_bal));
        tvPointsTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvSpottersTitle.setTextColor(getResources().getColor(R.color.cyan));
        tvReferalCode.setTextColor(getResources().getColor(R.color.cyan));
        tvInvitedCount.setTextColor(getResources().getColor(R.color.black_222222));
        tvJoinedCount.setTextColor(getResources().getColor(R.color.black_222222));
        tvInvitedLabel.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvJoinedLabel.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvTotalLabel3.setTextColor(getResources().getColor(R.color.gray_tasks_type));
        tvMissionsCount.setTextColor(getResources().getColor(R.color.black_222222));
        tvCrowdTitle.setTextColor(getResources().getColor(R.color.black_222222));
        tvMyCrowdDesc.setTextColor(getResources().getColor(R.color.gray_99999));
        tvInviteCodeLabel.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvInviteCodeMessage.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        tvToastNotification.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Stores the launching intent's data URI, if there is one, as the current deep link. The
     * intent is passed to Utils.checkAndSaveLog only while a connection is available.
     */
    private void handleDeepLink() {
        Uri data = getIntent().getData();
        if (data != null)
            Utils.setCurrentDeepLink(data.toString());
        if (ConnectionController.isInternetConnected(this))
            Utils.checkAndSaveLog(this, getIntent());
    }

    private void initLayout() {
        srlSpotters = (SwipeRefreshLayout) findViewById(R.id.srlSpotters);
        srlSpotters.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled. onScroll enables it only while the first row sits at
        // the top, and getSpottersList also re-enables it after starting a request.
        srlSpotters.setEnabled(false);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tvNumOfSpotters = (TextView) findViewById(R.id.tvNumOfSpotters);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tvSpottersLabel = (TextView) findViewById(R.id.tvSpottersLabel);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvPointsEarnedLbl = (TextView) findViewById(R.id.tvPointsEarnedLbl);
        tvInviteCodeLabel = (TextView) findViewById(R.id.tvInviteCodeLabel);
        tvInviteCodeMessage = (TextView) findViewById(R.id.tvInviteCodeMessage);
        tvInvitedCount = (TextView) findViewById(R.id.tvInvitedCount);
        tvJoinedCount = (TextView) findViewById(R.id.tvJoinedCount);
        tvJoinedLabel = (TextView) findViewById(R.id.tvJoinedLabel);
        tvTotalLabel3 = (TextView) findViewById(R.id.tvTotalLabel3);
        tvInvitedLabel = (TextView) findViewById(R.id.tvInvitedLabel);
        tvMissionsCount = (TextView) findViewById(R.id.tvMissionsCount);
        tvCrowdTitle = (TextView) findViewById(R.id.tvCrowdTitle);
        tvCrowdTitle.setOnClickListener(this);
        tvPointsTitle = (TextView) findViewById(R.id.tvPointsTitle);
        ivMyCrowdDescExpand = (ImageView) findViewById(R.id.ivMyCrowdDescExpand);
        ivMyCrowdDescExpand.setOnClickListener(this);
        tvMyCrowdDesc = (TextView) findViewById(R.id.tvMyCrowdDesc);
        tvMyCrowdTitle = (TextView) findViewById(R.id.tvMyCrowdTitle);
        lvSpotters = (ListView) findViewById(R.id.lvSpotters);
        lvSpotters.setOnScrollListener(this);
        ivMyCrowdShare = (ImageView) findViewById(R.id.ivMyCrowdShare);
        ivMyCrowdShare.setOnClickListener(this);
        // The list starts empty; a start-index result later points this field at the list from the
        // response.
        spottersList = new ArrayList<>();
        tvReferalCode = (TextView) findViewById(R.id.tvReferalCode);
        tvReferalCode.setOnClickListener(this);
        llReferralCode = (LinearLayout) findViewById(R.id.llReferralCode);
        tvSpottersTitle = (TextView) findViewById(R.id.tvSpottersTitle);

        rlToast = (RelativeLayout) findViewById(R.id.rlToast);
        tvToastNotification = (TextView) findViewById(R.id.tvToastNotification);
        ivCloseToast = (ImageView) findViewById(R.id.ivCloseToast);
        ivCloseToast.setOnClickListener(this);

        // The footer holds the paging spinner and is added before onResult sets any adapter.
        // Because the footer counts in totalItemCount, onScroll sees the end of the list once the
        // footer row becomes visible.
        View footer = getLayoutInflater().inflate(R.layout.progress_bar_footer, null);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        lvSpotters.addFooterView(footer);
    }

    private void setFonts() {
        // Any locale whose language code is "ar" gets the Arabic typeface set, and every other
        // language gets the Latin weights. Both branches style the same views.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvSpottersLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvPoints.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvPointsEarnedLbl.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvInviteCodeLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvInvitedCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
            tvInviteCodeMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvJoinedCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
            tvJoinedLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvTotalLabel3.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvInvitedLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOOK));
            tvCrowdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvPointsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvNumOfSpotters.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvMyCrowdDesc.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvReferalCode.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvSpottersTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.BOLD));
            tvMyCrowdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
        } else {
            tvSpottersLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvPoints.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvPointsEarnedLbl.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvInviteCodeLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvInvitedCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvInviteCodeMessage.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvJoinedCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvJoinedLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvTotalLabel3.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvInvitedLabel.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvCrowdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvPointsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvNumOfSpotters.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvMyCrowdDesc.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvReferalCode.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvSpottersTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_BOLD));
            tvMyCrowdTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Set On RefreshListener on SwipeRefreshLayout
     */
    @Override
    public void onRefresh() {
        // Marking this as a refresh suppresses the blocking dialog while the swipe indicator shows
        // progress. START_INDEX makes the result replace the list and reset paging.
        isPullToRefresh = true;
        srlSpotters.setRefreshing(true);
        getSpottersList(START_INDEX);
    }

    /**
     * This method is required to implement when implementing AbsListView.OnScrollListener
     *
     * @param listView
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(final AbsListView listView, int scrollState) {
        // Coming to rest clears loading whether or not a request has returned, so the next
        // end-of-list scroll may send a request again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loading = false;
        }
    }

    /**
     * This method is required to implement when implementing AbsListView.OnScrollListener
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean enable = false;
        // lastItem equals totalItemCount when the final row, footer included, is on screen.
        // Example: first visible 5 and 10 visible rows out of 15 total gives 15 == 15.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            // A first visible position of 0 at the end means the whole list fits on screen, and
            // that case does not trigger paging.
            if (firstVisibleItem != 0) {
                Log.i(getClass().getSimpleName(), "last item " + lastItem);
                isPullToRefresh = true;
                progressBar.setVisibility(View.VISIBLE);
                if (!(loading) && !(noMoreDataFlag)) {
                    // Each request asks for the page after the current offset, which advances only
                    // once that page arrives.
                    getSpottersList(spottersItemsCount + OFFSET);
                }
            }
            // Once no more data is expected, the spinner shown above is hidden again straight
            // away.
            if (noMoreDataFlag) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Pull-to-refresh is allowed only when the first row is visible and its top edge has not
        // scrolled above the list. A list with no child views counts as being at the top.
        int top = 0;
        if (lvSpotters != null && lvSpotters.getChildCount() != 0) {
            // check if the first item of the list is visible
            top = lvSpotters.getChildAt(0).getTop();
        }
        enable = firstVisibleItem == 0 && top >= 0;
        srlSpotters.setEnabled(enable);
    }

    /**
     * Call asyncTask to get my crowd data
     *
     * @param position start index
     */
    private void getSpottersList(final int position) {
        // The instance call runs before the registration data is read, and its return value is not
        // used.
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        // Without registration data there is no API key, so the user is sent to LoginActivity and
        // no request is made.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            RequestParams myCrowdParams = new RequestParams();
            myCrowdParams.setStart(position);
            myCrowdParams.setApiKey(apiKey);
            myCrowdParams.setEndPoint("mycrowd");
            myCrowdParams.setAccessToken(UserController.getUser(this).getAccessToken());
            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                // The blocking dialog appears only while isPullToRefresh is false, which in
                // practice is the first load. Refreshes and page loads pass a null dialog to the
                // task.
                if (!isPullToRefresh)
                    pd = UIUtils.showProgressDialog(MyCrowdActivity.this);
                loading = true;// set it to true at starting
                // The result handler runs when the task completes. The captured position decides
                // whether it replaces or extends the list.
                new GetMyCrowdAsyncTask(this, pd) {
                    @Override
                    public void onResult(HttpResponse<MyCrowdResponse> myCrowdResponse) {
                        Log.i(getClass().getSimpleName(), "my crowd Response " + myCrowdResponse.getResult());
                        // Any result other than "success" changes nothing on screen except hiding
                        // the footer spinner.
                        if (myCrowdResponse.getResult().equals("success")) {
                            // A start-index result resets paging: the offset returns to 0, more
                            // pages are expected again, and a new adapter is built over the
                            // response's list.
                            if (position == START_INDEX) {
                                spottersItemsCount = 0;

                                noMoreDataFlag = false;
                                spottersList.clear();
                                spottersList = myCrowdResponse.getData().getSpottersList();
                                // An empty crowd swaps the list for the referral code panel,
                                // filled with the code from the response; a non-empty crowd does
                                // the reverse.
                                if (spottersList.size() == 0) {
                                    llReferralCode.setVisibility(View.VISIBLE);
                                    tvReferalCode.setText(myCrowdResponse.getData().getReferralCode());
                                    lvSpotters.setVisibility(View.GONE);
                                    tvSpottersTitle.setVisibility(View.GONE);
                                } else {
                                    llReferralCode.setVisibility(View.GONE);
                                    lvSpotters.setVisibility(View.VISIBLE);
                                    tvSpottersTitle.setVisibility(View.VISIBLE);
                                }
                                myCrowdListAdapter = new MyCrowdListAdapter(MyCrowdActivity.this, spottersList);
                                lvSpotters.setAdapter(myCrowdListAdapter);
                            } else if (position > spottersItemsCount) {
                                spottersItemsCount = position;
                                if (myCrowdResponse.getData().getSpottersList().size() > 0) {
                                    spottersList.addAll(myCrowdResponse.getData().getSpottersList());
                                    // Keeps the first visible position, so the view stays where
                                    // the user was.
                                    int index = lvSpotters.getFirstVisiblePosition();
                                    View item = lvSpotters.getChildAt(lvSpotters.getHeaderViewsCount());
                                    int top = ((item == null) ? 0 : item.getTop());
                                    lvSpotters.setSelectionFromTop(index, top);
                                    // The whole accumulated list is compared against OFFSET here,
                                    // not just the page that was received.
                                    if (spottersList.size() < OFFSET)
                                        noMoreDataFlag = true;
                                } else
                                    noMoreDataFlag = true;
                            }
                            Log.i(getClass().getSimpleName(), "list size " + myCrowdResponse.getData().getSpottersList().size());
                            // Every successful response refreshes the header texts and counts,
                            // including results whose rows were not added above.
                            tvCrowdTitle.setText(myCrowdResponse.getData().getMyCrowdTitle());
                            tvMyCrowdDesc.setText(myCrowdResponse.getData().getMyCrowdDesc());
                            tvNumOfSpotters.setText(myCrowdResponse.getData().getSpottersCount());
                            tvPoints.setText(myCrowdResponse.getData().getPointsEarned());
                            tvInvitedCount.setText(myCrowdResponse.getData().getInvited());
                            tvJoinedCount.setText(myCrowdResponse.getData().getJoined());
                            tvMissionsCount.setText(myCrowdResponse.getData().getMissionsCount());
                            crowdShareMsg = myCrowdResponse.getData().getShareMsg();
                            // Any result hides the footer spinner and clears loading.
                            progressBar.setVisibility(View.GONE);
                            // Tells the adapter that its rows changed, so appended pages are
                            // drawn.
                            myCrowdListAdapter.notifyDataSetChanged();
                            loading = false;
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    }
                }.execute(myCrowdParams);
                // These run right after the task starts, not when it finishes. The swipe indicator
                // therefore stops at once, and pull-to-refresh is re-enabled even while the list
                // is scrolled down.
                srlSpotters.setRefreshing(false);
                srlSpotters.setEnabled(true);
            } else {
                // Offline, no request is made and loading is held until scrolling goes idle.
                loading = true;
                srlSpotters.setRefreshing(false);
                // The snackbar reports the missing connection. The swipe indicator is stopped
                // first so that a refresh already started does not keep spinning.
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivCloseToast:
                rlToast.setVisibility(View.GONE);
                break;
            case R.id.ivMyCrowdDescExpand:
            // The arrow and the title share one toggle, so tapping either one flips visible and
            // switches the description and the arrow icon together.
            case R.id.tvCrowdTitle:
                if (!visible) {
                    visible = true;
                    tvMyCrowdDesc.setVisibility(View.VISIBLE);
                    ivMyCrowdDescExpand.setImageDrawable(getResources().getDrawable(R.drawable.collapse));
                } else {
                    visible = false;
                    tvMyCrowdDesc.setVisibility(View.GONE);
                    ivMyCrowdDescExpand.setImageDrawable(getResources().getDrawable(R.drawable.expand));
                }
                break;
            case R.id.tvReferalCode:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The referral code text serves as both the clip label and its content. The
                // in-screen banner then confirms the copy, and ivCloseToast hides it again.
                ClipData clip = ClipData.newPlainText(tvReferalCode.getText(), tvReferalCode.getText());
                clipboard.setPrimaryClip(clip);
                showSuccessToast(getString(R.string.invite_code_coppied));
                break;
            case R.id.ivMyCrowdShare:
                // Sends crowdShareMsg as plain text through the system chooser; before any
                // successful response that text is null. The chooser is started with request code
                // 2000.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, crowdShareMsg);
                shareIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_via)), 2000);
                break;
        }
    }

    /**
     * Uses the in-layout banner rather than an Android Toast, so it stays visible until
     * ivCloseToast is tapped.
     */
    private void showSuccessToast(String msg) {
        rlToast.setVisibility(View.VISIBLE);
        tvToastNotification.setText(msg);
    }

    /**
     * Only delegates to the default back behaviour; the back arrow also reaches this through
     * onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
