/*
 * Gson fills this crowd bean from JSON, and it can also travel between Android components as a
 * Parcelable. writeToParcel flattens the fields into a Parcel in a fixed order, and CREATOR
 * rebuilds the object through the protected Parcel constructor, which reads them back in that same
 * order. The two methods form one format, so a field added or moved in one must change the same
 * way in the other. Its fields and JSON keys are the same as AllCrowd's.
 */
package com.solnovel.revamp.model.crowdlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyCrowd implements Parcelable{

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
    @SerializedName("opacity")
    @Expose
    private Double opacity;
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
    @SerializedName("missiontype")
    @Expose
    private List<String> missiontype = null;

    /**
     * An empty constructor is declared here because the Parcel constructor below would otherwise
     * be the only one. It lets code build a blank instance and fill it through setters.
     */
    public MyCrowd() {

    }

    /**
     * Each read must come in exactly the order writeToParcel wrote it; a Parcel has no field
     * names, so one swapped line shifts every later value onto the wrong field.
     */
    protected MyCrowd(Parcel in) {
        id = in.readString();
        name = in.readString();
        brandName = in.readString();
        logo = in.readString();
        background = in.readString();
        // readValue is used because writeValue stored a type tag ahead of the value, which lets a
        // null opacity come back as null instead of failing or becoming 0.0.
        opacity = (Double)in.readValue(Double.class.getClassLoader());
        missionsCount = (Integer)in.readValue(Integer.class.getClassLoader());
        brandExperience = in.readString();
        brandCheck = in.readString();
        contentChallenge = in.readString();
        opinion = in.readString();
        socialShare = in.readString();
        // A list written as null comes back as null; otherwise the result is a new ArrayList, not
        // the instance that was written.
        missiontype = in.createStringArrayList();
    }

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

    public List<String> getMissiontype() {
        return missiontype;
    }

    public void setMissiontype(List<String> missiontype) {
        this.missiontype = missiontype;
    }

    /**
     * Android finds this public static CREATOR field by name to unparcel MyCrowd; createFromParcel
     * hands its Parcel to the constructor above.
     */
    public static final Creator<MyCrowd> CREATOR = new Creator<MyCrowd>() {
        @Override
        public MyCrowd createFromParcel(Parcel in) {
            return new MyCrowd(in);
        }

        @Override
        public MyCrowd[] newArray(int size) {
            return new MyCrowd[size];
        }
    };

    /**
     * Returning 0 says the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor. For example, opacity is
     * the sixth item written and must stay the sixth item read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(brandName);
        dest.writeString(logo);
        dest.writeString(background);
        // writeValue rather than writeDouble or writeInt lets a null opacity or missionsCount pass
        // through without unboxing.
        dest.writeValue(opacity);
        dest.writeValue(missionsCount);
        dest.writeString(brandExperience);
        dest.writeString(brandCheck);
        dest.writeString(contentChallenge);
        dest.writeString(opinion);
        dest.writeString(socialShare);
        dest.writeStringList(missiontype);
    }
}
