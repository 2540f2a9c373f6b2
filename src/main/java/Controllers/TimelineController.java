/*
 * Fetches the timeline with a GET request and turns the JSON reply into a typed HttpResponse. On
 * any failure it returns an HttpResponse with a result code and null data instead of throwing.
 */
package Controllers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

import models.RequestParams;
import models.TimelineResponse;

import utils.CoreUtils;
import utils.Urls;

public class TimelineController extends BaseController
{
    public static HttpResponse<TimelineResponse> getTimeline(RequestParams requestParams)
    {
        HttpResponse<TimelineResponse> httpResponse;
        try
        {
            // Combines the request parameters with the shared Urls.latitude and Urls.longitude
            // values.
            String url = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude, requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
            HttpsURLConnection connection = ConnectionController.openConnection(url, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String jsonResult = ConnectionController.getResponse(connection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", jsonResult);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", jsonResult);
            // A TypeToken is needed because the generic HttpResponse type would otherwise be lost
            // to erasure, and Gson could not fill in TimelineResponse.
            Type type = new TypeToken<HttpResponse<TimelineResponse>>(){}.getType();
            httpResponse = gson.fromJson(jsonResult, type);
        }
        catch (Exception e)
        {
            if(e.getMessage() != null)
            {
                // This changes the caller's RequestParams, so its endpoint stays "save_log" after
                // the call.
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            httpResponse = new HttpResponse<>();
            // A timeout is reported as "error_connection" so callers can tell it apart from other
            // failures, which are reported as "error".
            if(e instanceof SocketTimeoutException)
                httpResponse.setResult("error_connection");
            else
                httpResponse.setResult("error");
            httpResponse.setData(null);
        }
        return httpResponse;
    }
}
