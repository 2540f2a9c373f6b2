package com.solnovel.revamp.model.missionlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mission's type; the same object as models.MissionType, Parcelable for MissionsList.
 */
public class Type extends models.MissionType implements Parcelable {

    /**
     * Parcelled in its Serializable form, so every field of models.MissionType goes through.
     */
    public static final Creator<Type> CREATOR = new Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel in) {
            return (Type) in.readSerializable();
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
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
