/*
 * Decodes a reply carrying an api key, country availability and name, a referral code, a notify
 * flag, a default location and a PermissionsMessages object through Gson, on top of ErrorResponse.
 * Every field is bound to an underscored JSON key by @SerializedName, so the Java names can change
 * freely but the annotations must keep matching the keys sent. Missing keys leave the strings and
 * the nested object null and notifyMe false.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class RegisterDeviceResponse extends ErrorResponse {
    @SerializedName("api_key")
    private String apiKey;
    @SerializedName("country_availability")
    private String countryAvailability;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("notify_me")
    private boolean notifyMe;
    @SerializedName("default_location")
    private String defaultLocation;
    @SerializedName("permissions_messages")
    private PermissionsMessages permissionsMessages;


    public String getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getCountryAvailability() {
        return countryAvailability;
    }

    public void setCountryAvailability(String countryAvailability) {
        this.countryAvailability = countryAvailability;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public boolean getNotifyMe() {
        return notifyMe;
    }

    public void setNotifyMe(boolean notifyMe) {
        this.notifyMe = notifyMe;
    }

    public PermissionsMessages getPermissionsMessages() {
        return permissionsMessages;
    }

    public void setPermissionsMessages(PermissionsMessages permissionsMessages) {
        this.permissionsMessages = permissionsMessages;
    }

}
