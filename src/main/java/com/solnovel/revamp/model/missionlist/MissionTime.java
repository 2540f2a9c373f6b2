package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

/**
 * The mission_time of a mission list item (the server sends the minutes, e.g. "60").
 * No caller reads its content, so it holds no fields and parcels as nothing.
 */
@JsonAdapter(Unread.class)
public class MissionTime implements Parcelable {

    public static final Creator<MissionTime> CREATOR = new Creator<MissionTime>() {
        @Override
        public MissionTime createFromParcel(Parcel in) {
            return new MissionTime();
        }

        @Override
        public MissionTime[] newArray(int size) {
            return new MissionTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
