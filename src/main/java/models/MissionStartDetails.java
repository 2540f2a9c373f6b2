/*
 * Carries, on top of NotificationResponse, the data for a started user mission. This covers its id
 * and task list, which tasks are visible or to be truncated, and text for expiry, out-of-range
 * alerts and sync or connection errors. Gson fills each field from the key in its @SerializedName,
 * or from its own name where there is none, and plain getters read the fields back. Missing
 * numeric keys leave 0, missing booleans false, and missing strings and lists null.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MissionStartDetails extends NotificationResponse {

    /**
     * logic_dialog and logic are separate keys held in separate flags; setting one never changes
     * the other.
     */
    public boolean getLogicDialog() {
        return logicDialog;
    }

    public void setLogicDialog(boolean logicDialog) {
        this.logicDialog = logicDialog;
    }

    @SerializedName("logic_dialog")
    private boolean logicDialog;


    public String getUserMissionId() {
        return userMissionId;
    }

    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    /**
     * Held as a String here, while MyMission and MissionParams hold user mission ids as int.
     * Passing this value to them needs Integer.parseInt, which throws NumberFormatException on
     * null or non-digit text.
     */
    @SerializedName("user_mission_id")
    private String userMissionId;

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<Task> tasks) {
        this.tasks = tasks;
    }

    private ArrayList<Task> tasks;

    public int getPreExpiryNotification() {
        return preExpiryNotification;
    }

    public void setPreExpiryNotification(int preExpiryNotification) {
        this.preExpiryNotification = preExpiryNotification;
    }

    @SerializedName("pre_expiry_notification")
    private int preExpiryNotification;

    public String getExpiryMessage() {
        return expiryMessage;
    }

    public void setExpiryMessage(String expiryMessage) {
        this.expiryMessage = expiryMessage;
    }

    @SerializedName("expiry_message")
    private String expiryMessage;

    public String getConnectionErrorMessage() {
        return connectionErrorMessage;
    }

    public void setConnectionErrorMessage(String connectionErrorMessage) {
        this.connectionErrorMessage = connectionErrorMessage;
    }

    @SerializedName("connection_error_message")
    private String connectionErrorMessage;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @SerializedName("time")
    private String time;

    public boolean isLogic() {
        return logic;
    }

    public void setLogic(boolean logic) {
        this.logic = logic;
    }

    @SerializedName("logic")
    private boolean logic;

    public String getLogicCode() {
        return logicCode;
    }

    public void setLogicCode(String logicCode) {
        this.logicCode = logicCode;
    }

    @SerializedName("logic_code")
    private String logicCode;

    public int getStartRange() {
        return startRange;
    }

    public void setStartRange(int startRange) {
        this.startRange = startRange;
    }

    /**
     * An int read from start_range, and 0 when the key is missing; this class fixes no unit for
     * it.
     */
    @SerializedName("start_range")
    private int startRange;

    public String getPhotoOutOfRangeAlert() {
        return photoOutOfRangeAlert;
    }

    public void setPhotoOutOfRangeAlert(String photoOutOfRangeAlert) {
        this.photoOutOfRangeAlert = photoOutOfRangeAlert;
    }

    @SerializedName("photo_out_of_range_alert")
    private String photoOutOfRangeAlert;

    public String getStartOutOfRangeAlert() {
        return startOutOfRangeAlert;
    }

    public void setStartOutOfRangeAlert(String startOutOfRangeAlert) {
        this.startOutOfRangeAlert = startOutOfRangeAlert;
    }

    @SerializedName("start_out_of_range_alert")
    private String startOutOfRangeAlert;

    public String getPreExpiryMessage() {
        return preExpiryMessage;
    }

    public void setPreExpiryMessage(String preExpiryMessage) {
        this.preExpiryMessage = preExpiryMessage;
    }

    @SerializedName("pre_expiry_message")
    private String preExpiryMessage;

    public ArrayList<Integer> getVisibleTasks() {
        return visibleTasks;
    }

    public void setVisibleTasks(ArrayList<Integer> visibleTasks) {
        this.visibleTasks = visibleTasks;
    }

    /**
     * Entries here are Integer while tasksToTruncate holds Long, and Integer.equals(Long) is false
     * even for the same number. Compare the two lists through intValue or longValue rather than
     * contains.
     */
    @SerializedName("visible_tasks")
    private ArrayList<Integer> visibleTasks;

    public void setIsSubmitted(int isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    private int isSubmitted;

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    /**
     * Read from the key missionId by field name, not from a snake_case key like the fields around
     * it.
     */
    private String missionId;

    public String getSyncingErrorMessage() {
        return syncingErrorMessage;
    }

    public void setSyncingErrorMessage(String syncingErrorMessage) {
        this.syncingErrorMessage = syncingErrorMessage;
    }

    @SerializedName("syncing_error_message")
    private String syncingErrorMessage;

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    @SerializedName("completion_time")
    private String completionTime;

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    @SerializedName("validation_code")
    private String validationCode;

    public ArrayList<Long> getTasksToTruncate() {
        return tasksToTruncate;
    }

    public void setTasksToTruncate(ArrayList<Long> tasksToTruncate) {
        this.tasksToTruncate = tasksToTruncate;
    }

    @SerializedName("tasks_to_truncate")
    private ArrayList<Long> tasksToTruncate;

}
