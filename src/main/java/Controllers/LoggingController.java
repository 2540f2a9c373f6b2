/*
 * Sends log entries to the backend and keeps a shared in-memory mission log. saveLog with
 * RequestParams turns a String or UserTaskAnswer into a form body, POSTs it and parses an
 * HttpResponse<ErrorResponse>. On success it drops the sent keys from missionLog. Any failure
 * becomes a response whose result is "error_connection" for timeouts and "error" otherwise. The
 * Context overload builds the params from stored device registration and user data and runs the
 * first overload on a new thread. The append methods change missionLog under the class lock.
 */
package Controllers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import models.Device;
import models.ErrorResponse;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.User;
import models.UserTaskAnswer;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CoreUtils;
import utils.Urls;

public class LoggingController extends BaseController {

	/**
	 * Shared by all threads; it can be replaced by a new empty object in removeSentEntries, so a
	 * reference from getMissionLog may go stale.
	 */
	private static JSONObject missionLog = new JSONObject();

	public static HttpResponse<ErrorResponse> saveLog(RequestParams params, Object log) {
		HttpResponse<ErrorResponse> saveLogResponse;
		try {
			String requestUrl = Urls.formatUrl(params.getApiKey(), Urls.latitude, Urls.longitude,
					params.getEndPoint(), params.getId(), params.getAccessToken(),
					params.getStart());

			// For any other log type the body stays empty.
			String paramsToSend = "";
			if (log instanceof String) {
				paramsToSend = "log=" + log.toString();

				// Strings containing "tracker" or "notification_id" are treated as already
				// form-encoded and sent without the prefix; replace removes every "log=" in the
				// text, not only the leading one. Other text is URL-encoded, e.g. "a b" becomes
				// "log=a+b".
				if (paramsToSend.contains("tracker")) {
					paramsToSend = paramsToSend.replace("log=", "");
				} else if (paramsToSend.contains("notification_id")) {
					paramsToSend = paramsToSend.replace("log=", "");
				} else {
					paramsToSend = "log=" + URLEncoder.encode(log.toString(), "UTF-8");
				}

			} else if (log instanceof UserTaskAnswer) {
				UserTaskAnswer answer = (UserTaskAnswer) log;

				paramsToSend = "user_mission_id=" + answer.getUserMissionId() + "&task_id=" + answer.getTaskId() + "&answer="
						+ URLEncoder.encode(String.valueOf(answer.getOptionsIdOrValue()), "UTF-8") + "&op=saving_log";

			}

			HttpsURLConnection urlConnection = ConnectionController.openConnection(requestUrl, HttpMethod.POST);
			ConnectionController.writeRequestParams(urlConnection, paramsToSend);
			Gson gson = gsonBuilder.create();

			String response = ConnectionController.getResponse(urlConnection);

			Log.v("SolnoVel", String.valueOf(params.getEndPoint()));
			Log.v("SolnoVel", "params length: " + paramsToSend.length());
			Log.v("SolnoVel", response);

			CoreUtils.sendDataToCrashlytics(String.valueOf(params.getEndPoint()), "", response);

			Type type = new TypeToken<HttpResponse<ErrorResponse>>() {
			}.getType();

			// Runs before the response is parsed, so the entries are dropped whenever a response
			// body was read, even if the server reports an error.
			removeSentEntries(log);
			saveLogResponse = gson.fromJson(response, type);
		} catch (Exception e) {
			e.printStackTrace();
			saveLogResponse = new HttpResponse<ErrorResponse>();
			if (e instanceof SocketTimeoutException) {
				saveLogResponse.setResult("error_connection");
			} else {
				saveLogResponse.setResult("error");
			}
			saveLogResponse.setData(null);
		}
		return saveLogResponse;
	}

	/**
	 * This method is used to save all the success, errors, notification, back
	 * end logs
	 */
	public static void saveLog(Context context, String log, final String openedNotificationId) {
		// When offline or without device registration, the log is simply not sent.
		if (ConnectionController.isInternetConnected(context)) {
			final RegisterDeviceResponse registerDeviceResponse = DeviceController
					.getRegisterDeviceData(context);
			if (registerDeviceResponse != null) {
				final String endPoint;
				// An opened-notification id replaces the log text entirely and switches the
				// endpoint.
				if (openedNotificationId != null) {
					log = "notification_id=" + openedNotificationId;
					endPoint = "notification_opened";
				} else {
					endPoint = "save_log";
				}
				final String tempLog = log;
				// The stored user must be non-null here, since its access token is read directly.
				final RequestParams requestParams = CoreUtils.initRequestParams(
						registerDeviceResponse.getApiKey(), endPoint, 0, HttpMethod.POST,
						UserController.getUser(context).getAccessToken());
				requestParams.setId(TasksController.getCurrentMissionId());
				new Thread(new Runnable() {

					@Override
					public void run() {
						saveLog(requestParams, tempLog);
					}
				}).start();
			}
		}
	}

	/**
	 * The sent log is parsed as a JSON object and only its keys are removed, so entries appended
	 * afterwards stay. Text that is not a JSON object, such as plain text, empties the whole
	 * mission log.
	 */
	private static synchronized void removeSentEntries(Object log) {
		try {
			JSONObject sent = new JSONObject(log.toString());
			Iterator<String> keys = sent.keys();
			while (keys.hasNext()) {
				missionLog.remove(keys.next());
			}
		} catch (JSONException e) {
			missionLog = new JSONObject();
		}
	}

	public static synchronized JSONObject appendLog(String key, String val) {
		try {
			// The key gets the current time in milliseconds, e.g. "start" becomes "start_12345"; a
			// second call with the same key in the same millisecond finds the slot filled and is
			// dropped.
			String keyWithTimeStamp = key + "_" + System.currentTimeMillis();
			if (missionLog.isNull(keyWithTimeStamp)) {
 				missionLog.put(keyWithTimeStamp, val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return missionLog;
	}

	/**
	 * Returns the live object without taking the lock, so callers see later changes.
	 */
	public static JSONObject getMissionLog() {
		return missionLog;
	}

	/**
	 * Copies the device info map into a nested "DeviceInfo" object, replacing any earlier one.
	 */
	public static synchronized void appendDeviceInfo(Context context) {
		Device device = DeviceController.getDeviceData(context);
		JSONObject deviceInfo = new JSONObject();
		Map<String, String> deviceInfoMap = device.getDeviceInfo();
		try {
			for (Map.Entry<String, String> dataEntry : deviceInfoMap.entrySet()) {
				deviceInfo.put(dataEntry.getKey(), dataEntry.getValue());
			}
			missionLog.put("DeviceInfo", deviceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void appendUserInfo(Context context) {
		User user = UserController.getUser(context);
		JSONObject userInfo = new JSONObject();
		try {
			if (user != null) {
				if (user.getUserType() != null) {
					userInfo.put("UserType", user.getUserType().name());
				}
				if (user.getFacebookId() != null) {
					userInfo.put("FacebookId", user.getFacebookId());
				}
				if (user.getSocialId() != null) {
					userInfo.put("SocialId", user.getSocialId());
				}
			}
			// Always written, as an empty object when there is no stored user.
			missionLog.put("UserInfo", userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
