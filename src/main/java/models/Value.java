package models;

import java.io.Serializable;

/**
 * An amount and its unit, e.g. 500 points.
 */
public class Value implements Serializable {
    private int digit;
    private String unit;

    public int getDigit() {
        return digit;
    }

    public String getUnit() {
        return unit;
    }
}
