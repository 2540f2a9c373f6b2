/*
 * Records audio for the selected task, lists the task's saved recordings newest first, plays them
 * back and submits them all when Save is tapped. Recording starts only through
 * initMediaRecorderAndPlayer, which runs once RECORD_AUDIO and both storage permissions are
 * granted; that method creates the recorder, player and Handler that the timers and the play and
 * pause code rely on. A one-second Timer counts elapsed time and pauses recording at the task's
 * maximum, and a 50 ms Timer drives the playback progress bar. Both timers hand their UI work to
 * the Handler. Finishing a recording goes through the file-name dialog; once OK is tapped,
 * onDismiss stores the file in the database and refreshes the list.
 */
package ui.fragments.tasks;

import Controllers.DeviceController;
import Controllers.LoggingController;
import Controllers.TasksController;

import adapters.AudioFilesAdapter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lassana.recorder.AudioRecorder;
import com.solnovel.R;

import database.DatabaseController;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import models.MediaFile;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;
import ui.dialogs.AudioFileNameDialog;
import ui.fragments.TasksBaseFragment;

/**
 * Fragment to record, play and save audio files for a task
 *
 */
@RuntimePermissions
public class TaskRecordAudioFragment extends TasksBaseFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        DialogInterface.OnDismissListener {

    /**
     * Shown when Done is tapped; its OK result and entered name drive recordingDone through
     * onDismiss.
     */
    AudioFileNameDialog audioFileNameDialog;
    /**
     * Elapsed recording time, advanced on the record timer's thread and reset to zero by
     * recordingDone.
     */
    int sec = 0, min = 0, hr = 0;
    private TextView tvDone;
    private TextView tvElapsedTime, tvAudioScript, tvFollowThisScript;
    private ImageView ivRecordAudio;
    private ListView lvAudioFiles;
    private AudioRecorder audioRecorder;
    private LinearLayout llSeparator;
    private Timer timer, progressTimer;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private AudioFilesAdapter audioFilesAdapter;
    private String audioFileName, audioFilePath;
    private ProgressBar pbPlay;
    /**
     * True when the next start must build a recorder for a new file; false while a recording is in
     * progress or paused.
     */
    private boolean isRecordingDone = true;
    /**
     * lastPlayButtonPos is the row whose track the player last loaded (-1 for none), pos is the
     * row last tapped for playback, and currentPosition is the playback offset in milliseconds
     * used to resume.
     */
    private int lastPlayButtonPos = -1, pos = -1, currentPosition = 0;
    private ArrayList<MediaFile> mediaFiles;
    private File fileSolnoVelAudio;
    /**
     * Numeric suffix of the next file name; getLastAudioFileIndex moves it past every existing
     * file's suffix.
     */
    private int audioFileIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // displayTaskDetails must run before setFonts, because setFonts picks the script typeface
        // from the text it sets.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_record_audio, container, false);
        audioFileNameDialog = new AudioFileNameDialog(getActivity());
        audioFileNameDialog.setOnDismissListener(this);
        initLayout();
        displayTaskDetails();
        displayAudioFiles();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // ASCII script text gets the NEWS typeface; any other text gets ARABIC_LIGHT.
        if (Utils.isAscii(tvAudioScript.getText().toString())) {
            tvAudioScript.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvAudioScript.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }

