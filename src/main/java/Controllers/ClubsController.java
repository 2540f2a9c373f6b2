/*
 * Calls the club endpoints: getClubs lists clubs, joinOrLeave posts a join or leave operation for
 * one club, and getClubDetails loads one club. Each method builds its URL through Urls.formatUrl,
 * opens the connection through ConnectionController, and parses the JSON reply into a typed
 * HttpResponse with the Gson from BaseController. None of them throws. Every failure becomes a
 * response with null data, with result "error_connection" for a socket timeout and "error" for
 * anything else.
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

import models.ClubDetails;
import models.ClubsList;
import models.ClubsParams;
import models.NotificationResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller get clubs information and join clubs page
 */
public class ClubsController extends BaseController {

    /**
     * Fetches the club list with a GET and returns it as a ClubsList. The reply is also logged and
     * sent to Crashlytics before parsing.
     */
    public static HttpResponse<ClubsList> getClubs(RequestParams clubsParams){
        HttpResponse<ClubsList> clubsHttpResponse;

        try
        {
            // The list request always puts "0" in the URL as the id, whatever id the params hold.
            String clubsUrl = Urls.formatUrl(clubsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    clubsParams.getEndPoint(), "0", clubsParams.getAccessToken(),
                    clubsParams.getStart());

            HttpsURLConnection urlConnection = ConnectionController.openConnection(clubsUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);

            Log.v("SolnoVel", String.valueOf(clubsParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);
            CoreUtils.sendDataToCrashlytics(String.valueOf(clubsParams.getEndPoint()),"", jsonResponse);

            Type type = new TypeToken<HttpResponse<ClubsList>>() {
            }.getType();
            clubsHttpResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // A failure with a message is sent to LoggingController, which leaves clubsParams with
            // the "save_log" endpoint.
            if(e.getMessage() != null)
            {
                clubsParams.setEndPoint("save_log");
                LoggingController.saveLog(clubsParams, e.getMessage());
            }

            clubsHttpResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
                clubsHttpResponse.setResult("error_connection");
            else
                clubsHttpResponse.setResult("error");
            clubsHttpResponse.setData(null);
        }

        return clubsHttpResponse;
    }


    /**
     * This call is called for joining or leaving a club
     */
    public static HttpResponse<NotificationResponse> joinOrLeave(ClubsParams clubsParams){
        // The operation, and the code when one was entered, go in the body; the club is
        // identified by the id in the URL.
        HttpResponse<NotificationResponse> clubsHttpResponse;
        try
        {
            String clubsUrl = Urls.formatUrl(clubsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    clubsParams.getEndPoint(), clubsParams.getId(), clubsParams.getAccessToken(),
                    clubsParams.getStart());

            String params = "op=" + clubsParams.getOperation();
            // The code is appended as given, without URL encoding. A code that is empty but not
            // null still adds an empty code pair.
            if (clubsParams.getCode() != null)
                params += "&code=" + clubsParams.getCode();
            HttpsURLConnection urlConnection = ConnectionController.openConnection(clubsUrl, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);

            Log.v("SolnoVel", String.valueOf(clubsParams.getEndPoint()));
            // The reply is logged here but, unlike in getClubs, it is not sent to Crashlytics.
            Log.v("SolnoVel", "Response " +  jsonResponse);


            // The TypeToken keeps the generic type, so the data is read as a NotificationResponse,
            // which BaseController maps to MessageDeserializer.
            Type type = new TypeToken<HttpResponse<NotificationResponse>>() {
            }.getType();
            clubsHttpResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            if(e.getMessage() != null)
            {
                clubsParams.setEndPoint("save_log");
                LoggingController.saveLog(clubsParams, e.getMessage());
            }

            // In addition to the server log, the stack trace is printed locally.
            e.printStackTrace();
            clubsHttpResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
                clubsHttpResponse.setResult("error_connection");
            else
               clubsHttpResponse.setResult("error");
            clubsHttpResponse.setData(null);
        }
        return clubsHttpResponse;
    }

    /**
     * This call is called for getting club details
     */
    public static HttpResponse<ClubDetails> getClubDetails(ClubsParams clubsParams){
        HttpResponse<ClubDetails> clubsHttpResponse;
        try
        {
            // The club to load is chosen by the id from the params, placed in the URL.
            String clubsUrl = Urls.formatUrl(clubsParams.getApiKey(), Urls.latitude, Urls.longitude,
                    clubsParams.getEndPoint(), clubsParams.getId(), clubsParams.getAccessToken(),
                    clubsParams.getStart());

            HttpsURLConnection urlConnection = ConnectionController.openConnection(clubsUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(clubsParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);


            // The reply is parsed straight into ClubDetails. As in joinOrLeave, it is logged but
            // not sent to Crashlytics.
            Type type = new TypeToken<HttpResponse<ClubDetails>>() {
            }.getType();
            clubsHttpResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // Error handling matches joinOrLeave: the message goes to LoggingController, which
            // sets the params endpoint to "save_log". The result string is then chosen by whether
            // the failure was a timeout.
            if(e.getMessage() != null)
            {
                clubsParams.setEndPoint("save_log");
                LoggingController.saveLog(clubsParams, e.getMessage());
            }
            e.printStackTrace();
            clubsHttpResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
                clubsHttpResponse.setResult("error_connection");
            else
               clubsHttpResponse.setResult("error");
            clubsHttpResponse.setData(null);
        }
        return clubsHttpResponse;
    }
}
