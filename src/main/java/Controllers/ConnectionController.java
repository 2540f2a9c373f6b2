package Controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import http.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS plumbing shared by the controllers: open a connection, write a form body, read the reply,
 * and check the network. Certificates are checked by the platform's default trust settings.
 */
public class ConnectionController {

    /**
     * A request that exceeds these throws SocketTimeoutException, which the controllers report as
     * result "error_connection".
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int READ_TIMEOUT_MILLIS = 60000;

    /**
     * The url must be an https address. Nothing is sent until a body is written or the reply is
     * read.
     */
    public static HttpsURLConnection openConnection(String url, HttpMethod httpMethod) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(httpMethod.name());
        connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(READ_TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", "Core-App");
        return connection;
    }

    /**
     * Sends params, already joined as key=value pairs with "&", as a form body in UTF-8. Must come
     * before getResponse.
     */
    public static void writeRequestParams(HttpsURLConnection connection, String params) throws IOException {
        byte[] body = params.getBytes("UTF-8");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream outputStream = connection.getOutputStream();
        try {
            outputStream.write(body);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Returns the reply body as text. Error statuses (4xx, 5xx) return their body too, since the
     * server explains the error in JSON there; an error with no body gives "".
     */
    public static String getResponse(HttpsURLConnection connection) throws IOException {
        try {
            InputStream inputStream = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            } finally {
                inputStream.close();
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static boolean isInternetConnected(Context context) {
        NetworkInfo networkInfo = getCurrentNetwork(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The active network (its getType() tells Wi-Fi from mobile), or null when there is none.
     */
    public static NetworkInfo getCurrentNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
