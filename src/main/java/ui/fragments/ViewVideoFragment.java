/*
 * Plays a video from the "VideoUrl" argument, either in a plain VideoView or, when "Is360Video" is
 * true, through MDVRLibrary drawing a MediaPlayer onto a GLSurfaceView. Both paths end in
 * onPrepared, which starts playback and a Timer that each second posts to the main-thread Handler
 * to refresh the elapsed and total label and the progress bar, hide the controls after about five
 * ticks, and report to the host ViewVideoActivity once 90% has played. Touches toggle the control
 * bar, taps toggle play and pause, and completion, errors and pausing hand control back to the
 * activity, with pausing and errors finishing it.
 */
package ui.fragments;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.asha.vrlib.MDVRLibrary;
import com.solnovel.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.ViewVideoActivity;

public class ViewVideoFragment extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, View.OnTouchListener {

    private ImageView ivPlay, ivSwitchMode;
    private VideoView videoView;
    private ProgressDialog pd;
    private Timer timer;

    /**
     * Written by each timer tick and by onCompletion; sec and min hold totals, not values within
     * the minute or hour, so formatting takes % 60.
     */
    private int sec = 0;
    private int min = 0;
    private int hr = 0;

    /**
     * Counts timer ticks and is reset to 0 only when the timer itself hides the controls; ticks
     * are counted even while paused.
     */
    private int slideUpTimeEllapsed = 0;
    /**
     * True while the progress bar is moved down by its own height, which decides which way a touch
     * toggles it.
     */
    private boolean slidedDown;

