/*
 * Holds one mission's result as decoded by Gson, adding the mission, earnings, endorsements,
 * social buzz, timing, appeal and failure details to whatever ErrorResponse carries. Keys with
 * underscores are bound through @SerializedName, and the others match their Java field names. A
 * key missing from the JSON leaves its field at the Java default (null, 0 or false). Every
 * accessor is a plain read or write with no checks, so lists are stored and returned by reference.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyMissionResult extends ErrorResponse {

    private Mission mission;
    /**
     * The JSON key is "earned", not "earns", so the field can be renamed freely, but changing this
     * annotation stops the list from decoding.
     */
    @SerializedName("earned")
    private ArrayList<Earn> earns;
    @SerializedName("endorsements")
    private ArrayList<Endorsement> endorsements;
    @SerializedName("social_buzz")
    private SocialBuzz socialBuzz;
    @SerializedName("time_taken")
    private ArrayList<String> timeTaken;
    @SerializedName("appeal_text")
    private String appealText;
    private String date;
    /**
     * Stays 0 when the key is absent, so a real 0 cannot be told apart from a missing status.
     */
    private int status;
    @SerializedName("failed_message")
    private String failedMessage;
    @SerializedName("failed_title")
    private String failedTitle;
    private String feedback;
    /**
     * Read through isAppeal, the bean form for a boolean; it is false both when the server sends
     * false and when the key is missing.
     */
    private boolean appeal;

    public boolean isAppeal() {
        return appeal;
    }

    public void setAppeal(boolean appeal) {
        this.appeal = appeal;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }

    public String getFailedTitle() {
        return failedTitle;
    }

    public void setFailedTitle(String failedTitle) {
        this.failedTitle = failedTitle;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public Mission getMission() {
        return mission;
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Earn> getEarns() {
        return earns;
    }

    public void setEarns(ArrayList<Earn> earns) {
        this.earns = earns;
    }

    public ArrayList<Endorsement> getEndorsements() {
        return endorsements;
    }

    public void setEndorsements(ArrayList<Endorsement> endorsements) {
        this.endorsements = endorsements;
    }

    public SocialBuzz getSocialBuzz() {
        return socialBuzz;
    }

    public void setSocialBuzz(SocialBuzz socialBuzz) {
        this.socialBuzz = socialBuzz;
    }

    public ArrayList<String> getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(ArrayList<String> timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAppealText() {
        return appealText;
    }

    public void setAppealText(String appealText) {
        this.appealText = appealText;
    }
}
