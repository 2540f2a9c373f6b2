/*
 * Holds a crowd summary on top of ErrorResponse: counts, a referral code, title and description
 * text, a share message and a list of Spotter entries. Gson fills it from the JSON keys named on
 * the fields, or from field names where none is given.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyCrowdResponse extends ErrorResponse {


    public String getSpottersCount() {
        return spottersCount;
    }

    public void setSpottersCount(String spottersCount) {
        this.spottersCount = spottersCount;
    }

    /**
     * Every count here, pointsEarned, invited, joined and missionsCount included, is a String as
     * sent. Arithmetic needs Integer.parseInt first, which throws NumberFormatException on null or
     * non-numeric text. Sorting the raw strings puts "10" before "9".
     */
    @SerializedName("spotters_count")
    private String spottersCount;

    public String getPointsEarned() {
        return pointsEarned;
    }

    public void setPointsEarned(String pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    @SerializedName("points_earned")
    private String pointsEarned;

    public String getInvited() {
        return invited;
    }

    public void setInvited(String invited) {
        this.invited = invited;
    }

    private String invited;

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    private String joined;

    public String getMissionsCount() {
        return missionsCount;
    }

    public void setMissionsCount(String missionsCount) {
        this.missionsCount = missionsCount;
    }

    @SerializedName("missions_count")
    private String missionsCount;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    @SerializedName("referral_code")
    private String referralCode;

    public String getMyCrowdTitle() {
        return myCrowdTitle;
    }

    public void setMyCrowdTitle(String myCrowdTitle) {
        this.myCrowdTitle = myCrowdTitle;
    }

    @SerializedName("mycrowd_title")
    private String myCrowdTitle;

    public String getMyCrowdDesc() {
        return myCrowdDesc;
    }

    public void setMyCrowdDesc(String myCrowdDesc) {
        this.myCrowdDesc = myCrowdDesc;
    }

    @SerializedName("mycrowd_desc")
    private String myCrowdDesc;

    public ArrayList<Spotter> getSpottersList() {
        return spottersList;
    }

    public void setSpottersList(ArrayList<Spotter> spottersList) {
        this.spottersList = spottersList;
    }

    /**
     * Filled from the JSON key list, not spotters_list.
     */
    @SerializedName("list")
    private ArrayList<Spotter> spottersList;

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    /**
     * Uses the same share_msg key as Mission's shareMessage field, held here under the name
     * shareMsg.
     */
    @SerializedName("share_msg")
    private String shareMsg;
}
