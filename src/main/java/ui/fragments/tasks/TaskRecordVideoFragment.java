/*
 * Runs one video task screen: it shows the task question, a grid of saved video thumbnails and,
 * for share tasks (type id "25"), Facebook and Twitter share buttons. A video arrives in one of
 * two ways: onActivityResult stores a recorded temp file (request 100) or a picked content uri
 * (request 102) in static fields, and the next onResume turns that into a save-file dialog. When
 * dialogs close, dismiss or onDismiss calls displayVideoFiles, which reloads the grid from the
 * database and decides whether Save and the share buttons are enabled. Save stores selectedValue
 * and moves the activity forward; adding a video first goes through generated camera and storage
 * permission checks.
 */
package ui.fragments.tasks;

import Controllers.DeviceController;
import Controllers.TasksController;

import adapters.MediaFilesAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;

import database.DatabaseController;

import java.io.File;
import java.util.ArrayList;

import models.MediaFile;
import models.TaskDetails;
import models.UserTaskAnswer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;
import ui.dialogs.ChooseMediaTaskDialog;
import ui.dialogs.SaveFileDialog;
import ui.dialogs.SocialShareDialog;
import ui.fragments.TasksSocialBaseFragment;

import utils.Constants;

/**
 * The PermissionsDispatcher library generates TaskRecordVideoFragmentPermissionsDispatcher from
 * this annotation; its WithCheck methods request the permissions listed on a NeedsPermission
 * method and then call that method.
 */
