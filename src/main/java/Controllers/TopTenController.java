/*
 * Fetches top-ten categories and the details of one category with GET requests, and parses each
 * JSON reply into a typed HttpResponse. Both methods build the URL from the same RequestParams
 * fields and log and forward the raw reply the same way. On failure they return a response with
 * result "error_connection" for timeouts, "error" otherwise, and null data.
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
import models.TopTenCategoriesResponse;
import models.TopTenCategoryDetailsResponse;

import utils.CoreUtils;
import utils.Urls;

public class TopTenController extends BaseController
{
    public static HttpResponse<TopTenCategoriesResponse> getTopTenCategories(RequestParams requestParams)
    {
        HttpResponse<TopTenCategoriesResponse> httpResponse;
        try
        {
            // The endpoint, id and start values in requestParams decide what is fetched, and the
            // shared Urls location is added to them.
            String url = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude, requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
            HttpsURLConnection connection = ConnectionController.openConnection(url, HttpMethod.GET);
            Gson gson = gsonBuilder.create();
            String jsonResult = ConnectionController.getResponse(connection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", jsonResult);
            // The raw reply body is passed to Crashlytics under the endpoint name.
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", jsonResult);
            // The TypeToken keeps the generic type of the data so that Gson can build
            // TopTenCategoriesResponse instead of a map.
            Type type = new TypeToken<HttpResponse<TopTenCategoriesResponse>>(){}.getType();
            httpResponse = gson.fromJson(jsonResult, type);
        }
        catch (Exception e)
        {
            if(e.getMessage() != null)
            {
                // Changes the caller's RequestParams endpoint to "save_log" before logging the
                // error message; exceptions with no message are not logged.
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            httpResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
                httpResponse.setResult("error_connection");
            else
                httpResponse.setResult("error");
            httpResponse.setData(null);
        }
        return httpResponse;
    }

    public static HttpResponse<TopTenCategoryDetailsResponse> getTopTenCategoryDetails(RequestParams requestParams)
    {
        HttpResponse<TopTenCategoryDetailsResponse> httpResponse;
        try
        {
            String url = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude, requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
            HttpsURLConnection connection = ConnectionController.openConnection(url, HttpMethod.GET);
            // Uses a plain Gson rather than the inherited gsonBuilder, so settings from that
            // builder do not apply to this reply.
            Gson gson = new Gson();
            String jsonResult = ConnectionController.getResponse(connection);
            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", jsonResult);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", jsonResult);
            Type type = new TypeToken<HttpResponse<TopTenCategoryDetailsResponse>>(){}.getType();
            httpResponse = gson.fromJson(jsonResult, type);
        }
        catch (Exception e)
        {
            if(e.getMessage() != null)
            {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }
            httpResponse = new HttpResponse<>();
            // A SocketTimeoutException becomes "error_connection", and every other exception,
            // including JSON parse errors, becomes "error".
            if(e instanceof SocketTimeoutException)
                httpResponse.setResult("error_connection");
            else
                httpResponse.setResult("error");
            httpResponse.setData(null);
        }
        return httpResponse;
    }
}
