/*
 * Shows and collects the photos for one photo task, pulling them from camera or gallery captures,
 * an optional grid-crop step, or a remote image, and saving each into the media-task database
 * through TasksController and DatabaseController. Capture and crop results arrive in
 * onActivityResult, which only records them in static fields; onResume then reads those fields to
 * start the crop screen, validate the file or open the save dialog. Every dialog dismissal,
 * removal or download ends in displayPhotos, which rebuilds the grid from the database and sets
 * the save button's state. Tasks whose type id is "25" run a share mode instead: one photo, share
 * buttons, and saving unlocked by a saved answer or a finished share.
 */
package com.solnovel.revamp.fragment;

import Controllers.DeviceController;
import Controllers.LoggingController;
import Controllers.TasksController;

import adapters.MediaFilesAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import database.DatabaseController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import manager.PicassoManager;

import models.MediaFile;
import models.MissionDetails;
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
import ui.dialogs.ViewPhotosDialog;
import ui.fragments.TasksBaseFragment;

import utils.Constants;

/**
 * Fragment for the take photo task.
 */

@RuntimePermissions
public class TaskTakePhotoRevampFragment extends TasksBaseFragment implements View.OnClickListener, DialogInterface, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * Same list instance that the grid adapter was given, so displayPhotos refills it in place and
     * then notifies the adapter.
     */
    private ArrayList<MediaFile> photoFiles = new ArrayList<MediaFile>();
    private SocialShareDialog socialShareDialog;
    /**
     * Suffix number for the next saved photo name; starts at 1 and is only ever raised by
     * getLastMediaFileIndex, so it keeps growing across calls.
     */
    private Integer mediaFileIndex = 1;
    private String photoName = "photo_";
    private String photoPath;
    private TaskDetails taskDetails;
    private MediaFilesAdapter mediaFilesAdapter;
    private GridView gvPhotoFiles;
    private LinearLayout llShareOnFacebook;
    private LinearLayout llShareOnTwitter;
    private LinearLayout llShareButtons;
    private ImageView ivShareOnTwitter;
    private ImageView ivShareOnFacebook;
    private TextView tvShareOnTwitter;
    private TextView tvShareOnFacebook;
    private TextView tvViewSocial;
    /**
     * Camera output waiting to be handled. It is static, like the crop fields below, so the value
     * set in onActivityResult is still there when onResume runs, even on another instance;
     * onResume checks the current selected task's id before using it.
     */
    private static File takenPhoto;
    /**
     * Set once a crop result reports at least one clicked cell; tells onResume to stop cropping
     * and save the cropped file.
     */
    private static boolean cropIndicesSelected;
    /**
     * Blocks onItemClick from opening a second save dialog until displayPhotos resets it.
     */
    private boolean isDialogOpened;
    /**
     * Gates both share actions; set when the grid shows any photo and cleared when a share-mode
     * photo is removed.
     */
    private boolean isPhotoCaptured;
    /**
     * uriSelect is the output of the last crop screen, and uriCrop is the source image (gallery
     * result or camera file) that the crop starts from.
     */
    private static Uri uriSelect, uriCrop;
    private SaveFileDialog saveFileDialog;
    private Context mContext;
    private MissionDetails missionsList;
    /**
     * False only after the crop screen is left with a "backPressFrom" extra of false, which makes
     * the next crop start again from uriCrop instead of the previous output.
     */
    private static boolean againStartCrop = true;
    /**
     * "camera" or "gallery" depending on the capture request; passed to the save dialog and to
     * saveMediaTaskFile, then cleared.
     */
    private static String chooseFrom;
    /**
     * Last successful crop result; its clicked cell indices become the saved file's crop indices.
     */
    private static CropImage.ActivityResult result;
    /**
     * Limits the remote-photo permission request in onResume to once per start; onStart clears it.
     */
    private boolean permissionAsked = false;
    /**
     * Held in a field because Picasso keeps targets only weakly, so an unreferenced target could
     * be collected before the download finishes.
     */
    private Target photoTarget;


    /**
     * Clears any camera file left in the static field before building the view, so a stale photo
     * is not shown. initLayout must run first because the later steps use its views and adapter.
     * showSavedAnswer runs after displayPhotos so its save and share state is the one that
     * remains. missionsList is read here for use by onAddPhotoVideoClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        takenPhoto = null;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_take_photo, container, false);
        initLayout();
        displayTaskDetails();
        displayPhotos(false);
        showSavedAnswer();
        setFonts();
        TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
        if (tasksListActivity != null)
            missionsList = tasksListActivity.getMissionDetails();
        saveFileDialog = new SaveFileDialog(getActivity());
        saveFileDialog.setOnDismissListener(this);
        saveFileDialog.setParentFragment(this);
        return rootView;
    }

    /**
     * Picks the Arabic light typeface when the device language is "ar" and the news typeface
     * otherwise, for the hint and both share labels.
     */
    @Override
    protected void setFonts() {
        super.setFontBase();

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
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
     * Binds the views, routes clicks and grid item taps to this fragment, and starts with a gray,
     * disabled save button until a photo or saved answer enables it. It also sizes the
     * share-button row to half the screen width minus a margin. For example, on a screen 1080 px
     * wide where Utils.dbToPx turns 20 into 60 px, the height is 540 - 60 = 480 px.
     */
    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        gvPhotoFiles = (GridView) rootView.findViewById(R.id.gvMediaFiles);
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
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        mediaFilesAdapter = new MediaFilesAdapter(this, photoFiles, false);
        gvPhotoFiles.setAdapter(mediaFilesAdapter);
        gvPhotoFiles.setOnItemClickListener(this);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llShareButtons.getLayoutParams();
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);
        llShareButtons.setLayoutParams(lp);

        tvShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));
        tvShareOnFacebook.setTextColor(getResources().getColor(R.color.fb_blue));
        tvViewSocial.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
    }

    /**
     * Resets the shared static capture and crop state when the view goes away, so a later instance
     * does not resume another one's crop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCropImageData();
    }

    /**
     * Fills in the question, type and hint, and shows skip only when getSkippable() is "1". Only
     * for type id "25" is taskDetails stored, so the remote-photo download in setMenuVisibility
     * and onResume only ever runs for that type. The share row appears per network listed in
     * getShareOn(). The hint becomes visible only with the "facebook" entry and a non-empty hint.
     */
    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getDetails() != null && selectedTask.getDetails().getHint() != null)
            tvViewSocial.setText(selectedTask.getDetails().getHint());

        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        if (selectedTask.getTypeId().equals("25")) {
            mediaFilesAdapter.setIsSocial(true);
            llShareButtons.setVisibility(View.VISIBLE);
            taskDetails = selectedTask.getDetails();
            ArrayList<String> shareOn = taskDetails.getShareOn();
            if (shareOn.contains("facebook")) {
                llShareOnFacebook.setVisibility(View.VISIBLE);
                if (selectedTask.getDetails().getHint() != null && !selectedTask.getDetails().getHint().isEmpty())
                    tvViewSocial.setVisibility(View.VISIBLE);
            }
            if (shareOn.contains("twitter")) {
                llShareOnTwitter.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareOnTwitter.getLayoutParams();
                llShareOnTwitter.setLayoutParams(layoutParams);
            }
        } else mediaFilesAdapter.setIsSocial(false);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    /**
     * When the fragment's menu turns visible while attached, a "share_photo" task asks for storage
     * permission through the PermissionsDispatcher companion class, then creates the folders and
     * loads the remote photo.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getActivity() != null)
            if (menuVisible && taskDetails != null && taskDetails.getType().equals("share_photo")) {
                TaskTakePhotoRevampFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
            }
    }

    /**
     * Runs only once write-storage permission is granted, so the folders exist before the download
     * writes into them.
     */
    @NeedsPermission({android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void createDirectoriesAndDisplayPhotoFromUrl(TaskDetails taskDetails) {
        TasksController.makeSolnoVelDirectories(userMissionId);
        displayPhotoFromUrl(taskDetails);
    }

    /**
     * Hides the remove buttons because this photo comes from the task itself. The image is
     * downloaded only when the database has no file for this task and mission; otherwise the
     * stored one is shown.
     */
    private void displayPhotoFromUrl(TaskDetails taskDetails) {
        mediaFilesAdapter.setRemoveImageButtonVisibility(View.GONE);
        if (!DatabaseController
                .getInstance(getActivity())
                .isMediaTaskFileExists(selectedTask.getId(), userMissionId)) {
            PicassoManager.getInstance().
                    load(taskDetails.getUrl()).into(photoTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Writes the bitmap as JPEG at quality 80 to "<social path><taskId>.jpg", then
                    // removes and re-adds the database row so that path keeps a single entry. A
                    // failed load or write leaves the grid unchanged.
                    String newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(newFilePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                        fileOutputStream.close();
                        DatabaseController
                                .getInstance(getActivity())
                                .removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);
                        TasksController.saveMediaTaskFile(getActivity(),
                                selectedTask.getId(), newFilePath, null, userMissionId, null, null);
                        displayPhotos(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else
            displayPhotos(false);
    }

    /**
     * A saved answer whose first value is anything other than "-1" counts as done: saving is
     * enabled and sharing disabled. An empty answer list changes nothing.
     */
    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);

        if (userAnswers.size() > 0) {
            if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                setSaveEnabled(true);
                setShareButtonsEnabled(false);
            }
        }
    }

    private void setSaveEnabled(boolean enabled) {
        btnSave.setEnabled(enabled);
        if (enabled) {
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Allows onResume to ask for the remote-photo permission again after each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        permissionAsked = false;
    }

    /**
     * Acts on what onActivityResult stored, and only when the task that launched the capture
     * (TasksController's current selected task) has this fragment's id. A camera file is handled
     * as follows: type "25" shows it at once; tasks without crop go straight to the save dialog;
     * crop tasks open the crop screen until a result with clicked cells arrives, then that output
     * is validated and saved. A gallery URI is first resolved to a file path through MediaStore.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (taskDetails != null && taskDetails.getType().equals("share_photo") && !permissionAsked) {
            permissionAsked = true;
            TaskTakePhotoRevampFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
        }
        if (cropIndicesSelected || chooseFrom != null) {
            if (takenPhoto != null && takenPhoto.exists() && rootView != null &&
                    TasksController.getCurrentSelectedTask() != null &&
                    TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {

                if (!selectedTask.getTypeId().equals("25")) {
                    if (selectedTask.getDetails().getCrop()) {
                        Uri uriImageTaken = Uri.fromFile(takenPhoto);
                        // The crop screen starts from uriCrop, set to the camera file if empty.
                        // When a previous crop result exists and backing out did not cancel the
                        // restart, it reopens on the previous output with cropping turned off, so
                        // cells can be picked on the cropped image.
                        if (uriImageTaken != null && !cropIndicesSelected) {
                            if (uriCrop == null) {
                                uriCrop = uriImageTaken;
                            }
                            if (result != null && againStartCrop) {
                                CropImage.ActivityBuilder activityBuilder = CropImage
                                        .activity(uriSelect)
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setAspectRatio(1, 1)
                                        .setFixAspectRatio(true)
                                        .setColumnsRows(
                                                selectedTask.getDetails().getGridDimension().get(1),
                                                selectedTask.getDetails().getGridDimension().get(0));
                                activityBuilder
                                        .setAllowCrop(false)
                                        .start(mContext, this);
                            } else {
                                CropImage.ActivityBuilder activityBuilder = CropImage
                                        .activity(uriCrop)
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setAspectRatio(1, 1)
                                        .setFixAspectRatio(true)
                                        .setColumnsRows(
                                                selectedTask.getDetails().getGridDimension().get(1),
                                                selectedTask.getDetails().getGridDimension().get(0));

                                activityBuilder
                                        .start(mContext, this);
                            }
                        } else {
                            // Cells were picked in the crop screen, so the crop output path is
                            // saved and all crop state is reset for the next capture.
                            validateAndDisplayPhoto(uriSelect.getEncodedPath());
                            clearCropImageData();
                        }
                    } else {
                        getImageLastIndexAndShowSaveFileDialog(takenPhoto);
                    }
                } else {
                    displayPhotos(true);
                }
            } else if (uriCrop != null && TasksController.getCurrentSelectedTask() != null &&
                    TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {

                // Looks up the file path of the gallery URI in the DATA column; a null cursor, an
                // empty result or a missing column shows the decoding error instead.
                Cursor cursor = getActivity()
                        .getContentResolver()
                        .query(uriCrop, new String[]{
                                MediaStore.Images.ImageColumns.DATA
                        }, null, null, null);
                if (!selectedTask.getDetails().getCrop()) {
                    if (cursor != null) {
                        int col = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        String path = cursor.moveToFirst() && col >= 0 ? cursor.getString(col) : null;
                        cursor.close();
                        // Cleared before validation so the same gallery pick is not handled again
                        // on the next resume.
                        uriCrop = null;
                        validateAndDisplayPhoto(path);
                    } else UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                } else {
                    // The crop branch needs only the URI, so the cursor is closed unused. Routing
                    // then matches the camera case above, except that no crop starts when neither
                    // a restartable result nor uriCrop exists.
                    if (cursor != null) cursor.close();
                    if (!cropIndicesSelected) {
                        if (uriSelect != null && result != null && againStartCrop) {
                            CropImage.ActivityBuilder activityBuilder = CropImage
                                    .activity(uriSelect)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setColumnsRows(
                                            selectedTask.getDetails().getGridDimension().get(1),
                                            selectedTask.getDetails().getGridDimension().get(0))
                                    .setAspectRatio(1, 1)
                                    .setFixAspectRatio(true);
                            activityBuilder
                                    .setAllowCrop(false)
                                    .start(mContext, this);
                        } else if (uriCrop != null) {
                            CropImage.ActivityBuilder activityBuilder = CropImage
                                    .activity(uriCrop)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setAspectRatio(1, 1)
                                    .setFixAspectRatio(true)
                                    .setColumnsRows(
                                            selectedTask.getDetails().getGridDimension().get(1),
                                            selectedTask.getDetails().getGridDimension().get(0));
                            activityBuilder
                                    .start(mContext, this);
                        }
                    } else {
                        validateAndDisplayPhoto(uriSelect.getEncodedPath());
                        clearCropImageData();
                    }
                }
            }
        }
    }

    /**
     * A null path shows the decoding error, and a path to a missing file does nothing. Type "25"
     * keeps the file as the captured photo and shows it in temporary mode. Other types pass
     * through EXIF validation when the task asks for it, then to the save dialog.
     */
    private void validateAndDisplayPhoto(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                if (!selectedTask.getTypeId().equals("25")) {
                    if (selectedTask.getDetails().isValidatePhoto()) {
                        validatePhoto(path, file);
                    } else
                        getImageLastIndexAndShowSaveFileDialog(file);
                } else {
                    takenPhoto = file;
                    displayPhotos(true);
                }
            }
        } else UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
    }

    /**
     * Accepts the photo only when its EXIF camera model equals Build.MODEL, ignoring case. A photo
     * with no model tag or one from another device model shows the task's validation message and
     * is not saved. An unreadable file shows the exception message.
     */
    private void validatePhoto(String path, File file) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            if (exifInterface.getAttribute(ExifInterface.TAG_MODEL) != null &&
                    exifInterface.getAttribute(ExifInterface.TAG_MODEL)
                            .equalsIgnoreCase(Build.MODEL)) {
                getImageLastIndexAndShowSaveFileDialog(file);
            } else {
                UIUtils.showOkAlertDialog(getActivity(), getString(R.string.task_spotting),
                        selectedTask.getDetails().getValidatePhotoMessage(), new MaterialDialog.SimpleCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        } catch (IOException e) {
            UIUtils.showOkAlertDialog(getActivity(), getString(R.string.task_spotting),
                    e.getMessage(), new MaterialDialog.SimpleCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            e.printStackTrace();
        }
    }

    /**
     * Wraps the file as a MediaFile carrying the task id and the crop cells of the last result;
     * cells 0 and 3 give "[0,3]". The target name joins photoName, an extra underscore, the task
     * id and the next index. For example, task 7 with index 6 gives "photo__7_6.jpg" under the
     * photo path. chooseFrom is cleared after the dialog receives it.
     */
    private void getImageLastIndexAndShowSaveFileDialog(File file) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.setMediaFile(file);
        mediaFile.setTaskId(selectedTask.getId());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        if (result != null)
            if (result.getClickedRectsIndices() != null && result.getClickedRectsIndices().size() > 0) {
                stringBuilder.append(TextUtils.join(",", result.getClickedRectsIndices()));
                stringBuilder.append("]");
            }
        mediaFile.setCropIndices(stringBuilder.toString());
        getLastMediaFileIndex(photoFiles);
        photoPath = TasksController.SOLNOVEL_PHOTO_PATH + photoName + "_" + selectedTask.getId() + "_" + mediaFileIndex + ".jpg";
        UIUtils.showSaveFileDialog(getActivity(), TaskTakePhotoRevampFragment.this, TaskTakePhotoRevampFragment.this, Constants.TASK_TYPE_ID_PHOTO, mediaFile, userMissionId, photoPath, chooseFrom);
        chooseFrom = null;
    }

    /**
     * Copies the file to a temp file in the SolnoVel folder, processes it there and renames it
     * onto the target path; the source file is left in place. The database row for the target path
     * is removed before saving, so the path keeps one row. takenPhoto and chooseFrom are cleared
     * only when the rename succeeds.
     */
    private void changeFileName(String oldFilePath, String newFilePath) {
        File file = new File(oldFilePath);
        if (file.exists()) {
            File newFile = new File(newFilePath);
            try {
                String tempFileName = "tempFileName";
                // The rotation fix is applied to the copy, so the source file is never modified.
                File tempFile = File.createTempFile(tempFileName, null,
                        new File(TasksController.SOLNOVEL_PATH));
                Utils.copyFile(file, tempFile);
                Utils.getCorrectRotatedImage(tempFile);
                boolean renamed = tempFile.renameTo(newFile);
                if (renamed) {
                    takenPhoto = null;
                    tempFile.delete();
                    DatabaseController.getInstance(getActivity())
                            .removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);
                    TasksController.saveMediaTaskFile(getActivity(),
                            selectedTask.getId(), newFilePath, null, userMissionId, chooseFrom, null);
                    chooseFrom = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (e.getMessage() != null)
                    LoggingController.appendLog("TaskTakePhotoChangeFileNameException", e.getMessage());
            }
        }
    }

    /**
     * Takes the text between the last underscore and the last dot of each path as an integer and
     * keeps the largest, including the current field value, then adds one. For example, files
     * ending "_2.jpg" and "_5.jpg" with the field at 1 leave it at 6. Names must end in
     * "_<number>.<ext>" for Integer.valueOf to succeed.
     */
    private void getLastMediaFileIndex(ArrayList<MediaFile> mediaFiles) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            String path = mediaFiles.get(i).getMediaFile().getAbsolutePath();
            if (path.lastIndexOf("_") >= 0) {
                String indexStr = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("."));
                Integer fileIndex = Integer.valueOf(indexStr);
                if (fileIndex > mediaFileIndex) {
                    mediaFileIndex = Integer.valueOf(indexStr);
                }
            }
        }
        mediaFileIndex++;
    }

    /**
     * With false, the grid is rebuilt from the database rows of this task and mission. With true,
     * it shows only the pending camera file, which changeFileName moves to "<social
     * path><taskId>.jpg" and records in the database. Either way, entries whose file no longer
     * exists on disk are dropped.
     */
    public void displayPhotos(boolean isTempPhoto) {
        photoFiles.clear();
        ArrayList<MediaFile> tempFiles = null;
        if (!isTempPhoto) {
            mediaFilesAdapter.setAddButtonVisibility(View.VISIBLE);
            tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        } else if (takenPhoto != null) {
            Log.v("SolnoVel", takenPhoto.getAbsolutePath());
            isPhotoCaptured = true;
            tempFiles = new ArrayList<>();
            MediaFile mediaFile = new MediaFile();
            mediaFile.setMediaFile(takenPhoto);
            tempFiles.add(mediaFile);
            mediaFilesAdapter.setAddButtonVisibility(View.GONE);
            String newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";
            changeFileName(takenPhoto.getAbsolutePath(), newFilePath);
            mediaFile.setMediaFile(new File(newFilePath));
            takenPhoto = null;
        }
        for (int i = 0; i < tempFiles.size(); i++) {
            if (tempFiles.get(i).getMediaFile().exists()) {
                photoFiles.add(tempFiles.get(i));
            }
        }
        // With photos, the grid auto-fits columns at full height. Share mode hides the add button,
        // centers a single photo in one column, and enables saving only from a stored answer other
        // than "-1", since a share is what unlocks it otherwise.
        if (photoFiles.size() > 0) {
            isPhotoCaptured = true;
            gvPhotoFiles.setNumColumns(GridView.AUTO_FIT);
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            gvPhotoFiles.setLayoutParams(lp);
            if (selectedTask.getTypeId().equals("25")) {
                mediaFilesAdapter.setAddButtonVisibility(View.GONE);
                if (photoFiles.size() == 1) {
                    gvPhotoFiles.setNumColumns(1);
                    lp = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
                    lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    gvPhotoFiles.setLayoutParams(lp);
                }
                ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
                if (userAnswers.size() > 0) {
                    if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                        btnSave.setEnabled(true);
                        // isAdded guards getResources, which throws on a fragment that is not
                        // attached to an activity.
                        if (isAdded()) {
                            btnSave.setBackgroundColor(getResources().getColor(
                                    R.color.cyan));
                        }
                    }
                }
            } else {
                btnSave.setEnabled(true);
                if (isAdded()) {
                    btnSave.setBackgroundColor(getResources().getColor(
                            R.color.cyan));
                }
            }
        } else {
            gvPhotoFiles.setNumColumns(1);
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            gvPhotoFiles.setLayoutParams(lp);
            btnSave.setEnabled(false);
            if (isAdded()) {
                btnSave.setBackgroundColor(getResources().getColor(
                        R.color.gray_bbb));
            }
        }
        // Re-arms grid taps and drops any pending camera file once the grid reflects the current
        // state.
        isDialogOpened = false;
        mediaFilesAdapter.notifyDataSetChanged();
        takenPhoto = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddVideoPhoto:
                if (selectedTask.getDetails().getType() != null) {
                    if (!selectedTask.getDetails().getType().equals("share_photo")) {
                        TaskTakePhotoRevampFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                    }
                } else
                    TaskTakePhotoRevampFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                break;
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.tvShareOnFacebook:
            case R.id.ivShareOnFacebook:
                sharePhotosOnFacebook();
                break;
            case R.id.ivShareOnTwitter:
            case R.id.tvShareOnTwitter:
                sharePhotosOnTwitter();
                break;
            case R.id.ivRemoveVideo:
                removePhotoFile(v);
                break;
            default:
                break;
        }
    }

    /**
     * Stores this task as the current selected one so onResume can tell that the capture result
     * belongs to this fragment. missionsList must already be set from the hosting activity in
     * onCreateView.
     */
    @NeedsPermission({android.Manifest.permission.CAMERA})
    public void onAddPhotoVideoClick() {
        TasksController.setCurrentSelectedTask(selectedTask);
        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(
                getActivity());
        chooseMediaTaskDialog.setLocationType(missionsList.getMission()
                .getLocationType());
        Bundle args = new Bundle();
        args.putString("MediaTaskType", Constants.TASK_TYPE_ID_PHOTO);
        args.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(args);
        chooseMediaTaskDialog.show();
    }

    /**
     * The clicked view's tag must hold the file's absolute path. After confirmation, the database
     * row and the file are removed and the grid is rebuilt. In share mode, saving is then forced
     * off after displayPhotos may have turned it on, and sharing is reopened, so a new photo has
     * to be added before sharing again.
     */
    private void removePhotoFile(final View v) {
        MaterialDialog deletePhotoFileDialog = new MaterialDialog.Builder(getActivity()).title(R.string.delete_photo).content(R.string.delete_photo_message).negativeText(R.string.cancel_capital).positiveText(R.string.delete_capital).positiveColor(getResources().getColor(R.color.red_e95151)).callback(new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                String filePath = (String) v.getTag();
                DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                displayPhotos(false);

                if (selectedTask.getTypeId().equals("25")) {
                    setSaveEnabled(false);
                    setShareButtonsEnabled(true);
                    isPhotoCaptured = false;
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        }).build();
        deletePhotoFileDialog.show();
    }

    /**
     * Enables or disables both share networks together and swaps their icons to match.
     */
    private void setShareButtonsEnabled(boolean enabled) {
        ivShareOnFacebook.setEnabled(enabled);
        tvShareOnFacebook.setEnabled(enabled);
        ivShareOnTwitter.setEnabled(enabled);
        tvShareOnTwitter.setEnabled(enabled);
        if (enabled) {
            ivShareOnFacebook.setImageResource(R.drawable.fb_circle_enabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_circle_enabled);
        } else {
            ivShareOnFacebook.setImageResource(R.drawable.fb_disabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
        }
    }

    /**
     * Saves one answer per displayed photo path, then asks the hosting activity, which must be a
     * TasksListActivity, to move to the next page.
     */
    private void onSaveClick() {
        for (int i = 0; i < photoFiles.size(); i++) {
            String filePath = photoFiles.get(i).getMediaFile().getAbsolutePath();
            TasksController.saveTask(getActivity(), selectedTask.getId(), filePath, userMissionId, null);
        }
        ((TasksListActivity) getActivity()).slideForward();
    }

    /**
     * Only opens the share dialog once a photo is shown.
     */
    private void sharePhotosOnFacebook() {
        Log.v("SolnoVel", "isPhotoCaptured " + isPhotoCaptured);
        if (isPhotoCaptured)
            showSocialShareDialog("facebook");
    }

    /**
     * The dialog shares the first stored photo of this task and mission, and reports back through
     * onDismiss, which checks whether the share succeeded.
     */
    private void showSocialShareDialog(String socialNetwork) {
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetwork);
        socialShareDialog.setArguments(args);
        socialShareDialog.isSharePhoto(true);
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        }
        socialShareDialog.show();
    }

    private void sharePhotosOnTwitter() {
        if (isPhotoCaptured) {
            showSocialShareDialog("twitter");
        }
    }

    /**
     * Only records results here; onResume does the handling afterwards. A successful crop result
     * stores its output URI and marks cells as chosen when any were clicked. A cancel with
     * "backPressFrom" true drops all capture and crop state. With false, the next resume restarts
     * the crop from the source image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: photo taken with the camera, 102: photo picked from the gallery
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
            chooseFrom = "camera";
        } else if (requestCode == 102
                && resultCode == Activity.RESULT_OK) {
            uriCrop = data.getData();
            chooseFrom = "gallery";
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra(CropImage.CROP_IMAGE_EXTRA_RESULT)) {
                result = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                if (result.getError() == null) {
                    againStartCrop = true;
                    uriSelect = result.getUri();
                    if (result != null && result.getClickedRectsIndices() != null &&
                            result.getClickedRectsIndices().size() > 0) {
                        cropIndicesSelected = true;
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (data != null && data.hasExtra("backPressFrom")) {
                boolean isBackPressFrom = data.getBooleanExtra("backPressFrom", true);
                if (isBackPressFrom) {
                    clearCropImageData();
                } else {
                    againStartCrop = isBackPressFrom;
                }
            }
        }
    }

    /**
     * Resets every static capture and crop field to its starting value: no file, no URIs, no
     * result, no cells, restart allowed.
     */
    public void clearCropImageData() {
        uriSelect = null;
        uriCrop = null;
        againStartCrop = true;
        chooseFrom = null;
        result = null;
        cropIndicesSelected = false;
        takenPhoto = null;
    }

    @Override
    public void cancel() {

    }

    /**
     * Dialog dismissal through this interface rebuilds the grid from the database.
     */
    @Override
    public void dismiss() {
        displayPhotos(false);
    }

    /**
     * Other types open the save dialog for the tapped photo, at most once until displayPhotos
     * clears the flag. Share mode instead opens the full-screen viewer on every tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!isDialogOpened) {
            if (!selectedTask.getTypeId().equals("25")) {
                showSaveFileDialog(getActivity(), this, this, Constants.TASK_TYPE_ID_PHOTO, photoFiles.get(position), userMissionId, selectedTask.getId());
            }
        }
        isDialogOpened = true;
        if (selectedTask.getTypeId().equals("25")) {
            openPhotosVideoDialogs();
        }
    }

    /**
     * Shows the first grid photo as a file URI, or the task's remote URL when the grid is empty.
     */
    private void openPhotosVideoDialogs() {
        ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();
        Bundle args = new Bundle();
        args.putBoolean("share_photo", true);
        if (photoFiles != null && photoFiles.size() > 0) {
            args.putString("ImageUrl", Uri.fromFile(photoFiles.get(0).getMediaFile()).toString());
        } else {
            args.putString("ImageUrl", selectedTask.getDetails().getUrl());
        }
        viewPhotosDialog.setArguments(args);
        viewPhotosDialog.show(getChildFragmentManager(), "");
    }

    /**
     * Passes share failures on to the open share dialog, if there is one.
     */
    public void onFail(String reason) {
        if (socialShareDialog != null)
            socialShareDialog.onFail(reason);
    }

    /**
     * For photos, the dialog receives the file, its name, its absolute path, the current
     * chooseFrom and a caption flag, plus the mission and task ids. Its dismissal calls back into
     * onDismiss so the grid is rebuilt.
     */
    private void showSaveFileDialog(Activity activity, Fragment parentFragment, DialogInterface.OnDismissListener onDismissListener, String taskTypeId, MediaFile mediaFile, String userMissionId, String taskId) {
        String saveFilePath;
        Bundle args = new Bundle();
        args.putString("MediaTaskType", taskTypeId);
        if (taskTypeId == Constants.TASK_TYPE_ID_VIDEO) {
            saveFilePath = mediaFile.getMediaFile().getAbsolutePath();
            if (saveFilePath.lastIndexOf("_") != -1) {
                saveFilePath = saveFilePath.substring(0, saveFilePath.lastIndexOf("_")) + ".mp4";
            }
            args.putSerializable("VideoFile", mediaFile.getMediaFile());
        } else if (taskTypeId == Constants.TASK_TYPE_ID_PHOTO) {
            args.putSerializable("PhotoFile", mediaFile.getMediaFile());
            args.putSerializable("FileName", mediaFile.getFileName());
            args.putString("FilePath", mediaFile.getMediaFile().getAbsolutePath());
            args.putString("ChooseFrom", chooseFrom);
            args.putBoolean("ShowCaption", true);
        }
        SaveFileDialog saveFileDialog = new SaveFileDialog(activity);
        saveFileDialog.setParentFragment(parentFragment);
        saveFileDialog.setUserMissionId(userMissionId);
        saveFileDialog.setOnDismissListener(onDismissListener);
        saveFileDialog.setTaskId(taskId);
        saveFileDialog.setArguments(args);
        saveFileDialog.show();
    }

    /**
     * Passes share exceptions on to the open share dialog, if there is one.
     */
    public void onException(Throwable throwable) {
        if (socialShareDialog != null)
            socialShareDialog.onException(throwable);
    }

    /**
     * After a successful share, saving is enabled and the used network's button is disabled. Any
     * network value other than "facebook" disables the "twitter" button. Closing a save dialog
     * rebuilds the grid so new or renamed files appear.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            if (socialShareDialog.isSharedSuccessfully()) {
                Bundle arguments = socialShareDialog.getArguments();
                if (arguments != null) {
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
        } else if (dialog instanceof SaveFileDialog) {
            displayPhotos(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        TaskTakePhotoRevampFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Needs both storage and camera permission so the folders exist before the capture chooser
     * opens; it then runs the camera check for onAddPhotoVideoClick.
     */
    @NeedsPermission({android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA})
    public void createDirectories() {
        TasksController.makeSolnoVelDirectories(userMissionId);
        TaskTakePhotoRevampFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    /**
     * A denial is ignored; the add action simply does nothing.
     */
    @OnPermissionDenied({android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    /**
     * After "never ask again", shows the camera permission message taken from the device
     * registration data.
     */
    @OnNeverAskAgain({android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    /**
     * Shows the same camera permission message as an explanation before asking again.
     */
    @OnShowRationale({android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest request) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }
}
