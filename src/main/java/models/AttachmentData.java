/*
 * Serializable holder of the five strings of a social post's link preview, each with a plain
 * getter and setter.
 */
package models;

import java.io.Serializable;

/**
 * The link preview attached to a social post task: icon, title, text, photo and link.
 */
public class AttachmentData implements Serializable {
    /**
     * None of the fields is checked or defaulted, so any of them may be null.
     */
    private String icon;
    private String link;
    private String photo;
    private String text;
    private String title;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
