/*
 * Four states held in MyMission's status field; Gson matches them by constant name.
 */
package models;

public enum MissionStatus {
    LIVE, IN_REVIEW, COMPLETED, NONE
}
