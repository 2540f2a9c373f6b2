/*
 * Holds two filter option lists on top of ErrorResponse: mission types from the missions_types key
 * and brands from brands. Either list stays null when its key is absent.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MissionFilter extends ErrorResponse {

    public ArrayList<FilterListItem> getMissionsTypes() {
        return missionsTypes;
    }

    public void setMissionsTypes(ArrayList<FilterListItem> missionsTypes) {
        this.missionsTypes = missionsTypes;
    }

    @SerializedName("missions_types")
    private ArrayList<FilterListItem> missionsTypes;

    public ArrayList<FilterListItem> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<FilterListItem> brands) {
        this.brands = brands;
    }

    private ArrayList<FilterListItem> brands;

}
