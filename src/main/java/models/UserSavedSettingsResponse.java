/*
 * Gson-mapped, Serializable snapshot of a user's saved settings, extending ErrorResponse. It holds
 * connected and reward accounts, language, maps app, referral texts and state, upload and radius
 * settings, nearby-notification values and notification preferences. Each field is filled from the
 * JSON key named in its SerializedName, or from the field name where none is given, and is exposed
 * through unchecked getters and setters.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also needs every non-null list element and the micros object
 * to be Serializable, or writeObject throws NotSerializableException.
 */
public class UserSavedSettingsResponse extends ErrorResponse implements Serializable {

	@SerializedName("connected_accounts")
	private ArrayList<ConnectedAccount> connectedAccounts;
	/**
	 * Has no SerializedName, so it is read from the key "language"; the same holds for referred
	 * below.
	 */
	private String language;
	@SerializedName("maps_app")
	private String mapsApp;
	@SerializedName("rewards_accounts")
	private ArrayList<RewardAccount> rewardAccounts;
	/**
	 * The booleans here default to false when their key is absent, so a missing key reads the same
	 * as an explicit false.
	 */
	@SerializedName("change_password")
	private boolean changePassword;
	@SerializedName("deactivate_message")
	private String deactivateMessage;
	/**
	 * The two referral messages come from separate keys and are kept as distinct strings, never
	 * joined here.
	 */
	@SerializedName("referral_message_1")
	private String referralMessage1;
	@SerializedName("referral_message_2")
	private String referralMessage2;
	/**
	 * The radius arrives as a string, so callers that compare distances must parse it and handle
	 * null.
	 */
	@SerializedName("max_allowed_radius")
	private String maxAllowedRadius;
	@SerializedName("missions_upload")
	private String missionsUpload;
	private boolean referred;
	@SerializedName("referral_success_msg")
	private String referralSuccessMessage;
	/**
	 * A single object, not a list like connected_accounts above, and nothing here stops both from
	 * being filled at once.
	 */
	@SerializedName("connected_accounts_micros")
	private ConnectedAccountMicros connectedAccountsMicros;

	/**
	 * The nearby distance and the on/off value are both strings, and the code gives no units or
	 * allowed values, so parsing is left to callers.
	 */
	@SerializedName("nearby_notification_dist")
	private String nearbyNotificationDist;

	@SerializedName("nearby_notification")
	private String nearbyNotification;

	/**
	 * Gson fills this with one NotificationPrefs per array element; it is null when the key is
	 * absent and empty when the array is empty.
	 */
	@SerializedName("notifications_prefs")
	private ArrayList<NotificationPrefs> notificationsPrefs;

	public ArrayList<NotificationPrefs> getNotificationsPrefs() {
		return notificationsPrefs;
	}

	public void setNotificationsPrefs(ArrayList<NotificationPrefs> notificationsPrefs) {
		this.notificationsPrefs = notificationsPrefs;
	}

	public String getNearbyNotification() {
		return nearbyNotification;
	}

	public void setNearbyNotification(String nearbyNotification) {
		this.nearbyNotification = nearbyNotification;
	}

	public String getNearbyNotificationDist() {
		return nearbyNotificationDist;
	}

	public void setNearbyNotificationDist(String nearbyNotificationDist) {
		this.nearbyNotificationDist = nearbyNotificationDist;
	}

	public ArrayList<ConnectedAccount> getConnectedAccounts() {
		return connectedAccounts;
	}

	public void setConnectedAccounts(ArrayList<ConnectedAccount> connectedAccounts) {
		this.connectedAccounts = connectedAccounts;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMapsApp() {
		return mapsApp;
	}

	public void setMapsApp(String mapsApp) {
		this.mapsApp = mapsApp;
	}

	public String getMissionsUpload() {
		return missionsUpload;
	}

	public void setMissionsUpload(String missionsUpload) {
		this.missionsUpload = missionsUpload;
	}

	public boolean isChangePassword() {
		return changePassword;
	}

	public void setChangePassword(boolean changePassword) {
		this.changePassword = changePassword;
	}

	public ArrayList<RewardAccount> getRewardAccounts() {
		return rewardAccounts;
	}

	public void setRewardAccounts(ArrayList<RewardAccount> rewardAccounts) {
		this.rewardAccounts = rewardAccounts;
	}

	public String getDeactivateMessage() {
		return deactivateMessage;
	}

	public void setDeactivateMessage(String deactivateMessage) {
		this.deactivateMessage = deactivateMessage;
	}

	public String getReferralMessage1() {
		return referralMessage1;
	}

	public void setReferralMessage1(String referralMessage1) {
		this.referralMessage1 = referralMessage1;
	}

	public String getReferralMessage2() {
		return referralMessage2;
	}

	public void setReferralMessage2(String referralMessage2) {
		this.referralMessage2 = referralMessage2;
	}

	public String getMaxAllowedRadius() {
		return maxAllowedRadius;
	}

	public void setMaxAllowedRadius(String maxAllowedRadius) {
		this.maxAllowedRadius = maxAllowedRadius;
	}

	public boolean getReferred() {
		return referred;
	}

	public void setReferred(boolean referred) {
		this.referred = referred;
	}

	public String getReferralSuccessMessage() {
		return referralSuccessMessage;
	}

	public void setReferralSuccessMessage(String referralSuccessMessage) {
		this.referralSuccessMessage = referralSuccessMessage;
	}

	public ConnectedAccountMicros getConnectedAccountsMicros() {
		return connectedAccountsMicros;
	}

	public void setConnectedAccountsMicros(ConnectedAccountMicros connectedAccountsMicros) {
		this.connectedAccountsMicros = connectedAccountsMicros;
	}
}
