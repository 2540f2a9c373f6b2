/*
 * Carries four strings that Gson fills from JSON. The class has only getters, so its values come
 * from deserialization alone, and it is Serializable so Java serialization can carry it.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The short text shown under each user verification (same keys as UserVerification).
 */
public class UserVerificationMicros implements Serializable {
    private String email;
    private String mobile;
    /**
     * Gson maps the JSON key government_id onto this camel-case field, and business_card below
     * works the same way.
     */
    @SerializedName("government_id")
    private String governmentId;
    @SerializedName("business_card")
    private String businessCard;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGovernmentId() {
        return governmentId;
    }

    public String getBusinessCard() {
        return businessCard;
    }
}
