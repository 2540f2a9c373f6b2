/*
 * Decodes a reward listing reply on top of ErrorResponse: unlocked, locked and raffle lists of
 * RewardDetails, a locked count, a history number, a redirect string and the user's credit. Only
 * locked_count and user_credit need @SerializedName, because the other keys match the Java field
 * names. Missing lists stay null and missing ints stay 0.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardsResponse extends ErrorResponse implements Serializable {
    private ArrayList<RewardDetails> unlocked;
    private ArrayList<RewardDetails> locked;
    private ArrayList<RewardDetails> raffles;

    @SerializedName("locked_count")
    private int lockedCount;
    /**
     * An int that stays 0 when the history key is absent.
     */
    private int history;

    @SerializedName("user_credit")
    private UserCredit userCredit;

    private String redirect;

    public UserCredit getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(UserCredit user_credit) {
        this.userCredit = user_credit;
    }

    public ArrayList<RewardDetails> getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(ArrayList<RewardDetails> unlocked) {
        this.unlocked = unlocked;
    }

    public ArrayList<RewardDetails> getLocked() {
        return locked;
    }

    public void setLocked(ArrayList<RewardDetails> locked) {
        this.locked = locked;
    }

    public ArrayList<RewardDetails> getRaffles() {
        return raffles;
    }

    public void setRaffles(ArrayList<RewardDetails> raffles) {
        this.raffles = raffles;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public int getLockedCount() {
        return lockedCount;
    }

    public void setLockedCount(int lockedCount) {
        this.lockedCount = lockedCount;
    }


    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    //user credits class
    public class UserCredit implements Serializable {
        /**
         * The credit is split into a unit string and a double value, such as 12.5, which callers
         * must combine for display. As an inner class, a UserCredit that is serialized also writes
         * out its enclosing RewardsResponse.
         */
        private String unit;
        private double value;

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
