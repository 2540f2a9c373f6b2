package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mission's reward; the same object as models.Reward, Parcelable for MissionsList.
 */
public class Reward extends models.Reward implements Parcelable {

    /**
     * Parcelled in its Serializable form, so every field of models.Reward goes through.
     */
    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return (Reward) in.readSerializable();
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
