package com.solnovel.revamp.model.missionlist;

import models.TasksTypes;

/**
 * One kind of task in a mission; the same object as models.TasksTypes. MissionsList parcels the
 * list as Serializable.
 */
public class TasksType extends TasksTypes {
}
