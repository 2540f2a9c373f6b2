package models;

/**
 * The place where the user did a mission.
 */
public class UserMissionLocation extends MissionLocation {
}
