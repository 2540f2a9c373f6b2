package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One club's page: the club (first element of the list) and its missions, or a message when
 * there are none.
 */
public class ClubDetails extends ErrorResponse {
    private ArrayList<Club> club;
    @SerializedName("missions_list")
    private ArrayList<Mission> missionsList;
    @SerializedName("message_title")
    private String messageTitle;
    private String message;

    public ArrayList<Club> getClub() {
        return club;
    }

    public ArrayList<Mission> getMissionsList() {
        return missionsList;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessage() {
        return message;
    }
}
