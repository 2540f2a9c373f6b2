// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit). The service is
// retired: the kit holds its CrashlyticsCore (the last one built is the one getInstance()
// returns), and log() keeps the latest 64 KB of messages in memory, as the crash report log did;
// nothing is uploaded.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final int MAX_LOG_SIZE = 64 * 1024;
    private static final StringBuilder LOG = new StringBuilder();
    private static Crashlytics instance;

    public final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
        instance = this;
    }

    public static Crashlytics getInstance() {
        if (instance == null) {
            new Crashlytics();
        }
        return instance;
    }

    /** Adds a line to the crash report log, dropping the oldest text beyond 64 KB. */
    public static void log(String msg) {
        synchronized (LOG) {
            LOG.append(System.currentTimeMillis()).append(' ').append(msg).append('\n');
            if (LOG.length() > MAX_LOG_SIZE) {
                LOG.delete(0, LOG.length() - MAX_LOG_SIZE);
            }
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return core != null ? new Crashlytics(core) : new Crashlytics();
        }
    }
}
