package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Which user verifications the app offers (same keys as UserVerification, whose values are the
 * states 0, 1 and 2 rather than on/off).
 */
public class UserVerificationSwitches implements Serializable {
    private boolean email;
    private boolean mobile;
    @SerializedName("government_id")
    private boolean governmentId;
    @SerializedName("business_card")
    private boolean businessCard;

    public boolean isEmail() {
        return email;
    }

    public boolean isMobile() {
        return mobile;
    }

    public boolean isGovernmentId() {
        return governmentId;
    }

    public boolean isBusinessCard() {
        return businessCard;
    }
}
