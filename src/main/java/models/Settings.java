/*
 * Keeps six boolean flags, all false until set: whether certain dialogs have been shown and
 * whether three social accounts are connected. The location and notification flags each have two
 * setters, one with an is- prefix and one without, that write the same field, so callers may use
 * either.
 */
package models;

public class Settings {
    private boolean confirmEmailDialogShowed;
    private boolean isNotificationDialogShowed;
    private boolean isLocationDialogShowed;
    private boolean isFacebookConnected;
    private boolean isTwitterConnected;
    private boolean isGooglePlusConnected;

    /**
     * The only setter for confirmEmailDialogShowed; its getter, isConfirmEmailDialogShowed, comes
     * further down.
     */
    public void setIsConfirmEmailDialogShowed(boolean confirmEmailDialogShowed) {
        this.confirmEmailDialogShowed = confirmEmailDialogShowed;
    }

    public boolean isNotificationDialogShowed() {
        return isNotificationDialogShowed;
    }

    public void setNotificationDialogShowed(boolean notificationDialogShowed) {
        isNotificationDialogShowed = notificationDialogShowed;
    }

    public boolean isLocationDialogShowed() {
        return isLocationDialogShowed;
    }

    public void setLocationDialogShowed(boolean locationDialogShowed) {
        isLocationDialogShowed = locationDialogShowed;
    }

    /**
     * Writes the same field as setLocationDialogShowed above.
     */
    public void setIsLocationDialogShowed(boolean isLocationDialogShowed) {
        this.isLocationDialogShowed = isLocationDialogShowed;
    }

    /**
     * Writes the same field as setNotificationDialogShowed above.
     */
    public void setIsNotificationDialogShowed(boolean isNotificationDialogShowed) {
        this.isNotificationDialogShowed = isNotificationDialogShowed;
    }

    public boolean isConfirmEmailDialogShowed() {

        return confirmEmailDialogShowed;
    }

    /**
     * Each of the three connection flags has one is- getter and one setIs- setter.
     */
    public boolean isFacebookConnected() {
        return isFacebookConnected;
    }

    public void setIsFacebookConnected(boolean isFacebookConnected) {
        this.isFacebookConnected = isFacebookConnected;
    }

    public boolean isTwitterConnected() {
        return isTwitterConnected;
    }

    public void setIsTwitterConnected(boolean isTwitterConnected) {
        this.isTwitterConnected = isTwitterConnected;
    }

    public boolean isGooglePlusConnected() {
        return isGooglePlusConnected;
    }

    public void setIsGooglePlusConnected(boolean isGooglePlusConnected) {
        this.isGooglePlusConnected = isGooglePlusConnected;
    }
}
