/*
 * Carries one mission's data, mapped from JSON by Gson. Keys named in @SerializedName fill the
 * matching fields, and under Gson's default naming the other fields are read by their own names.
 * Nested parts such as the reward, club, bonus, locations, rules, task types and icons are held as
 * their own model objects. Two missions are equal, and hash alike, when both are missions with
 * equal ids, so lists and hash sets of missions match by id alone. clone builds a copy field by
 * field and clones most nested objects and lists, so the copy can be edited without touching the
 * original.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of a Mission walks every non-transient field. Each non-null object it holds,
 * from a Screener to a MissionRule, must therefore also be Serializable, or writeObject throws
 * NotSerializableException.
 */
public class Mission extends ErrorResponse implements Serializable {


    public String getPinColor() {
        return pinColor;
    }

    public void setPinColor(String pinColor) {
        this.pinColor = pinColor;
    }

    /**
     * Read from the JSON key pin_color. This and the other annotated fields read snake_case keys,
     * while unannotated fields such as value, text and title use their own names under Gson's
     * default naming.
     */
    @SerializedName("pin_color")
    private String pinColor;
    @SerializedName("brand_name")
    private String brandName;
    @SerializedName("card_image")
    private String cardImage;
    @SerializedName("hidden_text")
    private String hiddenText;

    public HighlightRow getHighlightRow() {
        return highlightRow;
    }

    public void setHighlightRow(HighlightRow highlightRow) {
        this.highlightRow = highlightRow;
    }

    @SerializedName("highlight_row")
    private HighlightRow highlightRow;

    public String getMapIcon() {
        return mapIcon;
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    @SerializedName("map_icon")
    private String mapIcon;
    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }
    @SerializedName("share_msg")
    private String shareMessage;
    @Expose
    @SerializedName("screener")
    private Screener screener;
    @SerializedName("card_type")
    private String cardType;
    private String value;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHiddenText() {
        return hiddenText;
    }

