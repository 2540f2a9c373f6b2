package models;

import java.io.Serializable;

/**
 * Reply to the mission details call: the mission.
 */
public class MissionDetails extends ErrorResponse implements Serializable {
    private Mission mission;

    public Mission getMission() {
        return mission;
    }
}
