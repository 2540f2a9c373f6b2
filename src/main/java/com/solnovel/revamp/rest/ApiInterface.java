/*
 * Retrofit service interface for the backend REST API, from which Retrofit generates the
 * implementation. Every method builds the same URL shape: api key, version, a latitude and
 * longitude pair joined by a comma in one segment, an endpoint name, an id, an access token and an
 * int start value. The endpoint name and the id are what tell requests apart. GET methods fetch
 * list or detail data, and form-encoded POST methods send an "op" field plus extra fields in the
 * body. Each method returns a Call whose body is an HttpResponse wrapping the payload type, and it
 * sends nothing until executed or enqueued.
 */
package com.solnovel.revamp.rest;

import com.solnovel.revamp.model.NotificationDataResponse;
import com.solnovel.revamp.model.crowdlist.CrowdList;
import com.solnovel.revamp.model.joincrowd.JoinCrowdData;
import com.solnovel.revamp.model.missionlist.MissionDetailsData;
import com.solnovel.revamp.model.missionlist.MissionListData;

import http.HttpResponse;

import models.MissionStartDetails;
import models.NotificationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface
{
    /**
     * Only this method adds the fixed User-Agent header; the other requests go out with the
     * client's default.
     */
    @GET("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{id}/{accessToken}/{start}")
    @Headers("User-Agent: Core-App")
    Call<HttpResponse<CrowdList>> getCrowdList(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("id") String id,
            @Path("accessToken")String accessToken,
            @Path("start") int start
    );


    /**
     * The URL template is identical to getMissionListData's, so the endPoint value and the
     * expected response type are the only things that distinguish the two calls.
     */
    @GET("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{club_id}/{accessToken}/{start}")
    Call<HttpResponse<JoinCrowdData>> getJoinCrowdList(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("club_id") String clubId,
            @Path("accessToken") String accessToken,
            @Path("start") int start
    );

    /**
     * The id segment here carries a mission id rather than a club id.
     */
    @GET("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{mission_id}/{accessToken}/{start}")
    Call<HttpResponse<MissionDetailsData>> getMissionDetailData(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("mission_id") String mission_id,
            @Path("accessToken")String accessToken,
            @Path("start") int start
    );


    /**
     * Parsed as MissionListData; which server resource answers depends entirely on the endPoint
     * string the caller passes.
     */
    @GET("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{club_id}/{accessToken}/{start}")
    Call<HttpResponse<MissionListData>> getMissionListData(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("club_id") String clubId,
            @Path("accessToken") String accessToken,
            @Path("start") int start
    );

    @FormUrlEncoded
    @POST("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{club_id}/{accessToken}/{start}")
    Call<HttpResponse<NotificationResponse>> doJoinOrLeaveCrowd(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("club_id") String clubId,
            @Path("accessToken") String accessToken,
            @Path("start") int start,
            @Field("op") String op
    );


    @FormUrlEncoded
    @POST("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{mission_id}/{accessToken}/{start}")
    Call<HttpResponse<MissionStartDetails>> getMissionTasks(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("mission_id") String mId,
            @Path("accessToken") String accessToken,
            @Path("start") int start,
            @Field("op") String op,
            @Field("user_mission_id") String userMissionId,
            @Field("answer") String answer,
            @Field("location_id") String locationId,
            @Field("deep_link") boolean deepLink
    );


    /**
     * Path and response handling match the other GET methods; here the id segment is a
     * notification list id.
     */
    @GET("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{notification_list_id}/{accessToken}/{start}")
    Call<HttpResponse<NotificationDataResponse>> getNotificationList(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("notification_list_id") String notification_list_id,
            @Path("accessToken") String accessToken,
            @Path("start") int start
    );

    /**
     * HttpResponse has no type argument here, so the response payload is not bound to a model
     * class. The notification id goes in the form body while the id segment sits in the path.
     */
    @FormUrlEncoded
    @POST("api/{apiKey}/{api_version}/{latitude},{longitude}/{endPoint}/{id}/{accessToken}/{start}" )
    Call<HttpResponse> setNotificationOpened(
            @Path("apiKey") String apiKey ,
            @Path("api_version") String apiVersion,
            @Path("latitude") String latitude,
            @Path("longitude") String longitude,
            @Path("endPoint")String endPoint,
            @Path("id") String id,
            @Path("accessToken") String accessToken,
            @Path("start") int start,
            @Field("notification_id") String notificationId
    );

}
