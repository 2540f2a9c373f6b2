/*
 * Loads and updates a user's profile (BIO) data over HTTPS. getBIODetails sends a GET and turns
 * the JSON reply into an HttpResponse holding a BIOResponse. updateBIODetails posts a form body,
 * sent as multipart when a picture is set, and reads back a result string and error details. Both
 * build the request URL through Urls.formatUrl and open connections through ConnectionController.
 * Both report failure in the returned object rather than by throwing. The Gson used for parsing
 * comes from the builder that all controllers share in BaseController.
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

import models.BIOParams;
import models.BIOResponse;
import models.ErrorResponse;
import models.RequestParams;

import org.json.JSONObject;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller manages server requests and responses to perform BIO information updates
 */
public class BIOController extends BaseController {

    /* Default values for MALE and FEMALE Constants */
    public static final String MALE_GENDER = "1";
    public static final String FEMALE_GENDER = "2";

    /**
     * This Method is called to load BIO data from server
     */
    public static HttpResponse<BIOResponse> getBIODetails(RequestParams preferencesParams){
        HttpResponse<BIOResponse> bioResponse;
        try
        {
            // The URL is made from the API key, the static location values held by Urls, and the
            // endpoint, id, access token and start value taken from the params.
            String bioUrl = Urls.formatUrl(preferencesParams.getApiKey(), Urls.latitude, Urls.longitude,
                    preferencesParams.getEndPoint(), preferencesParams.getId(), preferencesParams.getAccessToken(), preferencesParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(bioUrl, HttpMethod.GET);
            Gson gson = gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(preferencesParams.getEndPoint()));
            Log.v("SolnoVel", jsonResponse);
            // The raw reply is logged and sent to Crashlytics under the endpoint name before it is
            // parsed, so it is recorded even if parsing then fails.
            CoreUtils.sendDataToCrashlytics(String.valueOf(preferencesParams.getEndPoint()), "", jsonResponse);

            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
            // BIOResponse inside the data field instead of a generic map.
            Type type = new TypeToken<HttpResponse<BIOResponse>>() {
            }.getType();
            bioResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // Only an exception that carries a message is sent to LoggingController. The caller's
            // params object is changed in place: its endpoint becomes "save_log" and is not
            // restored, so reusing the same object for another BIO request needs the endpoint
            // reset first.
            if(e.getMessage() != null) {
                preferencesParams.setEndPoint("save_log");
                LoggingController.saveLog(preferencesParams, e.getMessage());
            }

            // A failure returns a fresh response with null data. A socket timeout gives
            // "error_connection" and any other exception gives "error", so callers can tell a
            // network timeout apart from other faults.
            bioResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
               bioResponse.setResult("error_connection");
            else
                bioResponse.setResult("error");
            bioResponse.setData(null);
        }
        return bioResponse;
    }

    /**
     * This Method is called to update BIO data
     */
    public static HttpResponse<ErrorResponse> updateBIODetails(BIOParams params){
        // The response is created before the try, so the success path and the catch block both
        // fill this same object.
        HttpResponse<ErrorResponse> bioHttpResponse = new HttpResponse<>();
        try
        {
            String url = Urls.formatUrl(params.getApiKey(), Urls.latitude, Urls.longitude,
                    params.getEndPoint(), params.getId(), params.getAccessToken(), params.getStart());

            StringBuilder builder = new StringBuilder();
            // op is always the first pair, and each optional field below is appended only when it
            // is neither null nor empty. For example, op "update", first name "Ann Lee" and gender
            // "2", with everything else blank, give op=update&first_name=Ann+Lee&gender=2.
            builder.append("op=").append(params.getOperation());

            // Free-text fields (first and last name, email, employer) are URL-encoded as UTF-8.
            // The date, gender and id fields are appended exactly as given.
            if(params.getFirstName() != null && !params.getFirstName().equals(""))
                builder.append("&first_name=").append(URLEncoder.encode(params.getFirstName(), "UTF-8"));

            if(params.getLastName() != null && !params.getLastName().equals(""))
                builder.append("&last_name=").append(URLEncoder.encode(params.getLastName(), "UTF-8"));

            if(params.getEmail() != null && !params.getEmail().equals(""))
                 builder.append("&email=").append(URLEncoder.encode(params.getEmail(), "UTF-8"));

            if(params.getDateOfBirth() != null && !params.getDateOfBirth().equals(""))
                builder.append("&date_of_birth=").append(params.getDateOfBirth());

            if(params.getGender() != null && !params.getGender().equals(""))
                  builder.append("&gender=").append(params.getGender());

            if(params.getNationalityId() != null && !params.getNationalityId().equals(""))
                builder.append("&nationality_id=").append(params.getNationalityId());

            if(params.getCountryId() != null && !params.getCountryId().equals(""))
                  builder.append("&country_id=").append(params.getCountryId());

            if(params.getLanguageId() != null && !params.getLanguageId().equals(""))
                  builder.append("&language_id=").append(params.getLanguageId());

            if(params.getEducationId() != null && !params.getEducationId().equals(""))
                  builder.append("&education_id=").append(params.getEducationId());

            if(params.getOccupationId() != null && !params.getOccupationId().equals(""))
                  builder.append("&occupation_id=").append(params.getOccupationId());

            if(params.getIncomeLevelId() != null && !params.getIncomeLevelId().equals(""))
                  builder.append("&income_level_id=").append(params.getIncomeLevelId());

            if(params.getEmployer() != null && !params.getEmployer().equals(""))
                  builder.append("&employer=").append(URLEncoder.encode(params.getEmployer(), "UTF-8"));

            Log.v("SolnoVel", String.valueOf(params.getEndPoint()));
            gsonBuilder.create();
            String response ="";

            // When a picture is set, the same form string goes through
            // MissionsController.multipartRequest with the picture under the part name "file".
            // Otherwise the form string is written as the body of a plain POST.
            if(params.getPicture() != null && !params.getPicture().equals(""))
            {
                response = MissionsController.multipartRequest(url, builder.toString(), params.getPicture(),
                        "file", null,
                        null, null);
            }
            else
            {
                HttpsURLConnection urlConnection = ConnectionController.openConnection(url, HttpMethod.POST);
                ConnectionController.writeRequestParams(urlConnection, builder.toString());
                response = ConnectionController.getResponse(urlConnection);
            }

            Log.v("SolnoVel", "Response :" + response);
            // The reply must be a JSON object with a "result" key. A parse failure or a missing
            // key throws JSONException, and the catch block turns that into result "error" with
            // null data.
            JSONObject jsonObject = new JSONObject(response);
            ErrorResponse errorResponse = CoreUtils.parseErrorResponse(jsonObject);
            bioHttpResponse.setData(errorResponse);
            bioHttpResponse.setResult(jsonObject.getString("result"));

        }
        catch (Exception e) {
            // Unlike getBIODetails, this catch block sends nothing to LoggingController and leaves
            // params untouched. It also reports a timeout as plain "error".
            e.printStackTrace();
            bioHttpResponse.setResult("error");
            bioHttpResponse.setData(null);
        }
        return bioHttpResponse;
    }
}
