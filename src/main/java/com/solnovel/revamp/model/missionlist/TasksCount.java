package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tasks_count object of a mission list item.
 * No caller reads its content, so it holds no fields and parcels as nothing.
 */
public class TasksCount implements Parcelable {

    public static final Creator<TasksCount> CREATOR = new Creator<TasksCount>() {
        @Override
        public TasksCount createFromParcel(Parcel in) {
            return new TasksCount();
        }

        @Override
        public TasksCount[] newArray(int size) {
            return new TasksCount[size];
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
