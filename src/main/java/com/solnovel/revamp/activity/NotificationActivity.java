/*
 * Shows a paged list of notifications fetched from a REST endpoint, and reports a tapped
 * notification as opened before following its deep link. Each onResume clears the list state,
 * handles any incoming deep link and requests the first page from index 0. The scroll listener
 * then asks for more pages starting at the current item count, but only once the previous response
 * has set loadMore. Responses land in notificationData, which the adapter holds by reference, so
 * later pages appear by appending to that list and calling notifyItemRangeInserted. listCall marks
 * the newest list request, and replies to older ones are dropped.
 */
package com.solnovel.revamp.activity;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.UserController;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solnovel.R;
import com.solnovel.databinding.ActivityNotificationRevampBinding;
import com.solnovel.revamp.adapter.NotificationAdapter;
import com.solnovel.revamp.listener.EndlessRecyclerOnScrollListener;
import com.solnovel.revamp.model.NotificationDataResponse;
import com.solnovel.revamp.model.setting.NotificationData;
import com.solnovel.revamp.rest.RestClient;

import http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import models.NotificationPrefs;
import models.RegisterDeviceResponse;
import models.RequestParams;

import retrofit2.Call;
import retrofit2.Response;

import solnovel.utils.NavigationManager;
import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.BaseActivity;
import ui.activity.LoginActivity;
import ui.activity.NotificationPreferencesActivity;
import ui.custom.MissionsLayoutManager;

import utils.CoreUtils;
import utils.Urls;

