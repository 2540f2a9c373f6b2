/*
 * A read-only holder for one crowd member; rank and points stay strings as received, so any
 * arithmetic needs parsing first.
 */
package models;

/**
 * A member of the user's crowd.
 */
public class Spotter {
    private String name;
    private String picture;
    private String rank;
    private String points;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getRank() {
        return rank;
    }

    public String getPoints() {
        return points;
    }
}
