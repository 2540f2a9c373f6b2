/*
 * Shows a ranked user list and the current user's own rank, loaded page by page from the
 * "top10list" endpoint. onCreate binds the views first, then sets fonts and records the deep link,
 * requests the first page with start 0, and attaches the paging scroll listener. getTop100List is
 * the only loader: a start of 0 replaces the list and the adapter, and any other start appends to
 * topTenUsers. Pull-to-refresh and scroll paging both call it, and they share the isLoadingPage
 * and isPullToRefresh flags. These flags decide whether another page may be requested and whether
 * a blocking progress dialog appears.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.TopTenListRecyclerAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.GetTopTenUsersAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Category;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.TopTenCategoryDetailsResponse;
import models.TopTenUser;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.custom.MissionsLayoutManager;

/**
 * Top 100 screen
 */
public class Top100Activity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView tvCategoriesTitle;
    private ImageView ivBack;
    /**
     * The list the current adapter shows: the server's list replaces it when page 0 loads, and
     * later pages are added to it in place.
     */
    private ArrayList<TopTenUser> topTenUsers;
    private RecyclerView rvTopTen;
    private TopTenListRecyclerAdapter topTenListRecyclerAdapter;
    /**
     * Once true, getTop100List skips the blocking progress dialog. Refresh and scroll paging both
     * set it, and nothing in this class sets it back to false, so every load after either of them
     * runs without the dialog.
     */
    private boolean isPullToRefresh = false;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout srlCategories;
    private TextView tvTopUserRank,tvUserRankTitle;
    private MissionsLayoutManager missionsLayoutManager;
    /**
     * True from the moment a request is sent until its onPostExecute runs, whether or not data
     * came back. The scroll listener checks it, so the same page is not requested again while a
     * load is in flight.
     */
    private boolean isLoadingPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top100);
        // initLayout must come before the calls below: setFonts styles its TextViews,
        // getTop100List uses srlCategories, coordinatorLayout and rvTopTen, and the scroll
        // listener needs missionsLayoutManager.
        initLayout();
        setFonts();
        handleDeepLink();
        getTop100List(0);
        onTopTenRecyclerViewScrolled();
    }

    /**
     * Chooses typefaces by the device locale's language code: exactly "ar" gets the Arabic light
     * and medium faces, and every other language gets the NEWS, THIN and MEDIUM faces.
     */
    private void setFonts(){
        // Non-Arabic locale.
        if (!this.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvCategoriesTitle.setTypeface(UIUtils.getTypeface(Top100Activity.this, TSTypeface.NEWS));
            tvTopUserRank.setTypeface(UIUtils.getTypeface(Top100Activity.this, TSTypeface.THIN));
            tvUserRankTitle.setTypeface(UIUtils.getTypeface(Top100Activity.this,TSTypeface.MEDIUM));
        }else {
            /*Arabic locale.*/
            tvCategoriesTitle.setTypeface(UIUtils.getTypeface(Top100Activity.this,TSTypeface.ARABIC_LIGHT));
            tvTopUserRank.setTypeface(UIUtils.getTypeface(Top100Activity.this,TSTypeface.ARABIC_LIGHT));
            tvUserRankTitle.setTypeface(UIUtils.getTypeface(Top100Activity.this,TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Stores the launching URI, if there is one, as the current deep link, but saves the launch
     * log only while a connection is available, so offline launches are not logged here.
     */
    private void handleDeepLink(){
        // Getting the data from intent which is to be used for deep-link.
        Uri data = getIntent().getData();

        //save the current deep link
        if (data != null) {
            Utils.setCurrentDeepLink(data.toString());
        }

        // Save the launch log when online.
        if (ConnectionController.isInternetConnected(this)) {
            Utils.checkAndSaveLog(this, getIntent());
        }
    }

    /**
     * Initialize the Layout.
     */
    private void initLayout() {
        topTenUsers = new ArrayList<>();
        rvTopTen = (RecyclerView) findViewById(R.id.rvTopTen);
        rvTopTen.setHasFixedSize(true);
        // The placeholder adapter starts with the empty topTenUsers list and no highlight colour.
        // The first successful page swaps in a new adapter.
        topTenListRecyclerAdapter = new TopTenListRecyclerAdapter(Top100Activity.this, Top100Activity.this, topTenUsers, null);
        topTenListRecyclerAdapter.setProgressBarVisibility(View.GONE);
        topTenListRecyclerAdapter.setTop100Activity(this);
        missionsLayoutManager = new MissionsLayoutManager(this);
        rvTopTen.setLayoutManager(missionsLayoutManager);
        rvTopTen.setAdapter(topTenListRecyclerAdapter);

        tvCategoriesTitle = (TextView) findViewById(R.id.tvCategoriesTitle);
        tvTopUserRank = (TextView) findViewById(R.id.tvTopUserRank);
        tvUserRankTitle = (TextView)findViewById(R.id.tvUserRankTitle);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        srlCategories = (SwipeRefreshLayout) findViewById(R.id.srlCategories);
        // Pull-to-refresh stays disabled until getTop100List has sent its first online request,
        // which turns it on.
        srlCategories.setEnabled(false);
        srlCategories.setOnRefreshListener(Top100Activity.this);
        srlCategories.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    /**
     * Get the top 100 user list from server
     *
     */
    private void getTop100List(int start) {
        DeviceController.getInstance(Top100Activity.this);
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(Top100Activity.this);
        // Without stored device registration there is no API key, so the screen opens
        // LoginActivity instead of sending a request.
        if(registerDeviceResponse != null){
            String apikey = registerDeviceResponse.getApiKey();

            RequestParams topTenUsersParam = new RequestParams();
            // start is the offset of the first row wanted: 0 for a fresh load, or the adapter's
            // current item count when paging.
            topTenUsersParam.setStart(start);
            topTenUsersParam.setId("0");
            topTenUsersParam.setApiKey(apikey);
            topTenUsersParam.setEndPoint("top10list");
            topTenUsersParam.setAccessToken(UserController.getUser(Top100Activity.this).getAccessToken());
            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(Top100Activity.this)) {
                // The dialog is shown only for loads not started by refresh or paging; otherwise
                // pd stays null and the task receives null.
                if (!isPullToRefresh) {
                    pd = UIUtils.showProgressDialog(Top100Activity.this);
                }
                isLoadingPage = true;
                new GetTopTenUsersAsyncTask(Top100Activity.this, pd) {

                    @Override
                    protected void onPostExecute(HttpResponse<TopTenCategoryDetailsResponse> categoriesResponse) {
                        // Also runs when no data came back, where onResult is not called.
                        isLoadingPage = false;
                        super.onPostExecute(categoriesResponse);
                    }

                    @Override
                    public void onResult(HttpResponse<TopTenCategoryDetailsResponse> categoriesResponse) {
                        // Any result other than the exact string "success" leaves the list, the
                        // rank and the title unchanged.
                        if (categoriesResponse.getResult().equals("success")) {
                            tvTopUserRank.setText(categoriesResponse.getData().getUserRank());

                            if (categoriesResponse.getData().getCountryName() != null) {
                                tvUserRankTitle.setVisibility(View.VISIBLE);
                                tvUserRankTitle.setText(String.format(getResources().getString(R.string.user_rank_title), categoriesResponse.getData().getCountryName()));
                                tvUserRankTitle.setVisibility(View.VISIBLE);
                            }

                            // start is captured from the enclosing call, so the branch matches the
                            // request that produced this response. Start 0 builds a new adapter
                            // with the server's highlight colour, while start 10, for example,
                            // appends the next rows after the ten already shown.
                            if (start == 0) {
                                topTenUsers = categoriesResponse.getData().getTopTenUsers();
                                topTenListRecyclerAdapter = new TopTenListRecyclerAdapter(Top100Activity.this, Top100Activity.this, topTenUsers, categoriesResponse.getData().getHighlightColor());
                                rvTopTen.setAdapter(topTenListRecyclerAdapter);
                            }else {
                                topTenUsers.addAll(categoriesResponse.getData().getTopTenUsers());
                                topTenListRecyclerAdapter.notifyDataSetChanged();
                            }

                            topTenListRecyclerAdapter.notifyDataSetChanged();

                        }
                    }
                }.execute(topTenUsersParam);
                // execute only queues the task, so these lines run at once: the swipe spinner
                // stops and pull-to-refresh is enabled as soon as the request is sent, not when it
                // completes.
                srlCategories.setRefreshing(false);
                srlCategories.setEnabled(true);

            } else {
                // When offline, nothing is requested and the swipe spinner stops.
                srlCategories.setRefreshing(false);
                UIUtils.showSnackBar(Top100Activity.this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        } else {
            NavigationManager.openActivity(Top100Activity.this, LoginActivity.class);
        }
    }

    /**
     * Item click listener
     */
    private void onItemClick(View view) {
        Category category = null;
        if (category != null) {
            openCategoryDetailsActivity(category);
        }
    }

    /**
     * Opens Category Top10 Activity
     *
     * @param selectedCategory - selected category to be passed.
     */
    private void openCategoryDetailsActivity(Category selectedCategory) {
        Intent intent = new Intent(Top100Activity.this, CategoryTopTenActivity.class);
        intent.putExtra("SelectedCategoryId", selectedCategory.getId());
        intent.putExtra("SelectedCategoryName", selectedCategory.getName());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Marking the load as a refresh suppresses the progress dialog while the spinner is shown
        // directly, and start 0 reloads from the top and replaces the list.
        isPullToRefresh = true;
        srlCategories.setRefreshing(true);
        getTop100List(0);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and views with id mission_item_id are handled; clicks from any other
        // view do nothing.
        switch (v.getId()) {
            case R.id.mission_item_id:
                onItemClick(v);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onTopTenRecyclerViewScrolled(){
        rvTopTen.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only when no load is in flight, the last visible position is the
                // adapter's final index, and the first visible position is not 0, so a list short
                // enough to fit on screen never pages. Example: with 10 rows, last visible 9 and
                // first visible 4, the next call asks for start 10.
                int lastVisibleItem = missionsLayoutManager.findLastVisibleItemPosition();
                // Last item reached and the list is scrolled away from the top.
                if(!isLoadingPage && lastVisibleItem == topTenListRecyclerAdapter.getItemCount() -1 && missionsLayoutManager.findFirstVisibleItemPosition() != 0){
                    //get more data.
                    isPullToRefresh = true;
                    // The current item count doubles as the offset of the next page, and the
                    // isPullToRefresh flag set just above keeps the dialog from covering the list
                    // while paging.
                    getTop100List(topTenListRecyclerAdapter.getItemCount());
                }
            }
        });
    }
}
