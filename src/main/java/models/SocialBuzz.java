package models;

/**
 * The social reach of a mission result: people reached, actions and the percentage.
 */
public class SocialBuzz {
    private boolean show;
    private String value;
    private String unit;
    private String people;
    private String actions;
    private String percentage;

    public boolean isShow() {
        return show;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getPeople() {
        return people;
    }

    public String getActions() {
        return actions;
    }

    public String getPercentage() {
        return percentage;
    }
}
