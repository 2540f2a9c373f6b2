/*
 * Carries four verification states for a user, for email, mobile, government id and business card,
 * as ints; Gson maps the last two from snake_case JSON keys.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserVerification implements Serializable {
    private int email;
    private int mobile;
    @SerializedName("government_id")
    private int governmentId;
    @SerializedName("business_card")
    private int businessCard;

    /**
     * Getters named is... return the raw int rather than a boolean, and whatever value Gson reads
     * passes through unchanged.
     */
    public int isEmail() {
        return email;
    }

    public void setEmail(int email) {
        this.email = email;
    }

    public int isMobile() {
        return mobile;
    }

    public void setMobile(int mobile) {
        this.mobile = mobile;
    }

    public int isGovernmentId() {
        return governmentId;
    }

    public void setGovernmentId(int governmentId) {
        this.governmentId = governmentId;
    }

    public int isBusinessCard() {
        return businessCard;
    }

    public void setBusinessCard(int businessCard) {
        this.businessCard = businessCard;
    }
}
