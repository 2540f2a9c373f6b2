/*
 * Reply fields read after a reward claim, parsed by Gson on top of ErrorResponse.
 */
package models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a reward claim: the claim id and the texts of the success dialog.
 */
public class ClaimRewardResponse extends ErrorResponse {
    /**
     * A primitive int, so it reads as 0 when the key is missing.
     */
    @SerializedName("claim_id")
    private int claimId;
    private String title;
    private String message;
    private String hint;
    @SerializedName("claimed_description")
    private String claimedDescription;
    /**
     * A Boolean rather than a boolean, so a missing key reads as null, apart from false; callers
     * must check for null before unboxing it.
     */
    @SerializedName("is_show_rate_dialog")
    private Boolean isShowRateDialog;

    public int getClaimId() {
        return claimId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getHint() {
        return hint;
    }

    public String getClaimedDescription() {
        return claimedDescription;
    }

    public Boolean getIsShowRateDialog() {
        return isShowRateDialog;
    }
}
