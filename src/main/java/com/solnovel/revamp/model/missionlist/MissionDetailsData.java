/*
 * Gson maps a response with a mission key onto one MissionsList, on top of whatever ErrorResponse
 * declares.
 */
package com.solnovel.revamp.model.missionlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import models.ErrorResponse;

public class MissionDetailsData extends ErrorResponse {

    /**
     * The field name, the accessor names and the JSON key all differ; only the annotation ties
     * this field to the mission key.
     */
    @SerializedName("mission")
    @Expose
    private MissionsList missionListData;

    public MissionsList getMission() {
        return missionListData;
    }

    public void setMission(MissionsList missionListData) {
        this.missionListData = missionListData;
    }
}
