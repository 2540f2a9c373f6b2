/*
 * Gson maps one JSON crowd object onto this plain bean by the keys in its SerializedName
 * annotations, and callers read it back through paired getters and setters. It holds no logic of
 * its own. MyCrowd declares the same thirteen fields under the same JSON keys, so a change to one
 * usually belongs in both.
 */
package com.solnovel.revamp.model.crowdlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllCrowd {

    /**
     * Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation; every
     * field here carries it, so all of them are read and written either way.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("background")
    @Expose
    private String background;
    /**
     * The boxed Double stays null when the JSON has no opacity key or holds null, so unboxing it
     * into a double without a check throws a NullPointerException.
     */
    @SerializedName("opacity")
    @Expose
    private Double opacity;
    /**
     * The count is a boxed Integer for the same reason: an absent key leaves it null rather than
     * 0.
     */
    @SerializedName("missions_count")
    @Expose
    private Integer missionsCount;
    @SerializedName("brand_experience")
    @Expose
    private String brandExperience;
    @SerializedName("brand_check")
    @Expose
    private String brandCheck;
    @SerializedName("content_challenge")
    @Expose
    private String contentChallenge;
    @SerializedName("opinion")
    @Expose
    private String opinion;
    @SerializedName("social_share")
    @Expose
    private String socialShare;
    /**
     * This stays null unless the JSON has a missiontype array, so iterate it only after a null
     * check.
     */
    @SerializedName("missiontype")
    @Expose
    private List<String> missiontype = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Double getOpacity() {
        return opacity;
    }

    public void setOpacity(Double opacity) {
        this.opacity = opacity;
    }

    public Integer getMissionsCount() {
        return missionsCount;
    }

    public void setMissionsCount(Integer missionsCount) {
        this.missionsCount = missionsCount;
    }

    public String getBrandExperience() {
        return brandExperience;
    }

    public void setBrandExperience(String brandExperience) {
        this.brandExperience = brandExperience;
    }

    public String getBrandCheck() {
        return brandCheck;
    }

    public void setBrandCheck(String brandCheck) {
        this.brandCheck = brandCheck;
    }

    public String getContentChallenge() {
        return contentChallenge;
    }

    public void setContentChallenge(String contentChallenge) {
        this.contentChallenge = contentChallenge;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getSocialShare() {
        return socialShare;
    }

    public void setSocialShare(String socialShare) {
        this.socialShare = socialShare;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show up in this object.
     */
    public List<String> getMissiontype() {
        return missiontype;
    }

    public void setMissiontype(List<String> missiontype) {
        this.missiontype = missiontype;
    }

}
