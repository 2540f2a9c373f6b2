/*
 * Decodes a reward history reply through Gson on top of ErrorResponse, giving pending and received
 * lists of RewardDetails with a credit string for each.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RewardHistoryResponse extends ErrorResponse {
    private ArrayList<RewardDetails> pending;
    private ArrayList<RewardDetails> received;
    /**
     * The two credit strings come straight from pending_credit and received_credit and are not
     * derived from the lists here; each is null if its key is absent.
     */
    @SerializedName("pending_credit")
    private String pendingCredit;
    @SerializedName("received_credit")
    private String receivedCredit;

    public ArrayList<RewardDetails> getPending() {
        return pending;
    }

    public void setPending(ArrayList<RewardDetails> pending) {
        this.pending = pending;
    }

    public ArrayList<RewardDetails> getReceived() {
        return received;
    }

    public void setReceived(ArrayList<RewardDetails> received) {
        this.received = received;
    }

    public String getPendingCredit() {
        return pendingCredit;
    }

    public void setPendingCredit(String pendingCredit) {
        this.pendingCredit = pendingCredit;
    }

    public String getReceivedCredit() {
        return receivedCredit;
    }

    public void setReceivedCredit(String receivedCredit) {
        this.receivedCredit = receivedCredit;
    }
}
