/*
 * Shows a photo task from a task list: the question, the hint, the skip link and a grid of the
 * task's saved photos. The user can add photos from the camera or the gallery, optionally through
 * a grid cropping screen, and save their paths as answers. Tasks whose type id is "25" get a share
 * variant that downloads a reference photo and offers social sharing. onActivityResult records the
 * photo source and crop result in static fields, and onResume reads them to choose between
 * starting the crop screen, validating the file or opening the save dialog. Dialog dismissals then
 * reload the grid from the database through displayPhotos.
 */
package ui.fragments.tasks;

import Controllers.DeviceController;
import Controllers.LoggingController;
import Controllers.TasksController;

import adapters.MediaFilesAdapter;

import android.Manifest;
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
import android.support.annotation.NonNull;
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

@RuntimePermissions
public class TaskTakePhotoFragment extends TasksBaseFragment implements View.OnClickListener, DialogInterface, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    /**
     * uriCrop is the image handed to the crop screen, either a gallery pick or the camera file.
     * uriSelect is the output the crop screen returns. Both are static, so values set by one
     * instance stay visible to every instance until clearCropImageData resets them.
     */
    private static Uri uriCrop, uriSelect;
    private GridView gvPhotoFiles;
    private MediaFilesAdapter mediaFilesAdapter;
    private Target photoTarget;
    private ArrayList<MediaFile> photoFiles = new ArrayList<>();
    /**
     * Suffix for the next saved photo name. getLastMediaFileIndex raises it to the highest suffix
     * found in the grid and then adds one. It is never lowered, so each call moves it up by at
     * least one.
     */
    private Integer mediaFileIndex = 1;
    private String photoName = "photo_";
    /**
     * Set once a crop result carries clicked cell indices. onResume then stops reopening the crop
     * screen and validates the cropped file at uriSelect.
     */
    private static boolean cropIndicesSelected;
    /**
     * Cleared when the crop screen is cancelled with backPressFrom false. onResume then restarts
     * cropping from the original uriCrop instead of reopening the cropped output.
     */
    private static boolean againStartCrop = true;
    /**
     * Last crop result parcel. It is read for its clicked cell indices when the save dialog is
     * built.
     */
    private static CropImage.ActivityResult result;
    /**
     * Camera output file set from the request 101 result. Many paths set it back to null, so a
     * non-null value means a capture that has not been handled yet.
     */
    private static File takenPhoto;
    /**
     * Either "camera" or "gallery", depending on the request code that produced the photo. It is
     * cleared as soon as it has been handed to a save dialog or written with a media record.
     */
    private static String chooseFrom;
    private ImageView ivShareOnFacebook, ivShareOnTwitter;
    private TextView tvShareOnFacebook, tvShareOnTwitter;
    private SaveFileDialog saveFileDialog;
    private LinearLayout llShareButtons, llShareOnFacebook, llShareOnTwitter;
    private TextView tvViewSocial;
    private Context mContext;
    /**
     * Target path built for the save dialog, following the pattern shown where it is assigned.
     */
    private String photoPath;
    /**
     * Gates both share buttons. It becomes true when the grid shows at least one photo or a
     * captured photo, and false when a share-variant photo is removed.
     */
    private boolean isPhotoCaptured;
    private TaskDetails taskDetails;
    private MissionDetails missionDetails;
    private SocialShareDialog socialShareDialog;
    /**
     * Reset in onStart, so the storage check in onResume runs at most once per start.
     */
    private boolean permissionAsked = false;
    /**
     * Blocks a second save dialog from grid taps until displayPhotos clears it, which happens when
     * a dialog dismissal reloads the grid.
     */
    private boolean isDialogOpened;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the shared static first, so a camera file left by an earlier instance is not
        // treated as a new capture by onResume.
        takenPhoto = null;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_take_photo, container, false);
        // initLayout must run first, because the display calls that follow use the views and the
        // adapter it creates.
        initLayout();
        displayTaskDetails();
        displayPhotos(false);
        showSavedAnswer();
        setFonts();
        // The host has to be a TasksListActivity, since any other activity fails this cast.
        // missionDetails is needed later by onAddPhotoVideoClick for the location type.
        TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
        if (tasksListActivity != null) {
            missionDetails = tasksListActivity.getMissionDetails();
        }
        saveFileDialog = new SaveFileDialog(getActivity());
        saveFileDialog.setOnDismissListener(this);
        saveFileDialog.setParentFragment(this);
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // An Arabic UI language selects the ARABIC_LIGHT face for the hint and share labels, and
        // every other language selects NEWS.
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
        // Save starts disabled and grey. displayPhotos, showSavedAnswer and a successful share
        // enable it later.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        // The adapter is built over photoFiles. displayPhotos refills that same list and then
        // calls notifyDataSetChanged.
        mediaFilesAdapter = new MediaFilesAdapter(this, photoFiles, false);
        gvPhotoFiles.setAdapter(mediaFilesAdapter);
        gvPhotoFiles.setOnItemClickListener(this);

        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llShareButtons.getLayoutParams();
        // The share row is half the screen width tall, minus the pixel value Utils.dbToPx gives
        // for 20. If that value is 60, a 1080-pixel-wide screen gives 540 - 60 = 480.
        lp.height = (outMetrics.widthPixels / 2) - (int) Utils.dbToPx(getActivity(), 20.0F);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);
        llShareButtons.setLayoutParams(lp);

        tvShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));
        tvShareOnFacebook.setTextColor(getResources().getColor(R.color.fb_blue));
        tvViewSocial.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets every shared static, so the crop state does not leak into the next view or
        // fragment instance.
        clearCropImageData();
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // The hint replaces the social hint text only when both the details and the hint are
        // non-null.
        if (selectedTask.getDetails() != null)
            if (selectedTask.getDetails().getHint() != null)
                tvViewSocial.setText(selectedTask.getDetails().getHint());

        // The skip link becomes visible only when skippable is "1", and otherwise keeps its layout
        // visibility.
        if (selectedTask.getSkippable().equals("1"))
            tvSkip.setVisibility(View.VISIBLE);

        // Type id "25" switches to the share variant: the adapter goes into social mode, the share
        // row is shown, and taskDetails is kept for the share_photo checks in setMenuVisibility
        // and onResume. For every other type taskDetails stays null.
        if (selectedTask.getTypeId().equals("25")) {
            mediaFilesAdapter.setIsSocial(true);
            llShareButtons.setVisibility(View.VISIBLE);
            taskDetails = selectedTask.getDetails();
            ArrayList<String> shareOn = taskDetails.getShareOn();
            // The hint view is shown only when the facebook option is offered and the hint is not
            // empty.
            if (shareOn.contains("facebook")) {
                llShareOnFacebook.setVisibility(View.VISIBLE);
                if (!selectedTask.getDetails().getHint().isEmpty())
                    tvViewSocial.setVisibility(View.VISIBLE);
            }
            if (shareOn.contains("twitter")) {
                llShareOnTwitter.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareOnTwitter.getLayoutParams();
                llShareOnTwitter.setLayoutParams(layoutParams);
            }
        } else
            mediaFilesAdapter.setIsSocial(false);
        // Applies the question URL spans after the plain text has been set.
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // This callback can run before the fragment is attached, and the permission check needs an
        // activity.
        if (getActivity() == null) return;
        if (menuVisible) {
            if (taskDetails != null && taskDetails.getType().equals("share_photo")) {
                TaskTakePhotoFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
            }
        }
    }

    /**
     * Runs only once storage permission is held, so the directories exist before the downloaded
     * photo is written into them.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void createDirectoriesAndDisplayPhotoFromUrl(TaskDetails taskDetails) {
        // create app directories
        TasksController.makeSolnoVelDirectories(userMissionId);
        // display photo from url
        displayPhotoFromUrl(taskDetails);
    }

    /**
     * Downloads the task's reference photo only when no media record exists for this task and
     * mission; otherwise it shows what is stored. The bitmap is written as JPEG at quality 80 to
     * SOLNOVEL_SOCIAL_PATH plus task ID plus ".jpg", and its record is replaced before the
     * grid reloads. A failed load does nothing.
     */
    private void displayPhotoFromUrl(final TaskDetails taskDetails) {
        // hide remove photo button
        mediaFilesAdapter.setRemoveImageButtonVisibility(View.GONE);
        // if the photo hasn't been downloaded before
        if (!DatabaseController.getInstance(getActivity()).isMediaTaskFileExists(selectedTask.getId(), userMissionId)) {
            // use Picasso to load the photo
            PicassoManager.getInstance().load(taskDetails.getUrl())
                    .into(photoTarget = new Target() {
                        // Assigning the Target to photoTarget keeps a strong reference to it.
                        // Picasso holds targets weakly, so an unreferenced one could be collected
                        // before this callback fires.
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // With task id "7", the file becomes SOLNOVEL_SOCIAL_PATH followed by
                            // "7.jpg", the same name displayPhotos(true) uses for captured share
                            // photos.
                            String newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";

                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(newFilePath);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                                fileOutputStream.close();

                                // the file is saved so we will remove previously photo link to this task and add
                                // the downloaded one
                                DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);

                                // Recorded with null source, so the reference photo has no
                                // chooseFrom value, unlike captured photos.
                                TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), newFilePath, null, userMissionId, null, null);

                                // display photos in grid view
                                displayPhotos(false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed load leaves the grid as it is, with no message.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        } else {
            // A record already exists, so the grid is reloaded from the database without
            // downloading again.
            displayPhotos(false);
        }
    }

    /**
     * Only the first stored answer is checked. Any value other than "-1" enables Save and disables
     * the share buttons, because an answer already exists.
     */
    private void showSavedAnswer() {

        // load saved answer for this task from database
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);

        // check if there is an answer for this task
        if (userAnswers.size() > 0) {
            // if there was an answer, enable save button
            if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                setSaveEnabled(true);
                setShareButtonsEnabled(false);
            }
        }
    }

    /**
     * Only the background colour follows the state. The white text colour is set once in
     * initLayout.
     */
    private void setSaveEnabled(boolean enable) {
        btnSave.setEnabled(enable);
        if (enable)
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        else
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
    }


    //region -----------------------------------------FRAGMENT LIFE CIRCLE METHODS [ON ATTACH, ON START,ON RESUME]----------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the context argument for starting the crop activity from onResume.
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the storage check in onResume run again after each new start, while later resumes
        // within the same start skip it.
        permissionAsked = false;
    }

    @Override
    public void onResume() {
        // Beyond the storage check, nothing runs unless a crop result with selected cells exists
        // or onActivityResult recorded a source. The camera branch needs takenPhoto to exist on
        // disk and TasksController's current task to match this fragment's task. Otherwise a
        // gallery uriCrop for the same task is handled. The task match ensures that only the
        // fragment that launched the capture acts on it.
        super.onResume();

        // onResume will be called when selecting photo from library,
        // so a flag keeps the permission request from running again on each resume

        if (taskDetails != null && taskDetails.getType().equals("share_photo")) {
            // The flag is set before the call, so returning from the permission dialog or another
            // activity does not ask again until the next onStart.
            if (!permissionAsked) {
                permissionAsked = true;
                TaskTakePhotoFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
            }
        }

        //1st step for new photo
        if (cropIndicesSelected || chooseFrom != null) {
            //if takenPhoto is valid then it's 1st step image camera so check crop or not here .
            if (takenPhoto != null && takenPhoto.exists() && rootView != null && TasksController.getCurrentSelectedTask() != null &&
                    TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {

                // Non-share tasks either crop or go straight to the save dialog. The share variant
                // instead moves the captured file and shows it alone through displayPhotos(true).
                if (!selectedTask.getTypeId().equals("25")) {
                    // getCrop decides whether the grid crop screen opens before saving.
                    if (selectedTask.getDetails().getCrop()) { //if true then we need to show image crop tool
                        Uri uriImageTaken = Uri.fromFile(takenPhoto);
                        // While no cells have been chosen, the crop screen is (re)opened. Once
                        // cropIndicesSelected is set, the else branch validates the cropped
                        // output.
                        if (uriImageTaken != null && !cropIndicesSelected) {
                            // Only the first camera URI is kept, so a restarted crop always works
                            // on the original capture.
                            if (uriCrop == null)
                                uriCrop = uriImageTaken;

                            // After an earlier crop result, and unless the user backed out asking
                            // for a restart, the cropped output reopens with cropping disabled so
                            // cells can be picked. Otherwise cropping starts from uriCrop. Columns
                            // come from grid dimension index 1 and rows from index 0, so [3, 4]
                            // gives 4 columns and 3 rows.
                            if (result != null && againStartCrop) {
                                CropImage.ActivityBuilder activityBuilder = CropImage.activity(uriSelect)
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setAspectRatio(1, 1)
                                        .setFixAspectRatio(true)
                                        .setColumnsRows(((int) selectedTask.getDetails().getGridDimension().get(1)), ((int) selectedTask.getDetails().getGridDimension().get(0)));

                                activityBuilder.setAllowCrop(false)
                                        .start(mContext, this);
                            } else {
                                CropImage.ActivityBuilder activityBuilder = CropImage.activity(uriCrop)
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setAspectRatio(1, 1)
                                        .setFixAspectRatio(true)
                                        .setColumnsRows(((int) selectedTask.getDetails().getGridDimension().get(1)), ((int) selectedTask.getDetails().getGridDimension().get(0)));

                                activityBuilder.start(mContext, this);
                            }

                        } else {
                            // uriSelect holds the crop screen's output. Its path is validated and
                            // then all crop statics are reset for the next capture.
                            validateAndDisplayPhoto(uriSelect.getEncodedPath());
                            clearCropImageData();
                        }
                    } else {
                        // Without cropping, the camera file goes straight to the save dialog and
                        // skips validatePhoto.
                        getImageLastIndexAndShowSaveFileDialog(takenPhoto);
                    }

                } else {
                    // Share variant: displayPhotos(true) renames takenPhoto to the social path and
                    // shows only that file.
                    displayPhotos(true);
                }


            } else if (uriCrop != null && TasksController.getCurrentSelectedTask() != null && TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {
                String path;
                // Gallery branch. The DATA column gives the picked image's file path from the
                // content URI.
                Cursor cursor = getActivity().getContentResolver().query(uriCrop, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                // Without cropping, the path comes from the first row's DATA column. It is null
                // when there is no row or no such column, and validateAndDisplayPhoto then shows
                // the decode error. A null cursor shows the same error directly.
                if (!selectedTask.getDetails().getCrop()) {
                    if (cursor != null) {
                        int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        path = cursor.moveToFirst() && col >= 0 ? cursor.getString(col) : null;
                        cursor.close();
                        // Cleared before validation because this branch requires uriCrop to be
                        // non-null, so the same pick is not processed again on the next resume.
                        uriCrop = null;
                        validateAndDisplayPhoto(path);
                    } else
                        UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                } else {
                    // The crop path works from URIs, so the cursor is only closed.
                    if (cursor != null)
                        cursor.close();
                    if (!cropIndicesSelected) {
                        // Mirrors the camera branch: the cropped output is reopened for cell
                        // picking, otherwise cropping starts from the original gallery URI.
                        if (uriSelect != null && result != null && againStartCrop) {

                            CropImage.ActivityBuilder activityBuilder = CropImage.activity(uriSelect)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setColumnsRows(((int) selectedTask.getDetails().getGridDimension().get(1)), ((int) selectedTask.getDetails().getGridDimension().get(0)))
                                    .setAspectRatio(1, 1)
                                    .setFixAspectRatio(true);

                            activityBuilder.setAllowCrop(false)
                                    .start(mContext, this);
                        } else if (uriCrop != null) {
                            CropImage.ActivityBuilder activityBuilder = CropImage.activity(uriCrop)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .setAspectRatio(1, 1)
                                    .setFixAspectRatio(true)
                                    .setColumnsRows(((int) selectedTask.getDetails().getGridDimension().get(1)), ((int) selectedTask.getDetails().getGridDimension().get(0)));

                            activityBuilder.start(mContext, this);
                        }
                    } else {
                        // Cells were chosen, so the cropped file is validated and the crop state
                        // is reset.
                        validateAndDisplayPhoto(uriSelect.getEncodedPath());
                        clearCropImageData();
                    }
                }

            }
        }
    }
    //endregion



    //----------------------------------------------------------VALIDATE AND DISPLAY TAKEN PHOTO METHOD--------------------------------------------------------------------------------

    private void validateAndDisplayPhoto(String path) {
        // A null path shows the decode error. A path whose file does not exist does nothing.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {

                // For non-share tasks, isValidatePhoto decides whether the EXIF check runs. Share
                // tasks reuse the takenPhoto path in displayPhotos(true), which moves the file to
                // the social path.
                if (!selectedTask.getTypeId().equals("25")) {
                    if (selectedTask.getDetails().isValidatePhoto()) {
                        validatePhoto(path, file);
                    } else {
                        getImageLastIndexAndShowSaveFileDialog(file);
                    }
                } else {
                    takenPhoto = file;
                    displayPhotos(true);
                }
            }
        } else
            UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
    }

    /**
     * Accepts a photo only when its EXIF Model tag equals Build.MODEL, ignoring case, so a tag of
     * "abc-1" matches a model of "ABC-1". A missing or different tag shows the task's validation
     * message and nothing is saved.
     */
    private void validatePhoto(String path, File file) {

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            if (exifInterface.getAttribute(ExifInterface.TAG_MODEL) != null
                    && exifInterface.getAttribute(ExifInterface.TAG_MODEL).equalsIgnoreCase(Build.MODEL))
                getImageLastIndexAndShowSaveFileDialog(file);
            else
                UIUtils.showOkAlertDialog(getActivity(), getString(R.string.task_spotting), selectedTask.getDetails().getValidatePhotoMessage(), new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                });
        } catch (IOException e) {
            // Unreadable EXIF data shows the exception message in the same titled dialog.
            UIUtils.showOkAlertDialog(getActivity(), getString(R.string.task_spotting), e.getMessage(), new MaterialDialog.SimpleCallback() {
                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    materialDialog.dismiss();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Builds the MediaFile the save dialog works on and picks the next free target name before
     * opening the dialog.
     */
    private void getImageLastIndexAndShowSaveFileDialog(File file) {
        MediaFile mediaFile = new MediaFile();
        mediaFile.setMediaFile(file);
        mediaFile.setTaskId(selectedTask.getId());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        // Chosen crop cells are stored as a bracketed list, so indices 2 and 5 become "[2,5]".
        if (result != null && result.getClickedRectsIndices() != null && result.getClickedRectsIndices().size() > 0) {
            stringBuilder.append(TextUtils.join(",", result.getClickedRectsIndices()));
            stringBuilder.append("]");
        }
        mediaFile.setCropIndices(stringBuilder.toString());

        // Must run before photoPath is built, because it advances mediaFileIndex past every suffix
        // already in the grid.
        getLastMediaFileIndex(photoFiles);
        // photoName already ends in "_", so task 12 with index 3 gives "photo__12_3.jpg" under
        // SOLNOVEL_PHOTO_PATH.
        photoPath = TasksController.SOLNOVEL_PHOTO_PATH + photoName + "_" + selectedTask.getId() + "_" + mediaFileIndex + ".jpg";
        // The source is passed along and then cleared, so a later photo is not recorded with this
        // photo's source.
        UIUtils.showSaveFileDialog(getActivity(), this, this, Constants.TASK_TYPE_ID_PHOTO, mediaFile, userMissionId, photoPath, chooseFrom);
        chooseFrom = null;
    }

    /**
     * Copies the source, leaving it in place, into a temp file in SOLNOVEL_PATH, runs
     * Utils.getCorrectRotatedImage on the copy, then renames it to the target path. The database
     * changes only when the rename succeeds. The old record for the target path is removed first,
     * so the task keeps one record per path. An IOException is logged and skips the database
     * update.
     */
    private void changeFileName(String oldFilePath, String newFilePath) {
        File file = new File(oldFilePath);
        if (file.exists()) {
            File newFile = new File(newFilePath);
            try {
                String tempFileName = "tempFileName";
                // With a null suffix the temp file gets the default ".tmp" ending. It is created
                // inside SOLNOVEL_PATH, so the rename stays within the app's directories.
                File tempFile = File.createTempFile(tempFileName, null, new File(TasksController.SOLNOVEL_PATH));
                Utils.copyFile(file, tempFile);
                // Rotation is applied to the copy only, so the source file keeps its original
                // orientation.
                Utils.getCorrectRotatedImage(tempFile);
                boolean renamed = tempFile.renameTo(newFile);
                if (renamed) {
                    // The capture has been consumed, so onResume no longer sees a pending camera
                    // file.
                    takenPhoto = null;
                    tempFile.delete();

                    // delete any previous record for this file path
                    DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);

                    // save new record on media task id with the new file path
                    TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), newFilePath, null, userMissionId, chooseFrom, null);
                    // The source has been recorded with the file, so it is cleared for the next
                    // photo.
                    chooseFrom = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Logs only when the exception has a message.
                if (e.getMessage() != null)
                    LoggingController.appendLog("TaskTakePhotoChangeFileNameException", e.getMessage());
            }
        }
    }

    /**
     * Each grid path must end in "_<number>.<ext>", because the text between the last "_" and the
     * last "." is parsed as an integer. With files ending "_2.jpg" and "_5.jpg" and the index at
     * 1, the loop raises it to 5 and the final step gives 6.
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
        // Always adds one, so even an empty grid moves the index, for example from 1 to 2.
        mediaFileIndex++;
    }

    /**
     * Rebuilds the grid list. Passing false reloads the task's saved files from the database.
     * Passing true takes the just-captured takenPhoto, moves it to SOLNOVEL_SOCIAL_PATH plus
     * task ID plus ".jpg", and shows only that file. Entries whose file no longer exists are
     * dropped. Ends by clearing takenPhoto and isDialogOpened.
     */
    public void displayPhotos(boolean isTempPhoto) {
        // The list is emptied first, so the grid holds only what this call loads.
        photoFiles.clear();
        ArrayList<MediaFile> tempFiles = null;

        // if not temp photo, load its saved photos
        if (!isTempPhoto) {
            // Saved mode shows the add button and reads every stored file for this task and
            // mission.
            mediaFilesAdapter.setAddButtonVisibility(View.VISIBLE);
            tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        } else if (takenPhoto != null) {
            // Temp mode wraps the captured file as the only entry and hides the add button.
            Log.v("SolnoVel", takenPhoto.getAbsolutePath());
            isPhotoCaptured = true;
            tempFiles = new ArrayList<>();
            MediaFile mediaFile = new MediaFile();
            mediaFile.setMediaFile(takenPhoto);
            tempFiles.add(mediaFile);
            mediaFilesAdapter.setAddButtonVisibility(View.GONE);
            String newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";

            // Moves the capture to the social path and records it. The entry is then pointed at
            // the new path, because the old file no longer holds the photo.
            changeFileName(takenPhoto.getAbsolutePath(), newFilePath);
            mediaFile.setMediaFile(new File(newFilePath));
            takenPhoto = null;
        }

        for (int i = 0; i < tempFiles.size(); i++) {
            // make sure that photo still exists to load it
            if (tempFiles.get(i).getMediaFile().exists()) {
                photoFiles.add(tempFiles.get(i));
            }
        }

        // With photos, the grid fills its parent with auto-fit columns, and Save is enabled.
        if (photoFiles.size() > 0) {
            isPhotoCaptured = true;
            gvPhotoFiles.setNumColumns(GridView.AUTO_FIT);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            gvPhotoFiles.setLayoutParams(lp);
            // In the share variant the add button stays hidden, a single photo is centred in one
            // column, and Save is enabled only by a stored answer other than "-1", since sharing
            // normally enables it.
            if (selectedTask.getTypeId().equals("25")) {
                mediaFilesAdapter.setAddButtonVisibility(View.GONE);
                if (photoFiles.size() == 1) {
                    gvPhotoFiles.setNumColumns(1);
                    FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
                    lp1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    lp1.gravity = Gravity.CENTER;
                    gvPhotoFiles.setLayoutParams(lp1);
                }

                // load saved answer for this task from database
                ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);

                // check if there is an answer for this task
                if (userAnswers.size() > 0) {
                    // if there was an answer, enable save button
                    if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                        btnSave.setEnabled(true);
                        // getResources needs the fragment to be attached, so the colour is skipped
                        // when it is not added. The enabled state still changes.
                        if (isAdded())
                            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    }
                }
            } else {
                btnSave.setEnabled(true);
                if (isAdded())
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            }
        } else {
            // An empty grid shrinks to one centred column and disables Save.
            gvPhotoFiles.setNumColumns(1);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) gvPhotoFiles.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            gvPhotoFiles.setLayoutParams(lp);
            btnSave.setEnabled(false);
            if (isAdded())
                btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }

        // Reloading marks any save dialog as closed, so grid taps can open a new one.
        isDialogOpened = false;
        mediaFilesAdapter.notifyDataSetChanged();
        takenPhoto = null;
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener lands here, including buttons inside grid cells.
        switch (v.getId()) {
            // share_photo tasks ignore the add button. Any other type, including a null type, asks
            // for storage and camera and then opens the media chooser.
            case R.id.btnAddVideoPhoto:
                if (selectedTask.getDetails().getType() != null)
                    if (!selectedTask.getDetails().getType().equals("share_photo"))
                        TaskTakePhotoFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                    else break;
                else
                    TaskTakePhotoFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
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
            // The remove button's tag carries the file path that the confirm dialog deletes.
            case R.id.ivRemoveVideo:
                removePhotoFile(v);
                break;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void onAddPhotoVideoClick() {
        // onResume compares against this task, so only the fragment that opened the chooser
        // handles the returned photo.
        TasksController.setCurrentSelectedTask(selectedTask);
        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());
        // missionDetails comes from the host activity in onCreateView and must be set by this
        // point.
        chooseMediaTaskDialog.setLocationType(missionDetails.getMission().getLocationType());
        Bundle args = new Bundle();
        args.putString("MediaTaskType", Constants.TASK_TYPE_ID_PHOTO);
        args.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(args);
        chooseMediaTaskDialog.show();
    }

    //region----------------------------------------------------------REMOVE PHOTO------------------------------------------------------------------------------


    private void removePhotoFile(final View v) {
        // create a dialog to confirm removing a photo file
        MaterialDialog deletePhotoFileDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_photo)
                .content(R.string.delete_photo_message)
                .negativeText(R.string.cancel_capital)
                .positiveText(R.string.delete_capital)
                .positiveColor(getResources().getColor(R.color.red_e95151))
                .callback(new MaterialDialog.Callback() {
                    // Confirming removes the database record first, then the file, then reloads
                    // the grid, so the grid reflects both changes.
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // remove this photo file from the database
                        String filePath = (String) v.getTag();
                        // The path comes from the tag of the tapped remove view.
                        DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId,
                                filePath);

                        // delete this file from the device
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }

                        // load media files again to display current state
                        displayPhotos(false);

                        // After removing a share-variant photo, Save is disabled and sharing is
                        // re-enabled until a new photo is captured.
                        if (selectedTask.getTypeId().equals("25")) {
                            // disable save button
                            setSaveEnabled(false);
                            setShareButtonsEnabled(true);
                            isPhotoCaptured = false;
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();

        deletePhotoFileDialog.show();
    }

    /**
     * Both icon and label are switched together, and the icons swap between enabled and disabled
     * drawables.
     */
    private void setShareButtonsEnabled(boolean value) {
        ivShareOnFacebook.setEnabled(value);
        tvShareOnFacebook.setEnabled(value);
        ivShareOnTwitter.setEnabled(value);
        tvShareOnTwitter.setEnabled(value);
        if (value) {
            ivShareOnFacebook.setImageResource(R.drawable.fb_circle_enabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_circle_enabled);
        } else {
            ivShareOnFacebook.setImageResource(R.drawable.fb_disabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
        }
    }
    //endregion

    //region----------------------------------------------------------ON SAVE CLICK-----------------------------------------------------------------------------


    private void onSaveClick() {
        // loop on loaded photos to save each into the database
        for (int i = 0; i < photoFiles.size(); i++) {
            // the photo path is saved as answer
            String filePath = photoFiles.get(i).getMediaFile().getAbsolutePath();
            // save the file path in the database as answer for this task
            TasksController.saveTask(getActivity(), selectedTask.getId(), filePath, userMissionId, null);
        }
        ((TasksListActivity) getActivity()).slideForward();
    }
    //endregion

    //region-------------------------------------------------------------SHARE ON FACEBOOK CLICK----------------------------------------------------------------------------

    private void sharePhotosOnFacebook() {
        // Sharing opens only after a photo has been captured or loaded into the grid.
        Log.v("SolnoVel", "isPhotoCaptured " + isPhotoCaptured);
        if (isPhotoCaptured)
            showSocialShareDialog("facebook");
    }

    /**
     * The chosen network name travels in the arguments, and onDismiss reads it back to disable
     * that network's button after a successful share.
     */
    private void showSocialShareDialog(String socialNetworkName) {
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetworkName);
        socialShareDialog.setArguments(args);
        socialShareDialog.isSharePhoto(true);

        // Only the first stored file is attached. With no stored file, the dialog opens without a
        // selected image.
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0)
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        socialShareDialog.show();
    }
    //endregion

    //region ----------------------------------------------------------------SHARE ON TWITTER CLICK----------------------------------------------------------------

    private void sharePhotosOnTwitter() {
        // Same gate as the facebook button.
        if (isPhotoCaptured)
            showSocialShareDialog("twitter");
    }
    //endregion

    //region---------------------------------------------- ACTIVITY RESULT METHOD --------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is treated as a camera capture into the fixed temp path. Request 102 is
        // treated as a gallery pick whose URI becomes the crop source.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
            chooseFrom = "camera";
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            uriCrop = data.getData();
            chooseFrom = "gallery";
        }


        // Any successful result carrying the crop extra stores the parcel. Only an error-free one
        // updates uriSelect, re-allows restarts, and marks cells as chosen when indices are
        // present.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("CROP_IMAGE_EXTRA_RESULT")) {
            result = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            if (result.getError() == null) {
                againStartCrop = true;
                uriSelect = result.getUri();
                if (result.getClickedRectsIndices() != null && result.getClickedRectsIndices().size() > 0)
                    cropIndicesSelected = true;
            }
        }

        // Backing out of the crop screen with backPressFrom true discards all crop state. With
        // false, only againStartCrop is cleared, so onResume restarts cropping from the original
        // image.
        if (resultCode == Activity.RESULT_CANCELED && data != null && data.hasExtra("backPressFrom")) {
            boolean isBackPressFrom = data.getBooleanExtra("backPressFrom", true);
            if (isBackPressFrom) {
                clearCropImageData();
            } else
                againStartCrop = isBackPressFrom;
        }
    }
    //endregion


    //region ---------------------------------CLEAR CROP IMAGE DATA RESET METHOD--------------------------------------------------------------------------------

    public void clearCropImageData() {
        // Resets every static set by the capture and crop flow, returning againStartCrop to its
        // default of true.
        uriSelect = null;
        uriCrop = null;
        againStartCrop = true;
        chooseFrom = null;
        result = null;
        cropIndicesSelected = false;
        takenPhoto = null;
    }
    //endregion

    @Override
    public void cancel() {

    }

    /**
     * Closing through this interface reloads the grid from the database.
     */
    @Override
    public void dismiss() {
        displayPhotos(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Non-share tasks open a save dialog for the tapped photo unless one is already open. The
        // flag is set on every tap and cleared when displayPhotos runs after the dialog is
        // dismissed.
        if (!isDialogOpened) {
            if (!selectedTask.getTypeId().equals("25"))
                showSaveFileDialog(getActivity(), this, this, Constants.TASK_TYPE_ID_PHOTO, photoFiles.get(position), userMissionId, selectedTask.getId());
        }
        isDialogOpened = true;
        // Share tasks open the full-screen viewer on every tap, whatever the flag says.
        if (selectedTask.getTypeId().equals("25"))
            openPhotosVideoDialogs();
    }

    /**
     * Shows the first grid photo as a file URI, and falls back to the task's remote URL when the
     * grid is empty.
     */
    private void openPhotosVideoDialogs() {
        ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();

        Bundle args = new Bundle();
        args.putBoolean("share_photo", true);
        if (photoFiles != null && photoFiles.size() > 0) {
            Uri uri = Uri.fromFile(photoFiles.get(0).getMediaFile());
            args.putString("ImageUrl", uri.toString());
        } else
            args.putString("ImageUrl", selectedTask.getDetails().getUrl());
        viewPhotosDialog.setArguments(args);
        viewPhotosDialog.show(getChildFragmentManager(), "");
    }


    //region----------------------------------------------------------ON FAIL EXCEPTION SOCIAL DIALOG METHODS--------------------------------------------------------------------------------

    public void onFail(String reason) {
        // Passed on only when a share dialog has been created in this instance.
        if (socialShareDialog != null)
            socialShareDialog.onFail(reason);
    }

    /**
     * Builds a fresh save dialog for an existing photo. The fragment passed as dismiss listener
     * ends up in onDismiss, which reloads the grid.
     */
    private void showSaveFileDialog(Activity activity, Fragment parentFragment, DialogInterface.OnDismissListener onDismissListener,
                                    String taskTypeId, MediaFile mediaFile, String userMissionId, String taskId) {
        Bundle args = new Bundle();
        args.putString("MediaTaskType", taskTypeId);
        if (taskTypeId == Constants.TASK_TYPE_ID_VIDEO) {
            String path = mediaFile.getMediaFile().getAbsolutePath();
            if (path.lastIndexOf("_") != -1) {
                String mp4Path = path.substring(0, path.lastIndexOf("_")) + ".mp4";
            }
            args.putSerializable("VideoFile", mediaFile.getMediaFile());
        } else if (taskTypeId == Constants.TASK_TYPE_ID_PHOTO) {
            // The photo, its name and path, the current source and a caption flag are passed to
            // the dialog.
            args.putSerializable("PhotoFile", mediaFile.getMediaFile());
            args.putSerializable("FileName", mediaFile.getFileName());
            args.putString("FilePath", mediaFile.getMediaFile().getAbsolutePath());
            args.putString("ChooseFrom", chooseFrom);
            args.putBoolean("ShowCaption", true);
        }
        // A new dialog is built per call, separate from the saveFileDialog field.
        SaveFileDialog saveFileDialog = new SaveFileDialog(activity);
        saveFileDialog.setParentFragment(parentFragment);
        saveFileDialog.setUserMissionId(userMissionId);
        saveFileDialog.setOnDismissListener(onDismissListener);
        saveFileDialog.setTaskId(taskId);
        saveFileDialog.setArguments(args);
        saveFileDialog.show();
    }

    public void onException(Throwable e) {
        // Same forwarding rule as onFail.
        if (socialShareDialog != null)
            socialShareDialog.onException(e);
    }


    //endregion


    //region----------------------------------------------------------ON DISMISS LISTNER METHOD FOR SOCIAL DIALOG CHECK--------------------------------------------------------------------------------

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A successful share enables Save and disables the button of the network used, leaving the
        // other one available. A failed or cancelled share changes nothing.
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            if (socialShareDialog.isSharedSuccessfully()) {
                Bundle arguments = socialShareDialog.getArguments();
                if (arguments != null) {
                    // The arguments hold the network name set in showSocialShareDialog.
                    setSaveEnabled(true);
                    // change the social menu option image and disable it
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
            // A closed save dialog reloads the grid so new, renamed or deleted files show.
            displayPhotos(false);
        }
    }


    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to the dispatcher, which then runs the pending @NeedsPermission
        // method or the matching refusal handler.
        TaskTakePhotoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //region------------------------------------------------------EXTERNAL STORAGE & CAMERA PERMISSIONS BLOCK --------------------------------------------------------------------------------

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void createDirectories() {
        // create app directories
        TasksController.makeSolnoVelDirectories(userMissionId);
        // Runs after both permissions are granted, so the camera check that follows leads straight
        // to the media chooser.
        TaskTakePhotoFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    /**
     * A denial is dropped silently, and the user can tap the add button again.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    /**
     * Shows the camera permission message from the registered device data.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    /**
     * Shows the same camera message as the never-ask-again case.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest request) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    //endregion
}
