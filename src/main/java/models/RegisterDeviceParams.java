/*
 * Collects two int status values and a sender id string, with setters that return the same object
 * so calls chain, for example new
 * RegisterDeviceParams().setPushNotificationStatus(1).setLocationServiceStatus(0).setGcmSenderId(id).
 */
package models;

public class RegisterDeviceParams {
    /**
     * Both status ints are 0 when their setter is never called, and the class puts no range on
     * them.
     */
    private int pushNotificationStatus;
    private int locationServiceStatus;
    private String gcmSenderId;

    public int getPushNotificationStatus() {
        return pushNotificationStatus;
    }

    public RegisterDeviceParams setPushNotificationStatus(int pushNotificationStatus) {
        this.pushNotificationStatus = pushNotificationStatus;
        return this;
    }

    public int getLocationServiceStatus() {
        return locationServiceStatus;
    }

    public RegisterDeviceParams setLocationServiceStatus(int locationServiceStatus) {
        this.locationServiceStatus = locationServiceStatus;
        return this;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public RegisterDeviceParams setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
        return this;
    }
}
