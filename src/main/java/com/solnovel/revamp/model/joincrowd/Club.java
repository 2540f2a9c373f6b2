package com.solnovel.revamp.model.joincrowd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The club of a join-crowd reply; the same object as models.Club, Parcelable for JoinCrowdData.
 */
public class Club extends models.Club implements Parcelable {

    /**
     * Parcelled in its Serializable form, so every field of models.Club goes through.
     */
    public static final Creator<Club> CREATOR = new Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel in) {
            return (Club) in.readSerializable();
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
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
