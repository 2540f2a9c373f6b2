/*
 * Runs one task page where the user records or picks a video, keeps it as the task's media file,
 * shares it to Facebook or Twitter, and saves the post details as the task answer. onCreateView
 * builds the views and restores any saved answer. A tap on the add panel passes the permission
 * checks, reaches onAddPhotoVideoClick and opens the media chooser. onActivityResult records a
 * camera file or a gallery uri, and onResume turns either into recordedVideo for
 * showSelectedPhoto, which stores it through DatabaseController and TasksController. The upload
 * panel either starts a login or opens SocialShareDialog, whose dismissal fills the post fields
 * that onSaveClick serializes. EventBus registration follows the visibility hint, so login events
 * reach only the visible page.
 */
package com.solnovel.revamp.fragment;

import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.TasksController;
import Controllers.UserController;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import ui.dialogs.SelectInstagramTagPhoto;
import ui.dialogs.SocialShareDialog;
import ui.dialogs.TwitterAuthDialog;
import ui.fragments.TasksBaseFragment;

import utils.Constants;
import utils.CoreUtils;

@RuntimePermissions
public class TaskTakeVideoAndShareOnSocialRevampFragment extends TasksBaseFragment implements View.OnClickListener, DialogInterface, DialogInterface.OnDismissListener {

    private CoordinatorLayout coordinatorLayout;
    ImageView ivUserThumbAfterShare;
    TextView tvUserNameAfterShare;
    CircleImageView ivUserPic;
    LinearLayout linearLayoutAfterUpload;
    private Context mContext;
    private Integer mediaFileIndex = 1;
    private String photoName = "photo_";
    /**
     * Post id of the shared post, with "0" meaning nothing has been shared yet. showSavedAnswer
     * shows the shared state only when this is non-empty and not "0", and onSaveClick writes it
     * under the "post_id" key.
     */
    private String selectedValue = String.valueOf("0");
    ImageView ivImageUploaded, ivPhoto, ivSocialIcon, ivUploadedCancle;
    protected TextViewExpandableAnimation tvTaskQuestion;
    TextView tvWeCant, tvAddPhoto, tvAddPhotoDone, tvDone, tvAddPhotoUpload, tvUploadDone, textViewAddPhoto, tvUploadtoInsta;

    TextView tvUploadtoInstagram, tvYourPostAfterShare, tvWebPostDataAfterShare;
    ImageView ivDone, ivUploadDone, ivWebImageAfterShare;
    private SocialShareDialog socialShareDialog;

    RelativeLayout relativeLayoutAddPhotoData;
    RelativeLayout relativeLayoutAddPhoto;
    RelativeLayout relativeLayoutPhotodone;
    RelativeLayout relativeLayoutPhotoUpload;
    RelativeLayout relativeLayoutPhotoUploaded;
    RelativeLayout relativeLayoutUploadtoInsta;
    RelativeLayout relativeLayoutUploadtoInstaMain;
    RelativeLayout rvWebShareDone;
    LinearLayout lineToptwo, lineTopthree;
    ScrollView svMain;

    /**
     * Wraps recordedVideo each time showSelectedPhoto runs; the path taken from it becomes
     * newFilePath.
     */
    MediaFile mediaFile;
    /**
     * Absolute path of the current video. It is stored under "postedImage" in the answer JSON,
     * passed to the share dialog under "ImageUrl", and used to build the thumbnails.
     */
    String newFilePath;
    /**
     * Either "camera" or "gallery", set in onActivityResult and passed to saveMediaTaskFile as the
     * source of the file. Because it is static, the value is shared by every instance of this
     * fragment.
     */
    private static String chooseFrom;
    /**
     * The video picked for this page. A camera result sets it in onActivityResult and a gallery
     * pick sets it in onResume; a new view and a confirmed delete set it back to null.
     */
    private File recordedVideo;
    private static boolean cropIndicesSelected;
    private static boolean againStartCrop = true;
    private static CropImage.ActivityResult result;

