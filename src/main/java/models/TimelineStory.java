package models;

import com.google.gson.annotations.SerializedName;

/**
 * One story of the user's timeline. share is the text to share (empty when it cannot be shared);
 * a link in the story is marked with <a></a>.
 */
public class TimelineStory {
    private String title;
    private String story;
    @SerializedName("story_photo")
    private String storyPhoto;
    private String icon;
    private String reward;
    private String share;
    private String link;
    @SerializedName("deep_link")
    private String deepLink;
    private String time;
    private String since;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getStoryPhoto() {
        return storyPhoto;
    }

    public String getIcon() {
        return icon;
    }

    public String getReward() {
        return reward;
    }

    public String getShare() {
        return share;
    }

    public String getLink() {
        return link;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getTime() {
        return time;
    }

    public String getSince() {
        return since;
    }

    public boolean isRead() {
        return read;
    }
}
