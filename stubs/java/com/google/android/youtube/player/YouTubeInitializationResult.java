// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API, retired): why a player could not be made.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    /** The YouTube app, whose service plays the videos, is not installed. */
    SERVICE_MISSING,
    /** The player service could not be used. */
    INTERNAL_ERROR;

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /** True when the user can fix it, here by installing the YouTube app. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A dialog offering to open the YouTube app's store page, started for requestCode. */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Get YouTube to play this video.")
                .setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + YOUTUBE_PACKAGE)), requestCode);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + YOUTUBE_PACKAGE)), requestCode);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
