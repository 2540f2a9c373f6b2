/*
 * Drives a task screen where the user picks or records a photo or video, shares it to Instagram,
 * and then proves the share by matching a post's caption against the task's required text. Picking
 * goes through two permission checks and a chooser dialog. The result arrives in onActivityResult
 * as a camera file or a gallery uri, and onResume turns it into a file moved to a fixed per-task
 * path and registered as the task's media file. Sharing starts Instagram with an ACTION_SEND
 * intent and sets isSharedOnInstagram, so the next onResume fetches recent posts and checks the
 * newest one; the user can also pick a post by hand in a dialog whose dismissal onDismiss handles.
 * Saving writes a JSON answer holding the post id, link, image url and caption, then moves the
 * activity to the next task.
 */
package ui.fragments.tasks;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.InstagramController;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.UserController;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Callback;
import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import de.hdodenhof.circleimageview.CircleImageView;

import interfaces.OnInstagramRecentMediaListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import manager.PicassoManager;

import models.InstagramItem;
import models.InstagramRecentMedia;
import models.MediaFile;
import models.MissionDetails;
import models.TaskDetails;
import models.User;
import models.UserTaskAnswer;

import org.json.JSONException;
import org.json.JSONObject;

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
import ui.activity.ViewVideoActivity;
import ui.dialogs.ChooseMediaTaskDialog;
import ui.dialogs.HashTagCopyDialog;
import ui.dialogs.InstagramAuthDialog;
import ui.dialogs.SelectInstagramTagPhoto;
import ui.dialogs.ViewPhotosDialog;
import ui.fragments.TasksBaseFragment;

import utils.Constants;

