package models;

/**
 * One amount earned by a mission.
 */
public class Earn {
    private String value;
    private String unit;

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
