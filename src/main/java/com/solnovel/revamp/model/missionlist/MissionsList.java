/*
 * Holds one mission record as Gson maps it from JSON and lets it travel between Android components
 * as a Parcelable. Gson fills the fields by their @SerializedName keys, usually through the
 * no-argument constructor. The record is flattened by writeToParcel and rebuilt by the Parcel
 * constructor, which CREATOR calls. Those two methods must handle the fields in exactly the same
 * order and with matching read/write calls, because a Parcel carries values by position, not by
 * name. Apart from parceling, the class only holds state through plain getters and setters.
 */
package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import models.ExpiryDate;

public class MissionsList implements Parcelable{

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    /**
     * Boxed Boolean rather than boolean, so a payload without this key leaves it null, which is
     * distinct from false; writeValue and readValue keep that null across a parcel.
     */
    @SerializedName("stealth_mode")
    @Expose
    private Boolean stealthMode;
    @SerializedName("brand_id")
    @Expose
    private String brandId;
    @SerializedName("club_id")
    @Expose
    private String clubId;
    @SerializedName("country_id")
    @Expose
    private String countryId;
    @SerializedName("logo")
    @Expose
    private String logo;
    /**
     * Starts as null and stays null when the JSON has no "icons" key, so callers of getIcons must
     * expect null on a freshly parsed object. After unparceling it is always a list, because the
     * Parcel constructor allocates one before reading.
     */
    @SerializedName("icons")
    @Expose
    private List<Icon> icons = null;
    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("pin_color")
    @Expose
    private String pinColor;

    @SerializedName("targetted_campaign_id")
    @Expose
    private String targettedCampaignId;

    @SerializedName("bonus_type")
    @Expose
    private String bonusType;
    @SerializedName("bonus_value")
    @Expose
    private String bonusValue;
    @SerializedName("type")
    @Expose
    private Type type;
    /**
     * Two date fields under different keys are kept side by side: this one is the raw string from
     * "expire_date", and expiryDate holds the object parsed from "expiry_date". They are parceled
     * independently, so setting one never updates the other.
     */
    @SerializedName("expire_date")
    @Expose
    private String expireDate;
    @SerializedName("expiry_date")
    @Expose
    private ExpiryDate expiryDate;
    /**
     * Boxed Integer, so a missing value stays null instead of becoming 0; it is parceled with
     * writeValue for that reason.
     */
    @SerializedName("location_type")
    @Expose
    private Integer locationType;
    @SerializedName("locations_list")
    @Expose
    private List<LocationsList> locationsList = null;
    @SerializedName("social_rules")
    @Expose
    private String socialRules;
    @SerializedName("reward")
    @Expose
    private Reward reward;
    @SerializedName("map_icon")
    @Expose
    private String mapIcon;

    @SerializedName("mission_time")
    @Expose
    private MissionTime missionTime;

    @SerializedName("mission_status")
    @Expose
    private String missionStatus;
    @SerializedName("reward_text")
    @Expose
    private String rewardText;
    @SerializedName("share_msg")
    @Expose
    private String shareMsg;

    @SerializedName("rsvp")
    @Expose
    private String rsvp;

    @SerializedName("kit")
    @Expose
    private String kit;

    @SerializedName("application")
    @Expose
    private String application;

    @SerializedName("qualifying")
    @Expose
    private String qualifying;
    @SerializedName("brand_experience_id")
    @Expose
    private String brandExperienceId;
    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("no_welcome")
    @Expose
    private String noWelcome;

    @SerializedName("instructions")
    @Expose
    private String instructions;
    @SerializedName("location_coordinates")
    @Expose
    private String locationCoordinates;
    @SerializedName("location_name")
    @Expose
    private String locationName;

    @SerializedName("background")
    @Expose
    private String background;


    /**
     * Primitive boolean: a missing JSON key leaves it false, and it cannot be null. It is parceled
     * as a single byte rather than through writeValue.
     */
    @SerializedName("is_new")
    @Expose
    private boolean isNew;


    @SerializedName("locked")
    @Expose
    private boolean locked;


    @SerializedName("mission_type")
    @Expose
    private String missionType;

    /**
     * These three counters are boxed so "absent" (null) stays distinguishable from zero, both
     * after Gson parsing and after a parcel round trip through writeValue and readValue.
     */
    @SerializedName("replies")
    @Expose
    private Integer replies;


    @SerializedName("comments")
    @Expose
    private Integer comments;


    @SerializedName("count")
    @Expose
    private Integer count;



    @SerializedName("start_enabled")
    @Expose
    private boolean startEnabled;

    @SerializedName("rules")
    @Expose
    private List<Rule> rules = null;

    @SerializedName("missionusercount")
    @Expose
    private MissionUserCount missionUserCount;

    @SerializedName("tasks_types")
    @Expose
    private List<TasksType> tasksTypes = null;


    @SerializedName("tasks_count")
    @Expose
    private TasksCount tasksCount;

