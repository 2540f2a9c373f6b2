/*
 * Stores device-side flags in the private "Settings" SharedPreferences file and sends account
 * setting changes to the server. getSettings and saveSettings use the same six boolean keys, so a
 * key renamed in only one of them reads back false; the WifiAndData flag sits in the same file but
 * defaults to true. Each remote method builds its URL with Urls.formatUrl from the params and the
 * shared Urls.latitude and Urls.longitude. It then sends the request through ConnectionController,
 * logs the reply, passes it to CoreUtils.sendDataToCrashlytics and parses it with the inherited
 * gsonBuilder. On any Exception a remote method returns a new HttpResponse with result
 * "error_connection" for a socket timeout or "error" otherwise, with null data. If the exception
 * has a message, it first sets the params endpoint to "save_log" and calls
 * LoggingController.saveLog.
 */
package Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import models.ErrorResponse;
import models.RegisterDeviceParams;
import models.RequestParams;
import models.RewardAccount;
import models.Settings;
import models.UpdateSettingsParams;
import models.UserSavedSettingsResponse;

import utils.CoreUtils;
import utils.Urls;

/**
 * ON_VALUE and EMAIL_VALUE are both "1", so a value alone cannot tell them apart; its meaning
 * depends on the field it is sent in.
 */
public class SettingsController extends BaseController {
    /**
     * Represent 'ON' value
     */
    public static final String ON_VALUE = "1";

    /**
     * Represent 'OFF' value
     */
    public static final String OFF_VALUE = "0";
    /**
     * Represent 'APP' value
     */
    public static final String APP_VALUE = "2";
    /**
     * Represent 'EMAIL' value
     */
    public static final String EMAIL_VALUE = "1";

    /**
     * Every missing key reads as false, so on a fresh install the result reports no dialog shown
     * and no social account connected.
     */
    public static Settings getSettings(Context context) {
        // The same "Settings" file name and MODE_PRIVATE are used by every preferences method
        // here, so all of them share one store.
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        boolean isLocationDialogShowed = prefs.getBoolean("IsLocationDialogShowed", false);
        boolean isNotificationDialogShowed = prefs.getBoolean("IsNotificationDialogShowed", false);
        boolean isConfirmEmailDialogShowed = prefs.getBoolean("IsConfirmEmailDialogShowed", false);

        boolean isFacebookConnected = prefs.getBoolean("facebookConnected", false);
        boolean isTwitterConnected = prefs.getBoolean("twitterConnected", false);
        boolean isGooglePlusConnected = prefs.getBoolean("googleConnected", false);

        Settings settings = new Settings();

        settings.setIsLocationDialogShowed(isLocationDialogShowed);
        settings.setIsNotificationDialogShowed(isNotificationDialogShowed);
        settings.setIsConfirmEmailDialogShowed(isConfirmEmailDialogShowed);
        settings.setIsFacebookConnected(isFacebookConnected);
        settings.setIsGooglePlusConnected(isGooglePlusConnected);
        settings.setIsTwitterConnected(isTwitterConnected);

        return settings;
    }

    public static void saveSettings(Context context, Settings settings) {
        SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The keys must match getSettings exactly, including their mixed casing
        // ("IsLocationDialogShowed" beside "facebookConnected"); a key spelled differently would
        // read back as its false default.
        editor.putBoolean("IsLocationDialogShowed", settings.isLocationDialogShowed());
        editor.putBoolean("IsNotificationDialogShowed", settings.isNotificationDialogShowed());
        editor.putBoolean("IsConfirmEmailDialogShowed", settings.isConfirmEmailDialogShowed());
        editor.putBoolean("facebookConnected", settings.isFacebookConnected());
        editor.putBoolean("twitterConnected", settings.isTwitterConnected());
        editor.putBoolean("googleConnected", settings.isGooglePlusConnected());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getSettings sees the new values, but a failed disk write is not reported.
        editor.apply();
    }

