/*
 * Single no-argument callback fired when a submit completes, carrying no result data.
 */
package interfaces;

public interface OnSubmitCompletedResultListener {
    public void onResult();
}
