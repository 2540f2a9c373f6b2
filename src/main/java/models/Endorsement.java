package models;

/**
 * An endorsement icon shown on a mission result.
 */
public class Endorsement {
    private String icon;

    public String getIcon() {
        return icon;
    }
}