@RuntimePermissions
public class TaskRecordVideoFragment extends TasksSocialBaseFragment implements View.OnClickListener, DialogInterface
        , AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * onResume compares this with File.length(), so a picked video of exactly 12582912 bytes is
     * still accepted.
     */
    public static final double VIDEO_SIZE_LIMIT = 12582912;// 1024 * 1024 * 12 = 12582912; bytes in 12 MB;
    private GridView gvVideoFiles;
    /**
     * Static, so the value belongs to the class and not to one fragment instance; onActivityResult
     * sets it and onResume consumes it and sets it back to null.
     */
    private static File recordedVideo;
    /**
     * Built on the same videoFiles list, so refreshes change that list in place and then call
     * notifyDataSetChanged instead of making a new adapter.
     */
    private MediaFilesAdapter mediaFilesAdapter;
    private String videoPath;
    /**
     * Holds the thumbnail files of saved videos, not the videos themselves; see displayVideoFiles.
     */
    private ArrayList<MediaFile> videoFiles = new ArrayList<>();
    /**
     * Static like recordedVideo; set from the picker result and read and cleared in onResume.
     */
    private static Uri uri;
    /**
     * Set when the grid is found empty; onSaveClick then updates the activity's saved-task
     * progress once and clears it.
     */
    private boolean incrementProgress;
    /**
     * Stops a grid tap from opening a second save dialog; displayVideoFiles resets it once the
     * grid has been reloaded.
     */
    private boolean isDialogOpened = false;
    /**
     * Starts at 1 and is changed only in getLastMediaFileIndex, where it can only grow.
     */
    private Integer mediaFileIndex = 1;
    private String videoName = "video_";

    /**
     * The answer value stored on Save; it starts as "0" and is replaced by a stored answer or by a
     * successful share dialog's value.
     */
    private String selectedValue = String.valueOf("0");

    public TaskRecordVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_record_video, container, false);

        // initLayout must run first because the later calls use the views it finds;
        // displayVideoFiles runs after showSavedAnswer, so an empty grid disables Save even if a
        // stored answer had enabled it.
        initLayout();
        displayTaskDetails();
        showSavedAnswer();

        displayVideoFiles();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        if (!this.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvViewSocial.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvShareOnFacebook.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvShareOnTwitter.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        } else {
            tvViewSocial.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvShareOnFacebook.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvShareOnTwitter.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Restores state from the first saved answer only. "-1", "0" and empty mean nothing to
     * restore. Otherwise Save is enabled and each listed network's share button is greyed out. The
     * stored value is copied into the selectedValue field.
     */
    private void showSavedAnswer() {
        // Only the first answer returned for this task and user mission is looked at.
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0) {
            if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                selectedValue = userAnswers.get(0).getOptionsIdOrValue();
                if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {
                    setSaveEnabled(true);
                    TaskDetails taskDetails = selectedTask.getDetails();
                    ArrayList<String> shareOn = taskDetails.getShareOn();
                    if (shareOn != null) {
                        if (shareOn.contains("facebook")) {
                            ivShareOnFacebook.setImageResource(R.drawable.fb_disabled);
                            ivShareOnFacebook.setEnabled(false);
                            tvShareOnFacebook.setEnabled(false);
                        }
                    }
                    if (shareOn != null) {
                        if (shareOn.contains("twitter")) {
                            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
                            ivShareOnTwitter.setEnabled(false);
                            tvShareOnTwitter.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        gvVideoFiles = (GridView) rootView.findViewById(R.id.gvMediaFiles);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        // The third argument starts as true; displayTaskDetails switches it off through
        // setIsSocial(false) for tasks that are not share tasks.
        mediaFilesAdapter = new MediaFilesAdapter(this, videoFiles, true);
        gvVideoFiles.setAdapter(mediaFilesAdapter);
        gvVideoFiles.setOnItemClickListener(this);

        //Share buttons
        ivShareOnTwitter = (ImageView) rootView.findViewById(R.id.ivShareOnTwitter);
        ivShareOnFacebook = (ImageView) rootView.findViewById(R.id.ivShareOnFacebook);

        tvShareOnTwitter = (TextView) rootView.findViewById(R.id.tvShareOnTwitter);
        tvShareOnFacebook = (TextView) rootView.findViewById(R.id.tvShareOnFacebook);

        llShareButtons = (LinearLayout) rootView.findViewById(R.id.llShareButtons);

        llShareOnFacebook = (LinearLayout) rootView.findViewById(R.id.llShareOnFacebook);
        llShareOnTwitter = (LinearLayout) rootView.findViewById(R.id.llShareOnTwitter);

        ivShareOnTwitter.setOnClickListener(this);
        ivShareOnFacebook.setOnClickListener(this);
        tvShareOnTwitter.setOnClickListener(this);
        tvShareOnFacebook.setOnClickListener(this);

        tvViewSocial = (TextView) rootView.findViewById(R.id.tvViewSocial);
        ivShareOnTwitter.setEnabled(false);
        ivShareOnFacebook.setEnabled(false);
        tvShareOnTwitter.setEnabled(false);
        tvShareOnFacebook.setEnabled(false);

        // size the share buttons area from the screen width
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llShareButtons.getLayoutParams();

        // Half the screen width minus 20 dp: on a 1080 px wide screen where dbToPx turns 20 into
        // 60 px, the height is 540 - 60 = 480 px.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);

        llShareButtons.setLayoutParams(lp);
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getSkippable().equals("1"))
            tvSkip.setVisibility(View.VISIBLE);

        boolean isShare = selectedTask.getTypeId().equals("25");
        if (isShare) {
            llShareButtons.setVisibility(View.VISIBLE);

            TaskDetails taskDetails = selectedTask.getDetails();
            ArrayList<String> shareOn = taskDetails.getShareOn();
            if (shareOn != null) {
                if (shareOn.contains("facebook")) {
                    llShareOnFacebook.setVisibility(View.VISIBLE);

                    if (!selectedTask.getDetails().getHint().isEmpty()) {
                        tvViewSocial.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (shareOn != null) {
                if (shareOn.contains("twitter")) {
                    llShareOnTwitter.setVisibility(View.VISIBLE);
                    // The same layout params object is read and set back unchanged.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareOnTwitter.getLayoutParams();
                    llShareOnTwitter.setLayoutParams(layoutParams);
                }

            }


            if (taskDetails.getType() != null) {
                if (taskDetails.getType().equals("share_video")) {
                }
            }

        } else {
            mediaFilesAdapter.setIsSocial(false);
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());

        //If task has bonus points, show an indicator next to the points field
        showBonusPoints();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("SolnoVel", "TaskRecordVideo onResume");
        if (recordedVideo != null && recordedVideo.exists() && rootView != null) {
            getLastMediaFileIndex(videoFiles);
            // With no saved files the index goes from 1 to 2, giving video_2.mp4; with video_1 and
            // video_4 saved it becomes 5, giving video_5.mp4.
            videoPath = TasksController.SOLNOVEL_VIDEO_PATH + videoName + mediaFileIndex + ".mp4";
            Bundle args = new Bundle();
            args.putString("MediaTaskType", Constants.TASK_TYPE_ID_VIDEO);
            args.putSerializable("VideoFile", recordedVideo);
            args.putString("FilePath", videoPath);

            SaveFileDialog saveFileDialog = new SaveFileDialog(getActivity());
            saveFileDialog.setParentFragment(this);
            saveFileDialog.setUserMissionId(userMissionId);
            saveFileDialog.setTaskId(selectedTask.getId());
            saveFileDialog.setArguments(args);
            saveFileDialog.show();
            // Cleared so a later resume does not open the save dialog again for the same
            // recording.
            recordedVideo = null;
        }

        if (uri != null) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            String path = null;
            if (cursor != null) {
                int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // path stays null when the cursor has no rows or lacks the DATA column, and the
                // picked file is then ignored.
                path = cursor.moveToFirst() && col >= 0 ? cursor.getString(col) : null;
                cursor.close();
            }
            // Cleared before the file checks, so a missing or oversized file is handled only once.
            uri = null;

            File file = path != null ? new File(path) : null;
            if (file != null && file.exists()) {
                if (file.length() <= VIDEO_SIZE_LIMIT) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaFile(file);
                    mediaFile.setTaskId(selectedTask.getId());

                    // The picked file is wrapped in a MediaFile with this task's id and handed to
                    // the save dialog, with this fragment as both callback arguments.
                    UIUtils.showSaveFileDialog(getActivity(), this, this, Constants.TASK_TYPE_ID_VIDEO, mediaFile, userMissionId, null, null);

                } else {
                    // Files above the limit get only an alert; nothing is saved.
                    UIUtils.showOkAlertDialog(getActivity(), getString(R.string.task_spotting), getString(R.string.video_size_limit_message), new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the grid from the database. A stored video is shown only when both it and its
     * thumbnail exist, where ".../video_2.mp4" maps to ".../video_2_thumb.jpg"; the entry holds
     * the thumbnail file and the stored file name. It then sets the Save and share button states
     * from the resulting count.
     */
    public void displayVideoFiles() {
        videoFiles.clear();
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        for (int i = 0; i < tempFiles.size(); i++) {
            if (tempFiles.get(i).getMediaFile().exists()) {
                String filePath = tempFiles.get(i).getMediaFile().getAbsolutePath();
                String thumbFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + "_thumb.jpg";
                File file = new File(thumbFilePath);
                if (file.exists()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaFile(file);
                    mediaFile.setFileName(tempFiles.get(i).getFileName());
                    videoFiles.add(mediaFile);
                }
            }
        }
        mediaFilesAdapter.notifyDataSetChanged();
        // The list is refreshed even when detached, but the layout and button changes need the
        // activity and are skipped without it.
        if (getActivity() != null) {
            if (videoFiles.size() > 0) {
                // enable share buttons
                ivShareOnTwitter.setEnabled(true);
                ivShareOnFacebook.setEnabled(true);
                tvShareOnTwitter.setEnabled(true);
                tvShareOnFacebook.setEnabled(true);

                gvVideoFiles.setNumColumns(GridView.AUTO_FIT);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gvVideoFiles.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.bottomMargin = (int) Utils.dbToPx(getActivity(), 0);
                gvVideoFiles.setLayoutParams(lp);

                // Share tasks hide the add button and, with exactly one video, use a single
                // wrap-content column; Save is enabled only if the first stored answer is not
                // "-1".
                if (selectedTask.getTypeId().equals("25")) {

                    mediaFilesAdapter.setAddButtonVisibility(View.GONE);
                    if (videoFiles.size() == 1) {
                        gvVideoFiles.setNumColumns(1);

                        lp = (RelativeLayout.LayoutParams) gvVideoFiles.getLayoutParams();
                        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        lp.addRule(RelativeLayout.END_OF);
                        gvVideoFiles.setLayoutParams(lp);

                    }

                    ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
                    if (userAnswers.size() > 0) {
                        if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                            btnSave.setEnabled(true);
                            if (isAdded())
                                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                        }
                    }

                } else {
                    // Other task types enable Save as soon as one video exists.
                    btnSave.setEnabled(true);
                    if (isAdded())
                        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                }

            } else {
                // disable share buttons
                ivShareOnTwitter.setEnabled(false);
                ivShareOnFacebook.setEnabled(false);
                tvShareOnTwitter.setEnabled(false);
                tvShareOnFacebook.setEnabled(false);

                btnSave.setEnabled(false);
                btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));

                // With no videos only the add button shows, in one column with a 50 dp bottom
                // margin, and the next Save counts toward the saved-task progress.
                mediaFilesAdapter.setAddButtonVisibility(View.VISIBLE);
                gvVideoFiles.setNumColumns(1);

                //create layout for adding first record after the adapter
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gvVideoFiles.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.bottomMargin = (int) Utils.dbToPx(getActivity(), 50);
                gvVideoFiles.setLayoutParams(lp);
                incrementProgress = true;
            }
            // Reset here so grid taps can open the save dialog again after any dialog-driven
            // reload.
            isDialogOpened = false;
        }
    }

    /**
     * Reads every stored file for this task and user mission from the database and takes the text
     * between the last "_" and the last "." of each absolute path as its number, so
     * ".../video_4.mp4" yields 4. The largest number above the current index is kept, then one is
     * added.
     */
    private void getLastMediaFileIndex(ArrayList<MediaFile> mediaFiles) {

        ArrayList<MediaFile> mediaTaskFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        for (int i = 0; i < mediaTaskFiles.size(); i++) {
            String path = mediaTaskFiles.get(i).getMediaFile().getAbsolutePath();

            if (path.lastIndexOf("_") >= 0) {
                String indexStr = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("."));
                Integer fileIndex = Integer.valueOf(indexStr);
                if (fileIndex > mediaFileIndex) {
                    mediaFileIndex = Integer.valueOf(indexStr);
                }
            }
        }
        mediaFileIndex = mediaFileIndex + 1;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddVideoPhoto:
                // Adding a video first passes the storage and camera check, which leads to
                // createDirectories and then to onAddPhotoVideoClick.
                TaskRecordVideoFragmentPermissionsDispatcher.createDirectoriesWithCheck(TaskRecordVideoFragment.this);
                break;
            case R.id.ivRemoveVideo:
                removeVideoFile(v);
                break;
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.tvShareOnFacebook:
            case R.id.ivShareOnFacebook:
                shareVideoOnFacebook();
                break;
            case R.id.ivShareOnTwitter:
            case R.id.tvShareOnTwitter:
                shareVideoOnTwitter();
                break;
        }
    }

    private void shareVideoOnFacebook() {
        showSocialShareDialog("facebook");
    }

    /**
     * The dialog is kept in the inherited socialShareDialog field and reports its close to
     * onDismiss, which reads whether sharing succeeded. The first stored media file for this task
     * is offered as the video to share; with none stored, no video is set.
     */
    private void showSocialShareDialog(String socialNetwork) {
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetwork);
        socialShareDialog.setArguments(args);

        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedVideo(tempFiles.get(0).getMediaFile());
        }

        socialShareDialog.show();
    }

    private void shareVideoOnTwitter() {
        showSocialShareDialog("twitter");
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void createDirectories() {
        TasksController.makeSolnoVelDirectories(userMissionId);
        TaskRecordVideoFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void onAddPhotoVideoClick() {

        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());

        Bundle args = new Bundle();
        args.putString("MediaTaskType", Constants.TASK_TYPE_ID_VIDEO);

        args.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(args);
        chooseMediaTaskDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        TaskRecordVideoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    /**
     * After the user confirms, the view tag's path is cut at its last underscore and ".mp4" is
     * added, so ".../video_2_thumb.jpg" becomes ".../video_2.mp4"; that database row is removed
     * and the grid reloaded.
     */
    private void removeVideoFile(final View v) {
        MaterialDialog deleteVideoFileDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_video)
                .content(R.string.delete_video_message)
                .negativeText(R.string.cancel_capital)
                .positiveText(R.string.delete_capital)
                .positiveColor(getResources().getColor(R.color.red_e95151))
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String filePath = (String) v.getTag();
                        filePath = filePath.substring(0, filePath.lastIndexOf("_")) + ".mp4";
                        DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, filePath);
                        displayVideoFiles();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build();

        deleteVideoFileDialog.show();
    }


    private void onSaveClick() {
        // selectedValue is saved as it stands, even if it is still "0", and the activity slides to
        // the next task.
        TasksController.saveTask(getActivity(), selectedTask.getId(), selectedValue, userMissionId, null);
        ((TasksListActivity) getActivity()).slideForward();
        // Progress is updated only when displayVideoFiles last found the grid empty, and only once
        // per such case.
        if (incrementProgress) {
            ((TasksListActivity) getActivity()).updateSavedTasksProgress();
            incrementProgress = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("SolnoVel", "TaskRecordVideo onActivityResult 1");
        // Request 100 means a recording finished, and its file is taken from the fixed temp video
        // path; request 102 carries the picked item's uri in the intent data. onResume handles
        // both.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Log.v("SolnoVel", "TaskRecordVideo onActivityResult 2");
            recordedVideo = new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
        }

    }

    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {
        displayVideoFiles();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isDialogOpened) {
            MediaFile mediaFile = videoFiles.get(position);
            mediaFile.setTaskId(selectedTask.getId());
            UIUtils.showSaveFileDialog(getActivity(), this, this, Constants.TASK_TYPE_ID_VIDEO, mediaFile, userMissionId, null, null);
        }
        isDialogOpened = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        displayVideoFiles();
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            if (socialShareDialog.isSharedSuccessfully()) {
                Bundle arguments = socialShareDialog.getArguments();
                if (arguments != null) {
                    selectedValue = socialShareDialog.getSelectedValue();
                    setSaveEnabled(true);
                    if (arguments.getString("SelectedSocialNetwork").equals("facebook")) {
                        ivShareOnFacebook.setImageResource(R.drawable.fb_disabled);
                        ivShareOnFacebook.setEnabled(false);
                        tvShareOnFacebook.setEnabled(false);
                    } else {
                        ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
                        ivShareOnTwitter.setEnabled(false);
                        tvShareOnTwitter.setEnabled(false);
                    }

                }
            }
        }
    }

    /**
     * Keeps the enabled state and the colour together: cyan when enabled, grey when disabled.
     */
    private void setSaveEnabled(boolean enabled) {
        btnSave.setEnabled(enabled);
        if (enabled) {
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest permissionRequest) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }
}
