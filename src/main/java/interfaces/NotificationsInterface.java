/*
 * Single no-argument callback an implementer supplies to be told of a notify event.
 */
package interfaces;

public interface NotificationsInterface {
    public void onNotify();
}