public class NotificationActivity extends BaseActivity implements NotificationAdapter.ViewHolderClicks {
    ActivityNotificationRevampBinding binding;
    /**
     * Backing list shared with the adapter; it is null until the first successful response after
     * each onResume.
     */
    private List<NotificationData> notificationData;
    private NotificationAdapter notificationAdapter;
    /**
     * Never changed from 0, so both the first-page request and the notification_opened request
     * send 0 as their start value.
     */
    private int index = 0;
    /**
     * Paging gate: set true only when a response carries a notification list, and cleared before
     * each scroll-triggered request, so scrolling cannot start another page request until the
     * current one answers with data.
     */
    private boolean loadMore = false;
    private MissionsLayoutManager missionsLayoutManager;
    /**
     * Ignores further item taps while a notification_opened request is pending; cleared in both of
     * its callbacks and in onResume.
     */
    private boolean isClicked = false;
    private ArrayList<NotificationPrefs> notificationPrefs;
    private EndlessRecyclerOnScrollListener onScrollListener;
    /**
     * Most recent list call; its callbacks compare against this field to ignore responses from
     * requests that a newer one has replaced.
     */
    private Call<HttpResponse<NotificationDataResponse>> listCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification_revamp);

        Intent intent = getIntent();
        // The preferences are read only from the launching intent and forwarded as they are when
        // the preferences screen is opened.
        if (intent.getExtras() != null)
            if (intent.getExtras().containsKey("NotificationPrefs")) {
                notificationPrefs = (ArrayList<NotificationPrefs>) intent.getExtras().get("NotificationPrefs");
            }


        missionsLayoutManager = new MissionsLayoutManager(this);
        binding.recyclerViewNotification.setHasFixedSize(true);
        binding.recyclerViewNotification.setLayoutManager(missionsLayoutManager);
        binding.recyclerViewNotification.setNestedScrollingEnabled(false);
        // The reported total item count becomes the next request's start offset; for example,
        // after a first page of 20 items the next request is getNotificationListData(20).
        onScrollListener = new EndlessRecyclerOnScrollListener(missionsLayoutManager) {
            @Override
            public void onLoadMore(int totalItemCount) {
                if (loadMore) {
                    loadMore = false;
                    getNotificationListData(totalItemCount);
                }
            }
        };


        binding.recyclerViewNotification.addOnScrollListener(onScrollListener);



        binding.rlNotificationPrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this, NotificationPreferencesActivity.class);
                intent.putExtra("NotificationPrefs", notificationPrefs);
                startActivity(intent);
            }
        });

        binding.imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setFont();
    }

    /**
     * Chooses Latin or Arabic typefaces according to whether the configuration locale's language
     * is "ar".
     */
    public void setFont() {

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            binding.tvNotificationPrefs.setTypeface(UIUtils.getTypeface(getApplicationContext(), TSTypeface.NEWS));
            binding.tvNotificationTitle.setTypeface(UIUtils.getTypeface(getApplicationContext(), TSTypeface.MEDIUM));
        } else {
            binding.tvNotificationPrefs.setTypeface(UIUtils.getTypeface(getApplicationContext(), TSTypeface.ARABIC_LIGHT));
            binding.tvNotificationTitle.setTypeface(UIUtils.getTypeface(getApplicationContext(), TSTypeface.ARABIC_MEDIUM));
        }

    }

    /**
     * Reloads the list from the first page each time the screen returns. The RecyclerView stays
     * hidden until the first response arrives, and nulling the adapter makes that response create
     * and attach a fresh one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handleDeepLink();
        binding.recyclerViewNotification.setVisibility(View.GONE);

        isClicked = false;
        notificationData = null;
        notificationAdapter = null;
        // The scroll listener is reset together with the paging fields, so its tracked state
        // matches the emptied list.
        onScrollListener.reset(0, true);
        index = 0;
        loadMore = false;
        getNotificationListData(index);
    }


    /**
     * Builds the request from the stored device registration and the user's access token, then
     * fetches one page starting at startIndex asynchronously. It does nothing when there is no
     * registration data.
     */
    public void getNotificationListData(int startIndex) {

        RegisterDeviceResponse registerDeviceResponse =
                DeviceController.getRegisterDeviceData(this);
        if (registerDeviceResponse == null)
            return;

        String apikey = registerDeviceResponse.getApiKey();

        RequestParams requestParams = new RequestParams();
        requestParams.setStart(startIndex);
        requestParams.setId("0");

        requestParams.setApiKey(apikey);
        requestParams.setEndPoint("notificationlist");
        requestParams.setLatitude(Urls.latitude);
        requestParams.setLongitude(Urls.longitude);
        requestParams.setAccessToken(UserController.getUser(this).getAccessToken());

        final Call<HttpResponse<NotificationDataResponse>> notificationListCall = RestClient.getClient().getNotificationList(requestParams.getApiKey(),
                "4.9", requestParams.getLatitude(), requestParams.getLongitude(), requestParams.getEndPoint()
                , requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());

        // The call is recorded as current before it is enqueued, so its callback can tell whether
        // a newer request has replaced it.
        listCall = notificationListCall;
        notificationListCall.enqueue(new retrofit2.Callback<HttpResponse<NotificationDataResponse>>() {
            @Override
            public void onResponse(Call<HttpResponse<NotificationDataResponse>> call,
                                   Response<HttpResponse<NotificationDataResponse>>
                                           response) {


                if (notificationListCall != listCall)
                    return;
                binding.recyclerViewNotification.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {

                    // Stays -1 unless items are appended to an existing list; in that case it
                    // holds the first inserted position for the adapter.
                    int startIndex = -1;

                    if (response.body().getData() != null && response.body().getData().getNotificationData() != null)
                        loadMore = true;
                    else
                        loadMore = false;

                    // On the first page, the response's list itself becomes the backing list;
                    // later pages are appended to it. For example, with 20 items held and 10
                    // received, startIndex is 20 and positions 20 to 29 are announced as inserted.
                    if (notificationData == null)
                        notificationData = response.body().getData() != null ? response.body().getData().getNotificationData() : null;
                    else {
                        if (response.body().getData().getNotificationData() != null && !response.body().getData().getNotificationData().isEmpty() && notificationData != null) {
                            startIndex = notificationData.size();
                            notificationData.addAll(response.body().getData().getNotificationData());
                        }
                    }
                    // The first successful response creates the adapter over notificationData.
                    // Later responses only notify inserts, because the adapter already holds the
                    // same list.
                    if (notificationAdapter == null) {
                        notificationAdapter = new NotificationAdapter(notificationData, getApplicationContext());
                        notificationAdapter.setmClicksListener(NotificationActivity.this);
                        binding.recyclerViewNotification.setAdapter(notificationAdapter);
                    } else {

                        if (startIndex != -1)
                            notificationAdapter.notifyItemRangeInserted(startIndex, notificationData.size() - startIndex);
                    }

                }
            }

            @Override
            public void onFailure(Call<HttpResponse<NotificationDataResponse>> call, Throwable t) {
                // Failures are only logged; loadMore stays false, so scrolling will not request
                // again until the next onResume.
                CoreUtils.printLog("MainActivity", "Status Code = " + t.getMessage());
            }
        });

    }

    /**
     * Remembers an incoming deep link. It then either logs it, when the device is registered, the
     * scheme contains "solnovel" and there is a connection, or opens the login screen when
     * there is no registration.
     */
    private void handleDeepLink() {

        Uri data = getIntent().getData();

        if (data != null) {
            Utils.setCurrentDeepLink(data.toString());
        }

        RegisterDeviceResponse registerDeviceResponse =
                DeviceController.getRegisterDeviceData(this);

        if (registerDeviceResponse != null) {
            if (data != null && data.getScheme().contains("solnovel")) {
                if (ConnectionController.isInternetConnected(this)) {
                    Utils.checkAndSaveLog(this, getIntent());
                }
            }
        } else {

            if (data != null) {
                Utils.setCurrentDeepLink(data.toString());
            }

            NavigationManager.openActivity(this, LoginActivity.class);
        }
        // Clearing the intent's data keeps the same link from being handled again on the next
        // onResume.
        getIntent().setData(null);


    }

    /**
     * Reports the tapped notification as opened; its deep link is opened only after the server
     * answers. The isClicked flag makes taps during that wait do nothing.
     */
    @Override
    public void onItemClick(View v, final int position) {

        if (!isClicked) {


            isClicked = true;
            RegisterDeviceResponse registerDeviceResponse =
                    DeviceController.getRegisterDeviceData(this);
            if (registerDeviceResponse == null)
                return;

            String apikey = registerDeviceResponse.getApiKey();

            RequestParams requestParams = new RequestParams();
            requestParams.setStart(index);
            requestParams.setId("0");

            requestParams.setApiKey(apikey);
            requestParams.setEndPoint("notification_opened");
            requestParams.setLatitude(Urls.latitude);
            requestParams.setLongitude(Urls.longitude);
            requestParams.setAccessToken(UserController.getUser(this).getAccessToken());

            // Taken before the call, so the callback still uses this item even if a reload
            // replaces notificationData in the meantime.
            final NotificationData clicked = notificationData.get(position);
            final Call<HttpResponse> notificationOpenedCall = RestClient.getClient().setNotificationOpened(requestParams.getApiKey(),
                    "4.9", requestParams.getLatitude(), requestParams.getLongitude(), requestParams.getEndPoint()
                    , requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart(), clicked.getId());

            notificationOpenedCall.enqueue(new retrofit2.Callback<HttpResponse>() {
                @Override
                public void onResponse(Call<HttpResponse> call,
                                       Response<HttpResponse>
                                               response) {

                    isClicked = false;
                    // The deep link is followed only on a "success" result, compared
                    // case-insensitively. The item is taken from notificationData when it is
                    // tapped.
                    if (response.body() != null && response.body().getResult().equalsIgnoreCase("success")) {

                        Intent WindowToOpenIntent = NavigationManager.getDeepLinkIntent(NotificationActivity.this, clicked.getDeeplink());
                        // When no intent is returned for the link, nothing is opened.
                        if (WindowToOpenIntent != null) {
                            // The extras tell the target screen that it was opened from this list,
                            // and carry the link and the notification id.
                            WindowToOpenIntent.putExtra("IsFromNotification", true);
                            WindowToOpenIntent.putExtra("DeepLink", clicked.getDeeplink());
                            WindowToOpenIntent.putExtra("notification_id", clicked.getId());

                            startActivity(WindowToOpenIntent);
                        }

                    }

                }

                @Override
                public void onFailure(Call<HttpResponse> call, Throwable t) {
                    isClicked = false;
                    CoreUtils.printLog("MainActivity", "Status Code = " + t.getMessage());
                }
            });
        }
    }
}
