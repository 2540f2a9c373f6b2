// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Fabric Crashlytics). The service is
// retired: the user details are only kept here, nothing is uploaded.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private String userEmail;
    private String userName;

    CrashlyticsCore() {
    }

    public void setUserEmail(String email) {
        this.userEmail = email;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public static class Builder {

        /** Crashlytics sends nothing in this build, whether disabled or not. */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
