/*
 * Shows a mission as a video row. The row has a thumbnail, a play button, a VideoView and a
 * sliding bar with the current position, duration and a progress bar. bindMission tags the buttons
 * with the mission's id and URL and sets the video source. A tap on the play button or the video
 * records the mission id on the fragment and toggles play and pause. On play, a one-second Timer
 * posts position updates to the handler and reports completion to the activity once playback
 * reaches 90 percent. Player callbacks dismiss or show a progress dialog while buffering, set the
 * duration text, and stop playback and the timer on error.
 */
package viewholders;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solnovel.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import manager.PicassoManager;

import models.Mission;

import solnovel.utils.UIUtils;

import ui.activity.ViewVideoActivity;
import ui.fragments.MissionsListFragment;

public class VideoMissionViewHolder extends BaseMissionViewHolder implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        View.OnTouchListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {


    private FrameLayout flVideoProgressDuration;
    private TextView tvVideoDuration;
    private TextView tvVideoCurrentPosition;
    private VideoView videoView;
    private ProgressDialog pd;
    private ImageView ivPlay;
    private ImageView ivThumbnail;
    private ImageView ivFullScreen;
    private Timer timer;
    private ProgressBar pbVideoProgress;
    /**
     * Written by the timer's handler runnable on each tick, from the current playback position.
     */
    private int sec = 0;
    private int min = 0;
    private int hr = 0;
    /**
     * True while the control bar is slid out of view. onTouch reads it to choose the next
     * direction.
     */
    private boolean slidedDown;
    private int slideUpTimeEllapsed = 0;
    /**
     * Created when the holder is constructed, so it posts to that thread's looper. This lets the
     * timer's background thread update views through it.
     */
    private Handler handler = new Handler();


