/*
 * Request parameters for claiming a reward: the reward id, an account String and a reward account
 * id, added on top of RequestParams.
 */
package models;

public class ClaimRewardParam extends RequestParams{

	private String rewardId;
	/**
	 * Account value kept apart from rewardAccountId; both stay null until set.
	 */
	private String account;
	private String rewardAccountId;

	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

    public void setRewardAccountId(String rewardAccountId) {
        this.rewardAccountId = rewardAccountId;
    }

    public String getRewardAccountId() {
        return rewardAccountId;
    }
}
