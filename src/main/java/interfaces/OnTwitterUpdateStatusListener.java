/*
 * Callback pair for a status update: the resulting twitter4j Status on success, or an error
 * String.
 */
package interfaces;

import twitter4j.Status;

public interface OnTwitterUpdateStatusListener {
    public void onSuccess(Status tweet);

    public void onFail(String error);
}
