/*
 * Holds one preference row as Gson reads it; only the two status strings have setters, so code can
 * change the app or e-mail status in place while id and name stay as received.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notification preference and whether it is on for the app and for e-mail.
 */
public class NotificationPrefs implements Serializable {
    private String id;
    private String name;
    /**
     * Without these SerializedName keys Gson would look for the camel-case names and leave both
     * statuses null.
     */
    @SerializedName("app_notification_status")
    private String appNotificationStatus;
    @SerializedName("email_notification_status")
    private String emailNotificationStatus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppNotificationStatus() {
        return appNotificationStatus;
    }

    public void setAppNotificationStatus(String appNotificationStatus) {
        this.appNotificationStatus = appNotificationStatus;
    }

    public String getEmailNotificationStatus() {
        return emailNotificationStatus;
    }

    public void setEmailNotificationStatus(String emailNotificationStatus) {
        this.emailNotificationStatus = emailNotificationStatus;
    }
}
