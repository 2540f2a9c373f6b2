/*
 * Declares one callback that receives an int position from the caller.
 */
package com.solnovel.revamp.interfaces;

public interface OnItemClickListener {

    public void onItemClick(int position);
}
