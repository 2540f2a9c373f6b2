/*
 * Runs a task screen where the user adds one photo, by camera or gallery, and then posts it to
 * Facebook or Twitter; the first entry of the task's share-on list picks the network. Picking
 * passes through runtime permission checks and ChooseMediaTaskDialog. The result comes back
 * through onActivityResult into static fields that onResume reads, and showSelectedPhoto then
 * copies the image to a per-task file and records it in the database. Sharing opens
 * SocialShareDialog, and when it closes onDismiss fills the post fields and shows the "shared"
 * view; onSaveClick stores those fields as a JSON answer that showSavedAnswer reads back when the
 * view is created. Login outcomes arrive as EventBus events while the fragment is visible.
 */
package com.solnovel.revamp.fragment;

import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.UserController;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.TextUtils;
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
import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;
import com.theartofdev.edmodo.cropper.CropImage;

import database.DatabaseController;

import de.hdodenhof.circleimageview.CircleImageView;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.FacebookLoginCancleEvent;
import eventbus.event.LoginSuccessfulEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import manager.PicassoManager;

import models.MediaFile;
import models.MissionDetails;
import models.TaskDetails;
import models.UserTaskAnswer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
import ui.dialogs.SaveFileDialog;
import ui.dialogs.SelectInstagramTagPhoto;
import ui.dialogs.SocialShareDialog;
import ui.dialogs.TwitterAuthDialog;
import ui.dialogs.ViewPhotosDialog;
import ui.fragments.TasksBaseFragment;

import utils.Constants;
import utils.CoreUtils;

@RuntimePermissions
public class TaskTakePhotoAndShareOnSocialRevampFragment extends TasksBaseFragment implements View.OnClickListener,DialogInterface, DialogInterface.OnDismissListener {

