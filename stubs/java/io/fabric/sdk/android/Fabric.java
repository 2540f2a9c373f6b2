// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK). Fabric is retired, so nothing is sent
// anywhere; the kits are created by the app and need no starting.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
