package Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import models.Device;
import models.RegisterDeviceResponse;
import models.RequestParams;

import utils.CoreUtils;
import utils.Urls;

/**
 * The device side of the API: reads the phone's data, registers it with the server and keeps the
 * registration reply, whose api key goes into every request. The reply is saved in the "Device"
 * preferences file, so it survives restarts.
 */
public class DeviceController extends BaseController {

    /**
     * Registration happens before the server has given this device a key, so the key and access
     * token parts of the URL hold "0".
     */
    private static final String REGISTER_END_POINT = "register_device";

    private static final String PREFS_NAME = "Device";
    private static final String KEY_REGISTER_DEVICE_DATA = "RegisterDeviceData";

    private static DeviceController instance;

    /**
     * The language the app shows, set by SolnoVelApp; null until then, when the system one is
     * used.
     */
    private static Locale currentLocale;

    private DeviceController() {
    }

    public static DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    public static void setCurrentLocale(Locale locale) {
        currentLocale = locale;
    }

    /**
     * Fresh data each call. The device type is left for the caller; the SIM country is "" when
     * there is no SIM.
     */
    public static Device getDeviceData(Context context) {
        Device device = new Device();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        device.setSimCountryCode(telephonyManager.getSimCountryIso());
        device.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
        device.setOsVersion(Build.VERSION.RELEASE);
        try {
            device.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        device.setLanguage((currentLocale != null ? currentLocale : Locale.getDefault()).getLanguage());
        return device;
    }

    /**
     * Sends the device data; a "success" reply carries the api key, which the caller saves with
     * saveRegisterDeviceData.
     */
    public HttpResponse<RegisterDeviceResponse> register(Device device) {
        String url = Urls.formatUrl("0", Urls.latitude, Urls.longitude, REGISTER_END_POINT, "0", "0", 0);
        return sendDevice(url, REGISTER_END_POINT, device);
    }

    /**
     * Asks whether the app is available in the device's country (country_availability).
     */
    public static HttpResponse<RegisterDeviceResponse> countryCheck(RequestParams requestParams, Device device) {
        String url = Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,
                requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(),
                requestParams.getStart());
        return sendDevice(url, requestParams.getEndPoint(), device);
    }

    /**
     * Posts the device data as a form; any failure gives result "error" ("error_connection" for a
     * timeout) with null data.
     */
    private static HttpResponse<RegisterDeviceResponse> sendDevice(String url, String endPoint, Device device) {
        HttpResponse<RegisterDeviceResponse> registerDeviceResponse;
        try {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> entry : device.getDeviceInfo().entrySet()) {
                if (params.length() > 0) {
                    params.append("&");
                }
                params.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpsURLConnection urlConnection = ConnectionController.openConnection(url, HttpMethod.POST);
            ConnectionController.writeRequestParams(urlConnection, params.toString());
            String response = ConnectionController.getResponse(urlConnection);
            Log.v("SolnoVel", String.valueOf(endPoint));
            Log.v("SolnoVel", response);
            CoreUtils.sendDataToCrashlytics(String.valueOf(endPoint), "", response);
            Type type = new TypeToken<HttpResponse<RegisterDeviceResponse>>() {
            }.getType();
            registerDeviceResponse = gsonBuilder.create().fromJson(response, type);
            if (registerDeviceResponse == null) {
                registerDeviceResponse = new HttpResponse<>();
                registerDeviceResponse.setResult("error");
                registerDeviceResponse.setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            registerDeviceResponse = new HttpResponse<>();
            if (e instanceof SocketTimeoutException) {
                registerDeviceResponse.setResult("error_connection");
            } else {
                registerDeviceResponse.setResult("error");
            }
            registerDeviceResponse.setData(null);
        }
        return registerDeviceResponse;
    }

    public static void saveRegisterDeviceData(Context context, RegisterDeviceResponse registerDeviceResponse) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_REGISTER_DEVICE_DATA, new Gson().toJson(registerDeviceResponse));
        editor.commit();
    }

    /**
     * The saved registration reply, or null while the device has not registered.
     */
    public static RegisterDeviceResponse getRegisterDeviceData(Context context) {
        String registerDeviceData = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REGISTER_DEVICE_DATA, null);
        return registerDeviceData == null ? null : new Gson().fromJson(registerDeviceData, RegisterDeviceResponse.class);
    }

    public static boolean isDeviceRegistered(Context context) {
        return getRegisterDeviceData(context) != null;
    }
}
