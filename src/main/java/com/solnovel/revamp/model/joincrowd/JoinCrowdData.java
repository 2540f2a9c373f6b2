/*
 * Gson fills this wrapper from a JSON object with one club key, and Android can pass it between
 * components as a Parcelable. Its whole parcel format is one nested Parcelable written and read in
 * matching calls.
 */
package com.solnovel.revamp.model.joincrowd;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JoinCrowdData implements Parcelable {

    @SerializedName("club")
    @Expose
    private Club club;

    public JoinCrowdData() {

    }

    protected JoinCrowdData(Parcel in) {
        // Passing Club's class loader lets the Parcel load the nested class when it rebuilds it; a
        // club written as null reads back as null.
        club = in.readParcelable(Club.class.getClassLoader());
    }

    /**
     * The Parcelable mechanism needs this public static CREATOR to rebuild JoinCrowdData; it
     * delegates to the Parcel constructor above.
     */
    public static final Creator<JoinCrowdData> CREATOR = new Creator<JoinCrowdData>() {
        @Override
        public JoinCrowdData createFromParcel(Parcel in) {
            return new JoinCrowdData(in);
        }

        @Override
        public JoinCrowdData[] newArray(int size) {
            return new JoinCrowdData[size];
        }
    };

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The caller's flags are forwarded so the nested club is written under the same conditions
        // as its parent.
        dest.writeParcelable(club, flags);
    }
}
