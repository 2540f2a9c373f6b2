/*
 * Gson-mapped response for a geolocation country check, giving whether the country is available
 * and the detected country's name and code on top of the ErrorResponse fields.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class VerifyGeoLocationCountryResponse extends ErrorResponse {

    /**
     * Stays false when the JSON omits country_availability, since Gson leaves the primitive at its
     * default.
     */
    @SerializedName("country_availability")
    private boolean countryAvailability;

    @SerializedName("detected_country_name")
    private String detectedCountryName;

    @SerializedName("detected_country_code")
    private String detectedCountryCode;

    public boolean isCountryAvailability() {
        return countryAvailability;
    }

    public void setCountryAvailability(boolean countryAvailability) {
        this.countryAvailability = countryAvailability;
    }

    public String getDetectedCountryName() {
        return detectedCountryName;
    }

    public void setDetectedCountryName(String detectedCountryName) {
        this.detectedCountryName = detectedCountryName;
    }

    public String getDetectedCountryCode() {
        return detectedCountryCode;
    }

    public void setDetectedCountryCode(String detectedCountryCode) {
        this.detectedCountryCode = detectedCountryCode;
    }
}
