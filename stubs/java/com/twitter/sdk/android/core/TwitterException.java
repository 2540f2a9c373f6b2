// Stand-in for com.twitter.sdk.android.core.TwitterException (Twitter Kit, retired).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
