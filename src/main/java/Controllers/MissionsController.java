/*
 * Sends the app's mission requests to the server and turns each JSON reply into a typed
 * HttpResponse. Most public methods follow one path: build the URL with Urls.formatUrl from a
 * params object plus the shared static Urls.latitude and Urls.longitude, open an
 * HttpsURLConnection through ConnectionController, write a form body first when the call posts
 * data, read the reply, log it, and parse it with a Gson built from the inherited gsonBuilder.
 * Every public method except multipartRequest catches its own exceptions, reports them through
 * LoggingController.saveLog, and returns an error response instead of throwing. Media uploads
 * instead send one multipart POST per file through multipartRequest with the Apache HTTP client.
 * Only startMission rewrites the reply through formatResponse before Gson reads it.
 */
package Controllers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;
import http.ProgressiveEntity;

import interfaces.UploadMediaTaskInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import models.AbandonReason;
import models.MediaFile;
import models.MissionDetails;
import models.MissionFilter;
import models.MissionParams;
import models.MissionStartDetails;
import models.MissionsList;
import models.MyMissionResult;
import models.MyMissionsResponse;
import models.NotificationResponse;
import models.RequestParams;
import models.ScratchMission;
import models.SharedParams;
import models.SubmitCompletedResponse;
import models.UploadMediaTaskParams;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CoreUtils;
import utils.Urls;

/**
 * Static calls, one per server endpoint. Each builds the URL from its params plus Urls.latitude
 * and Urls.longitude, logs its endpoint (not the URL, which holds the credentials, nor the body),
 * sends the endpoint and response to Crashlytics, and maps the JSON onto an HttpResponse of the
 * matching type.
 */
public class MissionsController extends BaseController {

