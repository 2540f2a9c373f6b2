/*
 * Deactivates the user's account by posting an optional password and parsing the reply into an
 * HttpResponse holding an ErrorResponse. BaseController's Gson setup reads that ErrorResponse with
 * DeactivateMessageDeserializer. Failures are returned as an error response rather than thrown.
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

import models.ErrorResponse;
import models.UpdateSettingsParams;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller manages server requests and responses to perform account deactivations
 */
public class DeactivateAccountController extends BaseController {

    /**
     * This Method is called to deactivate user account
     */
    public static HttpResponse<ErrorResponse> deactivateAccount(UpdateSettingsParams accountParams){
         HttpResponse<ErrorResponse> deactivateAccountResponse;
        try
        {
            String url = Urls.formatUrl(accountParams.getApiKey(), Urls.latitude, Urls.longitude,
                    accountParams.getEndPoint(), accountParams.getId(), accountParams.getAccessToken(), accountParams.getStart());
            // When no password value is set, the body stays empty and the POST is still sent.
            // Otherwise the value is URL-encoded as UTF-8, so "a b" becomes password=a+b.
            String params = "";
            if(accountParams.getValue()!= null && !accountParams.getValue().equals(""))
                params = "password=" + URLEncoder.encode(accountParams.getValue(), "UTF-8");

            HttpsURLConnection urlConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(accountParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);
            // The request body holds the password, so it is kept out of the logs
            CoreUtils.sendDataToCrashlytics(String.valueOf(accountParams.getEndPoint()), "", jsonResponse);

            Type type = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            deactivateAccountResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // Logging a failure through LoggingController overwrites the caller's endpoint with
            // "save_log" and does not restore it.
            if(e.getMessage() != null) {
                accountParams.setEndPoint("save_log");
                LoggingController.saveLog(accountParams, e.getMessage());
            }

            deactivateAccountResponse = new HttpResponse<>();
            // A socket timeout yields "error_connection" and other exceptions yield "error", each
            // with null data, so callers must check the result before reading the data.
            if(e instanceof SocketTimeoutException)
                deactivateAccountResponse.setResult("error_connection");
            else
                deactivateAccountResponse.setResult("error");
            deactivateAccountResponse.setData(null);
        }
        return deactivateAccountResponse;
    }
}
