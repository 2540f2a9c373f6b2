/*
 * Posts a client token to the server to check the client app, then parses the reply into an
 * HttpResponse holding an ErrorResponse. The class does not extend BaseController but uses
 * BaseController's shared gsonBuilder directly. Any exception is turned into an error response.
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

import models.ErrorResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

/**
 * This Controller call server to check Client app information
 */
public class ClientDataController {

    /**
     * This Method is called to check Client app information
     */
    public static HttpResponse<ErrorResponse> getClientResponse(RequestParams requestParams, String clientToken){
        HttpResponse<ErrorResponse> clientResponseHttpResponse;
        try
        {
            String signupUrl = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,
                    requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
            HttpsURLConnection urlConnection = ConnectionController.openConnection(signupUrl, HttpMethod.POST);
            // The token is appended without URL encoding, so it goes into the body exactly as
            // given.
            String params = "token=" + clientToken;
            ConnectionController.writeRequestParams(urlConnection, params);
            Gson gson = BaseController.gsonBuilder.create();

            String jsonResponse = ConnectionController.getResponse(urlConnection);

            // Unlike the other calls, the endpoint name is not logged here. The raw reply is
            // logged and sent to Crashlytics before parsing.
            Log.v("SolnoVel", jsonResponse);
            CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"", jsonResponse);

            Type type = new TypeToken<HttpResponse<ErrorResponse>>() {
            }.getType();
            clientResponseHttpResponse = gson.fromJson(jsonResponse, type);
        }catch(Exception e)
        {
            // Failures are only printed, not sent to LoggingController, so requestParams is never
            // changed. A socket timeout still yields "error_connection".
            e.printStackTrace();
            clientResponseHttpResponse = new HttpResponse<>();
            if(e instanceof SocketTimeoutException)
                clientResponseHttpResponse.setResult("error_connection");
            else
                clientResponseHttpResponse.setResult("error");
            clientResponseHttpResponse.setData(null);
        }

        return clientResponseHttpResponse;
    }
}
