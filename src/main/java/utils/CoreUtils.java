package utils;

import Controllers.BaseController;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import http.HttpMethod;

import models.ErrorResponse;
import models.RequestParams;

import org.json.JSONObject;

import solnovel.utils.Utils;

/**
 * Logging and request helpers used by the controllers.
 */
public class CoreUtils {

    /**
     * When true, printLog writes to logcat. SolnoVelApp sets it at start.
     */
    public static boolean isDebug;

    public static void printLog(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    /**
     * Adds one request to the crash report log: its URL, the body sent and the raw reply.
     */
    public static void sendDataToCrashlytics(String url, String params, String response) {
        Crashlytics.log("url: " + url + " params: " + params + " response: " + response);
    }

    /**
     * Adds a named value to the crash report log.
     */
    public static void sendDataToCrashlytics(String key, String value) {
        Crashlytics.log(key + ": " + value);
    }

    /**
     * Same as sendDataToCrashlytics, marked as coming from the nearby-missions check, which runs
     * in the background service.
     */
    public static void sendNearbyNotificationsDataToCrashlytics(String url, String params, String response) {
        Crashlytics.log("nearby_notification url: " + url + " params: " + params + " response: " + response);
    }

    public static RequestParams initRequestParams(String apiKey, String endPoint, int start, HttpMethod httpMethod, String accessToken) {
        return Utils.initRequestParams(apiKey, endPoint, start, httpMethod, accessToken);
    }

    /**
     * Reads the error part ("message") of a whole reply with the controllers' Gson set-up. A reply
     * without a message gives an ErrorResponse with no error (code -1).
     */
    public static ErrorResponse parseErrorResponse(JSONObject jsonResponse) {
        JsonElement message = new JsonParser().parse(jsonResponse.toString()).getAsJsonObject().get("message");
        if (message == null || message.isJsonNull()) {
            return new ErrorResponse();
        }
        return BaseController.gsonBuilder.create().fromJson(message, ErrorResponse.class);
    }
}
