/*
 * Callbacks reporting failure as a caught throwable or a reason text.
 */
package evrono;

public interface OnErrorListener {
    void onException(Throwable throwable);
    void onFail(String reason);
}
