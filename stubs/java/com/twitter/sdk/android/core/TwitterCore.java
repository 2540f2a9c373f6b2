// Stand-in for com.twitter.sdk.android.core.TwitterCore (Twitter Kit, retired). Twitter Kit's
// sign-in no longer exists, so logIn reports a failure; the app signs in through twitter4j.
package com.twitter.sdk.android.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TwitterCore {

    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /** The last TwitterCore created is the one getInstance() returns. */
    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        instance = this;
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** Calls callback.failure on the main thread. */
    public void logIn(Activity activity, final Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Twitter Kit sign-in is not available"));
            }
        });
    }
}
