/*
 * Callback pair for a recent-media fetch: one receives the parsed InstagramRecentMedia, the other
 * the IOException that stopped it.
 */
package interfaces;

import java.io.IOException;

import models.InstagramRecentMedia;

public interface OnInstagramRecentMediaListener {
    public abstract void onFinished(InstagramRecentMedia recentMedia);

    public abstract void onException(IOException exception);
}
