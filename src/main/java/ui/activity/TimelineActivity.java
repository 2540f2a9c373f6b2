/*
 * Shows a paged list of timeline stories with live and total mission counts, loading pages of ten
 * from the "timeline" endpoint. onCreate builds the views, records any deep link, then requests
 * the first page. Pull-to-refresh requests start 0 again, and the scroll listener asks for the
 * next page when the last item comes into view. The scroll listener and the async task callbacks
 * share loading, noMoreDataFlag, storiesItemsCount and refreshGeneration; together these keep one
 * page request in flight, stop at the last page and drop replies made stale by a later full
 * reload. Tapping a story opens a link in a dialog or follows its deep link.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.TimeLineRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.GetTimelineAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.RegisterDeviceResponse;
import models.RequestParams;
import models.TimelineResponse;
import models.TimelineStory;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.custom.MissionsLayoutManager;
import ui.custom.TimeLineItemDecoration;
import ui.dialogs.WebViewDialog;

public class TimelineActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CoordinatorLayout coordinatorLayout;

    private RecyclerView rvTimeline;
    private MissionsLayoutManager missionsLayoutManager;
    private TimeLineRecyclerAdapter timeLineRecyclerAdapter;
    private SwipeRefreshLayout srlTimelineStories;

    private ImageView ivBack;
    private TextView tvTimelineTitle, tvTotalMissionsCount, tvLiveMissionsCount, tvTotalMissionsTitle, tvLiveMissionsTitle;

    private ArrayList<TimelineStory> timelineStories;

    /**
     * Start 0 means a full reload. OFFSET is the page size and also the step between page starts,
     * e.g. 0, 10, 20.
     */
    private final int START_INDEX = 0, OFFSET = 10;
    /**
     * Start index of the last page asked for. Because it is static, every instance of this
     * activity shares it and it keeps its value when the activity is recreated. A successful full
     * reload sets it back to 0.
     */
    private static int storiesItemsCount = 0;
    /**
     * isPullToRefresh suppresses the progress dialog. A pull or a page load sets it to true and
     * nothing here sets it back, so after the first of these no later request shows the dialog.
     */
    private boolean loading = false, noMoreDataFlag = false, isPullToRefresh = false;
    /**
     * Raised by each full reload. Every request captures it so that replies sent before a newer
     * reload can be recognised.
     */
    private int refreshGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        initLayout();
        setFonts();
        handleDeepLink();

        getTimelineStoriesList(START_INDEX);
    }

    private void handleDeepLink() {
        // A launch URI, if any, is stored through Utils; the log step is skipped when offline.
        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            Utils.setCurrentDeepLink(deepLink.toString());
        }

        if (ConnectionController.isInternetConnected(this)) {
            Utils.checkAndSaveLog(this, getIntent());
        }
    }

    private void setFonts() {
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTimelineTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
            tvTotalMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvLiveMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvTotalMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvLiveMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
        } else {
            tvTimelineTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvTotalMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvLiveMissionsCount.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvTotalMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvLiveMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
        }
    }

    private void initLayout() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        rvTimeline = (RecyclerView) findViewById(R.id.rvTimeline);
        rvTimeline.setHasFixedSize(true);

        missionsLayoutManager = new MissionsLayoutManager(this);
        rvTimeline.setLayoutManager(missionsLayoutManager);
        rvTimeline.addItemDecoration(new TimeLineItemDecoration(this.getApplicationContext(), R.drawable.horizontal_line));

        tvTimelineTitle = (TextView) findViewById(R.id.tvTimelineTitle);
        tvTotalMissionsCount = (TextView) findViewById(R.id.tvTotalMissionsCount);
        tvLiveMissionsCount = (TextView) findViewById(R.id.tvLiveMissionsCount);
        tvTotalMissionsTitle = (TextView) findViewById(R.id.tvTotalMissionsTitle);
        tvLiveMissionsTitle = (TextView) findViewById(R.id.tvLiveMissionsTitle);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        srlTimelineStories = (SwipeRefreshLayout) findViewById(R.id.srlTimelineStories);
        // Pull-to-refresh stays disabled until the first request is sent, which enables it.
        srlTimelineStories.setEnabled(false);
        srlTimelineStories.setOnRefreshListener(this);

        timelineStories = new ArrayList<>();

        setColors();

        // The scroll listener is attached before any adapter exists; the first page's reply
        // creates the adapter.
        onTimeLineRecyclerViewScrolled();
    }

    private void setColors() {
        tvTimelineTitle.setTextColor(getResources().getColor(R.color.white));
        tvTotalMissionsCount.setTextColor(getResources().getColor(R.color.white));
        tvLiveMissionsCount.setTextColor(getResources().getColor(R.color.white));
        tvLiveMissionsTitle.setTextColor(getResources().getColor(R.color.white));
        tvTotalMissionsTitle.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Position is the start index sent to the server. 0 replaces the whole list; any other value
     * appends a page.
     */
    private void getTimelineStoriesList(final int position) {
        DeviceController.getInstance(this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        // Without stored registration data no request is made, and the login screen opens instead.
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            RequestParams timelineRequestParams = new RequestParams();
            timelineRequestParams.setStart(position);
            timelineRequestParams.setApiKey(apiKey);
            timelineRequestParams.setEndPoint("timeline");
            timelineRequestParams.setAccessToken(UserController.getUser(this).getAccessToken());

            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                if (!isPullToRefresh)
                    pd = UIUtils.showProgressDialog(this);

                // While this is true, the scroll listener sends no further page requests. It goes
                // back to false when the response arrives.
                loading = true;
                // Only a full reload starts a new generation, so page requests sent after it share
                // its number. Example: the first load uses generation 1 and a page request at
                // start 10 also uses 1. A pull-to-refresh then moves to 2, so the reply for start
                // 10 is ignored.
                if (position == 0)
                    refreshGeneration++;
                final int requestGeneration = refreshGeneration;
                new GetTimelineAsyncTask(this, pd) {
                    @Override
                    protected void onPostExecute(HttpResponse<TimelineResponse> timelineResponse) {
                        // Also runs when no data came back, where onResult is not called.
                        if (requestGeneration == refreshGeneration) {
                            loading = false;
                            // Example: a page at start 20 fails, so the count drops back to 10 and
                            // the next scroll to the end asks for 20 again. A failed full reload
                            // changes nothing here.
                            if (position != 0 && (timelineResponse == null || !"success".equals(timelineResponse.getResult())))
                                storiesItemsCount -= OFFSET; // the failed page is asked for again
                        }
                        // The flags are updated before the base handler runs.
                        super.onPostExecute(timelineResponse);
                    }

                    @Override
                    public void onResult(HttpResponse<TimelineResponse> timelineResponse) {
                        // A response to a request sent before a later full reload is dropped.
                        if (requestGeneration != refreshGeneration)
                            return;
                        if (timelineResponse != null) {
                            if (timelineResponse.getResult().equals("success")) {
                                // A full reload resets the page counter and the end-of-data flag
                                // and swaps in the server's list with a fresh adapter. clear()
                                // empties the old list object before the field is pointed at the
                                // new one.
                                if (position == 0) {
                                    storiesItemsCount = 0;
                                    noMoreDataFlag = false;

                                    timelineStories.clear();
                                    timelineStories = timelineResponse.getData().getTimelineStories();
                                    timeLineRecyclerAdapter = new TimeLineRecyclerAdapter(TimelineActivity.this,
                                            TimelineActivity.this, timelineStories);
                                    timeLineRecyclerAdapter.setProgressBarVisibility(View.GONE);
                                    timeLineRecyclerAdapter.setTop100Activity(TimelineActivity.this);
                                    rvTimeline.setAdapter(timeLineRecyclerAdapter);
                                } else {
                                    // An empty page, or one shorter than OFFSET, marks the end, so
                                    // the scroll listener stops asking. Example: 7 items returned
                                    // means no later page is requested.
                                    if (timelineResponse.getData().getTimelineStories().size() > 0) {
                                        timelineStories.addAll(timelineResponse.getData().getTimelineStories());
                                        // The scroll target is the first visible position plus the
                                        // new total size of the list.
                                        int scrollToPosition = ((MissionsLayoutManager) rvTimeline.getLayoutManager()).findFirstVisibleItemPosition()
                                                + timelineStories.size();
                                        rvTimeline.getLayoutManager().scrollToPosition(scrollToPosition);
                                        if (timelineResponse.getData().getTimelineStories().size() < OFFSET)
                                            noMoreDataFlag = true;
                                    } else {
                                        noMoreDataFlag = true;
                                    }

                                }

                                tvLiveMissionsCount.setText(timelineResponse.getData().getLiveMissions());
                                tvTotalMissionsCount.setText(timelineResponse.getData().getTotalMissions());
                                // Refreshes the adapter after either branch, including the append
                                // case where no new adapter was made.
                                timeLineRecyclerAdapter.notifyDataSetChanged();

                                loading = false;
                            }
                        }
                    }
                }.execute(timelineRequestParams);

                // These run as soon as the task starts, not when it finishes. The pull spinner
                // disappears right away, and pulling becomes possible once the first request has
                // been sent.
                srlTimelineStories.setRefreshing(false);
                srlTimelineStories.setEnabled(true);

            } else {
                // Offline, nothing is requested; the spinner stops and a snackbar reports the
                // missing connection.
                srlTimelineStories.setRefreshing(false);
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }

        } else {
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    @Override
    public void onRefresh() {
        // Set before the request so that no progress dialog covers the swipe spinner.
        isPullToRefresh = true;
        srlTimelineStories.setRefreshing(true);
        getTimelineStoriesList(START_INDEX);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.timeline_item_id:
                onItemClick(v);
                break;

            case R.id.ivBack:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onItemClick(View view) {
        // The tapped view's position in the layout manager picks the story.
        TimelineStory timelineStory = timelineStories.get(missionsLayoutManager.getPosition(view));
        SpannableString spannableString = new SpannableString(timelineStory.getStory());
        // A web URL inside the story text wins over the story's link field, which in turn wins
        // over its deep link. Only the first URL found in the text is used.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        URLSpan[] urlSpans = spannableString.getSpans(0, timelineStory.getStory().length(), URLSpan.class);

        if (urlSpans.length > 0) {
            openWebView(urlSpans[0].getURL());
        } else {
            if (timelineStory.getLink() != null && !timelineStory.getLink().isEmpty()) {
                openWebView(timelineStory.getLink());
            } else if (timelineStory.getDeepLink() != null && !timelineStory.getDeepLink().isEmpty()) {
                // A deep link on the first item is ignored.
                if (missionsLayoutManager.getPosition(view) == 0)
                    return;

                Intent intent = NavigationManager.getDeepLinkIntent(TimelineActivity.this, timelineStory.getDeepLink());

                // No activity starts when NavigationManager returns no intent for the deep link.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The URL reaches the dialog through the "Link" argument.
     */
    private void openWebView(String link) {
        WebViewDialog webViewDialog = new WebViewDialog(this);
        Bundle bundle = new Bundle();
        bundle.putString("Link", link);
        webViewDialog.setArguments(bundle);
        webViewDialog.show();
    }

    private void onTimeLineRecyclerViewScrolled() {
        rvTimeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastItem = missionsLayoutManager.findLastVisibleItemPosition();

                // Fires when the adapter's last item is visible and the top item is not. A short
                // list that fits on screen from position 0 therefore does not trigger paging.
                if (lastItem == timeLineRecyclerAdapter.getItemCount() - 1) {
                    if (missionsLayoutManager.findFirstVisibleItemPosition() != 0) {
                        isPullToRefresh = true;
                        // The page start moves on by OFFSET only when no request is running and
                        // the end has not been reached. Example: from 10, the next request asks
                        // for 20.
                        if (!loading && !noMoreDataFlag) {
                            storiesItemsCount = storiesItemsCount + OFFSET;
                            getTimelineStoriesList(storiesItemsCount);
                        }
                    }
                }
            }
        });
    }
}