        // Labels follow the device locale rather than the script, so an Arabic UI uses
        // ARABIC_LIGHT even for an ASCII script.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvElapsedTime.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvFollowThisScript.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvElapsedTime.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvFollowThisScript.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * PermissionsDispatcher generates the companion dispatcher class from this annotation; the
     * WithCheck call below requests the permissions and calls this method again once all three are
     * granted.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    protected void initMediaRecorderAndPlayer() {
        int audio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int storageWrite = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageRead = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (audio == PackageManager.PERMISSION_GRANTED && storageWrite == PackageManager.PERMISSION_GRANTED &&
                storageRead == PackageManager.PERMISSION_GRANTED) {
            // The folder is made before the recorder is built, because the recorder writes into
            // SOLNOVEL_AUDIO_PATH.
            TasksController.makeSolnoVelDirectories(userMissionId);
            // The list of recordings needs the audio folder, which may have been made just now.
            displayAudioFiles();
            handler = new Handler();
            audioFileName = "audio_file";
            // The recorder and player are created once; later taps reuse them, and
            // buildAudioRecorder swaps in a new recorder for each new file.
            if (audioRecorder == null) {
                audioFilePath = TasksController.SOLNOVEL_AUDIO_PATH + audioFileName + "_" + audioFileIndex + ".mp3";
                audioRecorder = AudioRecorder.build(getActivity(), audioFilePath);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
            }
            // The same record button both starts and pauses, so each granted tap toggles the
            // recorder.
            startStopAudioRecording();
        } else {
            TaskRecordAudioFragmentPermissionsDispatcher.initMediaRecorderAndPlayerWithCheck(this);
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        ivRecordAudio = (ImageView) rootView.findViewById(R.id.ivRecordAudio);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        ivRecordAudio.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save stays disabled and gray until displayAudioFiles or updateAudioFilesList finds at
        // least one recording; Done stays disabled until a recording starts.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        tvElapsedTime = (TextView) rootView.findViewById(R.id.tvElapsedTime);
        tvDone = (TextView) rootView.findViewById(R.id.tvDone);
        tvDone.setOnClickListener(this);
        tvDone.setEnabled(false);

        lvAudioFiles = (ListView) rootView.findViewById(R.id.lvAudioFiles);
        llSeparator = (LinearLayout) rootView.findViewById(R.id.llSeparator);

        tvAudioScript = (TextView) rootView.findViewById(R.id.tvAudioScript);
        tvFollowThisScript = (TextView) rootView.findViewById(R.id.tvFollowThisScript);
        pbPlay = (ProgressBar) rootView.findViewById(R.id.pbPlay);

        tvElapsedTime.setTextColor(getResources().getColor(R.color.brand_name_gray));
        tvDone.setTextColor(getResources().getColor(R.color.brand_name_gray));
    }

    /**
     * Loads the task's recordings from the database, but only if the audio folder exists and a
     * task is selected, and binds them to the list. When SOLNOVEL_AUDIO_PATH is null, nothing is
     * bound and mediaFiles keeps its earlier value.
     */
    private void displayAudioFiles() {
        if (TasksController.SOLNOVEL_AUDIO_PATH != null) {
            fileSolnoVelAudio = new File(TasksController.SOLNOVEL_AUDIO_PATH);

            if (fileSolnoVelAudio != null && fileSolnoVelAudio.exists() && selectedTask != null) {
                mediaFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(),
                        userMissionId);
            } else {
                mediaFiles = new ArrayList<>();
            }
            // Reversed so that row 0 holds the last row the database returned.
            Collections.reverse(mediaFiles);
            audioFilesAdapter = new AudioFilesAdapter(this, mediaFiles);
            lvAudioFiles.setAdapter(audioFilesAdapter);

            if (mediaFiles.size() > 0) {
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                // Moves audioFileIndex past the existing files so a new recording does not reuse
                // one of their names.
                getLastAudioFileIndex(mediaFiles);
            } else {
                btnSave.setEnabled(false);
                btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
            }

            if (llSeparator.getVisibility() == View.GONE && mediaFiles.size() > 0) {
                llSeparator.setVisibility(View.VISIBLE);
            }
            lvAudioFiles.smoothScrollToPosition(0);
        }
    }

