package models;

import java.util.ArrayList;

/**
 * One group of the user's missions (live, in review or completed).
 */
public class MyMissionsCategory {
    private String title;
    private ArrayList<MyMission> list;

    public String getTitle() {
        return title;
    }

    public ArrayList<MyMission> getList() {
        return list;
    }
}
