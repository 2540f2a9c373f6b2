/*
 * Gson-mapped response for a completed submission. It extends ErrorResponse, so one object carries
 * any error fields alongside reward, rating-dialog and share details. Each field is filled from
 * the JSON key named in its SerializedName and read back through unchecked getters and setters, so
 * a key the server leaves out shows up as null, false or 0.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class SubmitCompletedResponse extends ErrorResponse {

	@SerializedName("desc")
	private String description;
	/**
	 * A missing "rate_dialog" key leaves this false, the Java default, because Gson skips absent
	 * keys.
	 */
	@SerializedName("rate_dialog")
	private boolean isShowRateDialog;
	@SerializedName("reward_icon")
	private String rewardIcon;
	/**
	 * Reward amounts arrive as strings, not numbers, so callers that need arithmetic must parse
	 * them and handle null when the key is absent.
	 */
	@SerializedName("reward_money")
	private String rewardMoney;
	@SerializedName("reward_money_unit")
	private String rewardMoneyUnit;
	@SerializedName("reward_name")
	private String rewardName;
	@SerializedName("reward_points")
	private String rewardPoints;
	/**
	 * Numeric code where an absent key leaves 0, which callers cannot tell apart from a sent 0.
	 * The readable label comes separately, in reward_type_text.
	 */
	@SerializedName("reward_type")
	private int rewardType;
	@SerializedName("reward_type_text")
	private String rewardTypeText;
	
	/**
	 * Read through isShare(). The share_* strings beside it are independent values with no link
	 * enforced here, so they may be filled while this is false.
	 */
	@SerializedName("share")
	private boolean share;
	@SerializedName("share_hardwired")
	private String shareHardwired;
	@SerializedName("share_image")
	private String shareImage;
	@SerializedName("share_message")
	private String shareMessage;
	@SerializedName("share_placeholder")
	private String sharePlaceholder;
	@SerializedName("share_points")
	private String sharePoints;
	/**
	 * Has no SerializedName, so under Gson's default naming it is matched to the key "title".
	 */
	private String title;

	public String getShareMessage() {
		return shareMessage;
	}

	public void setShareMessage(String shareMessage) {
		this.shareMessage = shareMessage;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareHardwired() {
		return shareHardwired;
	}

	public void setShareHardwired(String shareHardwired) {
		this.shareHardwired = shareHardwired;
	}

	public String getSharePlaceholder() {
		return sharePlaceholder;
	}

	public void setSharePlaceholder(String sharePlaceholder) {
		this.sharePlaceholder = sharePlaceholder;
	}

	public String getRewardMoney() {
		return rewardMoney;
	}

	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}

	public String getRewardPoints() {
		return rewardPoints;
	}

	public void setRewardPoints(String rewardPoints) {
		this.rewardPoints = rewardPoints;
	}

	public String getSharePoints() {
		return sharePoints;
	}

	public void setSharePoints(String sharePoints) {
		this.sharePoints = sharePoints;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRewardType() {
		return rewardType;
	}

	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}

	public String getRewardTypeText() {
		return rewardTypeText;
	}

	public void setRewardTypeText(String rewardTypeText) {
		this.rewardTypeText = rewardTypeText;
	}

	public String getRewardIcon() {
		return rewardIcon;
	}

	public void setRewardIcon(String rewardIcon) {
		this.rewardIcon = rewardIcon;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public String getRewardMoneyUnit() {
		return rewardMoneyUnit;
	}

	public void setRewardMoneyUnit(String rewardMoneyUnit) {
		this.rewardMoneyUnit = rewardMoneyUnit;
	}

	public boolean getIsShowRateDialog() {
		return isShowRateDialog;
	}

	public void setIsShowRateDialog(boolean isShowRateDialog) {
		this.isShowRateDialog = isShowRateDialog;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
}