    private CoordinatorLayout coordinatorLayout;
    protected TextViewExpandableAnimation tvTaskQuestion;
    /**
     * Static, so its value is shared by every instance of this fragment rather than held per
     * instance.
     */
    private static boolean cropIndicesSelected;
    private static CropImage.ActivityResult result;
    private Integer mediaFileIndex = 1;
    ImageView ivPhoto;
    CircleImageView ivUserPic;
    private String photoName = "photo_";
    private String message;
    private String userName;
    private String userImage;
    private String photoPath;
    private SaveFileDialog saveFileDialog;
    private TaskDetails taskDetails;
    private Context mContext;
    /**
     * Static and shared across instances. onActivityResult sets it to a camera temp file, and
     * onResume hands it to showSelectedPhoto. changeFileName clears it to null once the file has
     * been moved to its per-task name, and onCreateView clears it for a new view.
     */
    private static File takenPhoto = null;
    /**
     * Static source tag, "camera" or "gallery", set in onActivityResult. changeFileName passes it
     * to TasksController.saveMediaTaskFile and then resets it to null.
     */
    private static String chooseFrom;
    private boolean permissionAsked = false;
    private SocialShareDialog socialShareDialog;
    private static boolean againStartCrop = true;
    private MissionDetails missionDetails;
    String captionData;
    /**
     * Static gallery result from onActivityResult. onResume turns it into a file path and then
     * sets it back to null.
     */
    private static Uri uri;
    private String postedImage;
    /**
     * Path of the per-task copy of the picked photo. It is also written into the saved answer
     * under "postedImage", so showSavedAnswer can restore the preview from it.
     */
    String newFilePath;
    ImageView ivDone, ivUploadedCancle, ivImageUploaded;
    RelativeLayout relativeLayoutAddPhoto, relativeLayoutPhotoUpload, relativeLayoutUploadtoInsta, relativeLayoutUploadtoInstaMain, rvWebShareDone, relativeLayoutPhotodone, relativeLayoutPhotoUploaded;
    TextView tvAddPhoto,textViewAddPhoto, tvUploadtoInsta, tvAddPhotoDone, tvDone, tvAddPhotoUpload, tvUploadtoInstagram, tvFindPost, tvThishappen, tvYourPost, tvHashtagsUploaded, tvUserName, tvWeCant, tvUserNameAfterShare, tvWebPostDataAfterShare, tvYourPostAfterShare, tvUploadDone;
    RelativeLayout relativeLayoutAddPhotoData;
    LinearLayout linearLayoutAfterUpload,lineToptwo,lineTopthree;
    ImageView ivUserThumbAfterShare;
    ImageView ivSocialIcon, ivWebImageAfterShare, ivUploadDone;
    ScrollView svMain;
    /**
     * Post id of the shared post. The starting "0" counts as "not shared": showSavedAnswer only
     * shows the shared view for a value that is neither empty nor "0". onDismiss replaces it after
     * a successful share.
     */
    private String selectedValue = String.valueOf("0");
    String uploadedCaption;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // takenPhoto is static, so a file left over from an earlier instance is dropped here
        // before onResume could show it on this new view.
        takenPhoto = null;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_take_photo_share_social, container,
                false);
        // The views must be bound first, because displayTaskDetails, showSavedAnswer and setFonts
        // all write to the fields that initLayout fills.
        initLayout();
        displayTaskDetails();
        showSavedAnswer();
        setFonts();
        // missionDetails is read later in onAddPhotoVideoClick to set the chooser's location type.
        // It stays null when getActivity() returns null here.
        TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
        if (tasksListActivity != null)
            missionDetails = tasksListActivity.getMissionDetails();
        saveFileDialog = new SaveFileDialog(getActivity());
        // This fragment listens for dismissals of this dialog as well, but onDismiss only acts on
        // SocialShareDialog instances, so closing this dialog changes nothing here.
        saveFileDialog.setOnDismissListener(this);
        saveFileDialog.setParentFragment(this);
        captionData = selectedTask.getDetails().getHardwire();
        // These labels are set after setFonts, which only changes typefaces, so the texts from
        // displayTaskDetails and these lines are kept.
        tvAddPhoto.setText(getResources().getString(R.string.add_photo_task_one));
        textViewAddPhoto.setText(getResources().getString(R.string.add_photo));
        tvAddPhotoDone.setText(getResources().getString(R.string.add_photo_task_one));
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // The locale language picks the font family: "ar" gets ARABIC_MEDIUM on every listed view,
        // and any other language gets MEDIUM, with NEWS on tvUploadtoInsta replaced by MEDIUM on
        // the next line.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvAddPhoto.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvAddPhotoUpload.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUploadDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUploadtoInstagram.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
        } else {
            tvAddPhoto.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvAddPhotoUpload.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUploadDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUploadtoInstagram.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    protected void initLayout() {
        // Binds every view that later methods toggle between three states: add photo, photo picked
        // and waiting to be shared, and post shared.
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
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
        tvUserNameAfterShare = (TextView) rootView.findViewById(R.id.tvUserNameAfterShare);
        tvWebPostDataAfterShare = (TextView) rootView.findViewById(R.id.tvWebPostDataAfterShare);
        tvYourPostAfterShare = (TextView) rootView.findViewById(R.id.tvYourPostAfterShare);
        ivDone = (ImageView) rootView.findViewById(R.id.ivDone);
        ivUploadDone = (ImageView) rootView.findViewById(R.id.ivUploadDone);
        ivImageUploaded = (ImageView) rootView.findViewById(R.id.ivImageUploaded);
        ivUploadedCancle = (ImageView) rootView.findViewById(R.id.ivUploadedCancle);
        ivPhoto = (ImageView) rootView.findViewById(R.id.ivPhoto);
        ivUserPic = (CircleImageView) rootView.findViewById(R.id.ivUserPic);
        ivSocialIcon = (ImageView) rootView.findViewById(R.id.ivSocialIcon);
        ivWebImageAfterShare = (ImageView) rootView.findViewById(R.id.ivWebImageAfterShare);
        ivUserThumbAfterShare = (ImageView) rootView.findViewById(R.id.ivUserThumbAfterShare);
        lineTopthree = (LinearLayout) rootView.findViewById(R.id.lineTopthree);
        lineToptwo = (LinearLayout) rootView.findViewById(R.id.lineToptwo);
        linearLayoutAfterUpload = (LinearLayout) rootView.findViewById(R.id.linearLayoutAfterUpload);
        relativeLayoutAddPhoto = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAddPhoto);
        relativeLayoutAddPhotoData = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAddPhotoData);
        relativeLayoutPhotodone = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotodone);
        relativeLayoutPhotoUpload = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotoUpload);
        relativeLayoutUploadtoInstaMain = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutUploadtoInstaMain);
        relativeLayoutUploadtoInsta = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutUploadtoInsta);
        rvWebShareDone = (RelativeLayout) rootView.findViewById(R.id.rvWebShareDone);
        relativeLayoutPhotoUploaded = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPhotoUploaded);

        svMain = (ScrollView) rootView.findViewById(R.id.svMain);

        ivWebImageAfterShare.setOnClickListener(this);
        relativeLayoutAddPhotoData.setOnClickListener(this);
        relativeLayoutUploadtoInsta.setOnClickListener(this);
        relativeLayoutUploadtoInstaMain.setOnClickListener(this);
        ivUploadedCancle.setOnClickListener(this);
        ivImageUploaded.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray. showSavedAnswer, onDismiss or setSaveEnabled enable it
        // later.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        // The skip label is HTML markup in the string resource, so it goes through Html.fromHtml
        // instead of being set as plain text.
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

    }

    @Override
    protected void displayTaskDetails() {

        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // Only the string "1" shows the skip link. Any other value leaves tvSkip with the
        // visibility set in the layout.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        // The first entry of the share-on list decides the network, and the test ignores case.
        // "facebook" and "twitter" restyle the upload button. Any other value keeps the layout's
        // own text and colors, and an empty list throws from get(0).
        if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("facebook")) {
            tvUploadtoInsta.setText(getResources().getString(R.string.upload_to_facebook));
            tvUploadtoInstagram.setText(getResources().getString(R.string.add_photo_task_upload_facebook));
            ivSocialIcon.setImageResource(R.drawable.post_facebook);
            relativeLayoutUploadtoInsta.setBackgroundColor(getResources().getColor(R.color.social_facebook));
            tvAddPhotoUpload.setText(getResources().getString(R.string.upload_to_facebook));
        } else if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("twitter")) {
            tvUploadtoInsta.setText(getResources().getString(R.string.upload_to_twitter));
            tvUploadtoInstagram.setText(getResources().getString(R.string.add_photo_task_upload_twitter));
            ivSocialIcon.setImageResource(R.drawable.post_twitter);
            relativeLayoutUploadtoInsta.setBackgroundColor(getResources().getColor(R.color.social_cyan));
            tvAddPhotoUpload.setText(getResources().getString(R.string.upload_to_twitter));
        }

        // Runs after setText so the URL spans are built from the same question text that was just
        // shown.
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Directory creation runs only when the page becomes visible while attached, and only for
        // a taskDetails whose type is "share_photo". The dispatcher asks for storage permission
        // before calling the method below.
        if (getActivity() != null && menuVisible && taskDetails != null && taskDetails.getType().equals("share_photo")) {
            TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void createDirectoriesAndDisplayPhotoFromUrl(TaskDetails taskDetails) {
        // Creates the app's media directories for this mission. The taskDetails argument is only
        // needed so the dispatcher call above can pass it.
        TasksController.makeSolnoVelDirectories(userMissionId);
    }

    /**
     * Restores the state from the first stored answer. "-1" means no answer. The keys match what
     * onSaveClick writes. Only a post_id that is not empty and not "0" restores the "shared" view.
     * Any exception ends the restore at the point it reached. A postedImage file that cannot be
     * decoded only leaves the preview empty.
     */
    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Only the first stored answer is read. An empty list leaves every field at its default,
        // so the add-photo view stays.
        if (userAnswers.size() > 0) {
            if (!userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
                // Any stored answer other than "-1" enables Save, even one whose post_id is "0". A
                // saved but not shared answer can therefore be saved again without sharing.
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                String data = userAnswers.get(0).getOptionsIdOrValue();
                CoreUtils.printLog("data", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.has("userImage")) {
                        userImage = jsonObject.getString("userImage");
                    }
                    if (jsonObject.has("userName")) {
                        userName = jsonObject.getString("userName");

                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    if (jsonObject.has("post_id"))
                        selectedValue = jsonObject.getString("post_id");
                    if (jsonObject.has("postedImage"))
                        newFilePath = jsonObject.getString("postedImage");
                    // With the default "0" and no "post_id" key, this test fails and the layout
                    // keeps its add-photo state.
                    if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {

                        relativeLayoutAddPhoto.setVisibility(View.GONE);
                        lineTopthree.setVisibility(View.VISIBLE);
                        relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                        rvWebShareDone.setVisibility(View.VISIBLE);
                        tvUploadDone.setVisibility(View.VISIBLE);
                        ivUploadDone.setVisibility(View.VISIBLE);
                        linearLayoutAfterUpload.setVisibility(View.VISIBLE);
                        relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);
                        Bitmap bmImg = BitmapFactory.decodeFile(newFilePath);
                        if (bmImg != null) {
                            Bitmap d = new BitmapDrawable(getContext().getResources(), bmImg).getBitmap();
                            // The preview is scaled to 512 pixels wide, keeping the aspect ratio.
                            // For example, a 1024 by 768 image gives nh = 768 * (512.0 / 1024) =
                            // 384.
                            int nh = (int) (d.getHeight() * (512.0 / d.getWidth()));
                            Bitmap scaled = Bitmap.createScaledBitmap(d, 512, nh, true);
                            ivWebImageAfterShare.setImageBitmap(scaled);
                        }


                        // Values that were absent from the JSON stay null here, because
                        // onSaveClick's put with a null value leaves the key out.
                        PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
                        tvUserNameAfterShare.setText(userName);
                        tvWebPostDataAfterShare.setText(message);
                        btnSave.setEnabled(true);
                        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Keeps the enabled state and the color together: cyan when enabled, gray_bbb when disabled.
     */
    private void setSaveEnabled(boolean isEnable) {
        btnSave.setEnabled(isEnable);
        if (isEnable)
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        else
            btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the context passed in at attach time.
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset each time the fragment starts.
        permissionAsked = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The subscription follows page visibility, so only the visible fragment reacts to login
        // and Facebook events. A hidden fragment's upload button is therefore not re-enabled or
        // clicked.
        if (isVisibleToUser)
            EventBus.getDefault().register(this);
        else
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The fragment may already be unregistered after being hidden, so the check avoids
        // unregistering twice.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera path. The photo is shown only when the task that opened the chooser (set in
        // onAddPhotoVideoClick) is this fragment's task. The current task is then cleared so a
        // later resume or another fragment does not handle the same file.
        if (takenPhoto != null && takenPhoto.exists() && rootView != null) {
            if (TasksController.getCurrentSelectedTask() != null) {
                if (TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {
                    TasksController.setCurrentSelectedTask(null);
                    showSelectedPhoto();
                }
            }
        }
        // Gallery path. The content Uri is resolved to a file path through the MediaStore DATA
        // column, under the same task id check as the camera path.
        if (uri != null) {
            if (TasksController.getCurrentSelectedTask() != null) {
                if (TasksController.getCurrentSelectedTask().getId().equals(selectedTask.getId())) {
                    TasksController.setCurrentSelectedTask(null);
                    Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                    if (cursor != null) {
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String imgPath = null;
                        // The path stays null if the cursor is empty or lacks the DATA column.
                        // That case shows the decoding error below.
                        if (cursor.moveToFirst() && dataColumn >= 0)
                            imgPath = cursor.getString(dataColumn);
                        cursor.close();
                        // Cleared once the cursor has been read, so this Uri is not processed again
                        // on a later resume.
                        uri = null;

                        if (imgPath != null) {
                            File imgFile = new File(imgPath);

                            // A path that no longer exists on disk is ignored without any message.
                            if (imgFile.exists()) {
                                takenPhoto = imgFile;
                                showSelectedPhoto();
                            }
                        } else
                            UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                    } else
                        UIUtils.showAlertDialog(getActivity(), "", getString(R.string.error_decoding_image));
                }
            }
        }

    }

    /**
     * Copies the picked image to a temp file in SOLNOVEL_PATH, corrects its rotation there,
     * and moves it to newFilePath. The source file is only read. The database record is replaced
     * only when the rename succeeds. If the rename fails, takenPhoto keeps its value and no media
     * record is written.
     */
    private void changeFileName(String oldFilePath, String newFilePath) {
        File file = new File(oldFilePath);
        if (file.exists()) {
            File newFile = new File(newFilePath);

            try {
                String tempFileName = "tempFileName";
                // The temp file is created inside SOLNOVEL_PATH, so rotation is corrected on a
                // private copy and the picked source is never changed.
                File tempFile = File.createTempFile(tempFileName, null, new File(TasksController.SOLNOVEL_PATH));
                Utils.copyFile(file, tempFile);
                Utils.getCorrectRotatedImage(tempFile);
                boolean done = tempFile.renameTo(newFile);
                if (done) {
                    takenPhoto = null;
                    tempFile.delete();
                    // The old record for this path is removed before saving, so picking again for
                    // the same task keeps only one media record for newFilePath.
                    DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);
                    TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), newFilePath, null, userMissionId, chooseFrom, null);
                    chooseFrom = null;
                }
            } catch (IOException e) {
                e.printStackTrace();

                // IOException messages can be null; only a non-null message is appended to the
                // log.
                if (e.getMessage() != null)
                    LoggingController.appendLog("TaskTakePhotoChangeFileNameException", e.getMessage());
            }
        }
    }

    public void showSelectedPhoto() {
        if (takenPhoto != null) {
            // The scroll is posted, so it runs after the visibility changes below have been laid
            // out and the newly shown section can be reached at the bottom.
            svMain.post(new Runnable() {
                @Override
                public void run() {
                    svMain.fullScroll(View.FOCUS_DOWN);
                }
            });

            // Switches to the "picked, not yet shared" state: the add-photo block is hidden, and
            // the upload section and the share button are shown.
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
            // The target name depends only on the task id, so a new pick overwrites the previous
            // file. For example, task id 42 gives SOLNOVEL_SOCIAL_PATH + "42.jpg".
            newFilePath = TasksController.SOLNOVEL_SOCIAL_PATH + selectedTask.getId() + ".jpg";
            // The copy has to finish before decoding, because the preview below is read from
            // newFilePath and not from takenPhoto.
            changeFileName(takenPhoto.getAbsolutePath(), newFilePath);
            mediaFile.setMediaFile(new File(newFilePath));

            Bitmap bmImg = null;
            try {
                // On OutOfMemoryError the decode is retried with inSampleSize 2, which halves each
                // side. For example, 4000 by 3000 becomes 2000 by 1500, a quarter of the pixels.
                // If that also fails, bmImg stays null and no preview is set.
                bmImg = BitmapFactory.decodeFile(newFilePath);
            } catch (OutOfMemoryError e) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    bmImg = BitmapFactory.decodeFile(newFilePath, options);
                } catch (OutOfMemoryError e1) {
                }
            }
            if (bmImg != null) {
                Bitmap d = new BitmapDrawable(getContext().getResources(), bmImg).getBitmap();
                if (d != null) {
                    // Same 512-pixel-wide scaling as in showSavedAnswer. For example, 2000 by 1500
                    // gives nh = 1500 * 0.256 = 384.
                    int nh = (int) (d.getHeight() * (512.0 / d.getWidth()));
                    Bitmap scaled = Bitmap.createScaledBitmap(d, 512, nh, true);
                    ivImageUploaded.setImageBitmap(scaled);
                }
            }

            relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);
            // The done icon and text start fully transparent, so they stay hidden until the first
            // slide has ended.
            ivDone.setAlpha(0f);
            tvDone.setAlpha(0f);
            // The share container slides up into place from 60% of its own height below, over 800
            // ms, and fillAfter keeps it at its end position.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(800);
            slide.setFillAfter(true);
            slide.setFillEnabled(true);
            relativeLayoutUploadtoInstaMain.startAnimation(slide);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the finished animation leaves the view at its laid-out position.
                    // Then the done marks fade in over 400 ms and slide up from 40% of their
                    // height.
                    relativeLayoutUploadtoInstaMain.clearAnimation();
                    ivDone.animate().alpha(1.0f).setDuration(400).start();
                    tvDone.animate().alpha(1.0f).setDuration(400).start();

                    Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0f);
                    slide.setDuration(800);
                    slide.setFillAfter(true);
                    slide.setFillEnabled(true);
                    ivDone.startAnimation(slide);
                    tvDone.startAnimation(slide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.relativeLayoutAddPhotoData:
                // Adding a photo first goes through storage and camera permission. The granted
                // path is createDirectories, which goes on to onAddPhotoVideoClick.
                TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                break;

            case R.id.ivImageUploaded:
                ViewPhotosDialog viewPhotosDialog = new ViewPhotosDialog();
                Bundle args = new Bundle();
                args.putBoolean("share_photo", true);
                args.putBoolean(ViewPhotosDialog.IS_FULLSCREEN, true);

                // The full-screen viewer shows the first stored media file for this task and
                // mission as a file Uri. With no record, nothing opens.
                ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                if (tempFiles.size() > 0) {
                    args.putString("ImageUrl", Uri.fromFile(new File(tempFiles.get(0).getMediaFile().getAbsolutePath())).toString());
                    viewPhotosDialog.setArguments(args);
                    viewPhotosDialog.show(getChildFragmentManager(), "");
                }
                break;
            // Both cancel ids lead to the same delete confirmation in removePhotoFile.
            case R.id.ivUploadedCancle:
            case R.id.ivVideoUploadedCancle:
                removePhotoFile();
                break;
            case R.id.relativeLayoutVideoUploaded:
                ArrayList<MediaFile> tempFile1 = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                Intent intentVideo = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                // Opens the first stored media file for this task in ViewVideoActivity. The list
                // must hold at least one entry, because get(0) throws on an empty list.
                intentVideo.putExtra("VideoUrl", Uri.fromFile(new File(tempFile1.get(0).getMediaFile().getAbsolutePath())).toString());
                getContext().startActivity(intentVideo);
                break;
            case R.id.relativeLayoutUploadtoInsta:
                // The network is chosen by the same first share-on entry as in displayTaskDetails.
                // Any other value makes this click do nothing.
                if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("facebook")) {
                    sharePhotosOnFacebook();
                } else if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("twitter")) {
                    sharePhotosOnTwitter();
                }
                break;
            case R.id.ivPostCancle:
                removePostedPhoto();
                break;
            case R.id.ivWebImageAfterShare:
                ViewPhotosDialog viewPostedPhotosDialog = new ViewPhotosDialog();
                Bundle extras = new Bundle();
                extras.putBoolean("share_photo", true);
                extras.putBoolean(ViewPhotosDialog.IS_FULLSCREEN, true);
                extras.putBoolean(ViewPhotosDialog.IS_BITMAP, true);
                ArrayList<MediaFile> tempFilesP = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                if (tempFilesP.size() > 0) {
                    // Unlike the case above, this passes the raw newFilePath with IS_BITMAP set,
                    // but it still needs at least one media record for the dialog to open.
                    extras.putString("ImageUrl", newFilePath);
                    viewPostedPhotosDialog.setArguments(extras);
                    viewPostedPhotosDialog.show(getChildFragmentManager(), "");
                }
                break;
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void onAddPhotoVideoClick() {
        // Records which task opened the chooser. onResume compares this with its own task before
        // it takes in a photo.
        TasksController.setCurrentSelectedTask(selectedTask);
        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());
        // missionDetails must be non-null here. It is only set in onCreateView when the hosting
        // TasksListActivity is present.
        chooseMediaTaskDialog.setLocationType(missionDetails.getMission().getLocationType());

        Bundle bundle = new Bundle();
        bundle.putString("MediaTaskType", Constants.TASK_TYPE_ID_PHOTO);
        bundle.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(bundle);
        chooseMediaTaskDialog.show();
    }

    private void removePostedPhoto() {
        // Without a stored media file there is nothing to replace, so no dialog is shown.
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            String title, message;

            title = getResources().getString(R.string.add_photo_task_change_post);
            message = getResources().getString(R.string.add_photo_task_change_post_message);

            MaterialDialog changePostDialog = new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .content(message)
                    .negativeText(R.string.cancel_capital)
                    .positiveText(R.string.add_photo_task_change_capital)
                    .negativeColor(getResources().getColor(R.color.gray_66666))
                    .positiveColor(getResources().getColor(R.color.cyan))
                    .callback(new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // On confirmation, the media record, the saved answer and the file on
                            // disk are all removed. Then Save is disabled and the layout goes back
                            // to the add-photo state with the share button visible again.
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            File file = new File(tempFiles.get(0).getMediaFile().getAbsolutePath());
                            if (file.exists()) file.delete();
                            setSaveEnabled(false);
                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            relativeLayoutUploadtoInstaMain.setVisibility(View.VISIBLE);
                            rvWebShareDone.setVisibility(View.GONE);
                            rvWebShareDone.setVisibility(View.GONE);
                            relativeLayoutPhotoUpload.setVisibility(View.GONE);
                            lineTopthree.setVisibility(View.VISIBLE);
                            linearLayoutAfterUpload.setVisibility(View.GONE);
                            // Resets SelectInstagramTagPhoto.seletedPosstion to -1 along with the
                            // rest of the posted state.
                            SelectInstagramTagPhoto.seletedPosstion = -1;
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    }).build();
            changePostDialog.show();
        }
    }

    private void removePhotoFile(){
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            String title, message;

            // The detail type only picks the dialog text: "photo", in any case, gets the photo
            // wording, and anything else gets the video wording.
            if (selectedTask.getDetails().getType().equalsIgnoreCase("photo"))
            {
                title = getResources().getString(R.string.delete_photo);
                message = getResources().getString(R.string.delete_photo_message);
            }
            else{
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
                            // On confirmation, the first media record, the answer and the file are
                            // deleted, and the add-photo view is shown again. The Save button is
                            // left in its current state.
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            File file = new File(tempFiles.get(0).getMediaFile().getAbsolutePath());
                            if (file.exists()) file.delete();
                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            lineTopthree.setVisibility(View.VISIBLE);
                            linearLayoutAfterUpload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }
                    }).build();
            deleteMediaFileDialog.show();
        }
    }

    private void onSaveClick() {
        String answer = "";
        // selectedValue starts as "0", so unless it was set to an empty string, an answer is
        // always saved, with post_id "0" meaning not shared. An empty value saves nothing, but the
        // next step still slides forward.
        if (!TextUtils.isEmpty(selectedValue)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put with a null value leaves the key out, so unset fields are simply
                // missing from the stored JSON, and showSavedAnswer's has() checks skip them.
                jsonObject.put("post_id", selectedValue);
                jsonObject.put("userName", userName);
                jsonObject.put("userImage", userImage);
                jsonObject.put("message", message);
                jsonObject.put("postedImage", newFilePath);

                answer = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If building the JSON failed, answer is still the empty string from above and that is
            // what gets saved.
            TasksController.saveTask(getActivity(), selectedTask.getId(), answer, userMissionId, null);
        }
        ((TasksListActivity) getActivity()).slideForward();
    }

    private void sharePhotosOnFacebook() {
        // Sharing Photo on Facebook
        FacebookControllerNew facebookControllerNew = new FacebookControllerNew(getActivity());
        // If already logged in, the share dialog opens at once. Otherwise the button is disabled
        // while login runs. onLoginSuccessfulEvent enables it and clicks it again, which re-enters
        // onClick and opens the dialog, and onFacebookLoginCancleEvent only enables it.
        if (facebookControllerNew.isLogin()) {
            showSocialShareDialog("facebook");
        } else {
            relativeLayoutUploadtoInsta.setEnabled(false);
            new FacebookControllerNew(getActivity()).requestPublishActionPermission();
        }
    }

    private void showSocialShareDialog(String socialNetwork) {
        // The dialog is kept in a field so onFail and onException can forward to it. Its dismiss
        // listener is this fragment, so onDismiss reads the share result.
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);

        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedShareSocialTask", selectedTask);
        bundle.putString("SelectedSocialNetwork", socialNetwork);

        socialShareDialog.setArguments(bundle);
        socialShareDialog.isSharePhoto(true);
        // The image to share is the first stored media file for this task. With no record, the
        // dialog opens without a selected image.
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        }
        socialShareDialog.show();
    }

    private void sharePhotosOnTwitter() {
        // Stored Twitter data counts as logged in. Otherwise the button is disabled and the auth
        // dialog opens; only the EventBus handlers in this class enable it again.
        if (UserController.getTwitterData(getActivity()) != null) {
            showSocialShareDialog("twitter");
        } else {
            relativeLayoutUploadtoInsta.setEnabled(false);
            connectTwitter();
        }
    }

    private void connectTwitter() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
        twitterAuthDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used. 101 points takenPhoto at the temp photo path and 100 at
        // the temp video path, both tagged "camera". 102 keeps the returned content Uri, tagged
        // "gallery", and onResume turns it into a file. Any other result leaves the static fields
        // as they were.
        if ((requestCode == 101) && (resultCode == Activity.RESULT_OK)) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
            chooseFrom = "camera";
        } else if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            takenPhoto = new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH);
            chooseFrom = "camera";
        } else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
            // data must be non-null for a successful 102 result, since its Uri is read directly.
            uri = data.getData();
            chooseFrom = "gallery";
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {

    }

    public void onFail(String reason) {
        // Failures are forwarded only when a share dialog has been opened at least once; before
        // that, they are dropped.
        if (socialShareDialog != null)
            socialShareDialog.onFail(reason);
    }

    public void onException(Throwable throwable) {
        // Same forwarding as onFail, for thrown errors.
        if (socialShareDialog != null)
            socialShareDialog.onException(throwable);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a SocialShareDialog that reports a successful share changes anything. Closing it
        // without sharing, or dismissing any other dialog, leaves the screen as it was.
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            if (socialShareDialog.isSharedSuccessfully()) {
                setSaveEnabled(true);
                Bitmap bmImg = null;
                try {
                    // Same decode with an OutOfMemoryError fallback as in showSelectedPhoto. The
                    // posted preview is drawn from the local per-task file.
                    bmImg = BitmapFactory.decodeFile(newFilePath);
                } catch (OutOfMemoryError e) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        bmImg = BitmapFactory.decodeFile(newFilePath, options);
                    } catch (OutOfMemoryError e1) {
                    }
                }
                if (bmImg != null) {
                    Bitmap d = new BitmapDrawable(getContext().getResources(), bmImg).getBitmap();
                    if (d != null) {
                        int nh = (int) (d.getHeight() * (512.0 / d.getWidth()));
                        Bitmap scaled = Bitmap.createScaledBitmap(d, 512, nh, true);
                        ivWebImageAfterShare.setImageBitmap(scaled);
                    }
                }
                // These four values come from the dialog and are what onSaveClick later writes to
                // the answer JSON as post_id, userImage, userName and message.
                selectedValue = socialShareDialog.getSelectedValue();
                userImage = socialShareDialog.getUserPic();
                userName = socialShareDialog.getUserName();
                message = socialShareDialog.getUserHirewire();

                PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
                tvUserNameAfterShare.setText(userName);
                tvWebPostDataAfterShare.setText(message);

                // Switches to the "shared" state: the share button is hidden, and the post card
                // and the done marks are shown, starting transparent.
                lineTopthree.setVisibility(View.VISIBLE);
                rvWebShareDone.setVisibility(View.VISIBLE);
                relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                tvUploadDone.setVisibility(View.VISIBLE);
                ivUploadDone.setVisibility(View.VISIBLE);
                linearLayoutAfterUpload.setVisibility(View.VISIBLE);
                relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);
                relativeLayoutPhotoUpload.setBackgroundColor(getActivity().getResources().getColor(R.color.layout_back));
                ivUploadDone.setAlpha(0f);
                tvUploadDone.setAlpha(0f);
                rvWebShareDone.setAlpha(0f);
                Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0f);
                slide.setDuration(800);
                slide.setFillAfter(true);
                slide.setFillEnabled(true);
                // The post card fades in over 400 ms while it also slides up from 60% of its
                // height over 800 ms.
                rvWebShareDone.animate().alpha(1.0f).setDuration(400).start();
                rvWebShareDone.startAnimation(slide);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the card's slide, the done icon and text fade in and slide from
                        // 40% of their height, in the same pattern as showSelectedPhoto.
                        rvWebShareDone.clearAnimation();
                        ivUploadDone.animate().alpha(1.0f).setDuration(400).start();
                        tvUploadDone.animate().alpha(1.0f).setDuration(400).start();
                        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0f);
                        slide.setDuration(800);
                        slide.setFillAfter(true);
                        slide.setFillEnabled(true);
                        ivUploadDone.startAnimation(slide);
                        tvUploadDone.startAnimation(slide);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void createDirectories() {
        // Runs only after both storage and camera are granted. It then goes through the dispatcher
        // again for onAddPhotoVideoClick, which needs CAMERA, before the chooser opens.
        TasksController.makeSolnoVelDirectories(userMissionId);

        TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        // Both never-ask-again and rationale show the camera message taken from the device
        // registration data, so the user gets the same text in either case.
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest request) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessfulEvent(LoginSuccessfulEvent loginSuccessfulEvent) {
        // Enables the button that was disabled during login, then clicks it so onClick re-runs the
        // share with the now logged-in account.
        relativeLayoutUploadtoInsta.setEnabled(true);
        relativeLayoutUploadtoInsta.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookLoginCancleEvent(FacebookLoginCancleEvent facebookLoginCancleEvent) {
        // A cancelled login only enables the button; no share is attempted.
        relativeLayoutUploadtoInsta.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent facebookExceptionEvent) {
        // Shows the error's localized message as a toast; the button's enabled state is not
        // changed here.
        UIUtils.showToast(getActivity(), facebookExceptionEvent.error.getLocalizedMessage());
    }
}
