/*
 * Fetches reward lists, reward history and reward categories from the server with GET requests,
 * and claims a reward with a form-encoded POST. Each method builds the URL with Urls.formatUrl
 * from the caller's params and the shared Urls.latitude and Urls.longitude. It then opens the
 * connection through ConnectionController, reads the raw reply, logs it, passes it to
 * CoreUtils.sendDataToCrashlytics and parses it with Gson into a typed HttpResponse. A failure
 * never throws to the caller: it becomes a new HttpResponse with result "error_connection" for a
 * socket timeout or "error" otherwise, and null data.
 */
package Controllers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import gson.ErrorParamsDeserializer;
import gson.MessageDeserializer;

import http.HttpMethod;
import http.HttpResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import models.ClaimRewardParam;
import models.ClaimRewardResponse;
import models.ErrorParams;
import models.ErrorResponse;
import models.RequestParams;
import models.RewardHistoryResponse;
import models.RewardsCategories;
import models.RewardsResponse;

import utils.CoreUtils;
import utils.Urls;

/**
 * Holds only static methods and no state of its own. getRewards and getRewardsCategories take
 * their Gson from the inherited gsonBuilder, while getRewardsHistory and claimReward each build a
 * fresh local builder.
 */
public class RewardsController extends BaseController {
     /**
     * Get rewards
     * @param rewardsParams request params
     * @return http response
     */
    public static HttpResponse<RewardsResponse> getRewards(RequestParams rewardsParams) {
        HttpsURLConnection httpsURLConnection;
        String rewardsUrl;
        String response;
        HttpResponse<RewardsResponse> rewardsResponse;
        try {
            // The coordinates are read at call time, so whatever Urls.latitude and Urls.longitude
            // hold when the call starts goes into the URL.
            rewardsUrl = Urls.formatUrl(rewardsParams.getApiKey(), Urls.latitude,
                    Urls.longitude, rewardsParams.getEndPoint(), rewardsParams.getId(),
                    rewardsParams.getAccessToken(), rewardsParams.getStart());
            httpsURLConnection = ConnectionController.openConnection(rewardsUrl, HttpMethod.GET);
            // Built from the inherited gsonBuilder, so any adapters registered on that shared
            // builder also apply to this reply.
            Gson gson = gsonBuilder.create();
            // Opening the connection and reading the reply can throw IOException.
            // SocketTimeoutException is a subclass of it, so a timeout lands in the same catch and
            // is told apart there.
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(rewardsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(rewardsParams.getEndPoint()), "", response);
            // The anonymous TypeToken subclass keeps the generic argument that erasure would drop,
            // so Gson fills data as a RewardsResponse instead of a generic map.
            Type type = new TypeToken<HttpResponse<RewardsResponse>>(){}.getType();
            // Gson returns null for an empty body, and that null is returned to the caller as it
            // is rather than as an error response.
            rewardsResponse = gson.fromJson(response, type);
        } catch (IOException | JsonParseException e) {
            // Only exceptions that carry a message are sent to LoggingController.saveLog. Before
            // that, the caller's own params object has its endpoint overwritten with "save_log",
            // so reusing the same object afterwards targets that endpoint.
            if(e.getMessage()!=null){
                rewardsParams.setEndPoint("save_log");
                LoggingController.saveLog(rewardsParams, e.getMessage());
            }
            rewardsResponse = new HttpResponse<>();
            // For example, a read that times out gives "error_connection", while malformed JSON
            // (JsonParseException) or any other IOException gives "error".
            if (e instanceof SocketTimeoutException) {
                rewardsResponse.setResult("error_connection");
            } else {
                rewardsResponse.setResult("error");
            }
            // Data is null on every failure, so callers must check the result before reading data.
            rewardsResponse.setData(null);
        }
        return rewardsResponse;
    }
    /**
     * Get rewards history
     * @param rewardHistoryParams request params
     * @return http response
     */
    public static HttpResponse<RewardHistoryResponse> getRewardsHistory(RequestParams rewardHistoryParams) {
        HttpsURLConnection httpsURLConnection;
        String rewardsHistoryUrl;
        String response;
        HttpResponse<RewardHistoryResponse> rewardHistoryResponse;
        try {
            rewardsHistoryUrl = Urls.formatUrl(rewardHistoryParams.getApiKey(), Urls.latitude,
                    Urls.longitude, rewardHistoryParams.getEndPoint(), rewardHistoryParams.getId(),
                    rewardHistoryParams.getAccessToken(), rewardHistoryParams.getStart());
            httpsURLConnection = ConnectionController.openConnection(rewardsHistoryUrl, HttpMethod.GET);
            // This local builder shadows the inherited gsonBuilder, so adapters registered on the
            // shared builder are not used for the history reply.
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(rewardHistoryParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(rewardHistoryParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<RewardHistoryResponse>>(){}.getType();
            rewardHistoryResponse = gson.fromJson(response, type);
        } catch (IOException | JsonParseException e) {
            // History failures go only to the Android log: saveLog is not called and the params
            // endpoint is left unchanged.
            Log.e(RewardsController.class.getSimpleName(), e.getMessage(), e);
            rewardHistoryResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                rewardHistoryResponse.setResult("error_connection");
            } else {
                rewardHistoryResponse.setResult("error");
            }
            rewardHistoryResponse.setData(null);
        }
        return rewardHistoryResponse;
    }
    /**
     * Method for claim reward
     * @param claimRewardParams request Param
     * @return http response
     */
    public static HttpResponse<ClaimRewardResponse> claimReward(ClaimRewardParam claimRewardParams) {
        StringBuilder requestParamsUrl;
        HttpsURLConnection httpsURLConnection;
        String claimRewardUrl;
        String response;
        HttpResponse<ClaimRewardResponse> claimRewardResponse;
        try {
            claimRewardUrl = Urls.formatUrl(claimRewardParams.getApiKey(),
                    Urls.latitude, Urls.longitude, claimRewardParams.getEndPoint(),
                    claimRewardParams.getId(), claimRewardParams.getAccessToken(),
                    claimRewardParams.getStart());
            // The body is form-encoded, but only the account goes through URLEncoder. For example,
            // "a b&c" is sent as "a+b%26c", while op, id and reward_account_id are appended raw. A
            // null account becomes the text "null".
            requestParamsUrl = new StringBuilder();
            requestParamsUrl.append("op=")
                    .append(claimRewardParams.getOperation())
                    .append("&id=")
                    .append(claimRewardParams.getRewardId())
                    .append("&account=")
                    .append(URLEncoder.encode(String.valueOf(claimRewardParams.getAccount()), "UTF-8"));
            // reward_account_id is left out entirely when it is null, rather than being sent
            // empty.
            if (claimRewardParams.getRewardAccountId() != null) {
                requestParamsUrl.append("&reward_account_id=").append(claimRewardParams.getRewardAccountId());
            }
            httpsURLConnection = ConnectionController.openConnection(claimRewardUrl, HttpMethod.POST);
            // The body has to be written before getResponse reads the reply, because the
            // connection cannot send a request body once the response has been read.
            ConnectionController.writeRequestParams(httpsURLConnection, requestParamsUrl.toString());
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only this method registers MessageDeserializer and ErrorParamsDeserializer, so
            // ErrorResponse and ErrorParams values in the claim reply are built by them and not by
            // Gson's reflection.
            gsonBuilder.registerTypeAdapter(ErrorResponse.class, new MessageDeserializer());
            gsonBuilder.registerTypeAdapter(ErrorParams.class, new ErrorParamsDeserializer());
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", claimRewardParams.getEndPoint());
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(claimRewardParams.getEndPoint(), "", response);
            Type type = new TypeToken<HttpResponse<ClaimRewardResponse>>(){}.getType();
            claimRewardResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            claimRewardResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                claimRewardResponse.setResult("error_connection");
            } else {
                claimRewardResponse.setResult("error");
            }
            claimRewardResponse.setData(null);
        }
        return claimRewardResponse;
    }
    /**
     * Get rewards categories
     * @param rewardsCategoriesParams request params
     * @return http response
     */
    public static HttpResponse<RewardsCategories> getRewardsCategories(RequestParams rewardsCategoriesParams) {
        HttpsURLConnection httpsURLConnection;
        String  rewardsCategoriesUrl;
        String response;
        HttpResponse<RewardsCategories> rewardsCategoriesResponse;
        try {
            rewardsCategoriesUrl = Urls.formatUrl(rewardsCategoriesParams.getApiKey(), Urls.latitude,
                    Urls.longitude, rewardsCategoriesParams.getEndPoint(), rewardsCategoriesParams.getId(),
                    rewardsCategoriesParams.getAccessToken(), rewardsCategoriesParams.getStart());
            httpsURLConnection = ConnectionController.openConnection(rewardsCategoriesUrl, HttpMethod.GET);
            // Uses the inherited gsonBuilder like getRewards. Like claimReward, it catches every
            // Exception and saves no log.
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(rewardsCategoriesParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(rewardsCategoriesParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<RewardsCategories>>(){}.getType();
            rewardsCategoriesResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            rewardsCategoriesResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                rewardsCategoriesResponse.setResult("error_connection");
            } else {
                rewardsCategoriesResponse.setResult("error");
            }
            rewardsCategoriesResponse.setData(null);
        }
        return rewardsCategoriesResponse;
    }
}
