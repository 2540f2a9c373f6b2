package models;

/**
 * A badge and the user's progress towards it, in percent.
 */
public class Badge {
    private String name;
    private String icon;
    private String instructions;
    private int progress;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstructions() {
        return instructions;
    }

    public int getProgress() {
        return progress;
    }
}
