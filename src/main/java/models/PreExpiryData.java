/*
 * Carries one int notification value and two expiry message strings, with plain getters and
 * setters and no JSON annotations.
 */
package models;

public class PreExpiryData {
    /**
     * This class sets no range on the value, and it stays 0 until setPreExpiryNotification is
     * called.
     */
    private int preExpiryNotification;
    private String preExpiryMessage;
    private String expiryMessage;

    public int getPreExpiryNotification() {
        return preExpiryNotification;
    }

    public void setPreExpiryNotification(int preExpiryNotification) {
        this.preExpiryNotification = preExpiryNotification;
    }

    public String getPreExpiryMessage() {
        return preExpiryMessage;
    }

    public void setPreExpiryMessage(String preExpiryMessage) {
        this.preExpiryMessage = preExpiryMessage;
    }

    public String getExpiryMessage() {
        return expiryMessage;
    }

    public void setExpiryMessage(String expiryMessage) {
        this.expiryMessage = expiryMessage;
    }

}
