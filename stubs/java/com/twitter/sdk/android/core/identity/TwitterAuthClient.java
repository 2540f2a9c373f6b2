// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit, retired).
// Twitter Kit's email request no longer exists, so requestEmail reports a failure.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** Calls callback.failure on the main thread. */
    public void requestEmail(TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Twitter Kit email request is not available"));
            }
        });
    }

    /** No Twitter Kit screen is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
