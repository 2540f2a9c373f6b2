package models;

/**
 * One choice (mission type or brand) in the mission filter.
 */
public class FilterListItem {
    private String id;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
