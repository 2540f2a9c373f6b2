/*
 * Plays one video in a landscape, full-screen VR view. onCreate reads the source from the intent,
 * creates a MediaPlayer with this activity as its completion, error, info and buffering listener,
 * and hands the player and progress dialog to VideoVRRenderer. The dialog appears while the player
 * buffers; when buffering ends it is dismissed and playback is started. On completion the activity
 * stores a viewed answer when a task was passed and records the video index. Completion and errors
 * both leave through finishActivity, which returns RESULT_OK with the viewed indices and a
 * completion flag.
 */
package ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnovel.R;

import database.DatabaseController;

import java.io.IOException;
import java.util.ArrayList;

import models.Task;
import models.TaskData;
import models.TaskDetails;
import models.UserTaskAnswer;

import org.rajawali3d.vr.VRActivity;

import solnovel.utils.UIUtils;

import ui.custom.VideoVRRenderer;

import utils.CoreUtils;

public class VRVideoActivity extends VRActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
                                                            MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
                                                            MediaPlayer.OnInfoListener {
    private MediaPlayer mediaPlayer;
    private VideoVRRenderer videoRenderer;
    private ProgressDialog pd;
    private TaskData taskData;
    private String youtubeLink;
    private Task selectedTask;
    private String userMissionId;
    private TaskDetails taskDetails;
    private int selectedVideoIndex;
    private ImageView ivClose;
    /**
     * Static but recreated empty in every onCreate, so the list returned to the caller holds at
     * most the index of the video just played.
     */
    private static ArrayList<Integer> viewedVideosIndices;
    /**
     * Stays false on the error path, which lets the caller tell a finished video from an aborted
     * one.
     */
    private boolean isVideoCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call and the
        // full-screen and keep-screen-on flags come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        viewedVideosIndices = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Data passed to us
            if (bundle.containsKey("TaskDataArray")) {
                // A TaskDataArray extra takes precedence over Link. The first entry of its data
                // list is the one played, and SelectedVideoIndex defaults to 0 when absent.
                taskDetails = (TaskDetails)bundle.getSerializable("TaskDataArray");
                taskData = taskDetails.getData().get(0);
                selectedVideoIndex = bundle.getInt("SelectedVideoIndex");
                selectedTask = (Task) bundle.get("SelectedTask");
                userMissionId = bundle.getString("UserMissionId");
            } else {
                if (bundle.containsKey("Link")) {
                    youtubeLink = bundle.getString("Link");
                }
            }
        }

        // Shown before the player exists and passed to the renderer; onInfo reuses it for
        // buffering, and onStop dismisses it.
        pd = UIUtils.showProgressDialog(VRVideoActivity.this);

        // Initialize the mediaPlayer.
        initVRVideoPlayer();

        videoRenderer = new VideoVRRenderer(this, mediaPlayer, pd);
        setRenderer(videoRenderer);
    }

    private void initVRVideoPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        // Task data supplies the URL when present; otherwise the Link extra is used. An
        // IOException is only printed, which leaves the player without a data source.
        try {
            // Prepare the URL.
            String url = taskData != null ? taskData.getValue() : youtubeLink;

            // Set the data source to MediaPlayer.
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is reset only inside the dialog check, so it returns to the idle state on
        // stop only when a dialog was created.
        if (pd != null) {
            pd.dismiss();
            if (mediaPlayer !=
                    null) {
                mediaPlayer.reset();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // isVideoCompleted is set before finishActivity reads it. A viewed answer is stored in the
        // database only when a SelectedTask was passed, which happens only on the TaskDataArray
        // path.
        isVideoCompleted = true;
        // Here video is completed.
        if (selectedTask != null) {
            UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
            userTaskAnswer.setUserMissionId(userMissionId);
            userTaskAnswer.setTaskId(selectedTask.getId());
            userTaskAnswer.setIsViewed(1);

            DatabaseController.getInstance(this).insertTaskAnswer(userTaskAnswer);
        }
        // The index is added only once, so a repeated completion for the same index leaves the
        // list unchanged.
        if (viewedVideosIndices != null) {
            if (!viewedVideosIndices.contains(selectedVideoIndex)) {
                viewedVideosIndices.add(selectedVideoIndex);
            }
        }
        finishActivity();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs the raw codes first, then a readable label for known extra values; values not
        // listed add no label.
        CoreUtils.printLog("SolnoVel", "OnError - Error code: " + what + " Extra code: " + extra);

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                CoreUtils.printLog("SolnoVel", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
        }

        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                CoreUtils.printLog("SolnoVel", "MEDIA_INFO_METADATA_UPDATE");
                break;
        }

        // Show an error toast and close the screen.
        UIUtils.showToast(VRVideoActivity.this, getString(R.string.general_error_msg));

        // Stop the video player if its playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // stop is called only while the player is playing, and reset then returns the player
            // to idle in both cases before the screen closes.
            mediaPlayer.stop();
        }

        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        finishActivity();

        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion.
        return true;
    }

    /**
     * Always returns RESULT_OK, even after an error, so the caller learns the outcome from the
     * IsVideoCompleted extra. The OpenedFromVideoView flag goes on this activity's own launch
     * intent, not on the result intent.
     */
    private void finishActivity(){
        Intent data = new Intent();
        data.putExtra("ViewedVideosIndices", viewedVideosIndices);
        data.putExtra("IsVideoCompleted", isVideoCompleted);
        setResult(Activity.RESULT_OK, data);
        getIntent().putExtra("OpenedFromVideoView", true);
        finish();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Once the activity is finishing, info events are left unhandled and false is returned.
        if (!isFinishing()) {
            switch (what) {
                // When playback has stop due to insufficient data.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // The dialog is shown again only if it exists and is hidden, so repeated
                    // buffering-start events do not stack it.
                    if ( pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                    break;
                // When playback has begun again due to sufficient data being available.
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // Playback is started here each time a buffering pause ends.
                    mp.start();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }
}
