/*
 * Gson maps a mission-list response onto this bean. It holds a club array, a missions_list array
 * and three no_missions strings, and inherits ErrorResponse's members. The class only stores
 * values; callers decide which fields to show.
 */
package com.solnovel.revamp.model.missionlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import models.ErrorResponse;

public class MissionListData extends ErrorResponse {

    /**
     * Here club is a list, unlike the single club in JoinCrowdData, so a response must send it as
     * a JSON array for Gson to bind it.
     */
    @SerializedName("club")
    @Expose
    private List<Club> club = null;
    /**
     * The list stays null rather than empty when missions_list is absent, so a null check must
     * come before iterating or asking its size.
     */
    @SerializedName("missions_list")
    @Expose
    private List<MissionsList> missionsList = null;
    /**
     * The three no_missions fields are plain strings copied from the response. Nothing here fills
     * or checks them, and each is null when its key is missing.
     */
    @SerializedName("no_missions_icon")
    @Expose
    private String noMissionsIcon;
    @SerializedName("no_missions_title")
    @Expose
    private String noMissionsTitle;
    @SerializedName("no_missions_message")
    @Expose
    private String noMissionsMessage;

    public List<Club> getClub() {
        return club;
    }

    public void setClub(List<Club> club) {
        this.club = club;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public List<MissionsList> getMissionsList() {
        return missionsList;
    }

    public void setMissionsList(List<MissionsList> missionsList) {
        this.missionsList = missionsList;
    }

    public String getNoMissionsIcon() {
        return noMissionsIcon;
    }

    public void setNoMissionsIcon(String noMissionsIcon) {
        this.noMissionsIcon = noMissionsIcon;
    }

    public String getNoMissionsTitle() {
        return noMissionsTitle;
    }

    public void setNoMissionsTitle(String noMissionsTitle) {
        this.noMissionsTitle = noMissionsTitle;
    }

    public String getNoMissionsMessage() {
        return noMissionsMessage;
    }

    public void setNoMissionsMessage(String noMissionsMessage) {
        this.noMissionsMessage = noMissionsMessage;
    }
}
