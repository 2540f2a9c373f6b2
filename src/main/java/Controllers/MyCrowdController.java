/*
 * Fetches crowd data with a GET built from RequestParams and parses it with Gson into
 * HttpResponse<MyCrowdResponse>. Any exception is reported through LoggingController and turned
 * into a response with result "error_connection" for timeouts or "error" otherwise, and null data.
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

import models.MyCrowdResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

public class MyCrowdController extends BaseController {

	public static HttpResponse<MyCrowdResponse> getMyCrowdData(RequestParams params) {
		HttpResponse<MyCrowdResponse> myCrowdResponse;
		try {
			String requestUrl = Urls.formatUrl(params.getApiKey(), Urls.latitude, Urls.longitude,
					params.getEndPoint(), params.getId(), params.getAccessToken(),
					params.getStart());

			HttpsURLConnection urlConnection = ConnectionController.openConnection(requestUrl, HttpMethod.GET);
			Gson gson = gsonBuilder.create();

			String response = ConnectionController.getResponse(urlConnection);

			Log.v("SolnoVel", params.getEndPoint());
			// Only the length is logged; a null response logs 0.
			Log.v("SolnoVel", "response length: " + (response != null ? response.length() : 0));

			// Sends just the endpoint name, with empty payloads.
			CoreUtils.sendDataToCrashlytics(params.getEndPoint(), "", "");

			Type type = new TypeToken<HttpResponse<MyCrowdResponse>>() {
			}.getType();

			myCrowdResponse = gson.fromJson(response, type);
		} catch (Exception e) {

			if (e.getMessage() != null) {
				// Changes the caller's params in place, so that object now points at save_log; the
				// report runs on the current thread.
				params.setEndPoint("save_log");
				LoggingController.saveLog(params, e.getMessage());
			}

			myCrowdResponse = new HttpResponse<MyCrowdResponse>();
			if (e instanceof SocketTimeoutException) {
				myCrowdResponse.setResult("error_connection");
			} else {
				myCrowdResponse.setResult("error");
			}
			myCrowdResponse.setData(null);

		}
		return myCrowdResponse;
	}
}
