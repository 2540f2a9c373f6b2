// Stand-in for com.intel.inde.mp.android.AndroidMediaObjectFactory (Intel INDE Media Pack,
// discontinued): the Android codec factory a MediaComposer is built with.
package com.intel.inde.mp.android;

import android.content.Context;

public class AndroidMediaObjectFactory {

    public AndroidMediaObjectFactory(Context context) {
    }
}
