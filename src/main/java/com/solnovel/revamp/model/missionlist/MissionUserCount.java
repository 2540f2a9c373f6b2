package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The missionusercount object of a mission list item.
 * No caller reads its content, so it holds no fields and parcels as nothing.
 */
public class MissionUserCount implements Parcelable {

    public static final Creator<MissionUserCount> CREATOR = new Creator<MissionUserCount>() {
        @Override
        public MissionUserCount createFromParcel(Parcel in) {
            return new MissionUserCount();
        }

        @Override
        public MissionUserCount[] newArray(int size) {
            return new MissionUserCount[size];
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