    /**
     * Created here on the 360 path; on the flat path it stays null until onPrepared adopts the
     * VideoView's player. It is released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private ProgressBar pbVideoProgress;
    private TextView tvVideoDurarion;
    private ViewVideoActivity viewVideoActivity;
    /**
     * Only chooses which toast the switch button shows; the library keeps its own mode.
     */
    private boolean isTouchMode = false;
    private LinearLayout llVideoProgressDuration;
    /**
     * Bound to the looper of the thread that constructs the fragment, so timer work posted through
     * it touches the views there instead of on the Timer thread.
     */
    private Handler handler = new Handler();
    private MDVRLibrary mVRLibrary;
    private GLSurfaceView glSurfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_video, container, false);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        ivSwitchMode = (ImageView) view.findViewById(R.id.ivSwitchMode);
        ivSwitchMode.setOnClickListener(this);
        pbVideoProgress = (ProgressBar) view.findViewById(R.id.pbVideoProgress);
        tvVideoDurarion = (TextView) view.findViewById(R.id.tvVideoDuration);
        llVideoProgressDuration = (LinearLayout) view.findViewById(R.id.llVideoProgressDuration);
        ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.surface_view1);

        // Needs every view looked up above, since both player paths change their visibility and
        // listeners.
        initMediaPlayer();
        return view;
    }

    private void initMediaPlayer() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("VideoUrl")) {
            // Dismissed in onPrepared; without a "VideoUrl", pd stays null and nothing plays.
            pd = UIUtils.showProgressDialog(getActivity());

            String url = args.getString("VideoUrl");
            // A missing key reads as false and selects the flat VideoView path.
            boolean is360Video = args.getBoolean("Is360Video");
            if (!is360Video) {

                ivSwitchMode.setVisibility(View.GONE);
                // The VideoView prepares its own player from the URI and passes it to onPrepared.
                videoView.setVideoURI(Uri.parse(url));
                videoView.setOnPreparedListener(this);
                videoView.setOnClickListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnTouchListener(this);
                videoView.setVisibility(View.VISIBLE);
                glSurfaceView.setVisibility(View.GONE);
            } else {
                init360VideoPlayer(url);
            }
        }

        // Set even without a URL because onPause finishes through it; the cast requires the host
        // to be a ViewVideoActivity.
        viewVideoActivity = (ViewVideoActivity) getActivity();
    }

    /**
     * The data source is set right after the library is attached, while prepareAsync waits for the
     * surface callback. If setDataSource throws, the trace is printed and the later prepareAsync
     * falls through to onError.
     */
    private void init360VideoPlayer(String url) {

        videoView.setVisibility(View.GONE);
        glSurfaceView.setVisibility(View.VISIBLE);
        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        ivSwitchMode.setVisibility(View.VISIBLE);
        // init 360 video player
        mVRLibrary = MDVRLibrary.builder()
                .interactiveMode(1)
                .callback(new MDVRLibrary.IOnSurfaceReadyCallback() {
                    @Override
                    public void onSurfaceReady(Surface surface) {
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.setOnPreparedListener(ViewVideoFragment.this);
                        mediaPlayer.setOnErrorListener(ViewVideoFragment.this);
                        try {
                            mediaPlayer.prepareAsync();
                        } catch (IllegalStateException e) {
                            // The address could not be set below, so there is nothing to prepare.
                            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                })
                .build();
        mVRLibrary.initWithGLSurfaceViewId(getActivity(), glSurfaceView);
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaving the screen stops ticking, pauses playback and finishes the host activity; the player
     * itself is released only in onDestroy.
     */
    public void onPause() {
        super.onPause();
        stopTimer();
        if (mVRLibrary != null)
            mVRLibrary.onPause(getActivity());
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        viewVideoActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mVRLibrary is null on the flat path and after onError.
        if (mVRLibrary != null && getActivity() != null)
            mVRLibrary.onResume(getActivity());
        slideUpPlayerControls();
    }


    /**
     * Timer.cancel may be repeated, so leaving timer non-null keeps later calls harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            ivPlay.setImageResource(R.drawable.pause_white);
        }
    }

    /**
     * Runs on the main thread for both paths. The progress maximum is in whole seconds, so 125,000
     * ms gives 125, matching the seconds passed to setProgress. The timer's first tick fires at
     * once but is posted to this thread, so it runs only after this method has started playback.
     */
    public void onPrepared(final MediaPlayer mp) {
        pd.dismiss();
        mediaPlayer = mp;
        mp.setScreenOnWhilePlaying(true);
        pbVideoProgress.setMax(mediaPlayer.getDuration() / 1000);
        startDurationTimer();
        videoView.requestFocus();

        mp.setOnBufferingUpdateListener(this);
        mp.setOnInfoListener(this);
        mp.start();
        mp.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(this);

        slideDownPlayerControls();
    }


    private void slideDownPlayerControls() {

        // Moves the bar down by its own height; the host activity hides its own controls in the
        // same step.
        llVideoProgressDuration.animate().translationY(llVideoProgressDuration.getHeight());
        slidedDown = true;
        viewVideoActivity.slideDownPlayerControls();
    }

    private void slideUpPlayerControls() {
        llVideoProgressDuration.animate().translationY(0);
        slidedDown = false;
        viewVideoActivity.slideUpPlayerControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();

        // Landscape fills the height and lets the width follow, and portrait does the reverse; any
        // other orientation keeps the current size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        videoView.setLayoutParams(layoutParams);
    }

    private void startDurationTimer() {
        // only one timer may tick at a time
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Perform video duration
        int duration = mediaPlayer.getDuration();
        // Example: 3,725,000 ms is 3725 s, giving secDuration 5, hrDuration 1 and minDuration 62,
        // which shows as 01:02:05 after % 60.
        final int secDuration = duration / 1000 % 60;
        final int hrDuration = duration / 1000 / 3600;
        final int minDuration = duration / 1000 / 60;

        // Ticks with no delay and then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {

                        try {
                            // Ticks while paused change nothing, so pausing needs no timer stop.
                            if (mediaPlayer.isPlaying()) {
                                // Hides the controls after five or more ticks while they are up.
                                if (!slidedDown && slideUpTimeEllapsed >= 5) {
                                    slideDownPlayerControls();
                                    slideUpTimeEllapsed = 0;
                                }

                                int currentPosition = mediaPlayer.getCurrentPosition();
                                sec = currentPosition / 1000;
                                hr = currentPosition / 1000 / 3600;
                                min = currentPosition / 1000 / 60;

                                // Pads to two digits, so 5 prints as "05"; values over 99 keep all
                                // their digits.
                                NumberFormat noFormat = new DecimalFormat("00");
                                String totalTime = noFormat.format(hr) + ":" + noFormat.format(min % 60) + ":" +
                                        noFormat.format(sec % 60) + " / " + noFormat.format(hrDuration) + ":" + noFormat.format(minDuration % 60)
                                        + ":" + noFormat.format(secDuration);

                                tvVideoDurarion.setText(totalTime);
                                pbVideoProgress.setProgress(sec);

                                // Reached on every tick from 90% onward, e.g. from 180,000 ms of a
                                // 200,000 ms video, so the activity may be told more than once.
                                if (currentPosition >= (mediaPlayer.getDuration() * 90) / 100) {
                                    // 90% video is over

                                    ((ViewVideoActivity) getActivity()).onVideoCompletion();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs on the Timer thread, outside the posted runnable.
                slideUpTimeEllapsed++;
            }
        }, 0, 1000);
    }

    /**
     * Taps on the GLSurfaceView match no case and do nothing here, though its touches still toggle
     * the controls in onTouch.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.videoView:

                playStopVideo();

                break;
            case R.id.ivPlay:
                playStopVideo();
                break;
            case R.id.ivSwitchMode:
                // change mode
                isTouchMode = !isTouchMode;
                if (isTouchMode) {
                    UIUtils.showToast(getActivity(), getString(R.string.use_your_fingers_to_move_video), R.color.green_toast);
                } else {
                    UIUtils.showToast(getActivity(), getString(R.string.use_your_mobile_to_move_video), R.color.green_toast);
                }

                // mVRLibrary exists only on the 360 path, where ivSwitchMode is visible.
                mVRLibrary.switchInteractiveMode(getActivity());
                break;
        }
    }

    private void playStopVideo() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                ivPlay.setImageResource(R.drawable.play_white);
            } else {
                // Resuming restarts the timer; startDurationTimer cancels the previous one, so
                // only one ticks.
                mediaPlayer.start();
                startDurationTimer();
                ivPlay.setImageResource(R.drawable.pause_white);
            }
        }
    }

    /**
     * The activity is told first, then the label and bar are set to the full length so they end at
     * the total time.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mp != null && getActivity() != null) {
            ((ViewVideoActivity) getActivity()).onVideoCompletion();

            int duration = videoView.getDuration();
            final int secDuration = duration / 1000;
            final int hrDuration = duration / 1000 / 3600;
            final int minDuration = duration / 1000 / 60;

            sec = mp.getDuration() / 1000;
            hr = mp.getDuration() / 1000 / 3600;
            min = mp.getDuration() / 1000 / 60;

            NumberFormat noFormat = new DecimalFormat("00");
            String totalTime = noFormat.format(hr) + ":" + noFormat.format(min % 60) + ":" + noFormat.format(sec % 60)
                    + " / " + noFormat.format(hrDuration) + ":" + noFormat.format(minDuration % 60) + ":" + noFormat.format(secDuration % 60);

            tvVideoDurarion.setText(totalTime);
            pbVideoProgress.setProgress(sec);

            stopTimer();
            // Set after stopTimer because stopTimer sets the pause icon.
            ivPlay.setImageResource(R.drawable.play_white);

            slideUpPlayerControls();
        } else {
            if (Utils.getCurrentActivity() != null)
                UIUtils.showToast(Utils.getCurrentActivity(), R.string.general_error_msg);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Skipped while the activity is finishing, so a late error after onPause or onCompletion
        // does nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            UIUtils.showToast(getActivity(), getString(R.string.general_error_msg));
            if (videoView != null)
                videoView.stopPlayback();
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.stop();
            // Clearing the library makes onPause, onResume and onTouch skip it from now on.
            mVRLibrary = null;
            stopTimer();
            viewVideoActivity.finish();
        }
        // True marks the error as handled, so the completion listener does not record the video
        // as viewed.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Reopens the progress dialog only when one was shown before and is now hidden.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (pd != null && !pd.isShowing())
                    pd = UIUtils.showProgressDialog(getActivity());
                ivPlay.setImageResource(R.drawable.play_white);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (pd != null)
                    pd.dismiss();
                ivPlay.setImageResource(R.drawable.pause_white);
                break;
        }
        // False reports the info as unhandled.
        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The controls toggle once per touch, when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (slidedDown) {
                slideUpPlayerControls();
            } else {
                slideDownPlayerControls();
            }
        }
        // On the flat path false leaves the touch unconsumed, so the VideoView's click listener
        // also fires and toggles playback; on the 360 path the library decides.
        return mVRLibrary != null ? mVRLibrary.handleTouchEvent(event) : false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Nulling after release keeps later checks from using a released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
