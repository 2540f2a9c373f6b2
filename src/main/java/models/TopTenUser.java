/*
 * A read-only row filled by Gson; order number, rank and missions stay strings as received.
 */
package models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a top-ten board. bgColor is HIGHLIGHTED on the signed-in user's own row.
 */
public class TopTenUser {
    /**
     * Compare bgColor to this with equals, not ==, since Gson builds a new String for each row.
     */
    public static final String HIGHLIGHTED = "highlighted";

    @SerializedName("order_no")
    private String orderNo;
    private String name;
    private String picture;
    private String rank;
    private String missions;
    /**
     * Null when the row has no bg_color key.
     */
    @SerializedName("bg_color")
    private String bgColor;

    public String getOrderNo() {
        return orderNo;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getRank() {
        return rank;
    }

    public String getMissions() {
        return missions;
    }

    public String getBgColor() {
        return bgColor;
    }
}