    private String photoPath;

    /**
     * Gallery content uri from onActivityResult. onResume resolves it to a file path and then sets
     * it to null, so each pick is handled once.
     */
    private Uri uri;

    /**
     * Mission data from the host TasksListActivity. onAddPhotoVideoClick reads the location type
     * from it, so it must be set before the add panel is tapped.
     */
    private MissionDetails missionsList;

    /**
     * userName, userImage, message and selectedValue come either from a saved answer in
     * showSavedAnswer or from a successful share in onDismiss. They are the fields onSaveClick
     * writes out.
     */
    private String userName;
    private String userImage;
    private String message;
    private String postedImage;
    private boolean permissionAsked = false;
    String captionData;
    private TaskDetails taskDetails;
    String uploadedCaption;


    /**
     * Order matters here: the layout must be inflated before initLayout looks views up in
     * rootView, and initLayout must run before displayTaskDetails and showSavedAnswer write into
     * those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each task page keeps its own video and gallery result. A new view starts with none, so
        // onResume shows only a file picked on this page.
        recordedVideo = null;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_take_video_share_social, container, false);

        initLayout();
        displayTaskDetails();
        showSavedAnswer();
        setFonts();
        // The cast requires the host to be a TasksListActivity. The null check only covers a
        // fragment that has no activity at this point.
        TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
        if (tasksListActivity != null) {
            missionsList = tasksListActivity.getMissionDetails();
        }

        captionData = selectedTask.getDetails().getHardwire();

        // These three labels are set after setFonts and after the saved answer, so they always
        // show the video wording, whatever the layout holds.
        tvAddPhoto.setText(getResources().getString(R.string.add_video_task_one));
        textViewAddPhoto.setText(getResources().getString(R.string.add_video));
        tvAddPhotoDone.setText(getResources().getString(R.string.add_video_task_one));

        return rootView;
    }

    /**
     * Arabic ("ar") locales get the Arabic typefaces and every other locale gets the MEDIUM and
     * NEWS faces. setFontBase runs first to style the views held by the base class.
     */
    @Override
    protected void setFonts() {
        setFontBase();
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvAddPhoto.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvAddPhotoUpload.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUploadDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            // Only the later of these two calls takes effect, so tvUploadtoInsta ends up with the
            // MEDIUM face.
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvUploadtoInsta.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUploadtoInstagram.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvWebPostDataAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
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
            tvWebPostDataAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));

        }
    }

    /**
     * Binds every view field from rootView and sends their clicks to onClick, which switches on
     * the view id. The save button starts disabled and gray, and stays that way until
     * showSavedAnswer or a successful share enables it.
     */
    @Override
    protected void initLayout() {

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
        tvUserNameAfterShare = (TextView) rootView.findViewById(R.id.tvUserNameAfterShare);
        tvYourPostAfterShare = (TextView) rootView.findViewById(R.id.tvYourPostAfterShare);
        tvWebPostDataAfterShare = (TextView) rootView.findViewById(R.id.tvWebPostDataAfterShare);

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

        // A grayed, disabled save button means no answer exists yet; setSaveEnabled keeps the
        // color and the enabled state in step later on.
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
        // The skip label is read from a string resource and parsed as HTML, so markup in that
        // resource is rendered.
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

    }


    /**
     * Fills the question and type. The skip link is shown only when skippable is exactly "1". The
     * first shareOn entry, compared case-insensitively, picks the Facebook or Twitter labels, icon
     * and color. A null or empty list, or any other value, leaves the layout defaults in place.
     */
    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        // Both branches check for null and emptiness before get(0), because shareOn can be missing
        // for a task.
        if (selectedTask.getDetails().getShareOn() != null && !selectedTask.getDetails().getShareOn().isEmpty() && selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("facebook")) {
            tvUploadtoInsta.setText(getResources().getString(R.string.upload_to_facebook));
            tvUploadtoInstagram.setText(getResources().getString(R.string.add_photo_task_upload_facebook));
            ivSocialIcon.setImageResource(R.drawable.post_facebook);
            relativeLayoutUploadtoInsta.setBackgroundColor(getResources().getColor(R.color.social_facebook));
            tvAddPhotoUpload.setText(getResources().getString(R.string.upload_to_facebook));
        } else if (selectedTask.getDetails().getShareOn() != null && !selectedTask.getDetails().getShareOn().isEmpty() && selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("twitter")) {
            tvUploadtoInsta.setText(getResources().getString(R.string.upload_to_twitter));
            tvUploadtoInstagram.setText(getResources().getString(R.string.add_photo_task_upload_twitter));
            ivSocialIcon.setImageResource(R.drawable.post_twitter);
            relativeLayoutUploadtoInsta.setBackgroundColor(getResources().getColor(R.color.social_cyan));
            tvAddPhotoUpload.setText(getResources().getString(R.string.upload_to_twitter));
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
    }

    /**
     * Fragment pager adapters call this when a page becomes the current one. Once the fragment is
     * attached and the task type is "share_photo", the mission directories are created behind a
     * storage-permission check.
     */
    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getActivity() != null && menuVisible && taskDetails != null) {
            if (taskDetails.getType().equals("share_photo")) {
                TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher.createDirectoriesAndDisplayPhotoFromUrlWithCheck(this, taskDetails);
            }
        }
    }

    /**
     * Reached only through the generated ...WithCheck call once WRITE_EXTERNAL_STORAGE is granted.
     * It only creates the directories for this mission.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void createDirectoriesAndDisplayPhotoFromUrl(final TaskDetails taskDetails) {
        TasksController.makeSolnoVelDirectories(userMissionId);
    }

    /**
     * Loads the stored answers for this task and mission and reads only the first one. A value of
     * "-1" counts as no answer. Otherwise the value is parsed as the JSON that onSaveClick writes,
     * and each key that is present overwrites its field.
     */
    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> answers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // For example, {"post_id":"55","userName":"A","message":"hi","postedImage":"/x.mp4"}
        // enables save and shows the shared panel with a thumbnail of /x.mp4. {"post_id":"0"}
        // enables save but keeps the empty layout.
        if (answers.size() > 0 && !answers.get(0).getOptionsIdOrValue().equals("-1")) {
            // We have answer for this task
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

            String data = answers.get(0).getOptionsIdOrValue();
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
                if (jsonObject.has("post_id")) {
                    selectedValue = jsonObject.getString("post_id");
                }
                if (jsonObject.has("postedImage")) {
                    newFilePath = jsonObject.getString("postedImage");
                }

                // selectedValue starts as "0", so an answer without a "post_id" key does not
                // switch to the shared layout.
                if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {

                    relativeLayoutAddPhoto.setVisibility(View.GONE);
                    lineTopthree.setVisibility(View.VISIBLE);
                    relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                    rvWebShareDone.setVisibility(View.VISIBLE);
                    tvUploadDone.setVisibility(View.VISIBLE);
                    ivUploadDone.setVisibility(View.VISIBLE);
                    linearLayoutAfterUpload.setVisibility(View.VISIBLE);
                    relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);

                    if (newFilePath != null) {
                        // createVideoThumbnail returns null when the file cannot be read as a
                        // video, and setImageBitmap(null) then leaves the view empty.
                        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(newFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        ivWebImageAfterShare.setImageBitmap(bMap);
                    }

                    // Picasso loads the user picture asynchronously and scales it to fit the
                    // view's size.
                    PicassoManager.getInstance()
                            .load(userImage)
                            .fit()
                            .into(ivUserThumbAfterShare);

                    tvUserNameAfterShare.setText(userName);
                    tvWebPostDataAfterShare.setText(message);

                    btnSave.setEnabled(true);
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the save button's color in step with its state: cyan when enabled, gray when disabled.
     */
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

    @Override
    public void onStart() {
        super.onStart();
        permissionAsked = false;
    }

    /**
     * Registration follows visibility, so only the page on screen receives the login events that
     * replay a share. EventBus throws if register is called for a subscriber that is already
     * registered, so a true hint must not arrive twice without a false hint in between.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // The fragment may be destroyed while still registered, because the visibility hint does
        // not always turn false first, so the check avoids a leaked subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * onActivityResult runs before onResume, so this is where a returned camera file or gallery
     * uri gets shown. Both paths are skipped while linearLayoutAfterUpload is visible, which means
     * a video is already on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recordedVideo != null) {
            if (recordedVideo.exists()) {
                // rootView is null until onCreateView has run, and the views used below come from
                // it.
                if (rootView != null) {
                    if (linearLayoutAfterUpload.getVisibility() == View.GONE) {
                        if (recordedVideo.exists()) {
                            MediaFile mediaFile = new MediaFile();
                            mediaFile.setMediaFile(recordedVideo);
                            mediaFile.setTaskId(selectedTask.getId());
                            showSelectedPhoto();
                        }
                    }
                }
            }
        }

        if (uri != null) {
            if (linearLayoutAfterUpload.getVisibility() == View.GONE) {
                // Only the DATA column is asked for. The path stays null if the provider lacks
                // that column or the cursor is empty, and then nothing is shown.
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                String videoPath = null;
                if (cursor != null) {
                    try {
                        int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        if (dataColumn >= 0 && cursor.moveToFirst()) {
                            videoPath = cursor.getString(dataColumn);
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even if reading the
                        // column throws.
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
                // The uri is cleared before the file is checked, so a pick whose file is missing
                // is dropped rather than retried on the next resume.
                uri = null;
                File galleryVideo = videoPath != null ? new File(videoPath) : null;
                // Only an existing file is accepted. Assigning it to recordedVideo makes
                // showSelectedPhoto treat a gallery pick the same way as a camera recording.
                if (galleryVideo != null && galleryVideo.exists()) {
                    recordedVideo = galleryVideo;
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaFile(galleryVideo);
                    mediaFile.setTaskId(selectedTask.getId());
                    showSelectedPhoto();
                }
            }
        }
    }

    /**
     * Does nothing when recordedVideo is null. Otherwise it switches to the picked-video layout,
     * re-saves the file as this task's media entry, shows its thumbnail and animates the upload
     * panel in.
     */
    public void showSelectedPhoto() {

        if (recordedVideo != null) {

            // Posting the scroll defers it until after the next layout pass, so it reaches the
            // bottom of the panels that were just made visible.
            svMain.post(new Runnable() {
                @Override
                public void run() {
                    svMain.fullScroll(View.FOCUS_DOWN);
                }
            });

            relativeLayoutAddPhoto.setVisibility(View.GONE);
            lineTopthree.setVisibility(View.GONE);
            linearLayoutAfterUpload.setVisibility(View.VISIBLE);
            relativeLayoutPhotoUpload.setBackground(null);
            relativeLayoutUploadtoInstaMain.setVisibility(View.VISIBLE);

            tvUploadDone.setVisibility(View.GONE);
            ivUploadDone.setVisibility(View.GONE);

            Log.v("SolnoVel", recordedVideo.getAbsolutePath());

            mediaFile = new MediaFile();
            mediaFile.setMediaFile(recordedVideo);

            newFilePath = mediaFile.getMediaFile().getAbsolutePath();
            // Any entry for this exact path is removed first, then saved again through
            // TasksController with the current chooseFrom source.
            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, newFilePath);

            TasksController.saveMediaTaskFile(getActivity(), selectedTask.getId(), newFilePath, null, userMissionId, chooseFrom, null);

            if (newFilePath != null) {
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(mediaFile.getMediaFile().getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                ivImageUploaded.setImageBitmap(bMap);
            }

            relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);

            // The done icon and label start fully transparent and only fade in after the panel
            // slide ends.
            ivDone.setAlpha(0.f);
            tvDone.setAlpha(0.f);

            // Slides the upload panel up from 60% of its own height below its place over 800 ms.
            // For example, a 200 px tall panel starts 120 px low.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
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

                    // The slide used fill-after, so its final transform is cleared before the next
                    // animation runs.
                    relativeLayoutUploadtoInstaMain.clearAnimation();

                    ivDone.animate().alpha(1.0f).setDuration(400).start();
                    tvDone.animate().alpha(1.0f).setDuration(400).start();

                    // The second slide starts 40% of each view's height down, so an 80 px tall
                    // view rises from 32 px. The same Animation object drives both the icon and
                    // the label.
                    Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
                    slide.setDuration(800);
                    slide.setFillAfter(true);
                    slide.setFillEnabled(true);
                    ivDone.startAnimation(slide);
                    tvDone.startAnimation(slide);


                }
            });
        }

    }

    /**
     * Routes every click registered in initLayout by view id. Several of these cases open or
     * remove the first media file stored for this task and mission.
     */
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
                // Goes through the storage and camera permission check; createDirectories then
                // opens the media chooser.
                TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher.createDirectoriesWithCheck(this);
                break;

            case R.id.ivImageUploaded:
                // Opens the first stored media file as a file uri in ViewVideoActivity. An empty
                // list makes get(0) throw, so this assumes a file has already been saved.
                ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                Intent nextActivity = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                nextActivity.putExtra("VideoUrl", Uri.fromFile(new File(tempFiles.get(0).getMediaFile().getAbsolutePath())).toString());
                getContext().startActivity(nextActivity);

                break;

            case R.id.ivUploadedCancle:
            case R.id.ivVideoUploadedCancle:
                removePhotoFile();
                break;
            case R.id.relativeLayoutVideoUploaded:
                ArrayList<MediaFile> tempFiles2 = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                Intent nextActivity2 = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                nextActivity2.putExtra("VideoUrl", Uri.fromFile(new File(tempFiles2.get(0).getMediaFile().getAbsolutePath())).toString());
                getContext().startActivity(nextActivity2);

                break;
            case R.id.relativeLayoutUploadtoInsta:
                // With no share target set, the tap does nothing. Otherwise the first entry picks
                // the network, and any value other than facebook or twitter also does nothing.
                if (selectedTask.getDetails().getShareOn() == null || selectedTask.getDetails().getShareOn().isEmpty()) {
                    break;
                }
                if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("facebook")) {
                    shareVideosOnFacebook();
                } else if (selectedTask.getDetails().getShareOn().get(0).equalsIgnoreCase("twitter")) {
                    shareVideosOnTwitter();
                }
                break;
            case R.id.ivPostCancle:
                removePostedPhoto();
                break;
            case R.id.ivWebImageAfterShare:
                ArrayList<MediaFile> tempFiles3 = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
                Intent nextActivity3 = new Intent(Utils.getCurrentActivity(), ViewVideoActivity.class);
                nextActivity3.putExtra("VideoUrl", Uri.fromFile(new File(tempFiles3.get(0).getMediaFile().getAbsolutePath())).toString());
                getContext().startActivity(nextActivity3);

                break;
        }
    }

    /**
     * Runs only once CAMERA is granted. It publishes the current task to TasksController and opens
     * the chooser in video mode; missionsList must be non-null here.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void onAddPhotoVideoClick() {
        TasksController.setCurrentSelectedTask(selectedTask);
        ChooseMediaTaskDialog chooseMediaTaskDialog = new ChooseMediaTaskDialog(getActivity());
        chooseMediaTaskDialog.setLocationType(missionsList.getMission().getLocationType());
        Bundle b = new Bundle();
        b.putString("MediaTaskType", Constants.TASK_TYPE_ID_VIDEO);
        b.putSerializable("SelectedTask", selectedTask);
        chooseMediaTaskDialog.setArguments(b);
        chooseMediaTaskDialog.show();

    }

    /**
     * Asks for confirmation when a media file is stored. On confirm it removes the stored entry
     * and the saved answer, deletes the file from disk, disables save and restores the empty add
     * layout. It also sets SelectInstagramTagPhoto.seletedPosstion back to -1.
     */
    private void removePostedPhoto() {
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            MaterialDialog changePostDialog = new MaterialDialog
                    .Builder(getActivity())
                    .title(R.string.add_photo_task_change_post)
                    .content(R.string.add_photo_task_change_post_message)
                    .negativeText(R.string.cancel_capital)
                    .positiveText(R.string.add_photo_task_change_capital)
                    .negativeColor(getResources().getColor(R.color.gray_66666))
                    .positiveColor(getResources().getColor(R.color.cyan))
                    .callback(new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());

                            // Remove answer
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            File file = new File(tempFiles.get(0).getMediaFile().getAbsolutePath());
                            if (file.exists()) {
                                file.delete();
                            }

                            setSaveEnabled(false);

                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            relativeLayoutUploadtoInstaMain.setVisibility(View.VISIBLE);
                            rvWebShareDone.setVisibility(View.GONE);
                            rvWebShareDone.setVisibility(View.GONE);
                            relativeLayoutPhotoUpload.setVisibility(View.GONE);
                            lineTopthree.setVisibility(View.VISIBLE);
                            linearLayoutAfterUpload.setVisibility(View.GONE);

                            SelectInstagramTagPhoto.seletedPosstion=-1;
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {

                        }
                    })
                    .build();
            changePostDialog.show();
        }
    }

    /**
     * Asks for confirmation when a media file is stored, using photo wording when the task details
     * type is "photo" and video wording otherwise. On confirm it removes the stored entry and the
     * answer but leaves the file on disk.
     */
    private void removePhotoFile() {
        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            String title = null, message = null;
            if (selectedTask.getDetails().getType().equalsIgnoreCase("photo")) {
                title = getResources().getString(R.string.delete_photo);
                message = getResources().getString(R.string.delete_photo_message);
            } else {
                title = getResources().getString(R.string.delete_video);
                message = getResources().getString(R.string.delete_video_message);
            }
            MaterialDialog deleteMediaFileDialog = new MaterialDialog
                    .Builder(getActivity())
                    .title(title)
                    .content(message)
                    .negativeText(R.string.cancel_capital)
                    .positiveText(R.string.delete_capital)
                    .negativeColor(getResources().getColor(R.color.gray_66666))
                    .positiveColor(getResources().getColor(R.color.cyan))
                    .callback(new MaterialDialog.Callback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            DatabaseController.getInstance(getActivity()).removeMediaTaskFile(selectedTask.getId(), userMissionId, tempFiles.get(0).getMediaFile().getAbsolutePath());

                            // Remove answer
                            DatabaseController.getInstance(getActivity()).removeUserAnswer(selectedTask.getId(), userMissionId);
                            // Clearing recordedVideo keeps onResume from showing the deleted video
                            // again once the layout is back to its empty state.
                            recordedVideo = null;

                            relativeLayoutAddPhoto.setVisibility(View.VISIBLE);
                            lineTopthree.setVisibility(View.VISIBLE);
                            linearLayoutAfterUpload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNegative(MaterialDialog materialDialog) {

                        }
                    })
                    .build();
            deleteMediaFileDialog.show();
        }
    }

    /**
     * Writes the post fields as JSON and saves them as the answer, then always moves the pager
     * forward. selectedValue defaults to "0", so without a share this still saves a value such as
     * {"post_id":"0","postedImage":"/x.mp4"}.
     */
    private void onSaveClick() {

        if (!TextUtils.isEmpty(selectedValue)) {
            String data = "";
            JSONObject dobj = new JSONObject();
            try {
                // org.json's put removes the key when the value is null, so unset fields such as
                // userName simply do not appear in the saved string.
                dobj.put("post_id", selectedValue);
                dobj.put("userName", userName);
                dobj.put("userImage", userImage);
                dobj.put("message", message);
                dobj.put("postedImage", newFilePath);
                data = dobj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If building the JSON threw, data is still the empty string, and that is what gets
            // saved.
            TasksController.saveTask(getActivity(), selectedTask.getId(), data, userMissionId, null);

        }
        ((TasksListActivity) getActivity()).slideForward();
    }


    /**
     * With a Facebook session the share dialog opens at once. Without one, the login-success event
     * later calls performClick on the panel, which returns here and opens the dialog.
     */
    private void shareVideosOnFacebook() {

        if (new FacebookControllerNew(getActivity()).isLogin()) {
            showSocialShareDialog("facebook");
        } else {
            // Disabled so repeated taps cannot start several Facebook permission requests. It is
            // enabled again by the login-success, login-cancel or login-error event.
            relativeLayoutUploadtoInsta.setEnabled(false);
            new FacebookControllerNew(getActivity()).requestPublishActionPermission();
        }
    }

    /**
     * The fragment is the dismiss listener, so onDismiss can read the share result. The video path
     * travels under the "ImageUrl" key, and the first stored media file becomes the dialog's
     * selected video.
     */
    private void showSocialShareDialog(String network) {
        socialShareDialog = new SocialShareDialog(getActivity());

        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle b = new Bundle();
        b.putSerializable("SelectedShareSocialTask", selectedTask);
        b.putString("SelectedSocialNetwork", network);
        b.putString("ImageUrl", newFilePath);
        socialShareDialog.setArguments(b);

        final ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedVideo(tempFiles.get(0).getMediaFile());
        }

        socialShareDialog.show();

    }

    /**
     * Stored Twitter data counts as being connected; when it is null, the auth dialog opens
     * instead.
     */
    private void shareVideosOnTwitter() {
        if (UserController.getTwitterData(getActivity()) != null) {
            showSocialShareDialog("twitter");
        } else {
            // Disabled while the Twitter auth dialog is open. It is enabled again when the dialog
            // closes, and the login-success event then resumes the share.
            relativeLayoutUploadtoInsta.setEnabled(false);
            connectTwitter();
        }
    }

    /**
     * Listening for dismissal lets onDismiss enable the upload panel again whether or not the
     * authorization succeeded.
     */
    private void connectTwitter() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
        twitterAuthDialog.setOnDismissListener(this);
        twitterAuthDialog.show();
    }


    /**
     * Request code 101 takes the temporary photo path and 100 takes the temporary video path, both
     * marked as camera. Code 102 keeps the gallery uri for onResume. A result that is not
     * RESULT_OK leaves all state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            recordedVideo = new File(TasksController.SOLNOVEL_TEMP_PHOTO_PATH);
            chooseFrom = "camera";
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            recordedVideo = new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH);
            chooseFrom = "camera";
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // This branch reads data.getData(), so a 102 result must carry an Intent.
            uri = data.getData();
            chooseFrom = "gallery";
        }
    }

    /**
     * cancel and dismiss only exist to satisfy the DialogInterface interface, and both do nothing.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void dismiss() {

    }

    /**
     * Both methods forward a share failure to the dialog that is currently open. If no share
     * dialog has been created yet, the failure is dropped.
     */
    public void onFail(String reason) {
        if (socialShareDialog != null) {
            socialShareDialog.onFail(reason);
        }
    }

    public void onException(Throwable throwable) {
        if (socialShareDialog != null) {
            socialShareDialog.onException(throwable);
        }
    }

    /**
     * A closed TwitterAuthDialog enables the upload panel again. Otherwise only a successful
     * SocialShareDialog changes state. The post id, user picture, name and text
     * copied from it are the fields that onSaveClick serializes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogInterface instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialogInterface;
            // A dialog closed without a successful share leaves the page exactly as it was.
            if (socialShareDialog.isSharedSuccessfully()) {
                setSaveEnabled(true);
                if (newFilePath != null) {
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(newFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    ivWebImageAfterShare.setImageBitmap(bMap);
                }

                // These values replace any restored from a saved answer; onSaveClick writes them
                // later.
                selectedValue = socialShareDialog.getSelectedValue();
                userImage = socialShareDialog.getUserPic();
                userName = socialShareDialog.getUserName();
                message = socialShareDialog.getUserHirewire();


                PicassoManager.getInstance()
                        .load(userImage)
                        .fit()
                        .into(ivUserThumbAfterShare);
                tvUserNameAfterShare.setText(userName);
                tvWebPostDataAfterShare.setText(message);

                lineTopthree.setVisibility(View.VISIBLE);
                rvWebShareDone.setVisibility(View.VISIBLE);
                relativeLayoutUploadtoInstaMain.setVisibility(View.GONE);
                tvUploadDone.setVisibility(View.VISIBLE);
                ivUploadDone.setVisibility(View.VISIBLE);
                linearLayoutAfterUpload.setVisibility(View.VISIBLE);
                relativeLayoutPhotoUpload.setVisibility(View.VISIBLE);
                relativeLayoutPhotoUpload.setBackgroundColor(getActivity().getResources().getColor(R.color.layout_back));

                ivUploadDone.setAlpha(0.f);
                tvUploadDone.setAlpha(0.f);

                // rvWebShareDone fades in over 400 ms while it slides up from 60% of its height
                // over 800 ms, and the done icon and label follow once the slide ends.
                rvWebShareDone.setAlpha(0.0f);

                Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
                slide.setDuration(800);
                slide.setFillAfter(true);
                slide.setFillEnabled(true);
                rvWebShareDone.animate().alpha(1.0f).setDuration(400).start();
                rvWebShareDone.startAnimation(slide);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        rvWebShareDone.clearAnimation();

                        ivUploadDone.animate().alpha(1.0f).setDuration(400).start();
                        tvUploadDone.animate().alpha(1.0f).setDuration(400).start();

                        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
                        slide.setDuration(800);
                        slide.setFillAfter(true);
                        slide.setFillEnabled(true);
                        ivUploadDone.startAnimation(slide);
                        tvUploadDone.startAnimation(slide);


                    }
                });
            }
        } else if (dialogInterface instanceof TwitterAuthDialog) {
            relativeLayoutUploadtoInsta.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // NOTE: delegate the permission handling to generated method
        TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Needs both storage and camera. The directories are created first, then the chained check
     * finds CAMERA already granted and calls onAddPhotoVideoClick directly.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void createDirectories() {
        TasksController.makeSolnoVelDirectories(userMissionId);
        TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher.onAddPhotoVideoClickWithCheck(this);
    }

    /**
     * A denial is silently ignored, and the add panel can be tapped again to ask once more.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showDeniedForExternalStorage() {
    }

    /**
     * After a permanent denial, the camera permission message from the registered device data is
     * shown.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void showCameraNeverAskForExternalStorage() {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());

    }

    /**
     * Shows the same camera message as the never-ask-again handler.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void OnCameraShowRationale(PermissionRequest request) {
        UIUtils.onPermissionShowRationale(getActivity(), DeviceController.getRegisterDeviceData(getActivity()).getPermissionsMessages().getCamera());
    }

    /**
     * Fires after a Facebook or Twitter login. Enabling the panel and calling performClick replays
     * the upload tap through onClick, which now finds a session and opens the share dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessfulEvent(LoginSuccessfulEvent event) {
        relativeLayoutUploadtoInsta.setEnabled(true);
        relativeLayoutUploadtoInsta.performClick();

    }

    /**
     * A cancelled Facebook login only unlocks the panel, so the user can tap it to try again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookLoginCancleEvent(FacebookLoginCancleEvent event) {
        relativeLayoutUploadtoInsta.setEnabled(true);
    }

    /**
     * A Facebook error unlocks the panel and shows the error's localized message as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent event) {
        relativeLayoutUploadtoInsta.setEnabled(true);
        UIUtils.showToast(getActivity(), event.error.getLocalizedMessage());
    }
}