    /**
     * Unlike the other remote methods in this class, this one sends a GET with no body.
     */
    public static HttpResponse<UserSavedSettingsResponse> getSavedUserSettings(RequestParams accountParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String response;
        HttpResponse<UserSavedSettingsResponse> userSavedSettingsResponse;

        try {
            url = Urls.formatUrl(accountParams.getApiKey(), Urls.latitude, Urls.longitude,
                    accountParams.getEndPoint(), accountParams.getId(), accountParams.getAccessToken(),
                    accountParams.getStart());

            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            // Because the connection is opened with GET and no body is written, the reply can be
            // read immediately.
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(accountParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(accountParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<UserSavedSettingsResponse>>(){}.getType();
            // Gson returns null for an empty body, and that null is returned as it is.
            userSavedSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            // Exceptions without a message skip saveLog, so the params endpoint is only
            // overwritten when something is logged.
            if(e.getMessage()!=null){
                accountParams.setEndPoint("save_log");
                LoggingController.saveLog(accountParams, e.getMessage());
            }
            userSavedSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                userSavedSettingsResponse.setResult("error_connection");
            } else {
                userSavedSettingsResponse.setResult("error");
            }

            userSavedSettingsResponse.setData(null);
        }

        return userSavedSettingsResponse;
    }

    public static HttpResponse<String> updateUploadMissions(UpdateSettingsParams accountParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String paramsUrl;
        String response;
        HttpResponse<String> updateSettingsResponse;

        try {
            url = Urls.formatUrl(accountParams.getApiKey(), Urls.latitude, Urls.longitude,
                    accountParams.getEndPoint(), accountParams.getId(), accountParams.getAccessToken(),
                    accountParams.getStart());
            // Neither value is URL-encoded. For example, operation "x" and value 2 give
            // "op=x&upload_missions_mode=2".
            paramsUrl = "op=" + accountParams.getOperation() +
                    "&upload_missions_mode=" + accountParams.getValue();
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            // The form body is written before getResponse reads the reply, because the connection
            // cannot send a request body once the response has been read.
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(accountParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(accountParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<String[]>>(){}.getType();
            updateSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                accountParams.setEndPoint("save_log");
                LoggingController.saveLog(accountParams, e.getMessage());
            }
            updateSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateSettingsResponse.setResult("error_connection");
            } else {
                updateSettingsResponse.setResult("error");
            }

            updateSettingsResponse.setData(null);
        }

        return updateSettingsResponse;
    }

    /**
     * Represent update notification preferences method
     * @param accountParams - request params
     * @return http response
     */
    public static HttpResponse<String> updateNotificationPrefs(UpdateSettingsParams accountParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String paramsUrl;
        String response;
        HttpResponse<String> updateSettingsResponse;

        try {
            url = Urls.formatUrl(accountParams.getApiKey(), Urls.latitude, Urls.longitude,
                    accountParams.getEndPoint(), accountParams.getId(), accountParams.getAccessToken(),
                    accountParams.getStart());
            // All four fields go in one request, for example
            // "op=<operation>&pref_id=3&notification_type=<type>&value=1".
            paramsUrl = "op=" + accountParams.getOperation() +
                    "&pref_id=" + accountParams.getPrefId() +
                    "&notification_type=" + accountParams.getType() +
                    "&value=" + accountParams.getValue();
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            // The four values are sent raw, so any value containing "&" or "=" would split into
            // extra form fields.
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(accountParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(accountParams.getEndPoint()), "", response);
            // Read as an ErrorResponse, so that a refusal reaches the caller, which undoes the tap
            Type type = new TypeToken<HttpResponse<ErrorResponse>>(){}.getType();
            updateSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                accountParams.setEndPoint("save_log");
                LoggingController.saveLog(accountParams, e.getMessage());
            }
            updateSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateSettingsResponse.setResult("error_connection");
            } else {
                updateSettingsResponse.setResult("error");
            }

            updateSettingsResponse.setData(null);
        }

