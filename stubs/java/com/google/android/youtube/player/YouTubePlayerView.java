// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API,
// retired). The player ran inside the YouTube app's service, which this build cannot bind to, so
// initialize always reports a failure: SERVICE_MISSING when the YouTube app is not installed,
// INTERNAL_ERROR otherwise.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The failure reaches the listener on the main thread. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        YouTubeInitializationResult result;
        try {
            getContext().getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
            result = YouTubeInitializationResult.INTERNAL_ERROR;
        } catch (PackageManager.NameNotFoundException e) {
            result = YouTubeInitializationResult.SERVICE_MISSING;
        }
        final YouTubeInitializationResult failure = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerView.this, failure);
            }
        });
    }
}
