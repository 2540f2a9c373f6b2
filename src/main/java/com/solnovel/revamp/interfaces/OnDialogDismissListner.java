/*
 * Declares a single no-argument callback, onDismiss, which implementers run when notified.
 */
package com.solnovel.revamp.interfaces;

public interface OnDialogDismissListner {

    public void  onDismiss();
}
