/*
 * Decodes a list of RewardCategory entries, a history count and a user credit through Gson, on top
 * of ErrorResponse, reusing RewardsResponse.UserCredit for the credit.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardsCategories extends ErrorResponse implements Serializable {
    @SerializedName("categories")
    private ArrayList<RewardCategory> categories;

    @SerializedName("history_count")
    private int historyCount;

    @SerializedName("user_credit")
    private RewardsResponse.UserCredit userCredit;


    public ArrayList<RewardCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<RewardCategory> categories) {
        this.categories = categories;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public RewardsResponse.UserCredit getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(RewardsResponse.UserCredit userCredit) {
        this.userCredit = userCredit;
    }
}
