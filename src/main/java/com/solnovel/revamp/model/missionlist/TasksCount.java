package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

/**
 * The tasks_count of a mission list item (the server sends the number of tasks).
 * No caller reads its content, so it holds no fields and parcels as nothing.
 */
@JsonAdapter(Unread.class)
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
