/*
 * Works like RewardDetailsType, but its list holds Card objects, grouped under a title with an
 * optional credit string and locked count. The constructors chain toward the two-argument form,
 * each adding one field, so new RewardType(title, cards, 3) has lockedCount 3 and credit null. As
 * a Serializable class, it can be written out only if the Card objects it holds are serializable
 * as well.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardType implements Serializable {
    public static final String UNLOCKED_TYPE = "UNLOCKED";
    public static final String LOCKED_TYPE = "LOCKED";
    public static final String RAFFLE_TYPE = "RAFFLE";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_RECEIVED = "RECEIVED";

    private String title;
    /**
     * Held by reference, so later changes to the list that was passed in show through getList.
     */
    private ArrayList<Card> list;
    private String credit;
    private int lockedCount;

    public RewardType(String title, ArrayList<Card> list) {
        this.title = title;
        this.list = list;
    }

    public RewardType(String title, ArrayList<Card> list, int lockedCount) {
        this(title, list);
        this.lockedCount = lockedCount;
    }

    public RewardType(String title, ArrayList<Card> list, String credit) {
        this(title, list);
        this.credit = credit;
    }

    public RewardType(String title, ArrayList<Card> list, String credit, int lockedCount) {
        this(title, list, credit);
        this.lockedCount = lockedCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Card> getList() {
        return list;
    }

    public void setList(ArrayList<Card> list) {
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
