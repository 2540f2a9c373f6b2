/*
 * Sends account verification requests to the backend, for e-mail, mobile number, verification
 * code, and government ID and business card uploads, and turns each reply into an HttpResponse.
 * Each method builds the endpoint URL from its params, sends a form POST through
 * ConnectionController or a multipart upload through MissionsController, logs the raw body, passes
 * it to CoreUtils, and parses it with Gson. None of the public methods throws. Any exception is
 * saved through LoggingController and replaced by a response whose result is "error_connection"
 * for a socket timeout and "error" otherwise, with null data. The two upload methods first pass
 * error bodies through formatErrorResponse so they fit the VerifyResponse model.
 */
package Controllers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gson.ErrorMessageDeserializer;
import gson.ErrorParamsDeserializer;

import http.HttpMethod;
import http.HttpResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import models.ErrorMessage;
import models.ErrorParams;
import models.ErrorResponse;
import models.RequestParams;
import models.UpdateSettingsParams;
import models.VerifyResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CoreUtils;
import utils.Urls;

public class UserVerificationController extends BaseController {

    /**
     * POSTs an empty body, so everything the server needs travels in the formatted URL.
     */
    public static HttpResponse<ErrorResponse> verifyEmail(RequestParams requestParams) {
        HttpResponse<ErrorResponse> verifyEmailResponse;

        try {
            String url = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude,
                    Urls.longitude,
                    requestParams.getEndPoint(),
                    requestParams.getId(),
                    requestParams.getAccessToken(),
                    requestParams.getStart());

            String params = "";

            HttpsURLConnection httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(httpsURLConnection, params);

            Gson gson = gsonBuilder.create();

            String response = ConnectionController.getResponse(httpsURLConnection);

            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);