@RuntimePermissions
public class TaskTakeInstagramPhotoFragment extends TasksBaseFragment implements View.OnClickListener,
        DialogInterface, DialogInterface.OnDismissListener {

    /**
     * Static, so a camera result recorded in onActivityResult is still here when onResume runs,
     * and every instance shares it. onCreateView clears it, and changeFileName clears it once the
     * file has been moved to its task path.
     */
    private static File takenPhoto;
    /**
     * Gallery content uri from request code 102. It waits for onResume to resolve it to a file
     * path through the MediaStore DATA column, and onResume sets it back to null once a cursor is
     * obtained.
     */
    private static Uri uri;
    /**
     * Static and public. When non-empty, a tap on the upload panel publishes at once instead of
     * opening the hashtag copy dialog, and onDismiss also publishes. removePostedPhoto and
     * onDestroyView clear it.
     */
    public static String selectedHashTag;
    RelativeLayout relativeLayoutAddPhoto, relativeLayoutAddPhotoData, relativeLayoutPhotoUpload, relativeLayoutUploadtoInstaMain, relativeLayoutUploadtoInsta, relativeLayoutPhotodone, relativeLayoutInstaCantFind, relativeLayoutYourPost, relativeLayoutVideoUploaded, relativeLayoutPhotoUploaded;
    ImageView ivPhoto, ivDone, ivUploadDone, ivImageUploaded, ivUploadedCancle, ivYourPost, ivPostCancle, ivVideoImageUploaded, ivVideoUploadedCancle;
    TextView tvAddPhoto, textViewAddPhoto, tvUploadtoInsta, tvAddPhotoDone, tvDone, tvAddPhotoUpload, tvUploadDone, tvUploadtoInstagram, tvWeCant, tvThishappen, tvFindPost, tvYourPost, tvHashtagsUploaded, tvUserName;
    LinearLayout lineTopthree, lineToptwo, linearLayoutAfterUpload;
    CircleImageView ivUserPic;
    protected TextViewExpandableAnimation tvTaskQuestion;
    /**
     * Read from TasksListActivity in onCreateView; onAddPhotoVideoClick takes the mission's
     * location type from it.
     */
    private MissionDetails missionDetails;
    /**
     * Id of the Instagram post accepted as the answer. onSaveClick writes an answer only when this
     * is non-empty.
     */
    private String selectedValue;
    /**
     * Standard-resolution image url of the accepted post. It is also recorded as the media path,
     * shown as the ivYourPost preview, and used as the removal key in onSaveClick.
     */
    String uploadedImageUrl;
    String uploadedImageLink;
    String uploadedCaption;
    ScrollView svMain;
    /**
     * Either "camera" or "gallery", set in onActivityResult and stored with the task's media
     * record.
     */
    private String chooseFrom;
    HashTagCopyDialog hashTagCopyDialog;
    /**
     * Last recent-media result. getFindPost and onDismiss both read it, so the post picker works
     * only after a fetch has finished.
     */
    private InstagramRecentMedia recentMediaResponse;
    private ProgressDialog progressDialog;
    SelectInstagramTagPhoto selectInstagramTagPhoto;
    /**
     * The task's hardwire text. A post caption must contain it for the post to be accepted without
     * asking the user.
     */
    String captionData;
    /**
     * Set to true just before the share intent starts. While it stays true, every onResume fetches
     * recent media again; removePostedPhoto, the store button and a failed image insert clear it.
     */
    public boolean isSharedOnInstagram;
    /**
     * Static and created anew in each onResume on the main thread. The recent-media callbacks post
     * their UI work through it.
     */
    private static  Handler handler;
    /**
     * Fixed target path for the picked media, built in showSelectedPhoto from the task id and
     * media type.
     */
    String newFilePath;
    private CoordinatorLayout coordinatorLayout;

    /**
     * The base view is built first, then views are bound, the question is shown, a saved answer is
     * restored and fonts are applied. All of these read rootView, so they run only after
     * inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // takenPhoto is static, so it is cleared here so that a pick left by an earlier instance
        // is not moved and shown by this one.
        takenPhoto = null;


        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_instagram_task_take_photo, container, false);

        initLayout();
        displayTaskDetails();
        showSavedAnswer();

        setFonts();


        // missionDetails is used only later, in onAddPhotoVideoClick, so it needs to be set only
        // before the user taps add.
        TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
        if (tasksListActivity != null) {
            missionDetails = tasksListActivity.getMissionDetails();
        }

        // captionData is later matched with String.contains against post captions in onDismiss.
        captionData=selectedTask.getDetails().getHardwire();






        // equalsIgnoreCase means "Photo" or "PHOTO" also match. Every other type value, "video" or
        // anything else, takes the video strings.
        if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
            tvAddPhoto.setText(getResources().getString(R.string.add_photo_task_one));
            textViewAddPhoto.setText(getResources().getString(R.string.add_photo));
            tvAddPhotoDone.setText(getResources().getString(R.string.add_photo_task_one));

        } else {
            tvAddPhoto.setText(getResources().getString(R.string.add_video_task_one));
            textViewAddPhoto.setText(getResources().getString(R.string.add_video));
            tvAddPhotoDone.setText(getResources().getString(R.string.add_video_task_one));
        }


        return rootView;
    }


    /**
     * The typeface family follows the locale language. "ar" gets the Arabic faces, and BOLD,
     * MEDIUM and NEWS map to ARABIC_BOLD, ARABIC_MEDIUM and ARABIC_LIGHT. Any other language gets
     * the default faces. setFontBase from the base class runs first.
     */
    @Override
    protected void setFonts() {
        setFontBase();
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
           tvTaskType.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.BOLD));
            tvAddPhoto.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            textViewAddPhoto.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvAddPhotoUpload.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvUploadDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvUploadtoInstagram.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvWeCant.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvThishappen.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvFindPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvYourPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvHashtagsUploaded.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvUserName.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));

        } else {

            tvTaskType.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_BOLD));
            tvAddPhoto.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            textViewAddPhoto.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvAddPhotoUpload.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvUploadDone.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvUploadtoInstagram.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvWeCant.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvThishappen.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvFindPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvYourPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvHashtagsUploaded.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvUserName.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));

        }


    }

    /**
     * Binds every view from rootView and registers this fragment as the click listener of each
     * tappable view, so onClick can dispatch by view id. It must run after rootView is inflated.
     */
    @Override
    protected void initLayout() {
        coordinatorLayout=  (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView)rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvAddPhoto = (TextView) rootView.findViewById(R.id.tvAddPhoto);
        textViewAddPhoto = (TextView) rootView.findViewById(R.id.textViewAddPhoto);
        tvUploadtoInsta = (TextView) rootView.findViewById(R.id.tvUploadtoInsta);
        tvAddPhotoDone = (TextView) rootView.findViewById(R.id.tvAddPhotoDone);
        tvDone = (TextView) rootView.findViewById(R.id.tvDone);
        tvAddPhotoUpload = (TextView) rootView.findViewById(R.id.tvAddPhotoUpload);
        tvUploadDone = (TextView) rootView.findViewById(R.id.tvUploadDone);
        tvUploadtoInstagram = (TextView) rootView.findViewById(R.id.tvUploadtoInstagram);
        tvWeCant = (TextView) rootView.findViewById(R.id.tvWeCant);
        tvThishappen = (TextView) rootView.findViewById(R.id.tvThishappen);
        tvFindPost = (TextView) rootView.findViewById(R.id.tvFindPost);
        tvYourPost = (TextView) rootView.findViewById(R.id.tvYourPost);
        tvHashtagsUploaded = (TextView) rootView.findViewById(R.id.tvHashtagsUploaded);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        ivDone = (ImageView) rootView.findViewById(R.id.ivDone);
        ivUploadDone = (ImageView) rootView.findViewById(R.id.ivUploadDone);
        ivImageUploaded = (ImageView) rootView.findViewById(R.id.ivImageUploaded);
        ivUploadedCancle = (ImageView) rootView.findViewById(R.id.ivUploadedCancle);
        ivYourPost = (ImageView) rootView.findViewById(R.id.ivYourPost);
        ivPostCancle = (ImageView) rootView.findViewById(R.id.ivPostCancle);

        ivPhoto = (ImageView) rootView.findViewById(R.id.ivPhoto);
        ivUserPic = (CircleImageView) rootView.findViewById(R.id.ivUserPic);
        ivVideoImageUploaded = (ImageView) rootView.findViewById(R.id.ivVideoImageUploaded);
        ivVideoUploadedCancle = (ImageView) rootView.findViewById(R.id.ivVideoUploadedCancle);

        lineTopthree = (LinearLayout) rootView.findViewById(R.id.lineTopthree);
        lineToptwo = (LinearLayout) rootView.findViewById(R.id.lineToptwo);
        linearLayoutAfterUpload = (LinearLayout) rootView.findViewById(R.id.linearLayoutAfterUpload);
        relativeLayoutAddPhoto = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAddPhoto);
        relativeLayoutAddPhotoData = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAddPhotoData);
        relativeLayoutPhotodone = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotodone);
        relativeLayoutPhotoUpload = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotoUpload);
        relativeLayoutUploadtoInstaMain = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutUploadtoInstaMain);
        relativeLayoutUploadtoInsta = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutUploadtoInsta);
        relativeLayoutInstaCantFind = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutInstaCantFind);
        relativeLayoutYourPost = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutYourPost);
        relativeLayoutVideoUploaded = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutVideoUploaded);
        relativeLayoutPhotoUploaded = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotoUploaded);

        svMain = (ScrollView) rootView.findViewById(R.id.svMain);


        relativeLayoutAddPhotoData.setOnClickListener(this);
        relativeLayoutUploadtoInsta.setOnClickListener(this);
        relativeLayoutUploadtoInstaMain.setOnClickListener(this);
        ivUploadedCancle.setOnClickListener(this);
        ivVideoUploadedCancle.setOnClickListener(this);
        ivImageUploaded.setOnClickListener(this);
        relativeLayoutVideoUploaded.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        ivYourPost.setOnClickListener(this);
        ivPostCancle.setOnClickListener(this);
        // Save starts disabled and gray. It is enabled only when a post is accepted or a saved
        // answer is restored. The white text color set here is never changed by setSaveEnabled.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        // The skip label is read as HTML, so markup in the string resource is rendered as styled
        // text.
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));


        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        tvFindPost.setOnClickListener(this);

    }

    /**
     * Fills in the question and type text, shows skip for skippable tasks, turns URLs in the
     * question into tappable spans, and shows bonus points through the base class.
     */
    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());


        // This is a string comparison with "1". Any other value, such as "true", leaves skip at
        // the visibility set in the layout.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        if (selectedTask.getTypeId().equals("25")) {
            TaskDetails taskDetails = selectedTask.getDetails();

            taskDetails.getShareOn();
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());


        showBonusPoints();
    }

    /**
     * Restores an earlier answer only when three things hold: at least one stored answer exists,
     * the first one's value is not the string "-1", and the IS_INSTAGRAM_PHOTO_POSTED preference
     * set by the save button is true. The stored value is JSON, and only its image_path and
     * message keys are read here.
     */
    private void showSavedAnswer() {


        ArrayList<UserTaskAnswer> userAnswer = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);

        boolean isPhotoPosted = Utils.getPreferenceValue(getActivity(),
                "IS_INSTAGRAM_PHOTO_POSTED");
        if (userAnswer.size() > 0 && !userAnswer.get(0).getOptionsIdOrValue().equals("-1") && isPhotoPosted) {

            String json = userAnswer.get(0).getOptionsIdOrValue();

            try {
                JSONObject jsonObject = new JSONObject(json);
                String imageUrl = jsonObject.getString("image_path");
                String hashtag = jsonObject.getString("message");

                // When no media record with this image url exists, it removes by that path and
                // saves a new record with empty extras. Later taps that read the first media
                // record then find one.
                if (!DatabaseController.getInstance(getActivity()).
                        isMediaTaskFileWithPathExists(selectedTask.getId(), userMissionId, imageUrl)) {
                    DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId,
                            imageUrl);
                    TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), imageUrl,
                            "", userMissionId, "", "");

                }

                showSharedInstgramImage(imageUrl,hashtag);
            } catch (Exception ex) {

            }
            // A parse error or a missing key lands in the empty catch above. Save is still
            // enabled, so the user can move on.
            setSaveEnabled(true);


        }


    }

    /**
     * Toggles the enabled state and switches the background between cyan (enabled) and gray_bbb
     * (disabled).
     */
    private void setSaveEnabled(boolean isEnabled) {

        btnSave.setEnabled(isEnabled);
        if (isEnabled) {
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        } else {
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        }
    }

    /**
     * Handles media picked through the chooser once the user returns here. The handler is rebuilt
     * on each resume so the recent-media callbacks post to this thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        handler = new Handler();


        // The camera branch runs only when the file exists and the globally selected task is this
        // fragment's task, which onAddPhotoVideoClick set. This keeps other task fragments from
        // taking the result. Clearing the selected task stops a second handling on a later resume.
        if (takenPhoto != null && takenPhoto.exists() && rootView != null && TasksController.getCurrentSelectedTask() != null && TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {
            TasksController.setCurrentSelectedTask(null);

            showSelectedPhoto();
        }

        // The gallery branch resolves the content uri to a file path. For example, a picked image
        // whose DATA column reads "/storage/x.jpg" becomes takenPhoto and is then moved and shown.
        if (uri != null && TasksController.getCurrentSelectedTask() != null && TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {
            TasksController.setCurrentSelectedTask(null);

            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

            if (cursor != null) {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // path is null when the cursor has no row or the DATA column is absent, because
                // getColumnIndex returns -1. Both cases show the decoding error. A path whose file
                // is missing shows nothing.
                String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
                cursor.close();
                // uri is cleared only once a cursor exists. If the query returns null, uri stays
                // set, but the selected task has already been cleared, so this block does not run
                // again on its own.
                uri = null;

                if (path != null) {
                    File file = new File(path);

                    if (file.exists()) {
                        takenPhoto = file;

                        showSelectedPhoto();
                    }
                } else {
                    UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                }
            } else {
                UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
            }
        }

        // After a share, each resume refreshes recent media and checks the newest post. The flag
        // stays set, so every later resume fetches again until it is cleared.
        if (isSharedOnInstagram)

        getInstagramRecentMedia(UserController.getInstagramData(getActivity()));


    }

    /**
     * Copies the source into a temp file under SOLNOVEL_PATH, fixes its rotation, then renames
     * it to the target path. The source file is left in place. On success, takenPhoto is cleared
     * and the target is registered as the task's media file, tagged with chooseFrom. An
     * IOException leaves takenPhoto set and is logged with its message.
     */
    private void changeFileName(String oldFilePath, String newFilePath) {


        // The move happens only when the source exists. A missing source leaves takenPhoto and
        // every record untouched.
        File from = new File(oldFilePath);

        if (from.exists()) {
            File to = new File(newFilePath);

            try {
                String tmpFileName = "tempFileName";
                // createTempFile adds a unique part to the prefix, inside the
                // TasksController.SOLNOVEL_PATH directory that createDirectories prepares.
                File tmpFile = File.createTempFile(tmpFileName, null, new File(TasksController.SOLNOVEL_PATH));

                Utils.copyFile(from, tmpFile);
                // Rotation is corrected on the copy, so the picked source file is never changed.
                Utils.getCorrectRotatedImage(tmpFile);

                // renameTo reports failure by returning false, not by throwing. In that case
                // takenPhoto stays set and no media record is written.
                boolean success = tmpFile.renameTo(to);

                if (success) {
                    takenPhoto = null;

                    tmpFile.delete();
                    // Registers the new path only when no record with it exists; a second pick for
                    // the same task reuses the same path and its record.
                    if (!DatabaseController.getInstance(getActivity()).
                            isMediaTaskFileWithPathExists(selectedTask.getId(), userMissionId, newFilePath)) {
                        DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId,
                                newFilePath);
                        TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), newFilePath,
                                null, userMissionId,chooseFrom,
                                null);

                    }

                }
            } catch (IOException e) {
                e.printStackTrace();

                // getMessage can be null, and only a non-null message is appended to the log.
                if (e.getMessage() != null) {
                    LoggingController.appendLog("TaskTakePhotoChangeFileNameException", e.getMessage());
                }
            }

        }
    }


    /**
     * Moves the pending pick to the task's fixed path, switches the layout from the add state to
     * the uploaded state, and previews a photo as a 512-pixel-wide bitmap. It does nothing when
     * takenPhoto is null. The upload-done markers are hidden because no post has been matched yet.
     */
    public void showSelectedPhoto() {
        if (takenPhoto != null) {
            // The scroll is posted so it runs after the visibility changes below have been laid
            // out. A direct call would scroll using the old heights.
            svMain.post(new Runnable() {
                public void run() {
                    svMain.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });



            relativeLayoutAddPhoto.setVisibility(View.GONE);
            lineTopthree.setVisibility(View.GONE);
            linearLayoutAfterUpload.setVisibility(View.VISIBLE);
            relativeLayoutPhotoUpload.setBackground(null);
            relativeLayoutUploadtoInstaMain.setVisibility(View.VISIBLE);
            tvUploadDone.setVisibility(View.GONE);
            ivUploadDone.setVisibility(View.GONE);



            Log.v("SolnoVel", takenPhoto.getAbsolutePath());

            MediaFile mediaFile = new MediaFile();
            mediaFile.setMediaFile(takenPhoto);

            if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
                // The file name is fixed per task, so a new pick replaces the earlier one. For
                // example, task id "42" gives SOLNOVEL_SOCIAL_PATH + "42.jpg".
                newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";
            } else {
                // A video gets an ".mp4" name, and its panel replaces the photo panel. No bitmap
                // preview is made for videos.
                newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".mp4";
                relativeLayoutVideoUploaded.setVisibility(View.VISIBLE);
                relativeLayoutPhotoUploaded.setVisibility(View.GONE);

            }


            // The move runs before decoding, so the bitmap is read from the moved, rotation-fixed
            // file. If the move failed, decodeFile gets no readable file, returns null, and no
            // preview is set.
            changeFileName(takenPhoto.getAbsolutePath(), newFilePath);
            mediaFile.setMediaFile(new File(newFilePath));




            if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {



                Bitmap bmImg = null;
                try {
                    bmImg = BitmapFactory.decodeFile(newFilePath);
                } catch (OutOfMemoryError e) {

                    // On OutOfMemoryError the photo is decoded again with inSampleSize 2, which
                    // halves each side. A 4000x3000 image becomes 2000x1500, a quarter of the
                    // pixels. Any exception in the retry leaves bmImg null.
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        bmImg = BitmapFactory.decodeFile(newFilePath, options);
                    } catch (Exception ex2) {

                    }

                }


                if (bmImg != null) {

                    BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bmImg);

                    Bitmap d = drawable.getBitmap();
                    if (d != null) {

                        // Keeps the aspect ratio at a width of 512. A 3000x4000 photo gives 4000 *
                        // 512 / 3000 = 682.67, which the cast cuts to 682. A 1024x768 photo gives
                        // 384.
                        int nh = (int) (d.getHeight() * (512.0 / d.getWidth()));
                        Bitmap scaled = Bitmap.createScaledBitmap(d, 512, nh, true);
                        ivImageUploaded.setImageBitmap(scaled);


                    }
                }


            }

            relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);

            // The done marker starts fully transparent, so it stays hidden until the first slide
            // ends and fades it in.
            ivDone.setAlpha(0);
            tvDone.setAlpha(0);
            // The upload panel slides up from 0.6 of its own height below its place to its place
            // over 800 ms. setFillAfter keeps it at the end position.
            Animation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.6f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            slide.setDuration(800);
            slide.setFillAfter(true);
            slide.setFillEnabled(true);
            relativeLayoutUploadtoInstaMain.startAnimation(slide);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    relativeLayoutUploadtoInstaMain.clearAnimation();

                    ivDone.animate()
                            .alpha(1)
                            .setDuration(400)
                            .start();
                    tvDone.animate()
                            .alpha(1)
                            .setDuration(400)
                            .start();
                    Animation slide = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.4f,
                            Animation.RELATIVE_TO_SELF, 0.0f);

                    slide.setDuration(800);
                    slide.setFillAfter(true);
                    slide.setFillEnabled(true);
                    ivDone.startAnimation(slide);
                    tvDone.startAnimation(slide);




                }
            });







              }
    }

    @Override
    public void onClick(View v) {
        // Each tappable view is dispatched by its id. Ids with no case here do nothing.
        switch (v.getId()) {
            case R.id.btnSave:
                // The preference is stored before saving, and showSavedAnswer restores an answer
                // only when it is true.
                Utils.savePreference(getActivity(), "IS_INSTAGRAM_PHOTO_POSTED", true);
                onSaveClick();
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.relativeLayoutAddPhotoData:


                // Starts the permission chain: storage first, which leads to createDirectories,
                // then camera, which leads to onAddPhotoVideoClick. Each WithCheck call asks only
                // when the permission is not yet granted.
                TaskTakeInstagramPhotoFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                break;
            case R.id.ivImageUploaded:
                if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
                    ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();
                    Bundle arg = new Bundle();
                    arg.putBoolean("share_photo", true);
                    arg.putBoolean(ViewPhotosDialog.IS_FULLSCREEN, true);
                    ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                    InstagramController.getInstance(getActivity());
                    if (tempFiles.size() > 0) {

                        String uri = Uri.fromFile(new File(tempFiles.get(0).getMediaFile().getAbsolutePath())).toString();

                        arg.putString("ImageUrl", uri);
                        viewPhotosDialog.setArguments(arg);
                        viewPhotosDialog.show(getChildFragmentManager(), "");

                    }

                }
                break;
            case R.id.ivUploadedCancle:
            // Both cancel icons share the same delete confirmation.
            case R.id.ivVideoUploadedCancle:
                removePhotoFile();

                break;
            case R.id.relativeLayoutVideoUploaded:
                // Plays the first stored media record in ViewVideoActivity. get(0) is read
                // directly, so at least one record must exist when this panel is tapped.
                ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                Intent intent = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                String uri = Uri.fromFile(new File(tempFiles.get(0).getMediaFile().getAbsolutePath())).toString();

                intent.putExtra("VideoUrl", uri);
                getContext().startActivity(intent);

                break;
            case R.id.relativeLayoutUploadtoInsta:
                // With no hashtag chosen, the copy dialog opens with the task's hardwire text.
                // This fragment listens for its dismissal, so onDismiss can publish once
                // selectedHashTag is set. With a hashtag, the first stored media file is published
                // at once.
                if (TextUtils.isEmpty(selectedHashTag)) {


                    hashTagCopyDialog = new HashTagCopyDialog(getActivity(), selectedTask.getDetails().getHardwire(), selectedTask, userMissionId);
                    hashTagCopyDialog.setOnDismissListener(this);
                    hashTagCopyDialog.show();
                } else {
                    ArrayList<MediaFile> mediaTempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                    InstagramController.getInstance(getActivity());
                    if (mediaTempFiles.size() > 0) {


                        publish(mediaTempFiles.get(0).getMediaFile().getAbsolutePath());


                    }

                }
                break;


            // Opens the manual post picker over the last fetched recent media.
            case R.id.tvFindPost:
                getFindPost();
                break;

            case R.id.ivYourPost:
                // For photos, the viewer shows the remote uploadedImageUrl, not the local file,
                // and opens only when a media record exists. For videos, the local file of the
                // first record is played.
                if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
                    ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();
                    Bundle arg = new Bundle();
                    arg.putBoolean("share_photo", true);
                    arg.putBoolean(ViewPhotosDialog.IS_FULLSCREEN, true);

                    ArrayList<MediaFile> tempFilesView = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                    InstagramController.getInstance(getActivity());
                    if (tempFilesView.size() > 0) {

                        arg.putString("ImageUrl", uploadedImageUrl);
                        viewPhotosDialog.setArguments(arg);
                        viewPhotosDialog.show(getChildFragmentManager(), "");

                    }


                } else {
                    ArrayList<MediaFile> tempVideoFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                    Intent videoIntent = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                    String videoUri = Uri.fromFile(new File(tempVideoFiles.get(0).getMediaFile().getAbsolutePath())).toString();

                    videoIntent.putExtra("VideoUrl", videoUri);
                    getContext().startActivity(videoIntent);

                }
                break;
            case R.id.ivPostCancle:
                removePostedPhoto();
                break;

            case R.id.ivRemoveVideo:
                removePhotoFile();
                break;


        }
    }


    /**
     * The picker needs a non-empty recent-media result; otherwise a toast says there is no post.
     * The event map gets the post count as an int when posts exist and the string "0" when none
     * do, plus action and label entries.
     */
    public void getFindPost() {

        Map<String, Object> eventValue = new HashMap<>();

        if (recentMediaResponse != null && recentMediaResponse.getData() != null
                && recentMediaResponse.getData().size() != 0) {


            eventValue.put("post_available",recentMediaResponse.getData().size());

            // Dismissing the picker triggers onDismiss, which reads the static
            // SelectInstagramTagPhoto.seletedPosstion to learn the chosen row.
            selectInstagramTagPhoto = new SelectInstagramTagPhoto(getActivity(), recentMediaResponse, selectedTask.getDetails().getType());
            selectInstagramTagPhoto.setOnDismissListener(this);
            selectInstagramTagPhoto.show();

        } else {
            UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.no_post_on_insta));
            eventValue.put("post_available","0");
        }

        eventValue.put("action","click");
        eventValue.put("label","find post");

    }

    /**
     * Has three outcomes. When not logged in, the auth dialog opens and nothing is shared. When
     * Instagram has no launch intent, a dialog offers the store. Otherwise a send intent aimed at
     * the Instagram package is started with the media file.
     */
    public void publish(String path) {


        if (!InstagramController.getInstance(getActivity()).isLoggedIn(getActivity())) {

            InstagramAuthDialog instagramAuthDialog = new InstagramAuthDialog(Utils.getCurrentActivity());
            instagramAuthDialog.show();
        } else {


          Intent intent=  getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");

            if(intent!=null) {
                // Set before the intent starts, so returning to this screen triggers the
                // recent-media check in onResume.
                isSharedOnInstagram = true;

                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setPackage("com.instagram.android");

                if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {

                    shareIntent.setType("image/*");

                    try {

                        // insertImage copies the image into the MediaStore and returns its content
                        // uri string, and that uri is what gets shared. A FileNotFoundException
                        // shows the decode error and nothing is shared.
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), path, "SolnoVel", "Share..")));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        isSharedOnInstagram = false;
                        UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                        return;
                    }
                } else {

                    shareIntent.setType("video/*");

                    File media = new File(path);
                    Uri uri = Uri.fromFile(media);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                getActivity().startActivity(shareIntent);
            }
            else
            {

                UIUtils.showOkCancelAlertDialog(
                        getActivity(),
                        getString(R.string.take_me_to_paly_store),
                        getString(R.string.close),
                        getString(R.string.task_spotting),
                        getString(R.string.download_insta_to_complete_task),
                        new MaterialDialog.Callback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                isSharedOnInstagram = false;

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                                getActivity().startActivity(intent);

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                                dismiss();

                            }
                        }
                );



            }
        }
    }

    /**
     * Runs a chain of checks: a current activity, then an internet connection, then an Instagram
     * login. No connection shows a snackbar on coordinatorLayout. No login shows the auth dialog.
     * Otherwise a progress dialog covers the fetch, and the result is handled in the listener
     * below.
     */
    private void getInstagramRecentMedia(User user) {
        try {
            if (Utils.getCurrentActivity() != null) {
                if (ConnectionController.isInternetConnected(Utils.getCurrentActivity())) {


                    if (InstagramController.getInstance(Utils.getCurrentActivity()).isLoggedIn(Utils.getCurrentActivity())) {
                        progressDialog = UIUtils.showProgressDialog(Utils.getCurrentActivity());
                        InstagramController.getInstance(Utils.getCurrentActivity()).recentMedia(user, new OnInstagramRecentMediaListener() {


                            @Override
                            public void onFinished(final InstagramRecentMedia recentMediaResponseData) {
                                // The result is stored before any UI work, so getFindPost can use
                                // it even if the activity is finishing and the runnable skips its
                                // work.
                                recentMediaResponse = recentMediaResponseData;

                                if (progressDialog != null) {
                                    progressDialog.dismiss();

                                }
                                // UI changes go through the handler made in onResume, and the
                                // runnable first checks that the activity is still alive and not
                                // finishing.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (getActivity() != null && !getActivity().isFinishing()) {






                                            // The layout switches to the posted state whatever the
                                            // match result, with the upload panel hidden.
                                            relativeLayoutAddPhoto.setVisibility(View.GONE);
                                            lineTopthree.setVisibility(View.VISIBLE);
                                            linearLayoutAfterUpload.setVisibility(View.VISIBLE);
                                            relativeLayoutPhotoUpload.setBackgroundColor(getActivity().getResources().getColor(R.color.layout_back));
                                            relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                                            Utils.getLastInstagramImageId(getActivity());

                                            // Only the newest post, index 0, is tested, and its
                                            // caption must contain the hardwire text. Hardwire
                                            // "#go" matches the caption "Sunset #go #fun". "#GO"
                                            // does not, because contains is case-sensitive. Older
                                            // posts can still be chosen by hand through the
                                            // picker.
                                            if (recentMediaResponse != null && recentMediaResponse.getData() != null && !recentMediaResponseData.getData().isEmpty()
                                                    && recentMediaResponse.getData().get(0).getInstagramImageCaption() != null && recentMediaResponse.getData().get(0).getInstagramImageCaption().getText().contains(selectedTask.getDetails().getHardwire())) {

                                                setSaveEnabled(true);

                                               selectedValue = recentMediaResponse.getData().get(0).getId();
                                               uploadedImageUrl = recentMediaResponse.getData().get(0).getInstagramImage().getStandardResolution().getUrl();
                                               uploadedImageLink = recentMediaResponse.getData().get(0).getLink();
                                               uploadedCaption = recentMediaResponse.getData().get(0).getInstagramImageCaption().getText();

                                                // Records the remote image url through
                                                // updateMediaTaskFilePath, with chooseFrom, when no
                                                // media record with that url exists yet.
                                                if (!DatabaseController.getInstance(getActivity()).
                                                        isMediaTaskFileWithPathExists(selectedTask.getId(), userMissionId, uploadedImageUrl)) {

                                                    DatabaseController.getInstance(getContext()).updateMediaTaskFilePath(
                                                            selectedTask.getId(),
                                                            userMissionId, null,
                                                            uploadedImageUrl,
                                                            chooseFrom);

                                                }






                                                tvHashtagsUploaded.setText(uploadedCaption);
                                                tvUserName.setText(UserController.getInstagramData(getContext()).getInstagramName());
                                                PicassoManager.getInstance().load(UserController.getInstagramData(getContext()).getInstagramProfileImage()).fit().into(ivUserPic);

                                                // Builds the same four-key answer that onSaveClick
                                                // writes. On a JSONException json stays "", and that
                                                // empty string is what gets logged.
                                                String json = "";
                                                try {
                                                    JSONObject answer = new JSONObject();
                                                    answer.put("post_id", selectedValue);
                                                    answer.put("post_link", uploadedImageLink);
                                                    answer.put("image_path", uploadedImageUrl);
                                                    answer.put("message", uploadedCaption);
                                                    json = answer.toString();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                Utils.saveUserAnswerLog(getActivity(), selectedTask.getId(), json, userMissionId);


                                                // The post image loads first, and the panel is shown
                                                // and animated only on success. onError leaves the
                                                // cant-find and post panels as they were.
                                                PicassoManager.getInstance().load(uploadedImageUrl).fit().into(ivYourPost, new Callback() {
                                                    @Override
                                                    public void onSuccess() {


                                                        relativeLayoutInstaCantFind.setVisibility(View.GONE);
                                                        relativeLayoutYourPost.setVisibility(View.VISIBLE);
                                                        tvUploadDone.setVisibility(View.VISIBLE);
                                                        ivUploadDone.setVisibility(View.VISIBLE);

                                                        ivUploadDone.setAlpha(0);
                                                        tvUploadDone.setAlpha(0);
                                                        relativeLayoutYourPost.setAlpha(0);
                                                        Animation slide = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.6f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f);

                                                        slide.setDuration(800);
                                                        slide.setFillAfter(true);
                                                        slide.setFillEnabled(true);
                                                        relativeLayoutYourPost.animate().alpha(1).setDuration(400).start();
                                                        relativeLayoutYourPost.startAnimation(slide);
                                                        slide.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {

                                                                relativeLayoutYourPost.clearAnimation();

                                                                ivUploadDone.animate()
                                                                        .alpha(1)
                                                                        .setDuration(400)
                                                                        .start();
                                                                tvUploadDone.animate()
                                                                        .alpha(1)
                                                                        .setDuration(400)
                                                                        .start();
                                                                Animation slide = new TranslateAnimation(
                                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.4f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f);

                                                                slide.setDuration(800);
                                                                slide.setFillAfter(true);
                                                                slide.setFillEnabled(true);
                                                                ivUploadDone.startAnimation(slide);
                                                                tvUploadDone.startAnimation(slide);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                });

                                                tvHashtagsUploaded.setText(uploadedCaption);
                                            } else {
                                                // No match: the cant-find panel and the done marker
                                                // appear with the same two-stage slide and fade used
                                                // for a match.
                                                relativeLayoutInstaCantFind.setVisibility(View.VISIBLE);
                                                relativeLayoutYourPost.setVisibility(View.GONE);
                                                tvUploadDone.setVisibility(View.VISIBLE);
                                                ivUploadDone.setVisibility(View.VISIBLE);

                                                ivUploadDone.setAlpha(0);
                                                tvUploadDone.setAlpha(0);
                                                relativeLayoutInstaCantFind.setAlpha(0);
                                                Animation slide = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.6f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);

                                                slide.setDuration(800);
                                                slide.setFillAfter(true);
                                                slide.setFillEnabled(true);
                                                relativeLayoutInstaCantFind.animate().alpha(1).setDuration(400).start();
                                                relativeLayoutInstaCantFind.startAnimation(slide);
                                                slide.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                        relativeLayoutInstaCantFind.clearAnimation();

                                                        ivUploadDone.animate()
                                                                .alpha(1)
                                                                .setDuration(400)
                                                                .start();
                                                        tvUploadDone.animate()
                                                                .alpha(1)
                                                                .setDuration(400)
                                                                .start();
                                                        Animation slide = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.4f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f);

                                                        slide.setDuration(800);
                                                        slide.setFillAfter(true);
                                                        slide.setFillEnabled(true);
                                                        ivUploadDone.startAnimation(slide);
                                                        tvUploadDone.startAnimation(slide);

                                                    }
                                                });


                                            }

                                        }
                                    }
                                });


                            }

                            @Override
                            public void onException(IOException ex) {
                                // The progress dialog is dismissed at once. The no-connection
                                // toast goes through the handler and only while the activity is
                                // alive.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            UIUtils.showToast(getActivity(), R.string.no_connection);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        InstagramAuthDialog instagramAuthDialog = new InstagramAuthDialog(Utils.getCurrentActivity());
                        instagramAuthDialog.show();
                    }
                } else {
                    UIUtils.showSnackBar(Utils.getCurrentActivity(),coordinatorLayout, R.string.no_connection, R.string.ok);

                }
            }
        } catch (IOException ex) {
            // An IOException thrown by the checks or the fetch call is only printed, so the screen
            // stays in its current state.
            ex.printStackTrace();
        }
    }


    /**
     * A manual camera check that asks with request code 100. When it is not granted and no
     * rationale is to be shown, a dialog offers the app settings screen instead. When it is
     * granted, the chooser opens directly.
     */
    private void checkPermission() {


        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {

                UIUtils.showOkCancelAlertDialog(getActivity(), getString(R.string.task_spotting), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera(), new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        UIUtils.openAppSettingsScreen(getActivity());

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        dialog.dismiss();
                    }
                });


                return;
            }

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    100);

            return;
        } else {


            onAddPhotoVideoClick();


        }

    }

    /**
     * Results are forwarded to the generated dispatcher, which matches the request codes it issued
     * and calls the annotated grant, denial or never-ask method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated function


        TaskTakeInstagramPhotoFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Asks before deleting, with a title and message chosen by media type. On confirm it removes
     * the first media record, the saved answer and the file on disk, then shows the add layout
     * again. With no record, no dialog opens.
     */
    private void removePhotoFile() {
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);

        if (tempFiles.size() > 0) {
            String title, message;

            if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
                title = getResources().getString(R.string.delete_photo);
                message = getResources().getString(R.string.delete_photo_message);
            } else {
                title = getResources().getString(R.string.delete_video);
                message = getResources().getString(R.string.delete_video_message);
            }

            MaterialDialog deleteMediaFileDialog = new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .content(message)
                    .negativeText(R.string.cancel_capital)
                    .positiveText(R.string.delete_capital)
                    .negativeColor(getResources().getColor(R.color.gray_66666))
                    .positiveColor(getResources().getColor(R.color.cyan))
                    .callback(new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            File file = new File(tempFiles.get(0).getMediaFile().getAbsolutePath());
                            if (file.exists()) {
                                file.delete();
                            }

                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            lineTopthree.setVisibility(View.VISIBLE);


                            linearLayoutAfterUpload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    })
                    .build();

            deleteMediaFileDialog.show();
        }
    }

    /**
     * Asks before discarding the accepted post. On confirm it deletes the first media record, the
     * saved answer and the file, and resets the state behind the post. Without that reset a later
     * resume or dismissal would reuse the old post.
     */
    private void removePostedPhoto() {
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);

        if (tempFiles.size() > 0) {


            MaterialDialog changePostDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.add_photo_task_change_post)
                    .content(R.string.add_photo_task_change_post_message)
                    .negativeText(R.string.cancel_capital)
                    .positiveText(R.string.add_photo_task_change_capital)
                    .negativeColor(getResources().getColor(R.color.gray_66666))
                    .positiveColor(getResources().getColor(R.color.cyan))
                    .callback(new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            File file = new File(tempFiles.get(0).getMediaFile().getAbsolutePath());
                            if (file.exists()) {
                                file.delete();
                            }

                            // Disables save and clears the static hashtag, the accepted post id
                            // and the share flag, so onResume stops fetching and the next upload
                            // tap opens the copy dialog again.
                            setSaveEnabled(false);
                            selectedHashTag=null;
                            selectedValue=null;
                            isSharedOnInstagram=false;

                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            relativeLayoutUploadtoInstaMain.setVisibility(View.VISIBLE);
                            relativeLayoutYourPost.setVisibility(View.GONE);

                            relativeLayoutInstaCantFind.setVisibility(View.GONE);
                            relativeLayoutPhotoUpload.setVisibility(View.GONE);

                            lineTopthree.setVisibility(View.VISIBLE);


                            linearLayoutAfterUpload.setVisibility(View.GONE);
                           // -1 is the value onDismiss treats as no selection, so a later
                           // dismissal does not reselect the old row.
                           SelectInstagramTagPhoto.seletedPosstion=-1;
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    })
                    .build();

            changePostDialog.show();
        }
    }

    /**
     * Removes the media record keyed by the remote image url, then saves the JSON answer only when
     * a post id was accepted, and always moves the activity forward. After a restore through
     * showSavedAnswer, selectedValue is still null, so nothing new is saved and the screen just
     * advances. The cast needs a TasksListActivity host.
     */
    private void onSaveClick() {
        DatabaseController dbController = DatabaseController.getInstance(getContext());
        dbController.removeMediaTaskFile(selectedTask.getId(), userMissionId, uploadedImageUrl);


        if (!TextUtils.isEmpty(selectedValue)) {
            String json = "";
            try {
                JSONObject answer = new JSONObject();
                answer.put("post_id", selectedValue);
                answer.put("post_link", uploadedImageLink);
                answer.put("image_path", uploadedImageUrl);
                answer.put("message", uploadedCaption);
                json = answer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TasksController.saveTask(getActivity(), selectedTask.getId(), json, userMissionId, null);
        }

        ((TasksListActivity) getActivity()).slideForward();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records what came back. The moving and display happen in onResume, which runs after
        // this result is delivered.
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 maps to a camera photo at the temp photo path, 100 to a camera video at
        // the temp video path, and 102 to a gallery uri from the intent data. A cancelled result,
        // or any other code, leaves the fields as they were.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
            chooseFrom="camera";
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH);
            chooseFrom="camera";
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            uri = data.getData();
            chooseFrom="gallery";
        }
    }


    /**
     * Empty DialogInterface methods. publish's store dialog calls this fragment's dismiss() from
     * its negative button.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {

    }

    /**
     * Entry point that fetches recent media for the given user, the same fetch onResume starts
     * after a share.
     */
    public void onLogin(User user) {
        getInstagramRecentMedia(user);
    }


    /**
     * Runs once the camera permission is granted. It marks this task as the current selection,
     * which onResume checks before taking a result. It then opens the chooser with the mission's
     * location type, the photo or video type constant, and the serialized task.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void onAddPhotoVideoClick() {
        TasksController.setCurrentSelectedTask(selectedTask);

        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());
        chooseMediaTaskDialog.setLocationType(missionDetails.getMission().getLocationType());

        Bundle arg = new Bundle();

        if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
            arg.putString("MediaTaskType", Constants.TASK_TYPE_ID_PHOTO);
        } else {
            arg.putString("MediaTaskType", Constants.TASK_TYPE_ID_VIDEO);
        }
        arg.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(arg);
        chooseMediaTaskDialog.show();
    }


    /**
     * Runs once storage permission is granted. It makes the mission's directories, which
     * changeFileName and the temp paths rely on, then continues to the camera check.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void createDirectories() {
        TasksController.makeSolnoVelDirectories(userMissionId);
        TaskTakeInstagramPhotoFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    /**
     * A denial of either permission leaves the screen unchanged.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {

    }


    /**
     * The camera message comes from the registered device data.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    /**
     * The storage message comes from the registered device data.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showStorageNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getStorage());
    }

    /**
     * Shows the camera message from the registered device data.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    public void OnCameraShowRationale(PermissionRequest permissionRequest) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    /**
     * Shows the storage message from the registered device data.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void OnStorageShowRationale(PermissionRequest permissionRequest) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getStorage());
    }

    /**
     * Handles the dismissal of both the post picker and the hashtag copy dialog. A picked row with
     * fetched media is checked against the hardwire text: a match is accepted at once, a mismatch
     * asks the user. With no picked row but a hashtag set, the first stored media file is
     * published.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        final int selectedPosition = SelectInstagramTagPhoto.seletedPosstion;
        if (selectedPosition != -1 && recentMediaResponse != null) {
            String caption = null;
            // caption stays null when the list is empty, the post has no caption object, or its
            // text is empty; each of these leads to the mismatch dialog. The picked index is
            // assumed to be in range.
            if (!recentMediaResponse.getData().isEmpty() && recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption() != null
                    && !TextUtils.isEmpty(recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText())) {
                caption = recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText();
            }


            // Example: captionData "#go" accepts the caption "Beach #go", while a post with no
            // caption is sent to the mismatch dialog.
            if (caption != null && caption.contains(captionData)) {
                setSaveEnabled(true);

                selectedValue = recentMediaResponse.getData().get(selectedPosition).getId();
                uploadedImageUrl = recentMediaResponse.getData().get(selectedPosition).getInstagramImage().getStandardResolution().getUrl();
                uploadedImageLink = recentMediaResponse.getData().get(selectedPosition).getLink();
                if (recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption() != null) {
                    uploadedCaption = recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText();
                }


               // The picked post's image loads into the preview. On success the post panel and the
               // done marker animate in, and the view scrolls to the bottom once the animation
               // ends.
               PicassoManager.getInstance().load(uploadedImageUrl).into(ivYourPost, new Callback() {
                    @Override
                    public void onSuccess() {



                        relativeLayoutInstaCantFind.setVisibility(View.GONE);
                        relativeLayoutYourPost.setVisibility(View.VISIBLE);
                        tvUploadDone.setVisibility(View.VISIBLE);
                        ivUploadDone.setVisibility(View.VISIBLE);

                        ivUploadDone.setAlpha(0);
                        tvUploadDone.setAlpha(0);
                        relativeLayoutYourPost.setAlpha(0);
                        Animation slide = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.6f,
                                Animation.RELATIVE_TO_SELF, 0.0f);

                        slide.setDuration(800);
                        slide.setFillAfter(true);
                        slide.setFillEnabled(true);
                        relativeLayoutYourPost.animate().alpha(1).setDuration(400).start();
                        relativeLayoutYourPost.startAnimation(slide);
                        slide.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                relativeLayoutYourPost.clearAnimation();

                                ivUploadDone.animate()
                                        .alpha(1)
                                        .setDuration(400)

                                        .start();
                                tvUploadDone.animate()
                                        .alpha(1)
                                        .setDuration(400)

                                        .start();
                                Animation slide = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.4f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);

                                slide.setDuration(800);
                                slide.setFillAfter(true);
                                slide.setFillEnabled(true);
                                ivUploadDone.startAnimation(slide);
                                tvUploadDone.startAnimation(slide);

                                svMain.post(new Runnable() {
                                    public void run() {
                                        svMain.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });


                // The caption text is shown only when non-empty; otherwise the earlier text stays.
                if (recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption() != null && !TextUtils.isEmpty(recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText())) {
                    uploadedCaption = recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText();
                    tvHashtagsUploaded.setText(uploadedCaption);
                }

            } else {

                // Mismatch dialog. The positive button copies the hashtag and opens the post in
                // Instagram for editing. The negative button accepts the post as it is.
                MaterialDialog dialogForInsta = new MaterialDialog.Builder(getActivity())
                        .title(R.string.add_photo_task_select_post)
                        .content(R.string.fb_post_hashtags_message)
                        .negativeText(R.string.add_photo_task_select_post_ok_capital)
                        .positiveText(R.string.add_photo_task_select_post_take_to_insta_capital)
                        .negativeColor(getResources().getColor(R.color.gray_66666))
                        .positiveColor(getResources().getColor(R.color.cyan))
                        .callback(new MaterialDialog.Callback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // Copies captionData to the clipboard and sets selectedHashTag, so
                                // the next upload tap or dismissal publishes without the copy
                                // dialog.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(getActivity().getResources().getString(R.string.hashtag_copy_lable), captionData);
                                clipboard.setPrimaryClip(clip);
                                selectedHashTag = captionData;
                                // Reuses Instagram's launch intent, pointed at its
                                // UrlHandlerActivity with the post link as data, so the chosen
                                // post opens directly. This needs Instagram installed, since the
                                // launch intent is used without a null check.
                                Intent insta_intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                insta_intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
                                insta_intent.setData(Uri.parse(recentMediaResponse.getData().get(selectedPosition).getLink()));
                                startActivity(insta_intent);


                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                                // Accepts the post even though its caption lacks the text. With no
                                // caption object, the caption becomes "".
                                setSaveEnabled(true);
                                selectedValue = recentMediaResponse.getData().get(selectedPosition).getId();
                                uploadedImageUrl = recentMediaResponse.getData().get(selectedPosition).getInstagramImage().getStandardResolution().getUrl();
                                uploadedImageLink = recentMediaResponse.getData().get(selectedPosition).getLink();
                                if (recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption() != null) {
                                    uploadedCaption = recentMediaResponse.getData().get(selectedPosition).getInstagramImageCaption().getText();

                                } else {
                                    uploadedCaption = "";
                                }


                                PicassoManager.getInstance().load(uploadedImageUrl).fit().into(ivYourPost, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        relativeLayoutInstaCantFind.setVisibility(View.GONE);
                                        relativeLayoutYourPost.setVisibility(View.VISIBLE);
                                        tvUploadDone.setVisibility(View.VISIBLE);
                                        ivUploadDone.setVisibility(View.VISIBLE);

                                        ivUploadDone.setAlpha(0);
                                        tvUploadDone.setAlpha(0);
                                        relativeLayoutYourPost.setAlpha(0);
                                        Animation slide = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                Animation.RELATIVE_TO_SELF, 0.0f,
                                                Animation.RELATIVE_TO_SELF, 0.6f,
                                                Animation.RELATIVE_TO_SELF, 0.0f);

                                        slide.setDuration(800);
                                        slide.setFillAfter(true);
                                        slide.setFillEnabled(true);
                                        relativeLayoutYourPost.animate().alpha(1).setDuration(400).start();
                                        relativeLayoutYourPost.startAnimation(slide);
                                        slide.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                                relativeLayoutYourPost.clearAnimation();

                                                ivUploadDone.animate()
                                                        .alpha(1)
                                                        .setDuration(400)

                                                        .start();
                                                tvUploadDone.animate()
                                                        .alpha(1)
                                                        .setDuration(400)

                                                        .start();
                                                Animation slide = new TranslateAnimation(
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.4f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f);

                                                slide.setDuration(800);
                                                slide.setFillAfter(true);
                                                slide.setFillEnabled(true);
                                                ivUploadDone.startAnimation(slide);
                                                tvUploadDone.startAnimation(slide);

                                                svMain.post(new Runnable() {
                                                    public void run() {
                                                        svMain.fullScroll(ScrollView.FOCUS_DOWN);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                                tvHashtagsUploaded.setText(uploadedCaption);


                            }
                        })
                        .build();

                dialogForInsta.show();


            }
        } else if (!TextUtils.isEmpty(selectedHashTag)){
            // Reached after the copy dialog when a hashtag is set and no post was picked. The
            // first stored media file is published; with no record, nothing happens.
            ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
            if (tempFiles.size() > 0) {


                publish(tempFiles.get(0).getMediaFile().getAbsolutePath());

            }
        }

    }
    /**
     * Clears the static hashtag and picker selection so the next instance starts with neither.
     * takenPhoto, uri and handler are not touched here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        selectedHashTag=null;
        SelectInstagramTagPhoto.seletedPosstion=-1;
    }

    /**
     * Rebuilds the posted state from a saved answer's image url and caption and enables save. It
     * sets uploadedImageUrl so the viewer and onSaveClick use it, while selectedValue stays null.
     */
    public void showSharedInstgramImage(String imageUrl,String hashTag)
    {



        relativeLayoutAddPhoto.setVisibility(View.GONE);
        lineTopthree.setVisibility(View.VISIBLE);
        linearLayoutAfterUpload.setVisibility(View.VISIBLE);
        relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);
        relativeLayoutPhotoUpload.setBackgroundColor(getActivity().getResources().getColor(R.color.layout_back));
        relativeLayoutYourPost.setVisibility(View.VISIBLE);
        setSaveEnabled(true);
        tvHashtagsUploaded.setText(hashTag);
        tvUserName.setText(UserController.getInstagramData(getContext()).getInstagramName());
        PicassoManager.getInstance().load(UserController.getInstagramData(getContext()).getInstagramProfileImage()).fit().into(ivUserPic);
        uploadedImageUrl=imageUrl;
        // The post panel is made visible before the load. On success the upload and cant-find
        // panels are hidden, the slide and fade play, and the view scrolls to the bottom.
        PicassoManager.getInstance().load(imageUrl).fit().into(ivYourPost, new Callback() {
            @Override
            public void onSuccess() {

                relativeLayoutInstaCantFind.setVisibility(View.GONE);
                relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                relativeLayoutYourPost.setVisibility(View.VISIBLE);
                tvUploadDone.setVisibility(View.VISIBLE);
                ivUploadDone.setVisibility(View.VISIBLE);

                ivUploadDone.setAlpha(0);
                tvUploadDone.setAlpha(0);
                relativeLayoutYourPost.setAlpha(0);
                Animation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.6f,
                        Animation.RELATIVE_TO_SELF, 0.0f);

                slide.setDuration(800);
                slide.setFillAfter(true);
                slide.setFillEnabled(true);
                relativeLayoutYourPost.animate().alpha(1).setDuration(400).start();
                relativeLayoutYourPost.startAnimation(slide);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        relativeLayoutYourPost.clearAnimation();

                        ivUploadDone.animate()
                                .alpha(1)
                                .setDuration(400)

                                .start();
                        tvUploadDone.animate()
                                .alpha(1)
                                .setDuration(400)

                                .start();
                        Animation slide = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.4f,
                                Animation.RELATIVE_TO_SELF, 0.0f);

                        slide.setDuration(800);
                        slide.setFillAfter(true);
                        slide.setFillEnabled(true);
                        ivUploadDone.startAnimation(slide);
                        tvUploadDone.startAnimation(slide);

                        svMain.post(new Runnable() {
                            public void run() {
                                svMain.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {

            }
        });


        tvHashtagsUploaded.setText(hashTag);

    }

}
