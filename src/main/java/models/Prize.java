package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A prize of a raffle reward and how many are left.
 */
public class Prize implements Serializable {
    private String title;
    private String value;
    @SerializedName("available_count")
    private int availableCount;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getAvailableCount() {
        return availableCount;
    }
}
