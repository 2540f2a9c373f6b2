package com.solnovel.revamp.model.missionlist;

/**
 * A club of the mission list reply; the same object as models.Club.
 */
public class Club extends models.Club {
}
