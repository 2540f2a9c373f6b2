/*
 * Broadcast receiver whose onReceive ignores the context and intent, so any broadcast it gets has
 * no effect.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityExpiryNotificationsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