    public void setHiddenText(String hiddenText) {
        this.hiddenText = hiddenText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    private String title;

    public String getLocationCoordinates() {
        return locationCoordinates;
    }

    public void setLocationCoordinates(String locationCoordinates) {
        this.locationCoordinates = locationCoordinates;
    }

    @SerializedName("location_coordinates")
    private String locationCoordinates;

    public ArrayList<TasksTypes> getTasksTypes() {
        return tasksTypes;
    }

    public void setTasksTypes(ArrayList<TasksTypes> tasksTypes) {
        this.tasksTypes = tasksTypes;
    }

    @SerializedName("tasks_types")
    private ArrayList<TasksTypes> tasksTypes;

    public int getTasksCount() {
        return tasksCount;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    /**
     * Stored as sent, and nothing here keeps it in step with tasksTypes. A missing tasks_count key
     * leaves 0.
     */
    @SerializedName("tasks_count")
    private int tasksCount;


    public boolean isStartEnabled() {
        return startEnabled;
    }

    public void setStartEnabled(boolean startEnabled) {
        this.startEnabled = startEnabled;
    }

    /**
     * A missing start_enabled key leaves this false.
     */
    @SerializedName("start_enabled")
    private boolean startEnabled;

    public Bonus getBonus() {
        return bonus;
    }

    public void setBonus(Bonus bonus) {
        this.bonus = bonus;
    }

    private Bonus bonus;

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    private Club club;

    private String instructions;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String logo;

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

    private ArrayList<Icon> icons;

    public ArrayList<Icon> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<Icon> icons) {
        this.icons = icons;
    }

    /**
     * Filled from the JSON key type, not missionType.
     */
    @SerializedName("type")
    private MissionType missionType;

    public MissionType getMissionType() {
        return missionType;
    }

    public void setMissionType(MissionType missionType) {
        this.missionType = missionType;
    }

    /**
     * An int code read from location_type; an absent key leaves 0.
     */
    @SerializedName("location_type")
    private int locationType;

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    @SerializedName("locations_list")
    private ArrayList<MissionLocation> locationList;

    public ArrayList<MissionLocation> getLocationList() {
        return locationList;
    }

    public void setLocationList(ArrayList<MissionLocation> locationList) {
        this.locationList = locationList;
    }

    private Reward reward;

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    @SerializedName("mission_time")
    private String missionTime;

    public String getMissionTime() {
        return missionTime;
    }

    public void setMissionTime(String missionTime) {
        this.missionTime = missionTime;
    }

    @SerializedName("expiry_date")
    private ExpiryDate expiryDate;

    public ExpiryDate getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(ExpiryDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * True only for a non-null Mission, a MyMission included, whose id equals this one's. The null
     * and type checks run first, so a null or foreign argument returns false before id is read.
     * When the argument is a Mission and this id is null, id.equals throws NullPointerException.
     */
    @Override
    public boolean equals(Object mission) {
        return !(mission == null || !(mission instanceof Mission)) && id.equals(((Mission) mission).getId());
    }

    /**
     * Builds the copy with new Mission() and setters rather than super.clone, so calling it on a
     * MyMission returns a plain Mission without the subclass fields. Only the fields set below are
     * copied. Title, text, cardType, value, screener, highlightRow, shareMessage, url, URL and the
     * others not named stay at their defaults in the copy.
     */
    @Override
    public Mission clone() throws CloneNotSupportedException {
        Mission mission = new Mission();
        if (pinColor != null) {
            mission.setPinColor(pinColor);
        }
        if (mapIcon != null) {
            mission.setMapIcon(mapIcon);
        }
        if (bonus != null) {
            mission.setBonus(this.bonus.clone());
        }
        if (club != null) {
            mission.setClub(this.club.clone());
        }
        mission.setBrandName(brandName);
        // The same ExpiryDate object is set on the copy, so a change made to it through either
        // mission shows in both.
        if (expiryDate != null) {
            mission.setExpiryDate(getExpiryDate());
        }
        // Builds a fresh list with each element cloned, so adding to or editing the copy's icons
        // leaves the original's alone. A null element would throw NullPointerException at
        // icon.clone().
        if (icons != null) {
            ArrayList<Icon> iconList = new ArrayList<>();
            for (Icon icon : icons) {
                iconList.add(icon.clone());
            }
            mission.setIcons(iconList);
        }
        mission.setId(id);
        mission.setInstructions(instructions);
        // locationList, missionType and reward are copied only when set, like the other optional
        // fields.
        if (locationList != null) {
            ArrayList<MissionLocation> locations = new ArrayList<MissionLocation>();
            for (MissionLocation missionLocation : getLocationList()) {
                locations.add(missionLocation.clone());
            }
            mission.setLocationList(locations);
        }

        // Strings and primitives are copied as they are. A String cannot change, so sharing one
        // between the two missions cannot link later edits.
        mission.setLocationName(locationName);
        mission.setLocationType(locationType);
        mission.setLogo(logo);
        mission.setMissionTime(missionTime);
        mission.setMissionType(missionType != null ? missionType.clone() : null);
        mission.setName(name);
        mission.setReward(reward != null ? reward.clone() : null);
        mission.setStartEnabled(startEnabled);
        mission.setTasksCount(tasksCount);
        if (rules != null) {
            ArrayList<MissionRule> missionRules = new ArrayList<>();
            for (MissionRule missionRule : rules) {
                missionRules.add(missionRule.clone());
            }
            mission.setRules(missionRules);
        }
        if (tasksTypes != null) {
            ArrayList<TasksTypes> types = new ArrayList<>();
            // The loop variable shadows the tasksTypes field only inside the loop body, so the
            // expression after the colon still iterates the field's list.
            for (TasksTypes tasksTypes : tasksTypes) {
                types.add(tasksTypes.clone());
            }
            mission.setTasksTypes(types);
        }
        return mission;
    }

    @Override
    public int hashCode() {
        // Hashes the id string, and a null id hashes to 0. Equal ids give equal hashes, which
        // keeps this consistent with equals.
        return getId() == null ? 0 : getId().hashCode();
    }

    private ArrayList<MissionRule> rules;

    public ArrayList<MissionRule> getRules() {
        return rules;
    }

    public void setRules(ArrayList<MissionRule> rules) {
        this.rules = rules;
    }

    @SerializedName("location_name")
    private String locationName;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


    private boolean cardScratched;

    public boolean getCardScratched() {
        return cardScratched;
    }

    public void setCardScratched(boolean cardScratched) {
        this.cardScratched = cardScratched;
    }

    public String getCountyImage() {
        return countyImage;
    }

    public void setCountyImage(String countyImage) {
        this.countyImage = countyImage;
    }

    /**
     * The field name is countyImage but the JSON key is country_image; the getter and setter keep
     * the countyImage spelling.
     */
    @SerializedName("country_image")
    private String countyImage;

    public String getCountryName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Filled from country_name. It is read through getCountryName but written through
     * setCountyName, so a search for one spelling misses the other.
     */
    @SerializedName("country_name")
    private String countyName;

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    private String done;

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    private String question;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * URL and url are two independent fields. Gson matches names case-sensitively, so under
     * default naming a JSON key URL fills only this field and url only the next one.
     */
    private String URL;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    private String thumb;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Screener getScreener() {
        return screener;
    }

    public void setScreener(Screener screener) {
        this.screener = screener;
    }
}
