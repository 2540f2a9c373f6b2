package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A club (crowd): its branding, how many exclusive missions it has, whether the user joined it
 * and whether joining needs a code.
 */
public class Club implements Serializable, Cloneable {
    private String id;
    private String name;
    @SerializedName("brand_name")
    private String brandName;
    private String logo;
    private String icon;
    private String background;
    private float opacity;
    @SerializedName("exclusive_missions_count")
    private int exclusiveMissionsCount;
    private boolean joined;
    @SerializedName("enter_code")
    private boolean enterCode;
    @SerializedName("enter_code_title")
    private String enterCodeTitle;
    @SerializedName("enter_code_message")
    private String enterCodeMessage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackground() {
        return background;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getExclusiveMissionsCount() {
        return exclusiveMissionsCount;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public boolean isEnterCode() {
        return enterCode;
    }

    public String getEnterCodeTitle() {
        return enterCodeTitle;
    }

    public String getEnterCodeMessage() {
        return enterCodeMessage;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public Club clone() throws CloneNotSupportedException {
        return (Club) super.clone();
    }
}
