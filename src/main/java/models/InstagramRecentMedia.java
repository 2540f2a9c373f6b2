/*
 * Wraps the data array of a recent-media reply as a list of InstagramItem, which stays null until
 * set.
 */
package models;

import java.util.ArrayList;

public class InstagramRecentMedia {

    private ArrayList<InstagramItem> data;

    public ArrayList<InstagramItem> getData() {
        return data;
    }

    public void setData(ArrayList<InstagramItem> data) {
        this.data = data;
    }
}
