/*
 * Read-only saved filter as parsed from JSON; every value, distance included, stays a string.
 */
package models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's saved mission filter. Mission types and brands are comma-separated id lists.
 */
public class Filters {
    @SerializedName("sort_by")
    private String sortBy;
    private String keyword;
    private String distance;
    /**
     * An id list such as "3,7"; this class does not split it.
     */
    @SerializedName("mission_type")
    private String missionType;
    private String brands;

    public String getSortBy() {
        return sortBy;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getDistance() {
        return distance;
    }

    public String getMissionType() {
        return missionType;
    }

    public String getBrands() {
        return brands;
    }
}
