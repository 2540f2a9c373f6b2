/*
 * Holds a list of missions on top of ErrorResponse, together with the strings and counts sent
 * alongside it. These include titles for an empty list, filter state, referral messages and an
 * enter-code prompt. Gson fills each field from its @SerializedName key or its own name. Missions
 * in the list compare and hash by id through Mission.equals and hashCode, so contains, indexOf and
 * remove on the list find a mission by its id.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MissionsList extends ErrorResponse {
    public boolean isReferred() {
        return isReferred;
    }

    public void setIsReferred(boolean isReferred) {
        this.isReferred = isReferred;
    }

    /**
     * The field is named isReferred but the JSON key is referred, so setIsReferred and isReferred
     * are its accessors. A missing key leaves it false.
     */
    @SerializedName("referred")
    private boolean isReferred;


    public String getReferralSuccessMessage() {
        return referralSuccessMessage;
    }

    public void setReferralSuccessMessage(String referralSuccessMessage) {
        this.referralSuccessMessage = referralSuccessMessage;
    }

    @SerializedName("referral_success_msg")
    private String referralSuccessMessage;


    public String getNoMissionTitle() {
        return noMissionTitle;
    }

    public void setNoMissionTitle(String noMissionTitle) {
        this.noMissionTitle = noMissionTitle;
    }

    @SerializedName("no_missions_title")
    private String noMissionTitle;

    public String getNoMissionContent() {
        return noMissionContent;
    }

    public void setNoMissionContent(String noMissionContent) {
        this.noMissionContent = noMissionContent;
    }

    @SerializedName("no_missions_content")
    private String noMissionContent;

    public int getFilterCount() {
        return filterCount;
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }

    /**
     * A count sent on its own. Nothing here derives it from filters, and a missing key leaves 0.
     */
    @SerializedName("filter_count")
    private int filterCount;

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    private Filters filters;

    public ArrayList<Mission> getMissionsList() {
        return missionsList;
    }

    public void setMissionsList(ArrayList<Mission> missionsList) {
        this.missionsList = missionsList;
    }

    /**
     * Gson builds these elements as plain Mission objects from the declared element type. On a
     * non-empty list, passing a Mission with a null id to contains or indexOf makes its equals
     * throw NullPointerException.
     */
    @SerializedName("missions_list")
    private ArrayList<Mission> missionsList;

    public String getReferralToast() {
        return referralToast;
    }

    public void setReferralToast(String referralToast) {
        this.referralToast = referralToast;
    }

    @SerializedName("referral_toast")
    private String referralToast;

    public String getReferralMessage1() {
        return referralMessage1;
    }

    public void setReferralMessage1(String referralMessage1) {
        this.referralMessage1 = referralMessage1;
    }

    @SerializedName("referral_message_1")
    private String referralMessage1;

    public String getReferralMessage2() {
        return referralMessage2;
    }

    public void setReferralMessage2(String referralMessage2) {
        this.referralMessage2 = referralMessage2;
    }

    /**
     * referral_message_1 and referral_message_2 arrive as two separate strings, and nothing here
     * joins them.
     */
    @SerializedName("referral_message_2")
    private String referralMessage2;

    public boolean isEnterCode() {
        return enterCode;
    }

    public void setEnterCode(boolean enterCode) {
        this.enterCode = enterCode;
    }

    @SerializedName("enter_code")
    private boolean enterCode;

    public String getEnterCodeMessage() {
        return enterCodeMessage;
    }

    public void setEnterCodeMessage(String enterCodeMessage) {
        this.enterCodeMessage = enterCodeMessage;
    }

    @SerializedName("enter_code_message")
    private String enterCodeMessage;

    public String getEnterCodeTitle() {
        return enterCodeTitle;
    }

    public void setEnterCodeTitle(String enterCodeTitle) {
        this.enterCodeTitle = enterCodeTitle;
    }

    @SerializedName("enter_code_title")
    private String enterCodeTitle;

    public int getLiveMissionCount() {
        return liveMissionCount;
    }

    public void setLiveMissionCount(int liveMissionCount) {
        this.liveMissionCount = liveMissionCount;
    }

    /**
     * Sent as its own count and not computed from missionsList, so the two are not tied together.
     */
    @SerializedName("live_mission_count")
    private int liveMissionCount;

}