    /**
     * Rebuilds the object by reading values in the exact sequence writeToParcel wrote them. Each
     * read consumes the next value in the stream. If a field is added to only one side, or two
     * writes are swapped, every later read gets the wrong data. For example, an extra writeString
     * placed before isNew would make readByte read part of that string.
     */
    protected MissionsList(Parcel in) {
        id = in.readString();
        name = in.readString();
        brandName = in.readString();
        // readValue reads back the type tag that writeValue stored, so a null stealthMode comes
        // back as null; the class loader argument is used to resolve the stored type.
        stealthMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        brandId = in.readString();
        clubId = in.readString();
        countryId = in.readString();
        logo = in.readString();
        // readList appends into a list it is given, so a new ArrayList is created first. This also
        // means the unparceled field is always a list, whereas a Gson-created object may still
        // hold null here.
        icons = new ArrayList<Icon>();
        in.readList(icons, Icon.class.getClassLoader());
        gender = in.readString();
        pinColor = in.readString();
        targettedCampaignId = in.readString();
        bonusType = in.readString();
        bonusValue = in.readString();
        // readParcelable returns null when the writer passed a null Type, so getType can still
        // return null after unparceling.
        type = (Type) in.readParcelable(Type.class.getClassLoader());
        expireDate = in.readString();
        // Read with readSerializable to match writeSerializable; this requires ExpiryDate to be
        // Serializable, because writeSerializable only accepts that type.
        expiryDate = (ExpiryDate) in.readSerializable();
        locationType = (Integer) in.readValue(Integer.class.getClassLoader());
        locationsList = new ArrayList<LocationsList>();
        in.readList(locationsList, LocationsList.class.getClassLoader());
        socialRules = in.readString();
        reward = (Reward) in.readParcelable(Reward.class.getClassLoader());
        mapIcon = in.readString();

        missionTime = (MissionTime) in.readParcelable(MissionTime.class.getClassLoader());
        missionStatus = in.readString();
        rewardText = in.readString();
        shareMsg = in.readString();
        rsvp = in.readString();
        kit = in.readString();
        application = in.readString();
        qualifying = in.readString();
        brandExperienceId = in.readString();
        userId = in.readString();
        noWelcome = in.readString();

        instructions = in.readString();
        locationCoordinates = in.readString();
        locationName = in.readString();
        background = in.readString();

        // Booleans are stored as one byte each. writeToParcel writes 1 for true and 0 for false,
        // and here any non-zero byte reads as true.
        isNew = in.readByte()!=0;
        locked = in.readByte()!=0;
        missionType= in.readString();


        replies = (Integer) in.readValue(Integer.class.getClassLoader());
        comments = (Integer) in.readValue(Integer.class.getClassLoader());
        count = (Integer) in.readValue(Integer.class.getClassLoader());

        // startEnabled is read after the three Integer counters because it was written after them;
        // moving either line alone breaks every later read.
        startEnabled = in.readByte()!=0;

        rules = new ArrayList<Rule>();
        in.readList(rules, Rule.class.getClassLoader());


        missionUserCount = (MissionUserCount) in.readParcelable(MissionUserCount.class.getClassLoader());


        tasksTypes = new ArrayList<TasksType>();
        in.readList(tasksTypes, TasksType.class.getClassLoader());

        // tasksCount is the last value in the stream; new fields should be appended after it on
        // both sides, in matching positions.
        tasksCount = (TasksCount) in.readParcelable(TasksCount.class.getClassLoader());

    }

    /**
     * Gson uses this no-argument constructor, so fields whose keys are absent from the JSON keep
     * their Java defaults: null for object and list fields, false for primitive booleans.
     */
    public MissionsList() {

    }

    public MissionUserCount getMissionUserCount() {
        return missionUserCount;
    }

