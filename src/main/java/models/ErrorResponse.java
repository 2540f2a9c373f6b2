/*
 * Common shape of a server reply read by Gson: an error code, message, parameters and alert text,
 * plus an access token and the get_email and new_user flags. Response models such as
 * BadgesResponse extend it to inherit these fields. The fields are protected so subclasses can
 * read them directly.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("access_token")
    protected String accessToken;

    /**
     * Starts at -1, so a reply without err_code reads as -1 rather than 0, which tells a missing
     * code apart from a zero code.
     */
    @SerializedName("err_code")
    protected int errorCode = -1;

    @SerializedName("err_message")
    protected String errorMessage;

    @SerializedName("err_params")
    protected ErrorParams errorParams;

    @SerializedName("alert")
    protected String alertMessage;

    /**
     * Both boolean flags read as false when their keys are missing.
     */
    @SerializedName("get_email")
    private boolean getEmail;

    @SerializedName("new_user")
    private boolean newUser;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ErrorParams getErrorParams() {
        return errorParams;
    }

    public void setErrorParams(ErrorParams errorParams) {
        this.errorParams = errorParams;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    /**
     * The getter keeps the get_email name, which is why it is called getGetEmail.
     */
    public boolean getGetEmail() {
        return getEmail;
    }

    public void setGetEmail(boolean getEmail) {
        this.getEmail = getEmail;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

}
