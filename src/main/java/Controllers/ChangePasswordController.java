/*
 * Posts a change of the user's password and parses the reply into an HttpResponse holding an
 * ErrorResponse. The URL is built by Urls.formatUrl from the params, and the form body carries the
 * old and new passwords. Failures are returned as an error response rather than thrown.
 */
package Controllers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import models.ChangePasswordParams;
import models.ErrorResponse;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller manages server requests and responses to perform actions
 */
public class ChangePasswordController extends BaseController {

    /**
     * This Method is called to change user password
     */
    public static HttpResponse<ErrorResponse> changePassword(ChangePasswordParams settingsParams){
         HttpResponse<ErrorResponse> changePasswordResponse;
        try
        {
            String url = Urls.formatUrl(settingsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    settingsParams.getEndPoint(), settingsParams.getId(), settingsParams.getAccessToken(), settingsParams.getStart());
            // Both passwords are always sent, each URL-encoded as UTF-8, so characters such as &
            // or = inside a password cannot split the form. For example, an old password "a&b" is
            // sent as old_password=a%26b.
            String params = "old_password=" + URLEncoder.encode(String.valueOf(settingsParams.getOldPassword()), "UTF-8")
                    + "&new_password=" + URLEncoder.encode(String.valueOf(settingsParams.getNewPassword()), "UTF-8");

            HttpsURLConnection urlConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params );
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(settingsParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);
            // The request body holds passwords, so it is kept out of the logs
            CoreUtils.sendDataToCrashlytics(String.valueOf(settingsParams.getEndPoint()), "", jsonResponse);

            // The TypeToken keeps the generic type, so the data is parsed as an ErrorResponse
            // using the adapter that BaseController registers for that type.
            Type type = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            changePasswordResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // Only exceptions with a message are logged, and logging one leaves the caller's
            // params with the "save_log" endpoint.
            if(e.getMessage() != null)
            {
                settingsParams.setEndPoint("save_log");
                LoggingController.saveLog(settingsParams, e.getMessage());
            }

            changePasswordResponse = new HttpResponse<>();
            // A socket timeout becomes "error_connection" and every other exception becomes
            // "error", both with null data.
            if(e instanceof SocketTimeoutException)
                changePasswordResponse.setResult("error_connection");
            else
                changePasswordResponse.setResult("error");
            changePasswordResponse.setData(null);
        }
        return changePasswordResponse;
    }
}
