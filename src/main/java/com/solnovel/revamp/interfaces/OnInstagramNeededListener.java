/*
 * Declares one callback that hands a boolean flag to whoever implements it.
 */
package com.solnovel.revamp.interfaces;

public interface OnInstagramNeededListener {
    public void isInstagramNeeded(boolean isInstagramNeeded);
}
