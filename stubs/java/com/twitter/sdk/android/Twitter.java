// Stand-in for com.twitter.sdk.android.Twitter (Twitter Kit for Android, retired). Started through
// Fabric.with; it creates the TwitterCore that TwitterCore.getInstance() returns.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
        new TwitterCore(authConfig);
    }
}
