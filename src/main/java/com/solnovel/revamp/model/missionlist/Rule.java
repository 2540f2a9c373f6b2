package com.solnovel.revamp.model.missionlist;

import models.MissionRule;

/**
 * A mission rule; the same object as models.MissionRule. MissionsList parcels the list as
 * Serializable.
 */
public class Rule extends MissionRule {

    /**
     * The rule is locked while its status icon's file name ends in "_locked", e.g.
     * ".../rule_locked.png", as MissionDetailsActivity reads it.
     */
    public boolean isLocked() {
        String locked = getLocked();
        return locked != null && locked.replaceFirst("\\.[^./]*$", "").endsWith("_locked");
    }
}
