package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A rule to meet before starting a mission. locked is the status icon's URL; its file name ends
 * in "_locked" while the rule is not met.
 */
public class MissionRule implements Serializable, Cloneable {
    private String text;
    private String desc;
    private String icon;
    private String locked;
    @SerializedName("deep_link")
    private String deepLink;

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocked() {
        return locked;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * A shallow copy: the fields are strings and primitives, so the copy shares nothing mutable.
     */
    @Override
    public MissionRule clone() throws CloneNotSupportedException {
        return (MissionRule) super.clone();
    }
}
