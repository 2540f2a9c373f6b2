package models;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone as the server sees it: filled by DeviceController and sent when the device registers
 * and when its country is checked. getDeviceInfo gives the same data as request parameter names
 * and values (it also goes into the mission logs).
 */
public class Device {
    private String deviceId;
    private String deviceType;
    private String deviceModel;
    private String osVersion;
    private String appVersion;
    private String language;
    private String simCountryCode;
    private Double latitude;
    private Double longitude;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The SIM's ISO country code, "" when there is no SIM.
     */
    public String getSimCountryCode() {
        return simCountryCode;
    }

    public void setSimCountryCode(String simCountryCode) {
        this.simCountryCode = simCountryCode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Every field by its request parameter name, in a fixed order; fields not set are left out.
     */
    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        put(info, "device_id", deviceId);
        put(info, "device_type", deviceType);
        put(info, "device_model", deviceModel);
        put(info, "os_version", osVersion);
        put(info, "app_version", appVersion);
        put(info, "language", language);
        put(info, "sim_country_code", simCountryCode);
        put(info, "latitude", latitude == null ? null : latitude.toString());
        put(info, "longitude", longitude == null ? null : longitude.toString());
        return info;
    }

    private static void put(Map<String, String> info, String key, String value) {
        if (value != null) {
            info.put(key, value);
        }
    }
}
