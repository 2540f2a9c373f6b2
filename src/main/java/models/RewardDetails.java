/*
 * Extends RewardDetailsBase with a date, its display prefix, a list of Prize objects and
 * instructions. It is Serializable, so the Serializable grouping classes that hold lists of it can
 * be written out whole.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardDetails extends RewardDetailsBase implements Serializable {

    private String date;
    /**
     * Decoded separately from date under the key date_prefix; nothing here joins the two into one
     * string.
     */
    @SerializedName("date_prefix")
    private String datePrefix;
    private ArrayList<Prize> prizes;
    private String instructions;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<Prize> getPrizes() {
        return prizes;
    }

    public void setPrizes(ArrayList<Prize> prizes) {
        this.prizes = prizes;
    }

    public String getDatePrefix() {
        return datePrefix;
    }

    public void setDatePrefix(String datePrefix) {
        this.datePrefix = datePrefix;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
