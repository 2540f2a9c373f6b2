package com.solnovel.revamp.model.setting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification of the list. date is "yyyy-MM-dd HH:mm:ss"; deeplink is opened on tap and
 * opened tells whether the user has already opened it.
 */
public class NotificationData {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("deeplink")
    @Expose
    private String deeplink;
    @SerializedName("opened")
    @Expose
    private boolean opened;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public boolean isOpened() {
        return opened;
    }
}
