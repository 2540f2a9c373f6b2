/*
 * Fetches the user's badges with a single GET and parses the JSON reply into an HttpResponse
 * holding a BadgesResponse, using the Gson builder shared through BaseController. The request URL
 * is built by Urls.formatUrl from the params. Any exception is caught and turned into an error
 * response instead of being thrown.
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

import models.BadgesResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller manages server requests and responses to perform actions
 */
public class BadgesController extends BaseController {

    /**
     * This Method is called to get Badges data from server
     */
    public static HttpResponse<BadgesResponse> getBadges(RequestParams badgesParams){
        HttpResponse<BadgesResponse> badgesResponse;
        try
        {
            String badgesUrl = Urls.formatUrl(badgesParams.getApiKey(), Urls.latitude, Urls.longitude,
                    badgesParams.getEndPoint(), badgesParams.getId(), badgesParams.getAccessToken(), badgesParams.getStart());

            HttpsURLConnection urlConnection = ConnectionController.openConnection(badgesUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(badgesParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);
            // The raw reply is logged and sent to Crashlytics before parsing, so it is kept even
            // when parsing fails.
            CoreUtils.sendDataToCrashlytics(String.valueOf(badgesParams.getEndPoint()), "", jsonResponse);

            Type type = new TypeToken<HttpResponse<BadgesResponse>>() {
            }.getType();
            badgesResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // When the exception has a message, that message goes to LoggingController, and the
            // caller's params keep the "save_log" endpoint afterwards.
            if(e.getMessage() != null)
            {
                badgesParams.setEndPoint("save_log");
                LoggingController.saveLog(badgesParams, e.getMessage());
            }

            badgesResponse = new HttpResponse<>();
            // A socket timeout is reported as "error_connection" and any other exception as
            // "error", both with null data.
            if(e instanceof SocketTimeoutException)
                badgesResponse.setResult("error_connection");
            else
                badgesResponse.setResult("error");
            badgesResponse.setData(null);
        }
        return badgesResponse;
    }
}