        return updateSettingsResponse;
    }

    /**
     * Method for updating reward accounts
     * @param settingsParams - request params - all params for request
     * @return http response
     */
    public static HttpResponse<String> updateRewardAccounts(UpdateSettingsParams settingsParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        StringBuilder paramsUrl;
        String response;
        HttpResponse<String> updateSettingsResponse;

        try {
            url = Urls.formatUrl(settingsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    settingsParams.getEndPoint(), settingsParams.getId(), settingsParams.getAccessToken(),
                    settingsParams.getStart());
            paramsUrl = new StringBuilder("");

            // For accounts with values "a" and "b", this loop builds "a,b,", and the following
            // replace trims it to "a,b". With an empty list, lastIndexOf returns -1, so the
            // replace throws StringIndexOutOfBoundsException; the catch turns that into "error". A
            // null list throws a NullPointerException, which is caught the same way.
            for (RewardAccount rewardAccount : settingsParams.getRewardAccounts()) {
                paramsUrl.append(rewardAccount.getValue()).append(",");
            }

            // drop the trailing comma
            paramsUrl.replace(paramsUrl.lastIndexOf(","), paramsUrl.length(), "");
            paramsUrl.append("");

            // Wraps the joined list in the form body. For example, operation "x" with "a,b" gives
            // "op=x&rewards_accounts=a,b", and the comma-separated values are not encoded.
            paramsUrl = new StringBuilder("op=" + settingsParams.getOperation() + "&rewards_accounts=" + paramsUrl.toString());

            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl.toString());
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(settingsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(settingsParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<String[]>>(){}.getType();
            updateSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                settingsParams.setEndPoint("save_log");
                LoggingController.saveLog(settingsParams, e.getMessage());
            }
            updateSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateSettingsResponse.setResult("error_connection");
            } else {
                updateSettingsResponse.setResult("error");
            }

            updateSettingsResponse.setData(null);
        }

        return updateSettingsResponse;
    }

    /**
     * Method for updating connected account
     * @param settingsParams - request params - all params for request
     * @return http response
     */
    public static HttpResponse<ErrorResponse> updateConnectedAccount(UpdateSettingsParams settingsParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String paramsUrl;
        String response;
        HttpResponse<ErrorResponse> updateSettingsResponse;

        try {
            url = Urls.formatUrl(settingsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    settingsParams.getEndPoint(), settingsParams.getId(), settingsParams.getAccessToken(),
                    settingsParams.getStart());
            // account_type and social_user_id are sent raw, while the name, token and secret go
            // through encodeFormValue. For example, a name "Ann Lee" is sent as "Ann+Lee". A null
            // connected account throws a NullPointerException that the catch turns into "error".
            paramsUrl = "op=" + settingsParams.getOperation() +
                    "&account_type=" + settingsParams.getConnectedAccount().getType() +
                    "&social_user_id=" + settingsParams.getConnectedAccount().getId() +
                    "&social_user_name=" + encodeFormValue(settingsParams.getConnectedAccount().getName()) +
                    "&social_access_token=" + encodeFormValue(settingsParams.getConnectedAccount().getToken()) +
                    "&social_access_token_secret=" + encodeFormValue(settingsParams.getConnectedAccount().getSecret());
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            // The form body is written before getResponse reads the reply, because the connection
            // cannot send a request body once the response has been read.
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(settingsParams.getEndPoint()));
            // params carry the social access token and secret, so they are not logged
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(settingsParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<ErrorResponse>>(){}.getType();
            // This method is declared to return HttpResponse<ErrorResponse>, so its data is an
            // ErrorResponse. It is parsed by the inherited builder without the deserializers that
            // claimReward registers.
            updateSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                settingsParams.setEndPoint("save_log");
                LoggingController.saveLog(settingsParams, e.getMessage());
            }
            updateSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateSettingsResponse.setResult("error_connection");
            } else {
                updateSettingsResponse.setResult("error");
            }

            updateSettingsResponse.setData(null);
        }

        return updateSettingsResponse;
    }

    /**
     * Method for updating status and value for nearby mission notifications
     * @param settingsParams - request params - all params for request
     * @return http response
     */
    public static HttpResponse<String> updateNearbyMissionNotification(UpdateSettingsParams settingsParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String paramsUrl;
        String response;
        HttpResponse<String> updateSettingsResponse;

        try {
            url = Urls.formatUrl(settingsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    settingsParams.getEndPoint(), settingsParams.getId(), settingsParams.getAccessToken(),
                    settingsParams.getStart());
            // Status and distance are sent raw. For example, operation "x", status "1" and value
            // "5" give "op=x&nearby_notification=1&nearby_notification_dist=5".
            paramsUrl = "op=" + settingsParams.getOperation() + "&" +
                    "nearby_notification=" + settingsParams.getStatus() +
                    "&nearby_notification_dist=" + settingsParams.getValue();
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            // The form body is written before getResponse reads the reply, because the connection
            // cannot send a request body once the response has been read.
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(settingsParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(settingsParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<String[]>>(){}.getType();
            updateSettingsResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                settingsParams.setEndPoint("save_log");
                LoggingController.saveLog(settingsParams, e.getMessage());
            }
            updateSettingsResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateSettingsResponse.setResult("error_connection");
            } else {
                updateSettingsResponse.setResult("error");
            }
            updateSettingsResponse.setData(null);
        }
        return updateSettingsResponse;
    }

    public static boolean isSettingsWifiAndDataNetwork(Context context){
        SharedPreferences sp1 = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Unlike the flags in getSettings, this one defaults to true when it has never been saved.
        return sp1.getBoolean("WifiAndData", true);
    }

    /**
     * Method for saving the WiFi and data network setting
     * @param context - current context
     * @param WiFiAndData - current property
     */
    public static void setIsSettingsWifiAndDataNetwork(Context context, boolean WiFiAndData){
        SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WifiAndData", WiFiAndData);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here. This differs from saveSettings, which uses apply.
        editor.commit();
    }

    public static HttpResponse<ErrorResponse> remindMeLater(RequestParams accountParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String response;
        HttpResponse<ErrorResponse> showMeLaterResponse;

        try {
            url = Urls.formatUrl(accountParams.getApiKey(), Urls.latitude, Urls.longitude,
                    accountParams.getEndPoint(), accountParams.getId(),
                    accountParams.getAccessToken(), accountParams.getStart());

            // Opened as a POST, but no body is written, so the reply is read straight after
            // opening.
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(accountParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(accountParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<ErrorResponse>>(){}.getType();
            // The reply is read as an ErrorResponse, using the inherited builder's adapters.
            showMeLaterResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                accountParams.setEndPoint("save_log");
                LoggingController.saveLog(accountParams, e.getMessage());
            }
            showMeLaterResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                showMeLaterResponse.setResult("error_connection");
            } else {
                showMeLaterResponse.setResult("error");
            }
            showMeLaterResponse.setData(null);
        }
        return showMeLaterResponse;
    }

    /**
     * Method for sending the push notification and location service state of the device
     * @param requestParams - request params - all params for request
     * @param registerDeviceParams - the device state to send
     * @return http response
     */
    public static HttpResponse<ErrorResponse> updateDevice(RequestParams requestParams, RegisterDeviceParams registerDeviceParams) {
        HttpsURLConnection httpsURLConnection;
        String url;
        String paramsUrl;
        String response;
        HttpResponse<ErrorResponse> updateDeviceResponse;

        try {
            url = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,
                    requestParams.getEndPoint(), requestParams.getId(),
                    requestParams.getAccessToken(), requestParams.getStart());
            // This body has no "op" field, and all three values are sent unencoded. For example,
            // statuses 1 and 0 give "...&push_notification_status=1&location_service_status=0".
            paramsUrl = "gcm_sender_id=" + registerDeviceParams.getGcmSenderId() +
                    "&push_notification_status=" + registerDeviceParams.getPushNotificationStatus() +
                    "&location_service_status=" + registerDeviceParams.getLocationServiceStatus();
            httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            // The form body is written before getResponse reads the reply, because the connection
            // cannot send a request body once the response has been read.
            ConnectionController.writeRequestParams(httpsURLConnection, paramsUrl);
            Gson gson = gsonBuilder.create();
            response = ConnectionController.getResponse(httpsURLConnection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);
            Type type = new TypeToken<HttpResponse<ErrorResponse>>(){}.getType();
            updateDeviceResponse = gson.fromJson(response, type);
        } catch (Exception e) {
            if(e.getMessage()!=null){
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            updateDeviceResponse = new HttpResponse<>();

            if (e instanceof SocketTimeoutException) {
                updateDeviceResponse.setResult("error_connection");
            } else {
                updateDeviceResponse.setResult("error");
            }
            updateDeviceResponse.setData(null);
        }
        return updateDeviceResponse;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. For example, "a/b c" becomes
     * "a%2Fb+c". The checked exception comes from URLEncoder.encode's signature; every caller
     * reaches it inside a catch of Exception.
     */
    private static String encodeFormValue(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
