/*
 * An expiry length given as an int digit plus a unit String, made Serializable.
 */
package models;

import java.io.Serializable;

public class ExpiryDate implements Serializable {
	private int digit;
	private String unit;

	public int getDigit() {
		return digit;
	}

	public void setDigit(int digit) {
		this.digit = digit;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

    /**
     * Builds a new ExpiryDate from digit and unit instead of calling super.clone(), so no
     * exception actually arises; the unit String is shared, as Strings are immutable.
     */
    @Override
    protected ExpiryDate clone() throws CloneNotSupportedException {
        ExpiryDate expiryDate = new ExpiryDate();
        expiryDate.setDigit(this.digit);
        expiryDate.setUnit(this.unit);
        return expiryDate;
    }
}
