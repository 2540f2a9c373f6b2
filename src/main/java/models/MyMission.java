/*
 * Extends Mission with the fields of a user mission: times, a numeric user mission id, an icon, a
 * mark, a MissionStatus and a user location. Gson fills both this class's fields and the inherited
 * Mission ones from a single JSON object. Its equals also accepts a bare id value, while hashCode
 * stays Mission's id hash. clone, inherited from Mission, returns a plain Mission without these
 * fields.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class MyMission extends Mission {

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String time;

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    @SerializedName("completion_time")
    private String completionTime;
    @SerializedName("user_mission_id")
    private int userMissionId;

    public int getUserMissionId() {
        return userMissionId;
    }

    public void setUserMissionId(int userMissionId) {
        this.userMissionId = userMissionId;
    }

    /**
     * Uses the key icon, which is distinct from Mission's icons key. Gson rejects a class whose
     * hierarchy has two fields with the same JSON name, so keys added here must not repeat
     * Mission's.
     */
    private String icon;
    private String mark;
    private MissionStatus status;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setStatus(MissionStatus status) {
        this.status = status;
    }

    public MissionStatus getStatus() {
        return status;
    }

    public UserMissionLocation getUserMissionLocation() {
        return userMissionLocation;
    }

    public void setUserMissionLocation(UserMissionLocation userMissionLocation) {
        this.userMissionLocation = userMissionLocation;
    }

    @SerializedName("user_mission_location")
    private UserMissionLocation userMissionLocation;

    /**
     * Compares the id to the argument itself, so equals("42") is true when getId() is "42", and a
     * Mission or MyMission argument is compared by its id. A null id throws NullPointerException.
     */
    @Override
    public boolean equals(Object missionId) {
        if (missionId instanceof Mission) {
            return getId().equals(((Mission) missionId).getId());
        }
        return getId().equals(missionId);
    }
}
