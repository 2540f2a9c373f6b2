/*
 * Shows a list of missions in one of two modes. When the intent has "IsMoreLocations", it displays
 * the missions passed in the "missions_list" extra and keeps pull-to-refresh disabled. Otherwise
 * it fetches the first page from the "nearby_missions" endpoint and allows pull-to-refresh only
 * while the list is scrolled to its top. Tapping a mission that is not a "scratch" card opens
 * MissionDetailsActivity.
 */
package ui.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import adapters.MissionsListAdapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import asynctasks.MissionsAsyncTask;

import com.solnovel.R;

import http.HttpResponse;

import java.util.ArrayList;

import models.Mission;
import models.MissionsList;
import models.RegisterDeviceResponse;
import models.RequestParams;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class NearbyMissionsActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    private TextView tvMissionsTitle;
    private ImageView ivBack;
    private ProgressDialog progressDialog;
    private ListView lvMissions;
    /**
     * Shared with the adapter, so clearing or refilling it and calling notifyDataSetChanged
     * updates the list on screen, and click positions index straight into it.
     */
    private ArrayList<Mission> missionsList = new ArrayList<>();
    private MissionsListAdapter missionsListAdapter;
    // pull to refresh for mission list
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a pull-to-refresh is in progress; the fetch then skips the progress dialog
     * because the refresh spinner is already shown. It is reset when a result arrives or when the
     * device is offline.
     */
    private boolean isPullToRefresh = false;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_missions);
        initLayout();
        Bundle bundle = getIntent().getExtras();

        // The passed-in list is added as is, and addAll would throw a NullPointerException if the
        // "missions_list" extra were absent.
        if (bundle != null && bundle.containsKey("IsMoreLocations")) {
            swipeRefreshLayout.setEnabled(false);
            ArrayList<Mission> missions = (ArrayList<Mission>) bundle.getSerializable("missions_list");
            tvMissionsTitle.setText(R.string.all_missions);
            missionsList.addAll(missions);
            missionsListAdapter.notifyDataSetChanged();

        } else {

            swipeRefreshLayout.setEnabled(true);
            getMissionsList(0);
        }
    }

    private void initLayout() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvMissionsTitle = (TextView) findViewById(R.id.tvMissionsTitle);
        tvMissionsTitle.setTextColor(getResources().getColor(R.color.white));

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.NEWS));

        } else {
            tvMissionsTitle.setTypeface(UIUtils.getTypeface(this, TSTypeface.ARABIC_LIGHT));
        }

        ivBack.setOnClickListener(this);
        lvMissions = (ListView) findViewById(R.id.lvMissions);
        lvMissions.setOnScrollListener(this);
        missionsListAdapter = new MissionsListAdapter(this, missionsList);
        lvMissions.setAdapter(missionsListAdapter);
        lvMissions.setOnItemClickListener(this);

        // pull to refresh for mission cards list
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.cyan), getResources().getColor(R.color.cyan));
        // Starts disabled; onCreate enables it in fetch mode and onScroll then switches it on or
        // off as the list moves.
        swipeRefreshLayout.setEnabled(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isPullToRefresh = true;
                swipeRefreshLayout.setRefreshing(true); // to show refresh icon.
                getMissionListAfterPull(0);
            }
        });
    }

    /**
     * Marks a start-0 request as a pull-to-refresh so getMissionsList does not show the progress
     * dialog.
     */
    public void getMissionListAfterPull(int start) {
        if (start == 0) {
            isPullToRefresh = true;
        }
        getMissionsList(start);
    }

    /**
     * Builds the request with the stored API key and the user's access token. Without registration
     * data nothing is requested.
     */
    private void getMissionsList(final int start) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(this);

        if (registerDeviceResponse != null) {
            RequestParams missionsParams = new RequestParams();
            missionsParams.setStart(start);
            String apiKey = registerDeviceResponse.getApiKey();
            missionsParams.setApiKey(apiKey);
            missionsParams.setAccessToken(UserController.getUser(this).getAccessToken());
            missionsParams.setEndPoint("nearby_missions");

            if (ConnectionController.isInternetConnected(this)) {

                //show progress dialog if it is not pull to refresh.
                if (!isPullToRefresh) {
                    progressDialog = UIUtils.showProgressDialog(this);
                }

                new MissionsAsyncTask(this, progressDialog) {

                    @Override
                    public void onResult(HttpResponse<MissionsList> missionsListHttpResponse) {

                        Log.v("SolnoVel", "");
                        isPullToRefresh = false;
                        swipeRefreshLayout.setRefreshing(false); // to hide refresh icon.

                        // Only a start-0 response with a non-null list replaces the contents;
                        // responses for other offsets, or with no data, leave the list unchanged.
                        if (missionsListHttpResponse.getData() != null && missionsListHttpResponse.getData().getMissionsList() != null && start == 0) {
                            missionsList.clear();
                            missionsList.addAll(missionsListHttpResponse.getData().getMissionsList());
                            missionsListAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute(missionsParams);

            } else {
                isPullToRefresh = false;
                swipeRefreshLayout.setRefreshing(false); // to hide refresh icon.
                UIUtils.showSnackBar(this, coordinatorLayout, R.string.no_connection, R.string.ok);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // The toolbar back button starts MainActivity with a "BackPressed" extra instead
                // of finishing this activity; the hardware back key uses the default behaviour.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("BackPressed", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // pull to refresh for mission cards list
        View v = lvMissions.getChildAt(0);

        if (v != null) {
            boolean enable = (v.getTop() == 0) && (firstVisibleItem == 0) && !(getIntent().getExtras() != null && getIntent().getExtras().containsKey("IsMoreLocations")); // if it is scroll to top, to enable pull to refresh.

            if (enable) {
                swipeRefreshLayout.setEnabled(true);

            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Mission selectedMission = missionsList.get(position);

        // A card type of null counts as not "scratch"; scratch cards ignore taps.
        if (selectedMission.getCardType() == null || !selectedMission.getCardType().equals("scratch")) {
            Intent detailsIntent = new Intent(this, MissionDetailsActivity.class);
            detailsIntent.putExtra("mission", selectedMission);

            // The first location's id is passed only when the mission has at least one location.
            if (selectedMission.getLocationList().size() > 0) {
                detailsIntent.putExtra("LocationId", selectedMission.getLocationList().get(0).getId());
            }

            startActivity(detailsIntent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
