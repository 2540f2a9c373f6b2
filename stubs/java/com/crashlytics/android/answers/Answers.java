// Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers kit). The service is
// retired; events are written to the log instead of being uploaded.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static Answers getInstance() {
        if (instance == null) {
            new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
