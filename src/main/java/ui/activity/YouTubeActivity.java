/*
 * Plays one YouTube video and counts how long it has played to decide whether the user watched
 * enough. onCreate starts player initialization and reads the link and task;
 * onInitializationSuccess loads the video and registers this activity for playback, state and
 * fullscreen events; onVideoStarted starts a one-second timer. Each tick adds a second while the
 * playing flag is on and calls videoEnded, which stores a viewed answer once 90% of the duration
 * is reached, and the player's own end event runs the same check. Back returns the completion flag
 * as the result.
 */
package ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.solnovel.R;

import database.DatabaseController;

import java.util.Timer;
import java.util.TimerTask;

import models.Task;
import models.UserTaskAnswer;

import solnovel.utils.UIUtils;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener,
        YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.PlaybackEventListener {

    private Task selectedTask;
    private String userMissionId;
    private boolean isVideoCompleted = false;
    private YouTubePlayer youTubePlayer;
    private String youtubeLink;
    private String videoId;
    private Timer timer;
    private int elapsedSeconds = 0;
    /**
     * Written by playback callbacks on the main thread and read by timer ticks on the Timer
     * thread, hence volatile.
     */
    private volatile boolean isPlaying = false;
    private YouTubePlayerView youtubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_up_in, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_activity);
        initLayout();
        timer = new Timer();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("Link")) {
            youtubeLink = bundle.getString("Link");
            // The id is everything after the last '=', e.g. a link ending in v=abc123 gives
            // abc123; with no '=' lastIndexOf gives -1, so the whole link is used.
            videoId = youtubeLink.substring(youtubeLink.lastIndexOf("=") + 1);
        }
        if (bundle != null && bundle.containsKey("SelectedTask")) {
            selectedTask = (Task) bundle.get("SelectedTask");
            userMissionId = bundle.getString("UserMissionId");
        }
    }

    private void initLayout() {
        youtubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubePlayerView);
        youtubePlayerView.initialize(getString(R.string.google_api_key), this);
    }

    private void finishActivity() {
        Intent intent = new Intent();
        // Only the completion flag is returned; no viewed indices or mission id are sent.
        intent.putExtra("IsVideoCompleted", isVideoCompleted);
        setResult(RESULT_OK, intent);
        getIntent().putExtra("OpenedFromVideoView", true);
        finish();
    }

    /**
     * The counter restarts at 0, and the first tick runs at once with a 0 ms delay, so it reads 1
     * right away. Ticks run on the Timer's own thread. Each call cancels the earlier Timer with
     * its task and schedules on a new Timer.
     */
    private void startPlayingTimer() {
        elapsedSeconds = 0;
        isPlaying = true;
        timer.cancel();
        timer = new Timer();
        // get elapsed seconds by timer
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isPlaying)
                    ++elapsedSeconds;
                // check if the video has been completed
                videoEnded();
            }
        }, 0, 1000L);
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the tick thread, which would otherwise keep calling videoEnded after
        // the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * YouTube player provider methods
     * <p/>
     * onInitializationSuccess, onInitializationFailure
     */

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        // The video loads only on a fresh initialization with a non-empty id; a restored player
        // gets no listeners here. An IllegalStateException skips the remaining setup calls.
        if (!wasRestored && videoId != null && !videoId.isEmpty()) {
            try {
                youTubePlayer.setPlaybackEventListener(this);
                youTubePlayer.loadVideo(videoId);
                youTubePlayer.setOnFullscreenListener(this);
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                youTubePlayer.setPlayerStateChangeListener(this);
                youTubePlayer.setFullscreenControlFlags(5);
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            // Request code 1 is passed for the dialog when the user can fix the problem; otherwise
            // only a toast is shown.
            result.getErrorDialog(this, 1).show();
        } else {
            UIUtils.showToast(this, "YouTube Service Error, Please try again");
        }
    }

    /**
     * YouTube player state change listener methods
     * <p/>
     * onLoading, onLoaded, onAdStarted, onVideoStarted, onVideoEnded, onError
     */

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String videoId) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
        // Each start, including a replay, resets the count to 0, so completion needs 90% counted
        // since the last start; pauses stop counting without resetting.
        startPlayingTimer();
    }

    @Override
    public void onVideoEnded() {
        videoEnded();
    }

    /**
     * Synchronized because it runs on the timer thread and from onVideoEnded on the main thread,
     * so the check and the set of isVideoCompleted happen together and the answer is inserted
     * once.
     */
    private synchronized void videoEnded() {
        try {
            // check if the elapsed seconds reach 90% of the video time
            if (elapsedSeconds >= (youTubePlayer.getDurationMillis() / 1000 * 90 / 100) && !isVideoCompleted) {
                isVideoCompleted = true;
                UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
                userTaskAnswer.setUserMissionId(userMissionId);
                userTaskAnswer.setTaskId(selectedTask.getId());
                userTaskAnswer.setIsViewed(1);
                DatabaseController.getInstance(this).insertTaskAnswer(userTaskAnswer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }

    @Override
    public void onPlaying() {
        isPlaying = true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onPaused() {
        isPlaying = false;
    }

    @Override
    public void onStopped() {
        isPlaying = false;
    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    /**
     * YouTube player full screen listener method
     */
    @Override
    public void onFullscreen(boolean b) {

    }

    /**
     * Copies the option value of the task's first stored answer if one exists, then updates the
     * row when isTaskAnswerExists finds it and inserts it otherwise.
     */
    private void insertIsTaskViewed() {
        UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
        userTaskAnswer.setTaskId(selectedTask.getId());
        userTaskAnswer.setUserMissionId(userMissionId);
        if (selectedTask.getUserTaskAnswer() != null && selectedTask.getUserTaskAnswer().size() > 0 &&
                selectedTask.getUserTaskAnswer().get(0).getOptionsIdOrValue() != null)
            userTaskAnswer.setOptionIdOrValue(selectedTask.getUserTaskAnswer().get(0).getOptionsIdOrValue());
        userTaskAnswer.setIsViewed(1);
        if (!DatabaseController.getInstance(YouTubeActivity.this).isTaskAnswerExists(userTaskAnswer)) {
            DatabaseController.getInstance(YouTubeActivity.this).insertTaskAnswer(userTaskAnswer);
        } else {
            DatabaseController.getInstance(YouTubeActivity.this).updateTaskAnswer(userTaskAnswer);
        }
    }
}
