package models;

/**
 * One reason offered when a user abandons a mission.
 */
public class AbandonReason {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
