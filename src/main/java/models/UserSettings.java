/*
 * Holds one push-notification flag, which stays false until setPushNotificationsEnabled turns it
 * on.
 */
package models;

public class UserSettings {
	private boolean isPushNotificationsEnabled = false;

	public boolean isPushNotificationsEnabled() {
		return isPushNotificationsEnabled;
	}
	
	public void setPushNotificationsEnabled(boolean isPushNotificationsEnabled) {
		this.isPushNotificationsEnabled = isPushNotificationsEnabled;
	}
	
	
}
