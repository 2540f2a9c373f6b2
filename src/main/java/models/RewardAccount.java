package models;

import java.io.Serializable;

/**
 * An account the user gets rewards paid to; value is the user's account id there.
 */
public class RewardAccount implements Serializable {
    private String name;
    private String icon;
    private String value;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