            // The raw body is reported with its endpoint before parsing, so a reply that fails to
            // parse is still recorded.
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);

            // The anonymous TypeToken subclass keeps the generic argument, so Gson fills data as a
            // typed ErrorResponse instead of a generic map.
            Type responseType = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            // If the body is empty, Gson returns null, and that null is returned as it is.
            verifyEmailResponse = gson.fromJson(response, responseType);

        } catch (Exception e) {
            if (e.getMessage() != null) {
                // Overwrites the endpoint on the caller's own params object so the log request
                // goes to the log endpoint. A caller that reuses the object afterwards will find
                // "save_log" there.
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }

            e.printStackTrace();
            verifyEmailResponse = new HttpResponse<ErrorResponse>();

            // Lets callers tell a timeout ("error_connection") apart from any other failure
            // ("error").
            if (e instanceof SocketTimeoutException) {
                verifyEmailResponse.setResult("error_connection");
            } else {
                verifyEmailResponse.setResult("error");
            }

            verifyEmailResponse.setData(null);
        }

        return verifyEmailResponse;
    }

    /**
     * Sends a single mobile_no form field and parses the reply with the extra error deserializers.
     */
    public static HttpResponse<ErrorResponse> verifyMobile(UpdateSettingsParams requestParams) {
        HttpResponse<ErrorResponse> verifyMobileResponse = null;

        try {
            String url = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude,
                    Urls.longitude,
                    requestParams.getEndPoint(),
                    requestParams.getId(),
                    requestParams.getAccessToken(),
                    requestParams.getStart());

            // The value is URL encoded, so characters such as '+', '&' or '=' reach the server intact.
            String params = "mobile_no=" + URLEncoder.encode(requestParams.getValue(), "UTF-8");

            HttpsURLConnection httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(httpsURLConnection, params);

            // Registers on a copy of the shared builder, so these deserializers apply only here.
            Gson gson = gsonBuilder.create().newBuilder()
                    .registerTypeAdapter(ErrorParams.class, new ErrorParamsDeserializer())
                    .registerTypeAdapter(ErrorMessage.class, new ErrorMessageDeserializer())
                    .create();

            String response = ConnectionController.getResponse(httpsURLConnection);

            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);

            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);

            Type responseType = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            verifyMobileResponse = gson.fromJson(response, responseType);

        } catch (Exception e) {
            if (e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }

            e.printStackTrace();
            verifyMobileResponse = new HttpResponse<ErrorResponse>();

            if (e instanceof SocketTimeoutException) {
                verifyMobileResponse.setResult("error_connection");
            } else {
                verifyMobileResponse.setResult("error");
            }

            verifyMobileResponse.setData(null);
        }

        return verifyMobileResponse;
    }

    /**
     * Sends the operation and the code as the form fields op and code, parsed with the shared
     * builder.
     */
    public static HttpResponse<ErrorResponse> sendVerificationCode(UpdateSettingsParams requestParams) {
        HttpResponse<ErrorResponse> sendVerificationCodeResponse;

        try {
            String url = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude,
                    Urls.longitude,
                    requestParams.getEndPoint(),
                    requestParams.getId(),
                    requestParams.getAccessToken(),
                    requestParams.getStart());

            // These values are joined without URL encoding, so they must not contain characters
            // such as '&' or '='.
            String params = "op=" + requestParams.getOperation() + "&" + "code=" + requestParams.getValue();

            HttpsURLConnection httpsURLConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(httpsURLConnection, params);

            Gson gson = gsonBuilder.create();

            String response = ConnectionController.getResponse(httpsURLConnection);

            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", response);

            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", response);

            Type responseType = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            sendVerificationCodeResponse = gson.fromJson(response, responseType);

        } catch (Exception e) {
            if (e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }

            e.printStackTrace();
            sendVerificationCodeResponse = new HttpResponse<ErrorResponse>();

            if (e instanceof SocketTimeoutException) {
                sendVerificationCodeResponse.setResult("error_connection");
            } else {
                sendVerificationCodeResponse.setResult("error");
            }

            sendVerificationCodeResponse.setData(null);
        }

        return sendVerificationCodeResponse;
    }

    /**
     * Uploads as multipart through MissionsController, with requestParams.getValue() and the part
     * name "file". It parses with a plain Gson, so none of the shared builder's adapters apply.
     */
    public static HttpResponse<VerifyResponse> verifyGovernmentId(UpdateSettingsParams requestParams) {
        HttpResponse<VerifyResponse> verifyGovernmentIdResponse = null;

        try {
            String url = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude,
                    Urls.longitude,
                    requestParams.getEndPoint(),
                    requestParams.getId(),
                    requestParams.getAccessToken(),
                    requestParams.getStart());
            String params = null;

            Gson gson = new Gson();
            String result = MissionsController.multipartRequest(url, params, requestParams.getValue(), "file", null, null, null);

            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", result);

            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", result);

            // When the upload returns the string "error", nothing is parsed and the method returns
            // null rather than an error response.
            if (result != null && !result.equals("error")) {
                Type responseType = new TypeToken<HttpResponse<VerifyResponse>>() {
                }.getType();
                // Error replies are reshaped before parsing so their message fields match
                // VerifyResponse.
                result = formatErrorResponse(result);
                verifyGovernmentIdResponse = gson.fromJson(result, responseType);

                if (verifyGovernmentIdResponse.getResult().equals("error")) {
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }

            e.printStackTrace();
            verifyGovernmentIdResponse = new HttpResponse<VerifyResponse>();

            if (e instanceof SocketTimeoutException) {
                verifyGovernmentIdResponse.setResult("error_connection");
            } else {
                verifyGovernmentIdResponse.setResult("error");
            }

            verifyGovernmentIdResponse.setData(null);
        }

        return verifyGovernmentIdResponse;
    }

    /**
     * Only a reply whose result is "error" and whose message has a non-null err_message is
     * changed. err_message is replaced by its alert text, and err_params is reset to an empty
     * object. For example, {"result":"error","message":{"err_message":{"alert":"Bad
     * file"},"err_params":{"a":1}}} becomes {"result":"error","message":{"err_message":"Bad
     * file","err_params":{}}}.
     */
    private static String formatErrorResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // Throws JSONException if result is missing, message is not an object, or err_message has
        // no alert. The caller's catch then turns this into an "error" response.
        if (jsonObject.getString("result").equals("error")) {
            JSONObject message = jsonObject.getJSONObject("message");

            if (!message.isNull("err_message")) {
                String errMessage = message.getJSONObject("err_message").getString("alert");
                message.remove("err_message");
                message.put("err_message", errMessage);

                message.remove("err_params");
                message.put("err_params", new JSONObject());
            }

            // Re-serializing is needed because the edits were made on the parsed object. Replies
            // with any other result skip this and are returned as the original text.
            response = jsonObject.toString();
        }

        return response;
    }

    /**
     * Same flow as verifyGovernmentId, but it parses with the shared builder.
     */
    public static HttpResponse<VerifyResponse> verifyBusinessCard(UpdateSettingsParams requestParams) {
        HttpResponse<VerifyResponse> verifyBusinessCardResponse = null;

        try {
            String url = Urls.formatUrl(requestParams.getApiKey(),
                    Urls.latitude,
                    Urls.longitude,
                    requestParams.getEndPoint(),
                    requestParams.getId(),
                    requestParams.getAccessToken(),
                    requestParams.getStart());
            String params = null;

            // Uses the shared builder's adapters, unlike the plain Gson in verifyGovernmentId.
            Gson gson = gsonBuilder.create();
            String result = MissionsController.multipartRequest(url, params, requestParams.getValue(), "file", null, null, null);

            Log.v("SolnoVel", String.valueOf(requestParams.getEndPoint()));
            Log.v("SolnoVel", result);

            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()), "", result);

            // As in verifyGovernmentId, an "error" string from the upload skips parsing and leaves
            // the method returning null.
            if (result != null && !result.equals("error")) {
                Type responseType = new TypeToken<HttpResponse<VerifyResponse>>() {
                }.getType();
                result = formatErrorResponse(result);
                verifyBusinessCardResponse = gson.fromJson(result, responseType);

                if (verifyBusinessCardResponse.getResult().equals("error")) {
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                requestParams.setEndPoint("save_log");
                LoggingController.saveLog(requestParams, e.getMessage());
            }

            e.printStackTrace();
            verifyBusinessCardResponse = new HttpResponse<VerifyResponse>();

            if (e instanceof SocketTimeoutException) {
                verifyBusinessCardResponse.setResult("error_connection");
            } else {
                verifyBusinessCardResponse.setResult("error");
            }

            verifyBusinessCardResponse.setData(null);
        }

        return verifyBusinessCardResponse;
    }
}