    /**
     * Fetches the mission list with a GET request. The result is whatever Gson maps from the
     * reply, or an error response with null data when any step throws.
     */
    public static HttpResponse<MissionsList> getMissions(RequestParams missionsParams) {
        HttpResponse<MissionsList> missionsHttpResponse;
        try {
            // This call passes the literal "0" in the id slot instead of missionsParams.getId(),
            // so the id held by the params object does not reach this URL.
            String missionsUrl = Urls.formatUrl(missionsParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionsParams.getEndPoint(), "0",
                    missionsParams.getAccessToken(), missionsParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(missionsUrl, HttpMethod.GET);
            // A new Gson is built from the shared gsonBuilder on every call, so any type adapters
            // registered on that builder apply to each endpoint alike.
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            // The endpoint and the raw reply are sent to Crashlytics before parsing, so a reply
            // that later fails to parse is still recorded.
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionsParams.getEndPoint()), "", response);
            // The anonymous TypeToken subclass keeps the generic argument at runtime. Passing
            // HttpResponse.class alone would leave Gson unable to tell that data is a
            // MissionsList.
            Type type = new TypeToken<HttpResponse<MissionsList>>() {
            }.getType();
            missionsHttpResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            // saveLog runs only when the exception has a message. An exception thrown without one,
            // such as a bare NullPointerException, skips the server log and is only printed
            // locally.
            if(e.getMessage() != null) {
                // The endpoint is overwritten on the caller's own params object so that saveLog
                // targets the logging endpoint. After a failure that object carries "save_log" as
                // its endpoint, so reusing it for a retry targets the logging endpoint.
                missionsParams.setEndPoint("save_log");
                LoggingController.saveLog(missionsParams, e.getMessage());
            }
            missionsHttpResponse = new HttpResponse<>();
            e.printStackTrace();
            // Only a SocketTimeoutException yields "error_connection". Every other failure,
            // including a JSON reply that Gson cannot map, yields "error", so callers can tell a
            // timeout apart from all other failures.
            if (e instanceof SocketTimeoutException) {
                missionsHttpResponse.setResult("error_connection");
            } else {
                missionsHttpResponse.setResult("error");
            }
            missionsHttpResponse.setData(null);
        }
        return missionsHttpResponse;
    }

    /**
     * Fetches the user's own missions with a GET request. Unlike getMissions, it puts
     * missionsParams.getId() into the URL, so the id must be set before the call.
     */
    public static HttpResponse<MyMissionsResponse> getMyMissions(RequestParams missionsParams) {
        HttpResponse<MyMissionsResponse> myMissionsResponse;
        try {
            String myMissionsUrl = Urls.formatUrl(missionsParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionsParams.getEndPoint(), missionsParams.getId(),
                    missionsParams.getAccessToken(), missionsParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(myMissionsUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionsParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<MyMissionsResponse>>() {
            }.getType();
            myMissionsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionsParams.setEndPoint("save_log");
                LoggingController.saveLog(missionsParams, e.getMessage());
            }
            e.printStackTrace();
            myMissionsResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                myMissionsResponse.setResult("error_connection");
            } else {
                myMissionsResponse.setResult("error");
            }
            myMissionsResponse.setData(null);
        }
        return myMissionsResponse;
    }

    /**
     * Fetches the result for one of the user's missions with a GET request. The mission is chosen
     * by the id and start fields of the params object. Failures follow the same timeout and error
     * split as the other fetches.
     */
    public static HttpResponse<MyMissionResult> getMyMissionResult(RequestParams missionsParams) {
        HttpResponse<MyMissionResult> myMissionResult;
        try {
            String myMissionResultUrl = Urls.formatUrl(missionsParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionsParams.getEndPoint(), missionsParams.getId(),
                    missionsParams.getAccessToken(), missionsParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(myMissionResultUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionsParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<MyMissionResult>>() {
            }.getType();
            myMissionResult = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionsParams.setEndPoint("save_log");
                LoggingController.saveLog(missionsParams, e.getMessage());
            }
            e.printStackTrace();
            myMissionResult = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                myMissionResult.setResult("error_connection");
            } else {
                myMissionResult.setResult("error");
            }
            myMissionResult.setData(null);
        }
        return myMissionResult;
    }

    /**
     * Fetches one mission's details with a GET request, taking a MissionParams instead of a
     * RequestParams. Only the URL fields of that object are used here.
     */
    public static HttpResponse<MissionDetails> getMissionDetails(MissionParams missionParams) {
        HttpResponse<MissionDetails> missionDetailsHttpResponse;
        try {
            String missionDetailsUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(missionDetailsUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<MissionDetails>>() {
            }.getType();
            missionDetailsHttpResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            e.printStackTrace();
            missionDetailsHttpResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                missionDetailsHttpResponse.setResult("error_connection");
            } else {
                missionDetailsHttpResponse.setResult("error");
            }
            missionDetailsHttpResponse.setData(null);
        }
        return missionDetailsHttpResponse;
    }

    /**
     * Fetches the mission filter settings with a GET request. The reply has the same type that
     * saveFilter returns.
     */
    public static HttpResponse<MissionFilter> getMissionFilter(RequestParams requestParams) {
        HttpResponse<MissionFilter> missionFilterResponse;
        try {
            String missionFilterUrl = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude, Urls.longitude, requestParams.getEndPoint(),
                    requestParams.getId(), requestParams.getAccessToken(),
                    requestParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(missionFilterUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<MissionFilter>>() {
            }.getType();
            missionFilterResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            e.printStackTrace();
            missionFilterResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                missionFilterResponse.setResult("error_connection");
            } else {
                missionFilterResponse.setResult("error");
            }
            missionFilterResponse.setData(null);
        }
        return missionFilterResponse;
    }

    /**
     * Saves the filter by POSTing filterParams unchanged as the request body. The caller must pass
     * an already encoded form string, because nothing here encodes or checks it.
     */
    public static HttpResponse<MissionFilter> saveFilter(RequestParams requestParams, String filterParams) {
        HttpResponse<MissionFilter> missionFilterResponse;
        try {
            String saveFilterUrl = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude, Urls.longitude, requestParams.getEndPoint(),
                    requestParams.getId(), requestParams.getAccessToken(),
                    requestParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(saveFilterUrl, HttpMethod.POST);
            // The body has to be written before getResponse reads the reply. Once an
            // HttpURLConnection has read its response, its output stream can no longer be opened.
            ConnectionController.writeRequestParams(urlConnection, filterParams);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<MissionFilter>>() {
            }.getType();
            missionFilterResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            e.printStackTrace();
            missionFilterResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                missionFilterResponse.setResult("error_connection");
            } else {
                missionFilterResponse.setResult("error");
            }
            missionFilterResponse.setData(null);
        }
        return missionFilterResponse;
    }

    /**
     * Reports a completed mission. The HTTP method comes from missionParams, so the same call can
     * be a GET or a POST depending on how the caller sets it up.
     */
    public static HttpResponse<SubmitCompletedResponse> getSubmitCompletedResult(MissionParams missionParams) {
        HttpResponse<SubmitCompletedResponse> submitCompletedResponse;
        try {
            String submitCompletedUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(submitCompletedUrl, missionParams.getHttpMethod());
            String params = "";
            // Without a user mission id (-1), no body is written at all.
            if(missionParams.getUserMissionId() != -1) {
                // For example, user mission 42 gives the body "user_mission_id=42".
                params = "user_mission_id=" + missionParams.getUserMissionId();
                ConnectionController.writeRequestParams(urlConnection, params);
            }
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<SubmitCompletedResponse>>() {
            }.getType();
            submitCompletedResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            e.printStackTrace();
            submitCompletedResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                submitCompletedResponse.setResult("error_connection");
            } else {
                submitCompletedResponse.setResult("error");
            }
            submitCompletedResponse.setData(null);
        }
        return submitCompletedResponse;
    }

    /**
     * Starts a mission or runs another operation on it, named by missionParams.getOperation(). It
     * sends a form body built from the operation, the user mission, an answer, a location and a
     * deep-link flag. It then normalises error replies through formatResponse before mapping them
     * to MissionStartDetails.
     */
    public static HttpResponse<MissionStartDetails> startMission(MissionParams missionParams, String answer, String locationId, Boolean isDeepLink) {
        HttpResponse<MissionStartDetails> startMissionResponse;
        try {
            String startMissionUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(startMissionUrl, missionParams.getHttpMethod());
            // The form body is built in a fixed order: op, user_mission_id, answer, location_id,
            // deep_link. Values are appended without URL encoding, except a plain answer, which
            // is URL-encoded. Example: op "start", user
            // mission 12, answer "yes", location "7" and a deep link give
            // op=start&user_mission_id=12&answer=yes&location_id=7&deep_link=true.
            StringBuilder params = new StringBuilder("op=" + missionParams.getOperation());
            // -1 is the marker for no user mission, in which case the user_mission_id pair is left
            // out of the body entirely.
            if (missionParams.getUserMissionId() != -1) {
                params.append("&user_mission_id=").append(String.valueOf(missionParams.getUserMissionId()));
            } else if (missionParams.getId().equals("569")) {

            }

            if (answer != null && !answer.isEmpty()) {
                // An answer containing "[" is taken as ready-made form pairs and appended as it
                // is. For example, "tasks[3]=a" gives "&tasks[3]=a", so its key names reach the
                // server unchanged.
                if (answer.contains("[")) {
                    params.append("&").append(answer);
                } else {
                    // A plain answer is form-encoded in UTF-8, so "a b&c" is sent as
                    // "answer=a+b%26c" and cannot break the body into extra pairs.
                    params.append("&answer=").append(URLEncoder.encode(answer, "UTF-8"));
                }
            }

            if(locationId != null && !locationId.isEmpty()) {
                params = params.append("&location_id=").append(locationId);
            }

            // isDeepLink is a Boolean that is unboxed here. A null value throws a
            // NullPointerException, which the catch below reports as "error".
            if(isDeepLink) {
                params = params.append("&deep_link=true");
            }

            ConnectionController.writeRequestParams(urlConnection, params.toString());
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            CoreUtils.printLog("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            CoreUtils.printLog("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            // The raw reply goes to Crashlytics and appendLog. Only the rewritten copy is given to
            // Gson.
            String formattedResponse = formatResponse(response);
            Type type = new TypeToken<HttpResponse<MissionStartDetails>>() {
            }.getType();
            startMissionResponse = gson.fromJson(formattedResponse, type);

            // appendLog stores the unformatted reply, and only after a successful parse. A request
            // that fails leaves no entry here.
            LoggingController.appendLog("MissionStartDetails", response);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            startMissionResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                startMissionResponse.setResult("error_connection");
            } else {
                startMissionResponse.setResult("error");
            }
            startMissionResponse.setData(null);
        }
        return startMissionResponse;
    }

    /**
     * Rewrites the reply of startMission so that its error notifications arrive in one shape.
     * Replies without a message object, and those whose err_code is anything but 420 or 433, are
     * returned as the same string. Malformed JSON, or a 420/433 reply missing err_message,
     * err_params or, for 420, the notification fields, throws JSONException. startMission turns
     * that into an "error" response.
     */
    private static String formatResponse(String response) throws JSONException {
        String formattedResponse = response;
        JSONObject jsonResponse = new JSONObject(response);
        // The reply is parsed twice. Edits go to jsonFormattedResponse, while the values are read
        // from the untouched jsonResponse.
        JSONObject jsonFormattedResponse = new JSONObject(response);
        // isNull is true both when "message" is absent and when it is JSON null, so both cases
        // skip the rewrite.
        if(!jsonResponse.isNull("message")){
            JSONObject jsonResponseMessage = jsonResponse.getJSONObject("message");
            // The err_code is read as an int, so a numeric string such as "433" also matches. For
            // example, {"message":{"err_code":200}} is returned unchanged.
            if(!jsonResponseMessage.isNull("err_code")
                    && ((jsonResponseMessage.getInt("err_code") == 420)
                    || (jsonResponseMessage.getInt("err_code") == 433))){
                // The rebuilt message holds only err_code, notification_type and notification. Any
                // other keys of the original message are dropped from the formatted reply.
                JSONObject jsonFormattedResponseMessage = new JSONObject();
                jsonFormattedResponseMessage.put("err_code", jsonResponseMessage.get("err_code"));
                JSONObject jsonResponseErrMessage = jsonResponseMessage.getJSONObject("err_message");
                // 433 is toast type
                if(jsonResponseMessage.getInt("err_code") == 433) {
                    JSONObject jsonNotification = new JSONObject();
                    // For 433 the toast text is wrapped as {"message":<toast>} and
                    // notification_type is forced to "toast". A toast reply is then shaped like a
                    // 420 reply. For example, err_message {"toast":"Hi"} becomes notification
                    // {"message":"Hi"}.
                    jsonNotification.put("message", jsonResponseErrMessage.get("toast"));
                    jsonFormattedResponseMessage.put("notification_type", "toast");
                    jsonFormattedResponseMessage.put("notification", jsonNotification);
                } else {
                    // For 420 the notification object and its notification_type are copied from
                    // err_message without change.
                    JSONObject jsonNotification = jsonResponseErrMessage.getJSONObject("notification");
                    jsonFormattedResponseMessage.put("notification_type", jsonResponseErrMessage.get("notification_type"));
                    jsonFormattedResponseMessage.put("notification", jsonNotification);
                }
                // err_params moves from inside message to the top level of the reply, and the
                // rebuilt message then replaces the original one.
                jsonFormattedResponse.put("err_params", jsonResponseMessage.getJSONArray("err_params"));
                jsonFormattedResponse.put("message", jsonFormattedResponseMessage);
                formattedResponse = jsonFormattedResponse.toString();
            }
        }
        Log.v("SolnoVel", formattedResponse);
        return formattedResponse;
    }

    /**
     * Submits a mission's task answers. tasksSelectedValues is written as the body exactly as
     * given, with the HTTP method taken from requestParams.
     */
    public static HttpResponse<NotificationResponse> submitMission(RequestParams requestParams, String tasksSelectedValues) {
        HttpResponse<NotificationResponse> submitMissionResponse;
        try {
            String submitMissionUrl = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude,
                    Urls.longitude, requestParams.getEndPoint(), requestParams.getId(),
                    requestParams.getAccessToken(), requestParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(submitMissionUrl, requestParams.getHttpMethod());
            ConnectionController.writeRequestParams(urlConnection, tasksSelectedValues);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            submitMissionResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            e.printStackTrace();
            // Unlike most calls here, the error response comes from getErrorResponse, and its data
            // is then tagged with error code 1000. The caller can therefore tell a failure inside
            // this method apart from a server-side error code.
            submitMissionResponse = getErrorResponse(e);
            submitMissionResponse.getData().setErrorCode(1000);
        }
        return submitMissionResponse;
    }

    /**
     * Uploads each media file of a task as its own multipart POST, in list order. It returns the
     * parsed reply of the last file, or stops early at the first reply whose result is "error".
     */
    public static HttpResponse<NotificationResponse> uploadMediaTasks(RequestParams requestParams,
                                                                      UploadMediaTaskParams uploadMediaTaskParams,
                                                                      UploadMediaTaskInterface uploadMediaTaskInterface) {
        // The response stays null when no file is sent or no reply is usable. That happens with an
        // empty file list, or when every result is null or "error". Callers can then receive null.
        HttpResponse<NotificationResponse> uploadMediaTasksResponse = null;
        try {
            String uploadMediaTaskUrl = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude, Urls.longitude, requestParams.getEndPoint(), requestParams.getId(),
                    requestParams.getAccessToken(), requestParams.getStart());
            // These form fields go with every file. For example, task 5, user mission 9 and social
            // post "p1" give "op=upload_media_task&task_id=5&user_mission_id=9&social_post_id=p1".
            // multipartRequest later splits this string into separate text parts.
            String params = "op=upload_media_task&task_id=" + uploadMediaTaskParams.getTaskId()
                    + "&user_mission_id=" + uploadMediaTaskParams.getUserMissionId();
            if (uploadMediaTaskParams.getSocialPostId() != null && !uploadMediaTaskParams.getSocialPostId().isEmpty()) {
                params += "&social_post_id=" + uploadMediaTaskParams.getSocialPostId();
            }
            String result = null;
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Gson gson = gsonBuilder.create();
            // Files go one at a time on this thread. Each reply replaces the previous one, so
            // earlier successful replies are not kept.
            for (MediaFile mediaFile: uploadMediaTaskParams.getFilesPaths()) {
                result = multipartRequest(uploadMediaTaskUrl, params, mediaFile.getMediaFile().getAbsolutePath(),
                                          mediaFile.getFileName(), mediaFile.getChooseFrom(), mediaFile.getCropIndices(),
                                          uploadMediaTaskInterface);

                if (result != null && !result.equals("error")) {
                    Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
                    }.getType();
                    uploadMediaTasksResponse = gson.fromJson(result, type);
                    // An error reply ends the loop at once, so the remaining files are not sent
                    // and the Crashlytics report below is skipped. A reply with no result field
                    // makes getResult() null, and the equals call then throws into the catch.
                    if(uploadMediaTasksResponse.getResult().equals("error")) {
                        return uploadMediaTasksResponse;
                    }
                }
            }
            // Only the last file's reply is reported, and it is null when no file was sent.
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", result);

        } catch (Exception e) {
            if(e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            e.printStackTrace();
            // The callback is told of the failure with a null second argument. Unlike in
            // multipartRequest, the interface is called here without a null check, so it must be
            // non-null whenever an upload can fail.
            uploadMediaTaskInterface.onException(e, null);
            uploadMediaTasksResponse = getErrorResponse(e);
        }
        return uploadMediaTasksResponse;
    }

    /**
     * Sends one file with its form fields as a multipart/form-data POST and returns the reply body
     * as a string. The body is returned whatever the HTTP status is. Exceptions are not caught
     * here; they go to the caller, which in this class is uploadMediaTasks.
     */
    public static String multipartRequest(String urlTo, String post, String filepath,
                                          String caption, String chooseFrom, String cropIndices,
                                          UploadMediaTaskInterface uploadMediaTaskInterface)
                                                  throws ParseException, IOException {
        HttpPost httpPost = new HttpPost(urlTo);
        // A new client is made for each file, and its connection manager is shut down in the
        // finally block below, so no connection outlives the request.
        HttpClient client = new DefaultHttpClient();
        File file = new File(filepath);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // BROWSER_COMPATIBLE mode writes part headers the way a browser form upload does.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The file part is always named "file". Its filename is taken from the File, not from
        // caption.
        builder.addBinaryBody("file", file);

        if (post != null) {
            // post must be key=value pairs joined by "&", values form-encoded as for a form POST;
            // each value is decoded into its text part. A pair with an empty value, such as
            // "a=", throws ArrayIndexOutOfBoundsException, because split drops the trailing empty
            // string. A value that itself holds "=" is cut at it, so "a=b=c" sends "b".
            String[] posts = post.split("&");
            for (String parameter: posts) {
                String[] kv = parameter.split("=");
                // Each pair becomes a plain text part whose value is form-decoded, so "a%20b" or
                // "a+b" arrives as "a b".
                builder.addTextBody(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        Log.v("SolnoVel", "Binary Request File Path " + filepath);
        Log.v("SolnoVel","Binary Request Builder " + builder.toString());
        Log.v("SolnoVel", "Binary Request caption" + caption);
        Log.v("SolnoVel", "Binary Request chooseFrom" + chooseFrom);

        // The caption is the one part sent with an explicit UTF-8 charset. The other text parts
        // use the builder's default text content type.
        builder.addTextBody("caption", caption, ContentType.TEXT_PLAIN.withCharset("UTF-8"));
        if (chooseFrom != null) {
            builder.addTextBody("choose_from", chooseFrom);
        }

        if (cropIndices != null) {
            builder.addPart("crop_indices", new StringBody(cropIndices));
        }

        // With a callback, progress is counted through ProgressiveEntity. The maximum is the file
        // size, not the full multipart length, so the text parts and boundaries are not included.
        if (uploadMediaTaskInterface != null) {
            uploadMediaTaskInterface.setMaxProgress(file.length());
            ProgressiveEntity progressiveEntity = new ProgressiveEntity(builder.build(), uploadMediaTaskInterface, file.length());
            httpPost.setEntity(progressiveEntity);
        } else {
            httpPost.setEntity(builder.build());
        }

        String responseString;
        try {
            // EntityUtils.toString reads the whole reply before the finally block shuts the client
            // down. The order matters, because the stream cannot be read after shutdown.
            responseString = EntityUtils.toString(client.execute(httpPost).getEntity());
        } finally {
            client.getConnectionManager().shutdown();
        }
        Log.v("SolnoVel", responseString);

        return responseString;
    }

    /**
     * Sends one of two bodies, chosen by the operation. "request_time" and "failed" send the
     * operation with the user mission. Any other operation sends only the scratch id, taken from
     * missionParams.getId().
     */
    public static HttpResponse<NotificationResponse> requestMissionTimeOrSubmitMissionFailed(
            MissionParams missionParams) {
        HttpResponse<NotificationResponse> requestMissionTimeResponse;
        try {
            String requestMissionTimeUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            HttpsURLConnection urlConnection =
                    ConnectionController.openConnection(requestMissionTimeUrl, missionParams.getHttpMethod());
            String params;
            // For example, operation "failed" with user mission 5 gives
            // "op=failed&user_mission_id=5". Operation "scratch" with id "17" gives
            // "scratch_id=17". A null operation throws here and is reported as "error".
            if(missionParams.getOperation().equals("request_time")
                    || missionParams.getOperation().equals("failed")) {
                params = "op=" + missionParams.getOperation() + "&user_mission_id="
                        + missionParams.getUserMissionId();
            } else {
                params = "scratch_id=" + missionParams.getId();
            }
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            requestMissionTimeResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            e.printStackTrace();
            requestMissionTimeResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                requestMissionTimeResponse.setResult("error_connection");
            } else {
                requestMissionTimeResponse.setResult("error");
            }
            requestMissionTimeResponse.setData(null);
        }
        return requestMissionTimeResponse;
    }

    /**
     * Fetches scratch mission data with a GET request. Like getMissions, it passes "0" as the id
     * instead of the id from the params object.
     */
    public static HttpResponse<ScratchMission> getScratchData(RequestParams scratchParams) {
        HttpResponse<ScratchMission> scratchResponse;
        try {
            String scratchUrl = Urls.formatUrl(scratchParams.getApiKey(),
                    Urls.latitude, Urls.longitude, scratchParams.getEndPoint(),
                    "0", scratchParams.getAccessToken(),
                    scratchParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(scratchUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(scratchParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(scratchParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<ScratchMission>>() {
            }.getType();
            scratchResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                scratchParams.setEndPoint("save_log");
                LoggingController.saveLog(scratchParams, e.getMessage());
            }
            e.printStackTrace();
            scratchResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                scratchResponse.setResult("error_connection");
            } else {
                scratchResponse.setResult("error");
            }
            scratchResponse.setData(null);
        }
        return scratchResponse;
    }

    /**
     * Fetches the list of abandon reasons. Its catch never checks for a timeout, so every failure
     * here, a timeout included, returns "error" and never "error_connection".
     */
    public static HttpResponse<ArrayList<AbandonReason>> getAbandonReasons(MissionParams missionsParams) {
        HttpResponse<ArrayList<AbandonReason>> abandonReasonsResponse;
        try {
            String abandonReasonsUrl = Urls.formatUrl(missionsParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionsParams.getEndPoint(), missionsParams.getId(),
                    missionsParams.getAccessToken(), missionsParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(abandonReasonsUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionsParams.getEndPoint()), "", response);
            // The nested generic type is captured the same way, so Gson builds AbandonReason
            // objects rather than maps inside the list.
            Type type = new TypeToken<HttpResponse<ArrayList<AbandonReason>>>() {
            }.getType();
            abandonReasonsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionsParams.setEndPoint("save_log");
                LoggingController.saveLog(missionsParams, e.getMessage());
            }
            e.printStackTrace();
            abandonReasonsResponse = new HttpResponse<>();
            abandonReasonsResponse.setResult("error");
            abandonReasonsResponse.setData(null);
        }
        return abandonReasonsResponse;
    }

    /**
     * Abandons a mission with the chosen reason, always as a POST. Unlike the other posting calls,
     * the body is built before the connection is opened.
     */
    public static HttpResponse<NotificationResponse> abandonMission(MissionParams missionParams, int abandonReasonId) {
        HttpResponse<NotificationResponse> abandonMissionResponse;
        try {
            String abandonMissionUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            // For example, user mission 12 and reason 3 give
            // "op=<operation>&user_mission_id=12&reason_id=3".
            String params = "op=" + missionParams.getOperation() + "&user_mission_id="
                    + missionParams.getUserMissionId() + "&reason_id=" + abandonReasonId;
            HttpsURLConnection urlConnection = ConnectionController.openConnection(abandonMissionUrl, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            abandonMissionResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            e.printStackTrace();
            abandonMissionResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                abandonMissionResponse.setResult("error_connection");
            } else {
                abandonMissionResponse.setResult("error");
            }
            abandonMissionResponse.setData(null);
        }
        return abandonMissionResponse;
    }

    /**
     * Reports that a mission or scratch result was shared to a social platform, sending a POST
     * body whose last field depends on sharedParams.
     */
    public static HttpResponse<NotificationResponse> shared(MissionParams missionParams, SharedParams sharedParams) {
        HttpResponse<NotificationResponse> sharedResponse;
        try {
            String sharedUrl = Urls.formatUrl(missionParams.getApiKey(), Urls.latitude,
                    Urls.longitude, missionParams.getEndPoint(), missionParams.getId(),
                    missionParams.getAccessToken(), missionParams.getStart());
            String params = "social_post_id=" + sharedParams.getSocialPostId()
                    + "&social_platform=" + sharedParams.getSocialPlatform();
            // A null scratch id means a mission share, identified by user_mission_id. Otherwise
            // the scratch id is sent as "id" and the user mission id is left out.
            if (sharedParams.getScratchId() == null) {
                params += "&user_mission_id=" + missionParams.getUserMissionId();
            } else {
                params += "&id=" + sharedParams.getScratchId();
            }
            HttpsURLConnection urlConnection = ConnectionController.openConnection(sharedUrl, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(missionParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(missionParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            sharedResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                missionParams.setEndPoint("save_log");
                LoggingController.saveLog(missionParams, e.getMessage());
            }
            e.printStackTrace();
            sharedResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                sharedResponse.setResult("error_connection");
            } else {
                sharedResponse.setResult("error");
            }
            sharedResponse.setData(null);
        }
        return sharedResponse;
    }

    /**
     * Saves a referral code by POSTing "code=" followed by referralCode exactly as given. For
     * example, "ABC12" gives the body "code=ABC12".
     */
    public static HttpResponse<NotificationResponse> saveReferral(RequestParams requestParams, String referralCode) {
        HttpResponse<NotificationResponse> saveReferralResponse;
        try {
            String saveReferralUrl = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude, Urls.longitude, requestParams.getEndPoint(),
                    requestParams.getId(), requestParams.getAccessToken(),
                    requestParams.getStart());
            String params = "code=" + referralCode;
            HttpsURLConnection urlConnection = ConnectionController.openConnection(saveReferralUrl, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            saveReferralResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            e.printStackTrace();
            saveReferralResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                saveReferralResponse.setResult("error_connection");
            } else {
                saveReferralResponse.setResult("error");
            }
            saveReferralResponse.setData(null);
        }
        return saveReferralResponse;
    }
}
