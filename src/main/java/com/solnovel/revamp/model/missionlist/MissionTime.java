package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The mission_time object of a mission list item.
 * No caller reads its content, so it holds no fields and parcels as nothing.
 */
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
