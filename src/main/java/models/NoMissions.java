package models;

/**
 * What My Missions shows when the user has none: a title, a message and a mission to suggest.
 */
public class NoMissions {
    private String title;
    private String message;
    private Mission mission;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Mission getMission() {
        return mission;
    }
}
