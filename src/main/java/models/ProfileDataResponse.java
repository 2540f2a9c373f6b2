/*
 * Decodes a user's profile reply through Gson on top of ErrorResponse: identity, level and rank,
 * points and cash with their pending amounts, a health indicator, level-up progress, linked
 * accounts, help and about text, and three verification objects. Underscored JSON keys are mapped
 * with @SerializedName and the rest by Java field name. Apart from the accounts list and the three
 * verification objects, every value is a String, including counts and percentages, so any
 * arithmetic needs parsing by the caller. A missing key leaves its field null.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileDataResponse extends ErrorResponse {
    /**
     * picture and name carry no annotation, so their Java names are also their JSON keys.
     */
    private String picture;
    private String name;
    @SerializedName("bio_percentage")
    private String bioPercentage;
    @SerializedName("level_name")
    private String levelName;
    @SerializedName("rank_name")
    private String rankName;
    @SerializedName("invite_friends_message")
    private String inviteFriendsMessage;
    /**
     * points and cash each pair with a pending_ counterpart below; the class keeps them as
     * separate strings and never sums them.
     */
    private String points;
    @SerializedName("pending_points")
    private String pendingPoints;
    private String cash;
    @SerializedName("pending_cash")
    private String pendingCash;
    /**
     * Kept apart from cash and pendingCash; nothing here joins the amount and the currency into
     * one string.
     */
    private String currency;
    @SerializedName("health_icon")
    private String healthIcon;
    @SerializedName("health_percentage")
    private String healthPercentage;
    @SerializedName("health_label")
    private String healthLabel;
    @SerializedName("pending_notifications")
    private String pendingNotifications;
    @SerializedName("level_up")
    private String levelUp;
    @SerializedName("level_up_name")
    private String levelUpName;
    @SerializedName("level_up_percentage")
    private String levelUpPercentage;
    /**
     * Stored and returned by reference, so a caller that changes the returned list changes this
     * response too.
     */
    private ArrayList<Account> accounts;
    @SerializedName("help_center_link")
    private String helpCenterLink;
    private String about;
    @SerializedName("user_verifications")
    private UserVerification userVerifications;
    @SerializedName("user_verifications_switches")
    private UserVerificationSwitches userVerificationSwitches;
    @SerializedName("user_verifications_micros")
    private UserVerificationMicros userVerificationsMicros;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBioPercentage() {
        return bioPercentage;
    }

    public void setBioPercentage(String bioPercentage) {
        this.bioPercentage = bioPercentage;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPendingPoints() {
        return pendingPoints;
    }

    public void setPendingPoints(String pendingPoints) {
        this.pendingPoints = pendingPoints;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getPendingCash() {
        return pendingCash;
    }

    public void setPendingCash(String pendingCash) {
        this.pendingCash = pendingCash;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getHealthIcon() {
        return healthIcon;
    }

    public void setHealthIcon(String healthIcon) {
        this.healthIcon = healthIcon;
    }

    public String getHealthPercentage() {
        return healthPercentage;
    }

    public void setHealthPercentage(String healthPercentage) {
        this.healthPercentage = healthPercentage;
    }

    public String getHealthLabel() {
        return healthLabel;
    }

    public void setHealthLabel(String healthLabel) {
        this.healthLabel = healthLabel;
    }

    public String getPendingNotifications() {
        return pendingNotifications;
    }

    public void setPendingNotifications(String pendingNotifications) {
        this.pendingNotifications = pendingNotifications;
    }

    public String getLevelUp() {
        return levelUp;
    }

    public void setLevelUp(String levelUp) {
        this.levelUp = levelUp;
    }

    public String getLevelUpName() {
        return levelUpName;
    }

    public void setLevelUpName(String levelUpName) {
        this.levelUpName = levelUpName;
    }

    public String getLevelUpPercentage() {
        return levelUpPercentage;
    }

    public void setLevelUpPercentage(String levelUpPercentage) {
        this.levelUpPercentage = levelUpPercentage;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

    public String getHelpCenterLink() {
        return helpCenterLink;
    }

    public void setHelpCenterLink(String helpCenterLink) {
        this.helpCenterLink = helpCenterLink;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getInviteFriendsMessage() {
        return inviteFriendsMessage;
    }

    public void setInviteFriendsMessage(String inviteFriendsMessage) {
        this.inviteFriendsMessage = inviteFriendsMessage;
    }

    public UserVerification getUserVerifications() {
        return userVerifications;
    }

    public void setUserVerifications(UserVerification userVerifications) {
        this.userVerifications = userVerifications;
    }

    public UserVerificationMicros getUserVerificationsMicros() {
        return userVerificationsMicros;
    }

    public void setUserVerificationsMicros(UserVerificationMicros userVerificationsMicros) {
        this.userVerificationsMicros = userVerificationsMicros;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserVerificationSwitches getUserVerificationSwitches() {
        return userVerificationSwitches;
    }

    public void setUserVerificationSwitches(UserVerificationSwitches userVerificationSwitches) {
        this.userVerificationSwitches = userVerificationSwitches;
    }
}
