/*
 * Gson fills the one list from the notification_data key of the reply; getNotificationData returns
 * that same list, not a copy.
 */
package com.solnovel.revamp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnovel.revamp.model.setting.NotificationData;

import java.util.List;

/**
 * One page of the user's notification list.
 */
public class NotificationDataResponse {
    @SerializedName("notification_data")
    @Expose
    private List<NotificationData> notificationData;

    public List<NotificationData> getNotificationData() {
        // This is null when the key is absent from the reply.
        return notificationData;
    }
}
