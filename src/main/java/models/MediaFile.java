/*
 * Bundles a local media File with the task id and social post id it relates to, its file name, a
 * choose-from String and crop indices. All fields are plain mutable values that stay null until
 * set.
 */
package models;

import java.io.File;

public class MediaFile {
    private File mediaFile;
    private String taskId;
    private String socialPostId;
    /**
     * The file name is stored apart from mediaFile, so it can differ from the File's own name.
     */
    private String fileName;
    /**
     * A free String with no allowed values enforced here.
     */
    private String chooseFrom;
    /**
     * Crop indices are kept as one unparsed String; nothing here splits or checks them.
     */
    private String cropIndices;

    public String getTaskId() {
        return taskId;
    }

    public File getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(File mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSocialPostId() {
        return socialPostId;
    }

    public void setSocialPostId(String socialPostId) {
        this.socialPostId = socialPostId;
    }

    public void setChooseFrom(String chooseFrom) {
        this.chooseFrom = chooseFrom;
    }

    public String getChooseFrom() {
        return chooseFrom;
    }

    public void setCropIndices(String cropIndices) {
        this.cropIndices = cropIndices;
    }

    public String getCropIndices() {
        return cropIndices;
    }
}
