/*
 * Adds to RequestParams an int user mission id, 0 until set, and a list of UserTaskAnswer entries,
 * null until setAnswers is called.
 */
package models;

import java.util.ArrayList;

public class MissionParams extends RequestParams {
    private int userMissionId;

    public int getUserMissionId() {
        return userMissionId;
    }

    public void setUserMissionId(int userMissionId) {
        this.userMissionId = userMissionId;
    }

    public ArrayList<UserTaskAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<UserTaskAnswer> answers) {
        this.answers = answers;
    }

    private ArrayList<UserTaskAnswer> answers;
}