    /**
     * Sets audioFileIndex to the largest suffix found or its current value, whichever is higher,
     * and then adds one. For files audio_file_2.mp3 and audio_file_5.mp3 with the index at 1, the
     * index becomes 5 and then 6. Every path must end in "_<digits>.<extension>", or
     * Integer.valueOf throws NumberFormatException.
     */
    private void getLastAudioFileIndex(ArrayList<MediaFile> mediaFiles) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            String path = mediaFiles.get(i).getMediaFile().getAbsolutePath();
            String indexStr = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("."));
            Integer fileIndex = Integer.valueOf(indexStr);
            if (fileIndex > audioFileIndex) {
                audioFileIndex = Integer.valueOf(indexStr);
            }
        }
        audioFileIndex++;
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // Skippable is compared as the string "1", so any other value leaves Skip hidden.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        if (selectedTask.getDetails().getScript() != null) {
            tvAudioScript.setText(selectedTask.getDetails().getScript());
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    @Override
    public void onClick(View v) {
        // Rows of the list set this fragment as the listener for ivPlay and ivRemoveAudio as well,
        // and each of those views has its row position as its tag.
        switch (v.getId()) {
            case R.id.ivRecordAudio:
                initMediaRecorderAndPlayer();
                break;

            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.tvDone:
                // Recording is paused before the name dialog opens; the file is only stored once
                // the dialog is dismissed with OK.
                pauseRecordingAudio();
                audioFileNameDialog.show();
                break;

            case R.id.btnSave:
                pauseRecordingAudio();
                // pos may be -1 or a row scrolled off screen; getChildAt then returns null and
                // only the icon reset is skipped.
                View view = lvAudioFiles.getChildAt(pos - lvAudioFiles.getFirstVisiblePosition());
                if (view != null) {
                    ImageView ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
                    ivPlay.setBackgroundResource(R.drawable.play);
                }
                pause(pos);
                // Every file in the list is submitted, not only the one last played.
                saveAudioFiles();
                break;

            case R.id.ivPlay:
                pos = (int) v.getTag();
                playPause(v, pos);
                break;

            case R.id.ivRemoveAudio:
                removeAudioFile(v);
                break;
        }
    }

    private void checkPermission() {
        int audio = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        //if user grant permission than simply return
        if (audio == PackageManager.PERMISSION_GRANTED) {
            startStopAudioRecording();
            return;
        }
        //if user does not grant permission by checking if permission was ever asks or not
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            //app show dialog to go to setting and change permission manually for microphone
            UIUtils.showOkCancelAlertDialog(getActivity(), getString(R.string.task_spotting),
                    DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getMic(),
                    new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            UIUtils.openAppSettingsScreen(getActivity());
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
        } else {//request android run time permission here
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(getActivity(), permissions, 100);
        }

    }

    /**
     * Submits each listed file path to TasksController.saveTask and then advances the pager. The
     * host activity must be a TasksListActivity, or the cast throws ClassCastException.
     */
    private void saveAudioFiles() {
        for (int i = 0; i < mediaFiles.size(); i++) {
            String filePath = mediaFiles.get(i).getMediaFile().getAbsolutePath();
            TasksController.saveTask(getActivity(), selectedTask.getId(), filePath, userMissionId, null);
        }
        ((TasksListActivity) getActivity()).slideForward();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and its progress timer when the fragment leaves the foreground; recording
        // is not paused here.
        pause(pos);
    }

    @Override
    public void onDestroyView() {
        // A running recording is paused before the view goes away, because its callbacks touch
        // views of this layout.
        pauseRecordingAudio();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // The player is released once and nulled; pause checks for null, so a later call to
            // pause does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Chooses among three cases. If the tapped row differs from the last one, the old track is
     * paused and the new one plays from 0. If it is the same row and playing, it pauses and keeps
     * currentPosition. Otherwise it resumes from currentPosition. For example, tapping row 2 while
     * row 0 is paused restarts at 0 for row 2.
     */
    private void playPause(View v, int pos) {
        if (lastPlayButtonPos != pos) {
            v.setBackgroundResource(R.drawable.pause_black);
            pause(lastPlayButtonPos);
            currentPosition = 0;
            play(pos);
        } else if (mediaPlayer.isPlaying()) {
            v.setBackgroundResource(R.drawable.play);
            pause(pos);
        } else {
            v.setBackgroundResource(R.drawable.pause_black);
            play(pos);
        }
        lastPlayButtonPos = pos;
    }

    /**
     * The progress timer is cancelled as well, so currentPosition keeps the offset where playback
     * stopped.
     */
    private void pause(int pos) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * The row position comes from the tapped view's tag, and all work happens only after the user
     * confirms in the dialog.
     */
    private void removeAudioFile(final View v) {
        MaterialDialog deleteAudioFileDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_recording)
                .content(R.string.delete_audio_message)
                .negativeText(R.string.cancel_capital)
                .positiveText(R.string.delete_capital)
                .positiveColor(getResources().getColor(R.color.red_e95151))
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        currentPosition = 0;
                        int pos = (int) v.getTag();
                        File file = mediaFiles.get(pos).getMediaFile();

                        // Compares against the row last tapped for playback, so playback only
                        // stops when the file being deleted is the one playing.
                        if (TaskRecordAudioFragment.this.pos == pos) {
                            pause(pos);
                        }

                        // The file is deleted from disk if present, and the database row is always removed.
                        if (file.exists()) {
                            file.delete();
                        }
                        String filePath = file.getAbsolutePath();
                        DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(),
                                userMissionId, filePath);
                        // Reloads from the database, which also recomputes audioFileIndex and
                        // disables Save when no files remain.
                        updateAudioFilesList();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        deleteAudioFileDialog.show();
    }

    /**
     * Completes the current recording after the name dialog closes with OK. It raises the index
     * and sets isRecordingDone, so the next start builds a recorder for a new file. It then stores
     * audioFilePath under the entered name in the database and in the answer log.
     */
    private void recordingDone() {

        tvDone.setEnabled(false);
        tvDone.setTextColor(getResources().getColor(R.color.brand_name_gray));
        audioFileIndex++;
        isRecordingDone = true;
        stopRecordTimer();
        // Counters are zeroed before displayFormattedDuration so the label shows 00:00:00.
        sec = 0;
        min = 0;
        hr = 0;
        Log.v("SolnoVel", "Audio File Name " + audioFileNameDialog.getFileName());
        //db insert
        DatabaseController.getInstance(getActivity()).insertMediaTaskFile(selectedTask.getId(), userMissionId,
                audioFilePath, audioFileNameDialog.getFileName(), "", null);
        String answerJson = Utils.userAnswerToJSON(audioFilePath, audioFileNameDialog.getFileName(), null);
        Utils.saveUserAnswerLog(getActivity(), selectedTask.getId(), answerJson, userMissionId);

        displayFormattedDuration();
        // If the recorder is still running it is paused here; Done normally pauses it before the
        // dialog opens.
        pauseRecordingAudio();
        updateAudioFilesList();
    }

    /**
     * Refreshes the shared mediaFiles list in place, so the adapter bound to it stays valid. It
     * sorts by file modification time ascending and then reverses, so row 0 is the most recently
     * modified file. Nothing happens unless displayAudioFiles has already found the audio folder.
     */
    private void updateAudioFilesList() {
        if (fileSolnoVelAudio != null && fileSolnoVelAudio.exists()) {
            if (llSeparator.getVisibility() == View.GONE) {
                llSeparator.setVisibility(View.VISIBLE);
            }
            ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(),
                    userMissionId);
            Collections.sort(tempFiles, new Comparator<MediaFile>() {
                @Override
                public int compare(MediaFile o1, MediaFile o2) {
                    return Long.valueOf(o1.getMediaFile().lastModified()).compareTo(o2.getMediaFile().lastModified());
                }
            });
            Collections.reverse(tempFiles);
            mediaFiles.clear();
            mediaFiles.addAll(tempFiles);

            getLastAudioFileIndex(mediaFiles);

            if (mediaFiles.size() > 0) {
                pbPlay.setVisibility(View.VISIBLE);
            }
            audioFilesAdapter.notifyDataSetChanged();
            lvAudioFiles.smoothScrollToPosition(0);
            if (tempFiles.size() > 0) {
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                pbPlay.setVisibility(View.GONE);
            } else {
                btnSave.setEnabled(false);
                btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
                llSeparator.setVisibility(View.GONE);
                pbPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A recorder that is ready or paused starts or resumes; in any other state this tap pauses it.
     * Starting also stops the player and resets every play icon, so playback and recording never
     * run at once.
     */
    private void startStopAudioRecording() {
        if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_READY_TO_RECORD ||
                audioRecorder.getStatus() == AudioRecorder.Status.STATUS_RECORD_PAUSED) {
            tvDone.setVisibility(View.VISIBLE);
            mediaPlayer.stop();
            lastPlayButtonPos = -1;
            pbPlay.setProgress(0);
            changePlayAudioButtonsBackground(-1);
            startRecordingAudio();
        } else {
            pauseRecordingAudio();
        }
    }

    private void startRecordingAudio() {
        tvDone.setEnabled(true);
        tvDone.setTextColor(getResources().getColor(R.color.cyan));
        // Runs before the status check: after a finished recording, a fresh recorder in the ready
        // state replaces the old one.
        buildAudioRecorder();
        pause(lastPlayButtonPos);
        if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_READY_TO_RECORD ||
                audioRecorder.getStatus() == AudioRecorder.Status.STATUS_RECORD_PAUSED) {
            audioRecorder.start(new AudioRecorder.OnStartListener() {
                @Override
                public void onStarted() {
                    // isRecordingDone is cleared only after the recorder reports it started, so a
                    // failed start leaves the next tap free to build a new file.
                    isRecordingDone = false;
                    startRecordTimer();
                    ivRecordAudio.setImageResource(R.drawable.pause);
                }

                @Override
                public void onException(Exception e) {
                    UIUtils.showToast(getActivity(), " start ERROR" + e.getMessage());
                    isRecordingDone = true;
                    // With isRecordingDone set again, this builds a new recorder at the same path,
                    // because audioFileIndex has not changed.
                    buildAudioRecorder();
                }
            });
        }
    }

    /**
     * Replaces the recorder only when the previous recording has ended; while a recording is
     * paused, the existing recorder is kept so it can resume.
     */
    private void buildAudioRecorder() {
        if (isRecordingDone) {
            // A path looks like SOLNOVEL_AUDIO_PATH + "audio_file_3.mp3" for index 3.
            // getLastAudioFileIndex parses this suffix back, so the two must stay in step.
            audioFilePath = TasksController.SOLNOVEL_AUDIO_PATH + audioFileName + "_" + audioFileIndex + ".mp3";
            audioRecorder = AudioRecorder.build(getActivity(), audioFilePath);
        }
    }

    /**
     * Loads the file synchronously with prepare and then seeks to currentPosition, which is 0 for
     * a new track or the paused offset when resuming. A position past the end of mediaFiles, or a
     * file missing on disk, plays nothing.
     */
    private void play(int pos) {
        pbPlay.setVisibility(View.VISIBLE);
        changePlayAudioButtonsBackground(pos);
        // Any running recording is paused first, so the recorder and player do not run together.
        pauseRecordingAudio();
        if (mediaFiles != null && mediaFiles.size() > pos) {
            File audioFile = mediaFiles.get(pos).getMediaFile();

            if (audioFile.exists()) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    mediaPlayer.seekTo(currentPosition);
                    mediaPlayer.start();
                    startProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.showToast(getActivity(), " reset ERROR" + e.getMessage());
                    if (e.getMessage() != null) {
                        LoggingController.appendLog("AudioPlayException", e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Sets the bar's maximum to the track duration in milliseconds and, every 50 ms, reads the
     * player position on the Handler's thread. That reading also keeps currentPosition current for
     * a later resume.
     */
    private void startProgress() {
        progressTimer = new Timer();
        pbPlay.setMax(mediaPlayer.getDuration());
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        pbPlay.setProgress(currentPosition);
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Sets the play icon on every visible row except pos; -1 resets them all. Visible child i
     * corresponds to adapter position i plus the first visible position.
     */
    private void changePlayAudioButtonsBackground(int pos) {
        for (int i = 0; i < lvAudioFiles.getChildCount(); i++) {
            if (i + lvAudioFiles.getFirstVisiblePosition() != pos) {
                lvAudioFiles.getChildAt(i).findViewById(R.id.ivPlay).setBackgroundResource(R.drawable.play);
            }
        }

    }

    /**
     * Sets the record icon right away and disables the button until the recorder reports back, so
     * another tap cannot arrive mid-pause. On failure, isRecordingDone is set so the next start
     * builds a new file.
     */
    private void pauseRecordingAudio() {
        // the recorder is only built once recording has been started
        if (audioRecorder != null && audioRecorder.isRecording()) {
            stopRecordTimer();
            ivRecordAudio.setEnabled(false);
            ivRecordAudio.setImageResource(R.drawable.record);
            tvDone.setTextColor(getResources().getColor(R.color.cyan));

            audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    ivRecordAudio.setImageResource(R.drawable.record);
                    ivRecordAudio.setEnabled(true);
                    tvDone.setEnabled(true);
                }

                @Override
                public void onException(Exception e) {
                    UIUtils.showToast(getActivity(), "Pause Error " + e.getMessage());
                    if (e.getMessage() != null) {
                        LoggingController.appendLog("pauseRecordingAudioException", e.getMessage());
                    }
                    ivRecordAudio.setImageResource(R.drawable.record);
                    ivRecordAudio.setEnabled(true);
                    isRecordingDone = true;
                    tvDone.setEnabled(true);
                }
            });
        }

    }

    /**
     * Ticks once a second on the Timer's thread, showing the time before incrementing sec, so the
     * first tick shows 00:00:00. The pause itself is posted to the Handler because it touches
     * views. Rollover carries 60 seconds into a minute and 60 minutes into an hour.
     */
    public void startRecordTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                displayFormattedDuration();
                sec++;
                // getMax() must parse as an integer, or Integer.valueOf throws here. With "30" the
                // recording pauses on the tick that raises the elapsed time to 30 seconds.
                if (hr * 3600 + min * 60 + sec >= Integer.valueOf(selectedTask.getDetails().getMax())) {
                    stopRecordTimer();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseRecordingAudio();
                        }
                    });
                }
                if (sec > 59) {
                    sec = 0;
                    min++;
                }
                if (min > 59) {
                    min = 0;
                    hr++;
                }

            }
        }, 0, 1000);
    }

    /**
     * Formats each part as two digits, for example 1 minute 5 seconds becomes "00:01:05". The text
     * is posted to the Handler because the record timer calls this off the main thread.
     */
    private void displayFormattedDuration() {
        NumberFormat f = new DecimalFormat("00");
        final String formattedTasksTime = (f.format(hr) + ":" + f.format(min)
                + ":" + f.format(sec));
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvElapsedTime.setText(formattedTasksTime);
            }
        });
    }

    private void stopRecordTimer() {
        // The timer is cancelled rather than cleared; startRecordTimer creates a new Timer each
        // time.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
        }
        if (pbPlay != null) {
            pbPlay.setProgress(0);
        }
        currentPosition = 0;
        // getChildAt returns null for a row that is not on screen.
        View row = lvAudioFiles.getChildAt(pos - lvAudioFiles.getFirstVisiblePosition());
        if (row != null) {
            row.findViewById(R.id.ivPlay).setBackgroundResource(R.drawable.play);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This listener is set only on audioFileNameDialog, so the cast holds; dismissing without
        // OK leaves the recording paused and unsaved.
        AudioFileNameDialog audioFileNameDialog = (AudioFileNameDialog) dialog;
        if (audioFileNameDialog.isOkClicked()) {
            recordingDone();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which calls initMediaRecorderAndPlayer
        // again once all three permissions are granted.
        TaskRecordAudioFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
