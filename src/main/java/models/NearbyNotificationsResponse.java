package models;

/**
 * Reply to the nearby notification check: how many missions are near and the message to show.
 */
public class NearbyNotificationsResponse extends ErrorResponse {
    private int count;
    private String message;

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }
}
