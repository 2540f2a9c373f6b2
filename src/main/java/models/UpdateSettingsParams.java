/*
 * Request parameters for a settings update, extending RequestParams with a preference id, status,
 * type and value plus reward accounts and a connected account. Every field is a plain unchecked
 * value with no JSON annotations, so each stays null until a caller sets it.
 */
package models;

import java.util.ArrayList;

public class UpdateSettingsParams extends RequestParams {

	private String prefId;
	private String status;
	private String type;
	private String value;
	/**
	 * The list is stored as given, not copied, so later changes made by the caller show here.
	 */
	private ArrayList<RewardAccount> rewardAccounts;
	private ConnectedAccount connectedAccount;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPrefId() {
		return prefId;
	}

	public void setPrefId(String prefId) {
		this.prefId = prefId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<RewardAccount> getRewardAccounts() {
		return rewardAccounts;
	}

	public void setRewardAccounts(ArrayList<RewardAccount> rewardAccounts) {
		this.rewardAccounts = rewardAccounts;
	}

	public ConnectedAccount getConnectedAccount() {
		return connectedAccount;
	}

	public void setConnectedAccount(ConnectedAccount connectedAccount) {
		this.connectedAccount = connectedAccount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
