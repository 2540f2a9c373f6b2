/*
 * Groups a titled list of RewardDetails with an optional credit text and locked count, built
 * through one of four chained constructors. Each wider constructor delegates to a narrower one and
 * then sets its extra field, so a value the caller leaves out stays null (credit) or 0
 * (lockedCount). Because RewardDetails is Serializable too, an instance can be written out
 * together with the list it holds.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class OldRewardType implements Serializable {
    /**
     * String labels for reward kinds and statuses; this class never reads them itself.
     */
    public static final String UNLOCKED_TYPE = "UNLOCKED";
    public static final String LOCKED_TYPE = "LOCKED";
    public static final String RAFFLE_TYPE = "RAFFLE";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_RECEIVED = "RECEIVED";

    private String title;
    private ArrayList<RewardDetails> list;
    private String credit;
    private int lockedCount;

    public OldRewardType(String title, ArrayList<RewardDetails> list) {
        this.title = title;
        this.list = list;
    }

    public OldRewardType(String title, ArrayList<RewardDetails> list, int lockedCount) {
        this(title, list);
        this.lockedCount = lockedCount;
    }

    public OldRewardType(String title, ArrayList<RewardDetails> list, String credit) {
        this(title, list);
        this.credit = credit;
    }

    public OldRewardType(String title, ArrayList<RewardDetails> list, String credit, int lockedCount) {
        this(title, list, credit);
        this.lockedCount = lockedCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<RewardDetails> getList() {
        return list;
    }

    public void setList(ArrayList<RewardDetails> list) {
        this.list = list;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public int getLockedCount() {
        return lockedCount;
    }

    public void setLockedCount(int lockedCount) {
        this.lockedCount = lockedCount;
    }
}
