/*
 * Holds one task item as Gson reads it, with setters on every field except thumbnail so code can
 * also build an item itself. thumb and thumbnail come from two different JSON keys and are never
 * merged, so a reader must check the one the server fills.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item a task shows: a photo or video (value, thumb, thumbnail) or a social post (user,
 * picture, text, date and an attached link). bitmap marks a value that is a local image file.
 */
public class TaskData implements Serializable, Cloneable {
    private String id;
    private String value;
    private String thumb;
    private String thumbnail;
    /**
     * The social-post fields use snake_case JSON keys, so each needs its SerializedName to be
     * filled.
     */
    @SerializedName("user_name")
    private String userName;
    @SerializedName("profile_pic")
    private String profilePic;
    @SerializedName("post_text")
    private String postText;
    private String date;
    @SerializedName("attachment_type")
    private String attachmentType;
    /**
     * The only field that is neither a string nor a primitive, and so the only one a clone shares
     * with its source.
     */
    @SerializedName("attachment_data")
    private AttachmentData attachmentData;
    /**
     * Defaults to false, so an item read from JSON without a bitmap key counts as not a local file
     * until setBitmap(true) is called.
     */
    private boolean bitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttachmentData getAttachmentData() {
        return attachmentData;
    }

    public void setAttachmentData(AttachmentData attachmentData) {
        this.attachmentData = attachmentData;
    }

    public boolean isBitmap() {
        return bitmap;
    }

    public void setBitmap(boolean bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A shallow copy: the copy shares the AttachmentData object.
     */
    @Override
    public TaskData clone() throws CloneNotSupportedException {
        // super.clone copies each field as is; any change made inside the shared AttachmentData
        // shows in both objects, while setAttachmentData on the copy leaves the source's reference
        // alone.
        return (TaskData) super.clone();
    }
}
