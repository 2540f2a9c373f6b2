/*
 * Fetches profile data with a GET built from RequestParams and parses it with Gson into
 * HttpResponse<ProfileDataResponse>. On any exception with a message, the message is posted to
 * save_log through LoggingController. The caller gets back a response with result
 * "error_connection" for timeouts or "error" otherwise, and null data. The health-type strings are
 * public constants that this class does not read itself.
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

import models.ProfileDataResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

public class ProfileController extends BaseController {

	public static final String HEALTH_TYPE_ALL_GOOD = "healthallgood";
	public static final String HEALTH_TYPE_FLAG_1 = "healthflag1";
	public static final String HEALTH_TYPE_FLAG_2 = "healthflag2";
	public static final String HEALTH_TYPE_FLAG_3 = "healthflag3";
	public static final String HEALTH_TYPE_SUSPENDED = "healthsuspended";

	public static HttpResponse<ProfileDataResponse> getProfileData(RequestParams params) {
		HttpResponse<ProfileDataResponse> profleDataResponse;
		try {
			String requestUrl = Urls.formatUrl(params.getApiKey(), Urls.latitude, Urls.longitude,
					params.getEndPoint(), params.getId(), params.getAccessToken(),
					params.getStart());

			HttpsURLConnection urlConnection = ConnectionController.openConnection(requestUrl, HttpMethod.GET);
			Gson gson = gsonBuilder.create();

			String response = ConnectionController.getResponse(urlConnection);

			Log.v("SolnoVel", String.valueOf(params.getEndPoint()));
			// Logs and forwards the whole response body, unlike MyCrowdController, which logs only
			// its length.
			Log.v("SolnoVel", response);

			CoreUtils.sendDataToCrashlytics(String.valueOf(params.getEndPoint()), "", response);

			Type type = new TypeToken<HttpResponse<ProfileDataResponse>>() {
			}.getType();

			profleDataResponse = gson.fromJson(response, type);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				// Changes the caller's params in place, so a reused params object afterwards
				// targets save_log.
				params.setEndPoint("save_log");
				LoggingController.saveLog(params, e.getMessage());
			}
			e.printStackTrace();
			profleDataResponse = new HttpResponse<ProfileDataResponse>();
			if (e instanceof SocketTimeoutException) {
				profleDataResponse.setResult("error_connection");
			} else {
				profleDataResponse.setResult("error");
			}
			profleDataResponse.setData(null);
		}
		return profleDataResponse;
	}
}
