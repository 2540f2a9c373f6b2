/*
 * Category with the name, icon and id from NameIconId plus the user's rank read from the user_rank
 * key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category extends NameIconId implements Serializable {
    /**
     * Reads as 0 when the key is absent.
     */
    @SerializedName("user_rank")
    private int userRank;

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }
}
