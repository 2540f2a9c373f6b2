package models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an action that tells the user something: notificationType says how (e.g. "popup",
 * "toast", "pin" or a question) and notification holds the message or question.
 */
public class NotificationResponse extends ErrorResponse {
    @SerializedName("notification_type")
    private String notificationType;
    private Notification notification;
    private String title;
    private String message;
    private String image;
    @SerializedName("button_label")
    private String buttonLabel;
    private String toast;
    private String extension;

    public String getNotificationType() {
        return notificationType;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getToast() {
        return toast;
    }

    public String getExtension() {
        return extension;
    }
}
