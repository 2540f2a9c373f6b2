/*
 * Shows the user's badges and point totals in a grid. onCreate finds the views, styles them,
 * records any deep link and then loads the list. getBadgesList builds a request from the stored
 * device API key and the user's access token and runs GetBadgesAsyncTask; on a "success" result it
 * fills the count and point labels and replaces the grid adapter. Pull to refresh calls
 * getBadgesList again without a progress dialog, and tapping a grid cell opens a dialog for the
 * badge at that position.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.BadgesListAdapter;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import asynctasks.GetBadgesAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Badge;
import models.BadgesResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.BadgeDetailsDialog;

public class BadgesActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private TextView tvBadgesWon;
    private TextView tvPoints;
    private TextView tvNumOfBadges;
    private TextView tvBadgesTitle;
    private GridView gvBadgeIcons;
    /**
     * Holds the same list the adapter shows, so grid positions index straight into it in
     * onItemClick. It stays empty until the first successful load.
     */
    private ArrayList<Badge> badges;
    private BadgesListAdapter badgesListAdapter;
    private TextView tvPointsEarnedLbl;
    private SwipeRefreshLayout srlBadges;
    /**
     * Set to true by the first pull to refresh and never reset, so every later load skips the
     * progress dialog.
     */
    private boolean isPullToRefresh = false;
    private CoordinatorLayout coordinatorLayout;

    private ImageView ivBack;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badges);
        initLayout();
        setFonts();
        setColors();
        handleDeepLink();
        getBadgesList();
    }

    private void setColors(){
        tvBadgesTitle.setTextColor(getResources().getColor(R.color.white));
        tvNumOfBadges.setTextColor(getResources().getColor(R.color.white));
        tvBadgesWon.setTextColor(getResources().getColor(R.color.white));
        tvPoints.setTextColor(getResources().getColor(R.color.white));
        tvPointsEarnedLbl.setTextColor(getResources().getColor(R.color.white_reward_cash_bal));
    }

    /**
     * The deep link is stored whenever the launching Intent carries a URI, but the log entry is
     * saved only while online.
     */
    private void handleDeepLink(){
        Uri uri = getIntent().getData();
        if (uri != null){
            Utils.setCurrentDeepLink(uri.toString());
        }
        if (ConnectionController.isInternetConnected(this)) {
            Utils.checkAndSaveLog(this, getIntent());
        }
    }

    private void setFonts(){
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")){
            tvNumOfBadges.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvPoints.setTypeface(UIUtils.getTypeface(this, TSTypeface.THIN));
            tvPointsEarnedLbl.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvBadgesWon.setTypeface(UIUtils.getTypeface(this, TSTypeface.MEDIUM));
            tvBadgesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));
        }else{
            tvNumOfBadges.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvPoints.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvPointsEarnedLbl.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            tvBadgesWon.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_MEDIUM));
            // The Arabic branch sets tvBadgesWon twice; the second call wins, so it ends up
            // ARABIC_LIGHT.
            tvBadgesWon.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
            tvBadgesTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }
    }

    private void initLayout(){
        gvBadgeIcons = (GridView)findViewById(R.id.gvBadgeIcons);
        gvBadgeIcons.setOnItemClickListener(this);
        tvNumOfBadges = (TextView)findViewById(R.id.tvNumOfBadges);
        tvBadgesTitle = (TextView)findViewById(R.id.tvBadgesTitle);

        tvPoints = (TextView)findViewById(R.id.tvPoints);
        tvPointsEarnedLbl = (TextView)findViewById(R.id.tvPointsEarnedLbl);
        tvBadgesWon = (TextView)findViewById(R.id.tvBadgesWon);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        srlBadges = (SwipeRefreshLayout)findViewById(R.id.srlBadges);
        // Pull to refresh stays disabled until getBadgesList has started its first request, so the
        // user cannot refresh before the initial load.
        srlBadges.setEnabled(false);
        srlBadges.setOnRefreshListener(this);
        badges = new ArrayList<>();
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
    }

    private void getBadgesList(){
        // Without stored device registration there is no API key to send, so the user is sent to
        // LoginActivity instead.
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();

            RequestParams badgesParams = new RequestParams();
            // The request always starts at offset 0 on the "badges" endpoint; no further pages are
            // requested.
            badgesParams.setStart(0);
            badgesParams.setApiKey(apiKey);
            badgesParams.setEndPoint("badges");
            badgesParams.setAccessToken(UserController.getUser(this).getAccessToken());

            ProgressDialog pd = null;
            if (ConnectionController.isInternetConnected(this)) {
                if (!isPullToRefresh) {
                    pd = UIUtils.showProgressDialog(this);
                }
                // onResult ignores any result other than "success", leaving the current labels and
                // grid as they are.
                GetBadgesAsyncTask getBadgesAsyncTask = new GetBadgesAsyncTask(this, pd){
                    @Override
                    public void onResult(HttpResponse<BadgesResponse> badgessResponse) {
                        if (badgessResponse.getResult().equals("success")) {
                            tvNumOfBadges.setText(badgessResponse.getData().getBadgesCount());
                            tvPoints.setText(badgessResponse.getData().getPoints());
                            tvPointsEarnedLbl.setText(badgessResponse.getData().getPointsLabel());
                            badges = badgessResponse.getData().getBadges();
                            // A new adapter is built on each success, replacing both the previous
                            // adapter and the badges list it indexed.
                            badgesListAdapter = new BadgesListAdapter(BadgesActivity.this, badges);
                            gvBadgeIcons.setAdapter(badgesListAdapter);
                            // Notify the adapter that the data set has changed.
                            badgesListAdapter.notifyDataSetChanged();
                        }
                    }
                };
                getBadgesAsyncTask.execute(badgesParams);
                // The refresh spinner is cleared right after the task is queued, not when onResult
                // runs.
                srlBadges.setRefreshing(false);
                srlBadges.setEnabled(true);
            } else {
                // When offline, the spinner stops and a snack bar reports no connection; the
                // current grid is kept.
                srlBadges.setRefreshing(false);
                // Show no connection message.
                UIUtils.showSnackBar(BadgesActivity.this
                        , coordinatorLayout
                        , R.string.no_connection
                        , R.string.ok);
            }
        }else{
            // no device registration data, go to login
            NavigationManager.openActivity(this, LoginActivity.class);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(getClass().getSimpleName(), " position " + position);
        // Example: tapping the third cell gives position 2 and opens the dialog for badges.get(2).
        openBadgeDetailsActivity(badges.get(position));
    }

    private void openBadgeDetailsActivity(Badge selectedBadge){
        BadgeDetailsDialog badgeDetailsDialog = new BadgeDetailsDialog(this);
        badgeDetailsDialog.setParentActivity(this);
        badgeDetailsDialog.setBadge(selectedBadge);
        badgeDetailsDialog.show();
    }

    @Override
    public void onRefresh() {
        Log.i(getClass().getSimpleName(), "refesh called ");
        // The flag is set before reloading so that getBadgesList does not open a progress dialog
        // on top of the refresh spinner.
        isPullToRefresh = true;
        srlBadges.setRefreshing(true);
        getBadgesList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                BadgesActivity.this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
