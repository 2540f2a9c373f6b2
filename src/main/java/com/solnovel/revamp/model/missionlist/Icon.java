package com.solnovel.revamp.model.missionlist;

/**
 * A mission icon; the same object as models.Icon. MissionsList parcels its icons as Serializable.
 */
public class Icon extends models.Icon {
}