    public void setMissionUserCount(MissionUserCount missionUserCount) {
        this.missionUserCount = missionUserCount;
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

    public Boolean getStealthMode() {
        return stealthMode;
    }

    public void setStealthMode(Boolean stealthMode) {
        this.stealthMode = stealthMode;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are visible
     * through this object.
     */
    public List<Icon> getIcons() {
        return icons;
    }

    public void setIcons(List<Icon> icons) {
        this.icons = icons;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPinColor() {
        return pinColor;
    }

    public void setPinColor(String pinColor) {
        this.pinColor = pinColor;
    }

    public String getTargettedCampaignId() {
        return targettedCampaignId;
    }

    public void setTargettedCampaignId(String targettedCampaignId) {
        this.targettedCampaignId = targettedCampaignId;
    }

    public String getBonusType() {
        return bonusType;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public String getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(String bonusValue) {
        this.bonusValue = bonusValue;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public ExpiryDate getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(ExpiryDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public void setLocationType(Integer locationType) {
        this.locationType = locationType;
    }

    public String getSocialRules() {
        return socialRules;
    }

    public void setSocialRules(String socialRules) {
        this.socialRules = socialRules;
    }

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public String getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    public String getMissionStatus() {
        return missionStatus;
    }

    public void setMissionStatus(String missionStatus) {
        this.missionStatus = missionStatus;
    }

    public String getRewardText() {
        return rewardText;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getRsvp() {
        return rsvp;
    }

    public void setRsvp(String rsvp) {
        this.rsvp = rsvp;
    }

    public String getKit() {
        return kit;
    }

    public void setKit(String kit) {
        this.kit = kit;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getQualifying() {
        return qualifying;
    }

    public void setQualifying(String qualifying) {
        this.qualifying = qualifying;
    }

    public String getBrandExperienceId() {
        return brandExperienceId;
    }

    public void setBrandExperienceId(String brandExperienceId) {
        this.brandExperienceId = brandExperienceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNoWelcome() {
        return noWelcome;
    }

    public void setNoWelcome(String noWelcome) {
        this.noWelcome = noWelcome;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getLocationCoordinates() {
        return locationCoordinates;
    }

    public void setLocationCoordinates(String locationCoordinates) {
        this.locationCoordinates = locationCoordinates;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getMissionType() {
        return missionType;
    }

    public void setMissionType(String missionType) {
        this.missionType = missionType;
    }

    public Integer getReplies() {
        return replies;
    }

    public void setReplies(Integer replies) {
        this.replies = replies;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Gson reads and writes fields directly, so the unusual accessor names isNew and setNew do not
     * affect the "is_new" JSON key.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public List<LocationsList> getLocationsList() {
        return locationsList;
    }

    public void setLocationsList(List<LocationsList> locationsList) {
        this.locationsList = locationsList;
    }

    public boolean isStartEnabled() {
        return startEnabled;
    }

    public void setStartEnabled(boolean startEnabled) {
        this.startEnabled = startEnabled;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public MissionTime getMissionTime() {
        return missionTime;
    }

    public void setMissionTime(MissionTime missionTime) {
        this.missionTime = missionTime;
    }

    public List<TasksType> getTasksTypes() {
        return tasksTypes;
    }

    public void setTasksTypes(List<TasksType> tasksTypes) {
        this.tasksTypes = tasksTypes;
    }

    public TasksCount getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(TasksCount tasksCount) {
        this.tasksCount = tasksCount;
    }


    /**
     * Returns 0 because none of the values written below are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one-for-one. The
     * flags argument is passed on to each nested Parcelable so that they get the same write
     * context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(brandName);
        // writeValue stores a type tag before the value, which is how a null Boolean survives the
        // round trip when writeString cannot be used.
        dest.writeValue(stealthMode);
        dest.writeString(brandId);
        dest.writeString(clubId);
        dest.writeString(countryId);
        dest.writeString(logo);

        // writeList writes the size and then each element through writeValue, so every Icon must
        // be a type writeValue supports, otherwise the write throws.
        dest.writeList(icons);

        dest.writeString(gender);
        dest.writeString(pinColor);
        dest.writeString(targettedCampaignId);
        dest.writeString(bonusType);
        dest.writeString(bonusValue);
        // writeParcelable records the object's class name before its contents; a null Type is
        // written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(type, flags);
        dest.writeString(expireDate);
        // Uses Java serialization rather than Parcelable for ExpiryDate, so its parceled form
        // depends on ExpiryDate's serialized fields.
        dest.writeSerializable(expiryDate);
        dest.writeValue(locationType);
        dest.writeList(locationsList);

        dest.writeString(socialRules);
        dest.writeParcelable(reward, flags);
        dest.writeString(mapIcon);

        dest.writeParcelable(missionTime, flags);
        dest.writeString(missionStatus);
        dest.writeString(rewardText);
        dest.writeString(shareMsg);
        dest.writeString(rsvp);
        dest.writeString(kit);
        dest.writeString(application);
        dest.writeString(qualifying);
        dest.writeString(brandExperienceId);
        dest.writeString(userId);
        dest.writeString(noWelcome);
        dest.writeString(instructions);
        dest.writeString(locationCoordinates);
        dest.writeString(locationName);
        dest.writeString(background);

        // Encodes isNew and locked as 1 or 0 in that order, matching the two readByte calls in the
        // constructor.
        dest.writeByte((byte) (isNew? 0x1 : 0x0));
        dest.writeByte((byte) (locked? 0x1 : 0x0));

        dest.writeString(missionType);


        dest.writeValue(replies);
        dest.writeValue(comments);
        dest.writeValue(count);

        dest.writeByte((byte) (startEnabled? 0x1 : 0x0));


        // rules, missionUserCount, tasksTypes and tasksCount follow startEnabled in the stream in
        // this order, mirroring the end of the constructor.
        dest.writeList(rules);


        dest.writeParcelable(missionUserCount, flags);


        dest.writeList(tasksTypes);

        dest.writeParcelable(tasksCount, flags);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, for
     * example from Intent extras or nested readParcelable calls, so this field must keep its exact
     * name and modifiers.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MissionsList> CREATOR = new Parcelable.Creator<MissionsList>() {
        @Override
        public MissionsList createFromParcel(Parcel in) {
            // Passes the Parcel to the protected constructor, which reads it from the current
            // position.
            return new MissionsList(in);
        }

        @Override
        public MissionsList[] newArray(int size) {
            return new MissionsList[size];
        }
    };
}
