/*
 * Paged list of missions for one crowd id taken from the fragment arguments. onCreateView sets up
 * the RecyclerView with an endless-scroll listener. onResume clears all paging state and requests
 * the page at offset 0. Each successful response appends missions to missionListData, leaving out
 * location-type-2 missions while location services are off. The first page attaches a new adapter,
 * and later pages only notify the appended range. The loadMore flag ties the scroll listener to
 * the network callback: a further page is requested only after a response has set the flag back to
 * true.
 */
package com.solnovel.revamp.fragment;

import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.UserController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnovel.R;
import com.solnovel.revamp.adapter.mission.ListRevampAdapter;
import com.solnovel.revamp.listener.EndlessRecyclerOnScrollListener;
import com.solnovel.revamp.model.missionlist.MissionListData;
import com.solnovel.revamp.model.missionlist.MissionsList;
import com.solnovel.revamp.rest.RestClient;
import com.solnovel.revamp.view.ShimmerSkeletonView;

import http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import models.RegisterDeviceResponse;
import models.RequestParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import solnovel.utils.Utils;

import ui.custom.MissionItemDecoration;
import ui.custom.MissionsLayoutManager;
import ui.fragments.BaseFragment;

import utils.CoreUtils;
import utils.Urls;

public class ListRevampFragment extends BaseFragment
{
    @BindView(R.id.frameLayoutSkeleton)
    FrameLayout frameLayoutSkeleton;

    @BindView(R.id.shimmerView)
    protected ShimmerSkeletonView shimmer;

    @BindView(R.id.mRecyclerView)
    protected RecyclerView mRecyclerView;

    private MissionsLayoutManager missionsLayoutManager;
    private ListRevampAdapter listRevampAdapter;

    private EndlessRecyclerOnScrollListener onScrollListener;

    private List<MissionsList> missionListData;

    /**
     * Read from the "crowdID" argument in onCreateView; getArguments() must be non-null, or
     * creation throws.
     */
    private String crowdID;

    /**
     * Start offset for the first request; onResume resets it to 0.
     */
    private int index = 0;

    /**
     * Set true only by a response that carried a mission list. It is cleared as soon as onLoadMore
     * uses it, so scrolling cannot start a second request while one is pending.
     */
    private boolean loadMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_list_revamp, container, false);
        ButterKnife.bind(ListRevampFragment.this, view);

        crowdID = (getArguments().getString("crowdID"));

        // Init Recycler View
        final int verticalSpaceHeight = (int) Utils.dbToPx(getActivity(), 10);
        missionsLayoutManager = new MissionsLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(missionsLayoutManager);
        mRecyclerView.addItemDecoration(new MissionItemDecoration(verticalSpaceHeight));
        mRecyclerView.setNestedScrollingEnabled(true);

        // The listener reports the current item count, and that count becomes the start offset of
        // the next page.
        onScrollListener = new EndlessRecyclerOnScrollListener(missionsLayoutManager)
        {
            @Override
            public void onLoadMore(int totalItemCount)
            {
                if (loadMore)
                {
                    loadMore = false;
                    getMissionListData(totalItemCount);
                }
            }
        };

        mRecyclerView.addOnScrollListener(onScrollListener);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        onScrollListener.reset(0, true);

        // Clearing the list and the adapter makes the next response take the first-page path: a
        // new list and a new adapter.
        index = 0;
        loadMore = false;
        missionListData = null;
        listRevampAdapter = null;

        getMissionListData(index);
    }

    public void getMissionListData(int index)
    {
        // Without registered device data no request is made, and the list stays as it is.
        final RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getActivity());
        if (registerDeviceResponse != null)
        {
            final String APIKey = registerDeviceResponse.getApiKey();

            RequestParams clubsParams = new RequestParams();
            // The start offset sets which page the server returns; 0 is the first page.
            clubsParams.setStart(index);
            clubsParams.setId(crowdID);
            clubsParams.setApiKey(APIKey);
            clubsParams.setEndPoint("clubs");
            clubsParams.setLatitude(Urls.latitude);
            clubsParams.setLongitude(Urls.longitude);
            // UserController.getUser must return a user here, because its access token is read
            // without a check.
            clubsParams.setAccessToken(UserController.getUser(getActivity()).getAccessToken());

            Call<HttpResponse<MissionListData>> missionListDataCall = RestClient.getClient().getMissionListData(
                    clubsParams.getApiKey(),
                    "4.9",
                    clubsParams.getLatitude(),
                    clubsParams.getLongitude(),
                    clubsParams.getEndPoint(),
                    clubsParams.getId(),
                    clubsParams.getAccessToken(),
                    clubsParams.getStart()
            );

            missionListDataCall.enqueue(new Callback<HttpResponse<MissionListData>>()
            {
                @Override
                public void onResponse(Call<HttpResponse<MissionListData>> call, Response<HttpResponse<MissionListData>> response)
                {
                    if (response.isSuccessful())
                    {
                        // Success Response Process
                        int itemPositionInserted = 0;
                        // A missing body, data or mission list counts as the end of the data, so
                        // loadMore becomes false and paging stops.
                        if (response.body() != null && response.body().getData() != null && response.body().getData().getMissionsList() != null)
                        {
                            loadMore = true;

                            // missionListData is null only after onResume, so this branch handles
                            // the first page.
                            if (missionListData == null)
                            {
                                missionListData = new ArrayList<>();
                                missionListData.addAll(response.body().getData().getMissionsList());

                                // Remove Location Based Data, If Location Services are disabled
                                for (MissionsList missionsListDataValue : response.body().getData().getMissionsList())
                                    if (missionsListDataValue.getLocationType() == 2 && !(LocationController.getInstance(getActivity(), false)).isLocationServicesEnabled())
                                        missionListData.remove(missionsListDataValue);
                            }
                            else
                            {
                                // Records where the appended missions begin, so the adapter can be
                                // told which range is new.
                                itemPositionInserted = missionListData.size();

                                // Add Data To List, If Location Service are enable for Location Based Data
                                for (MissionsList missionsListData : response.body().getData().getMissionsList())
                                {
                                    // Location-type-2 missions are skipped while location services
                                    // are off; every other mission is appended.
                                    if (missionsListData.getLocationType() == 2 && !(LocationController.getInstance(getActivity(), false)).isLocationServicesEnabled()) { }
                                    else
                                        missionListData.add(missionsListData);
                                }
                            }

                            // The first page attaches the adapter. Later pages only notify the
                            // appended range.
                            if (listRevampAdapter == null)
                            {
                                listRevampAdapter = new ListRevampAdapter(missionListData, getActivity());
                                mRecyclerView.setAdapter(listRevampAdapter);
                            }
                            else
                                listRevampAdapter.notifyItemRangeInserted(itemPositionInserted, missionListData.size() - itemPositionInserted);
                        }
                        else
                            loadMore = false;
                    }
                }

                @Override
                public void onFailure(Call<HttpResponse<MissionListData>> call, Throwable t)
                {
                    // A failed call is only logged, and loadMore keeps whatever value it has.
                    CoreUtils.printLog("MainActivity", "Status Code = " + t.getMessage());
                }
            });
        }
    }
}