    public VideoMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(context, itemView, missionListFragment);
        inflateView(itemView);
    }


    private void inflateView(View convertView) {

        tvVideoDuration = (TextView) convertView.findViewById(R.id.tvVideoDuration);
        tvVideoCurrentPosition = (TextView) convertView.findViewById(R.id.tvVideoCurrentPosition);
        flVideoProgressDuration = (FrameLayout) convertView.findViewById(R.id.flVideoProgressDuration);
        ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
        ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
        ivFullScreen = (ImageView) convertView.findViewById(R.id.ivFullScreen);
        ivPlay.setOnClickListener(this);
        // Full-screen taps and playback completion are handled by the fragment, not by this
        // holder.
        ivFullScreen.setOnClickListener(missionListFragment);

        pbVideoProgress = (ProgressBar) convertView.findViewById(R.id.pbVideoProgress);

        videoView = (VideoView) convertView.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnTouchListener(this);
        videoView.setOnCompletionListener(missionListFragment);


    }

    /**
     * The full-screen button carries the URL as its plain tag and the id under a keyed tag. The
     * play button carries only the id, which onClick reads for either tapped view.
     */
    @Override
    public void bindMission(Mission mission) {
        resetListViewItem();
        ivFullScreen.setTag(mission.getURL());
        ivFullScreen.setTag(R.id.mission_item_id, mission.getId());
        ivPlay.setTag(R.id.mission_item_id, mission.getId());

        videoView.setVideoURI(Uri.parse(mission.getURL()));
        displayThumbnail(mission);
    }

    private void displayThumbnail(Mission mission) {

        PicassoManager.getInstance().load(mission.getThumb()).fit().into(ivThumbnail);
    }

    private void resetListViewItem() {

    }


    /**
     * Serves both the play button and the video surface. The mission id always comes from the play
     * button's tag.
     */
    @Override
    public void onClick(View v) {
        missionListFragment.setVideoMissionId((String) ivPlay.getTag(R.id.mission_item_id));
        playStopVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (pd != null)
            pd.dismiss();
        mp.setScreenOnWhilePlaying(true);


        // The progress bar counts whole seconds, matching the timer, which sets progress to the
        // position divided by 1000.
        pbVideoProgress.setMax(mp.getDuration() / 1000);

        videoView.requestFocus();

        mp.setOnBufferingUpdateListener(this);
        mp.setOnInfoListener(this);
        mp.setScreenOnWhilePlaying(true);

        // Minutes are not wrapped at 60. 125000 ms gives "02:05", and 3725000 ms gives "62:05".
        int duration = videoView.getDuration();
        int secDuration = (duration / 1000) % 60;
        int minDuration = (duration / 1000) / 60;
        NumberFormat f = new DecimalFormat("00");
        String videoDuration = f.format(minDuration) + ":" + f.format(secDuration);
        tvVideoDuration.setText(videoDuration);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (missionListFragment.getActivity() != null && (!missionListFragment.getActivity().isFinishing())) {
            UIUtils.showToast(context, context.getString(R.string.general_error_msg));
            if (videoView != null)
                videoView.stopPlayback();
            stopTimer();
        }
        return false;
    }

    /**
     * Nothing changes if no timer was ever started. Once a timer is cancelled it cannot be
     * scheduled again, which is why startDurationTimer creates a new one.
     */
    private void stopTimer() {

        if (timer != null) {
            timer.cancel();
            timer.purge();

            ivPlay.setImageResource(R.drawable.play_white);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This fires for every touch event (down, move, up), and only the up event flips the controls.
        if (event.getAction() != MotionEvent.ACTION_UP) return false;
        if (slidedDown) {
            slideUpPlayerControls();
        } else {
            slideDownPlayerControls();

        }
        // Returning false lets the same tap also reach the video's click listener, so a tap
        // toggles both the controls and playback.
        return false;
    }

    private void slideDownPlayerControls() {
        // Moving the bar down by its own height takes it just out of the row. The play button is
        // hidden only when the animation ends.
        flVideoProgressDuration.animate().translationY(flVideoProgressDuration.getHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                ivPlay.setVisibility(View.GONE);
            }
        });
        // The flag flips at once, not at the end of the animation, so a second tap mid-slide
        // reverses direction.
        slidedDown = true;
    }

    private void slideUpPlayerControls() {
        flVideoProgressDuration.animate().translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                ivPlay.setVisibility(View.VISIBLE);

            }
        });
        slidedDown = false;
    }

    /**
     * The thumbnail is hidden on the first toggle and stays hidden. Pausing leaves the timer
     * running, but its task updates only while isPlaying is true.
     */
    private void playStopVideo() {
        ivThumbnail.setVisibility(View.GONE);
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                ivPlay.setImageResource(R.drawable.play_white);

            } else {
                videoView.start();
                ivPlay.setVisibility(View.GONE);
                startDurationTimer();
                ivPlay.setImageResource(R.drawable.pause_white);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {

            // Buffering slides the controls away and shows a dialog, making a new one when none
            // exists or the old one has closed. The play icon shows while stalled and the pause
            // icon once buffering ends.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                slideDownPlayerControls();
                if (pd == null)
                    pd = UIUtils.showProgressDialog(missionListFragment.getActivity());

                if (!pd.isShowing())
                    pd = UIUtils.showProgressDialog(missionListFragment.getActivity());
                ivPlay.setImageResource(R.drawable.play_white);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (pd != null)
                    pd.dismiss();

                ivPlay.setImageResource(R.drawable.pause_white);
                break;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Any earlier timer is cancelled first, so repeated plays do not stack several tickers. The
     * task runs at once and then every 1000 ms.
     */
    private void startDurationTimer() {

        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so all view work is posted to the
                // handler.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (videoView.isPlaying()) {
                                int currentPostion = videoView.getCurrentPosition();
                                sec = (currentPostion / 1000) % 60;
                                hr = (currentPostion / 1000) / 60 / 60;
                                min = (currentPostion / 1000) / 60;
                                NumberFormat f = new DecimalFormat("00");
                                String videoCurrentPosition = f.format(min) + ":" + f.format(sec);

                                tvVideoCurrentPosition.setText(videoCurrentPosition);

                                // the bar's max is the whole duration in seconds
                                pbVideoProgress.setProgress(currentPostion / 1000);

                                // For a 60000 ms video, the check passes from 54000 ms on, on each
                                // tick while playing. Any exception here, including a failed cast
                                // to ViewVideoActivity, is caught and printed.
                                if (currentPostion >= videoView.getDuration() * (90) / 100) {
                                    ((ViewVideoActivity) missionListFragment.getActivity()).onVideoCompletion();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Incremented on the timer thread once per tick, whether or not the video is
                // playing.
                slideUpTimeEllapsed++;
            }
        }, 0, 1000);
    }
}
