/*
 * Pairs a title with a list of RewardDetails, plus an optional credit string and locked count, and
 * offers the same constants and constructor chain as OldRewardType. The four constructors funnel
 * into the two-argument one: the int form adds lockedCount, the String form adds credit, and the
 * four-argument form goes through the String form and then sets lockedCount. Omitted values stay
 * null or 0, and setters can fill them later.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardDetailsType implements Serializable {
    /**
     * UNLOCKED, LOCKED and RAFFLE name reward kinds, and PENDING and RECEIVED name statuses;
     * nothing in this class compares against them.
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

    public RewardDetailsType(String title, ArrayList<RewardDetails> list) {
        this.title = title;
        this.list = list;
    }

    public RewardDetailsType(String title, ArrayList<RewardDetails> list, int lockedCount) {
        this(title, list);
        this.lockedCount = lockedCount;
    }

    public RewardDetailsType(String title, ArrayList<RewardDetails> list, String credit) {
        this(title, list);
        this.credit = credit;
    }

    public RewardDetailsType(String title, ArrayList<RewardDetails> list, String credit, int lockedCount) {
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
