package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The club list, or a message when there are no clubs.
 */
public class ClubsList extends ErrorResponse {
    @SerializedName("clubs_list")
    private ArrayList<Club> clubsList;
    @SerializedName("message_title")
    private String messageTitle;
    private String message;

    public ArrayList<Club> getClubsList() {
        return clubsList;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessage() {
        return message;
    }
}
