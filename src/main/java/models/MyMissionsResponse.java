/*
 * Splits a user's missions into live, in-review and completed groups, each a MyMissionsCategory,
 * plus an empty-state object and a completed count, all filled by Gson on top of ErrorResponse. A
 * field whose JSON key is absent stays null, or 0 for the count, so callers check each group for
 * null before using it.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class MyMissionsResponse extends ErrorResponse {
    private MyMissionsCategory live;
    @SerializedName("in_review")
    private MyMissionsCategory inReview;
    private MyMissionsCategory completed;
    @SerializedName("request_time_confirmation")
    private String requestTimeConfirmation;
    @SerializedName("no_missions")
    private NoMissions noMissions;
    @SerializedName("completed_count")
    private int completedCount;

    public MyMissionsCategory getLive() {
        return live;
    }

    public void setLive(MyMissionsCategory live) {
        this.live = live;
    }

    public MyMissionsCategory getInReview() {
        return inReview;
    }

    public void setInReview(MyMissionsCategory inReview) {
        this.inReview = inReview;
    }

    public MyMissionsCategory getCompleted() {
        return completed;
    }

    public void setCompleted(MyMissionsCategory completed) {
        this.completed = completed;
    }

    public String getRequestTimeConfirmation() {
        return requestTimeConfirmation;
    }

    public void setRequestTimeConfirmation(String requestTimeConfirmation) {
        this.requestTimeConfirmation = requestTimeConfirmation;
    }

    public NoMissions getNoMissions() {
        return noMissions;
    }

    public void setNoMissions(NoMissions noMissions) {
        this.noMissions = noMissions;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }
}
