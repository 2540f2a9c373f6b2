/*
 * Composes and publishes a social post, for a task or for a mission result, to Facebook, Twitter
 * or Google+. The host sets arguments, the user mission id and the media fields, then shows the
 * dialog. onCreate binds views and fonts, and onShow runs initTask, which picks the mode and the
 * network layout from the Bundle. The post buttons send the text to the matching network. Facebook
 * publishes report back through EventBus events, which trigger a Graph privacy check before the
 * post is recorded or the user is asked to confirm. A recorded task post goes to TasksController,
 * DatabaseController and the answer log; a mission-result post goes to the server via
 * submitSharedMissionResultPostId. The outcome is left in selectedValue and sharedSuccessfully for
 * the host to read after dismissal.
 */
package ui.dialogs;

import Controllers.DeviceController;
import Controllers.FacebookControllerNew;
import Controllers.LoggingController;
import Controllers.TasksController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.SharedAsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import database.DatabaseController;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.FacebookLoginCancleEvent;
import eventbus.event.PublishSuccessfulEvent;

import http.HttpResponse;

import interfaces.OnTwitterUpdateStatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import manager.PicassoManager;

import models.MissionParams;
import models.NotificationResponse;
import models.RegisterDeviceResponse;
import models.SharedParams;
import models.Task;
import models.TaskData;
import models.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.activity.TasksListActivity;

import utils.CoreUtils;

/**
 * Acts as its own click listener, text watcher and show listener. Setup therefore happens in
 * onShow, after onCreate has bound the views that every other method dereferences.
 */
public class SocialShareDialog extends BaseDialog implements View.OnClickListener, TextWatcher,
        DialogInterface.OnShowListener {

    /**
     * Applied as an InputFilter and shown in the counter only when Twitter is selected. The
     * hardwired text counts toward the limit.
     */
    private static final int CHARS_MAX_LENGTH = 140;
    /**
     * Read once in initTwitterTask. While it is null, a post click opens Twitter authentication
     * instead of tweeting.
     */
    private User twitterUser;
    /**
     * Bitmap fetched by the sharePhotoWithMessage targets and handed to the Facebook photo
     * publish.
     */
    Bitmap photoFile = null;
    /**
     * Picasso holds its Targets only weakly, so the targets are kept in fields and in the image
     * view's tag to survive until the load finishes.
     */
    Target targetImageUrl;
    Target targetSelectedImage;
    private Target targetResultImage;
    private EditText etSocialPost;
    private TextView tvTextLimit, tvPostTitle, tvPostMessage, tvShareOnFacebook, tvPost;
    private ImageView ivAttachedImage, ivClose, ivCloseFacebook, ivSocialIcon, ivFacebookThumbnail;
    private ImageView ivFacebookPic;
    /**
     * Holds "facebook", "twitter" or "GooglePlus" once initTask has run. It defaults to empty so
     * that the equals checks in the text watcher and onPostClick do not throw before setup.
     */
    private String selectedSocialNetwork = "";
    private RelativeLayout rlHeader, rlHeader2, rlFooter;
    private WebView wvWebsite;
    private Button btnWritePostTweet;
    private LinearLayout llFacebookPostData;
    /**
     * Set only when loadResultImage succeeds. It stays null until then, and the mission-result
     * photo paths read it.
     */
    private Bitmap missionResultImage;
    /**
     * Static, so the value is shared by every instance of the dialog. The last mission-result
     * Bundle read sets it.
     */
    private static boolean isScratched;
    private String scratchMissionId;
    private String userMissionId;
    private boolean isSharePhoto;
    /**
     * Static and shared by every instance. Each publish path replaces it with a new spinner, and
     * the callbacks and event handlers dismiss whichever one is current.
     */
    private static ProgressDialog progressDialog;
    private String socialPhotoPath;
    private Context context;
    /**
     * Text the post is expected to contain. In task mode a trailing space is appended to it. The
     * Twitter text watcher keeps it in the field, and the Facebook check splits it on spaces.
     */
    private String hardwire;
    private Bundle arguments;
    private String userName;
    private String userPic;
    private String userHirewire;
    /**
     * Set to true only after a post is recorded, either locally or after the privacy check. The
     * host reads it once the dialog is gone.
     */
    private boolean sharedSuccessfully;
    /**
     * Selects the mission-result flow (true) or the task flow (false). initTask sets it on every
     * show, and the submit paths reset it after the result is sent.
     */
    private boolean isShareMissionResult = false;
    /**
     * Holds the published post or tweet id, or the post text when the task does not publish. After
     * a Facebook privacy check succeeds it is wrapped in single quotes.
     */
    private String selectedValue;
    private File selectedVideo;
    private Task selectedTask;
    private String imageUrl;
    /**
     * Created in onCreate on the main thread. Background work and Twitter callbacks use it to get
     * back to the UI thread, and the delayed Twitter connect uses it too.
     */
    private Handler handler;
    private User facebookUser;
    private File selectedImage;
    /**
     * The context is cast to Activity throughout, and to FragmentActivity for Twitter
     * authentication, so it must be an activity of that kind.
     */
    public SocialShareDialog(Context context) {
        super(context, R.style.dialog_animation_slide_style);
        this.context = context;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String mUserName) {
        this.userName = mUserName;
    }


    public String getUserPic() {
        return userPic;
    }
    public void setUserPic(String mUserPic) {
        this.userPic = mUserPic;
    }


    public String getUserHirewire() {
        return userHirewire;
    }
    public void setUserHirewire(String mUserHirewire) {
        this.userHirewire = mUserHirewire;
    }

    public boolean isSharedSuccessfully() {
        return sharedSuccessfully;
    }

    public void setSharedSuccessfully(boolean sharedSuccessfully) {
        this.sharedSuccessfully = sharedSuccessfully;
    }

    /**
     * After a successful share, this is the quoted post id or the raw tweet id. For a
     * non-publishing task it is the text the user typed.
     */
    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }


    /**
     * Views are bound before fonts are set, because setFonts dereferences them. Task setup is
     * deferred to the show listener, so it runs each time the dialog appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_slide_style);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.dialog_social_share);

        initLayout();

        setFonts();

        setOnShowListener(this);

        // Must exist before onShow, because initTwitterTask may post a delayed connect through it.
        handler = new Handler();

    }

    /**
     * Chooses the mode from the Bundle. The presence of "SelectedShareSocialTask" means task mode;
     * anything else, a null Bundle included, means mission-result mode.
     */
    private void initTask() {

        Bundle args = getArguments();

        if (args != null && args.containsKey("SelectedShareSocialTask")) {
            imageUrl = args.getString("ImageUrl");
            isShareMissionResult = false;
            handleShareSocialTask(args);
        } else {
            isShareMissionResult = true;
            handleShareMissionResult(args);
        }

    }

    /**
     * Does nothing unless "SelectedSocialNetwork" is present. Otherwise it stores the hardwired
     * text, image URL and scratch data, starts the result image load, then lays out the chosen
     * network. Google+ uses the hardwired text, while Facebook only gets the placeholder as a
     * hint.
     */
    private void handleShareMissionResult(Bundle args) {

        if (args != null && args.containsKey("SelectedSocialNetwork")) {

            String hardwired = args.getString("Hardwired");
            this.hardwire = hardwired;

            String imageUrl = args.getString("ImageUrl");
            this.imageUrl = imageUrl;
            String placeholder = args.getString("Placeholder");
            String socialNetwork = args.getString("SelectedSocialNetwork");
            isScratched = args.getBoolean("IsScratched");
            this.scratchMissionId = args.getString("ScratchMissionId");

            selectedSocialNetwork = socialNetwork;

            ivAttachedImage.setVisibility(View.VISIBLE);
            // Loads asynchronously. missionResultImage stays unset until the bitmap arrives, so a
            // post made before then sees no image.
            loadResultImage(imageUrl);

            if (socialNetwork.equals("facebook")) {
                initFacebookTask(placeholder);
            } else if (socialNetwork.equals("twitter")) {
                initTwitterTask(hardwired);
            } else if (socialNetwork.equals("GooglePlus")) {
                initGooglePlus(hardwired);
            }

        }
    }

    /**
     * Switches to the Facebook header layout, hiding the Twitter footer and button, and clears the
     * counter. With no stored Facebook user it starts a login; otherwise it shows the profile
     * picture.
     */
    private void initFacebookTask(String placeholder) {

        etSocialPost.setHint(placeholder);
        btnWritePostTweet.setBackgroundResource(R.drawable.social_share_fb_button_bg);
        ivSocialIcon.setImageResource(R.drawable.share_fb);
        ivClose.setImageResource(R.drawable.x_black);


        facebookUser = UserController.getFacebookData(context);
        btnWritePostTweet.setVisibility(View.GONE);
        rlHeader2.setVisibility(View.VISIBLE);
        rlHeader.setVisibility(View.GONE);
        rlFooter.setVisibility(View.GONE);
        ivFacebookPic.setVisibility(View.VISIBLE);
        tvTextLimit.setText("");
        if (facebookUser == null) {
            FacebookControllerNew.getInstance((Activity) context).setActivity((Activity) context).login();
        } else {
            displayFacebookPic();
        }
    }

    /**
     * The Target is stored in targetResultImage as it is created, so Picasso's weak reference does
     * not let it be collected mid-load. On success the bitmap is both shown and kept for posting.
     * On failure nothing changes.
     */
    private void loadResultImage(final String imageUrl) {
        PicassoManager.getInstance().
                load(imageUrl)
                .into(targetResultImage = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        ivAttachedImage.setImageBitmap(bitmap);
                        missionResultImage = bitmap;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    /**
     * Prefixes a space and places the cursor at 0, so the user types in front of the hardwired
     * text. No length filter is set, and the text watcher only guards the hardwired text for
     * Twitter.
     */
    private void initGooglePlus(String hardwire) {

        btnWritePostTweet.setText(R.string.share);
        String s = " " + hardwire;
        etSocialPost.setText(s);
        etSocialPost.setSelection(0);


        ivClose.setImageResource(R.drawable.x_black);
        btnWritePostTweet.setBackgroundResource(R.drawable.social_share_tw_button_bg);
        ivSocialIcon.setImageResource(R.drawable.share_gp);


    }

    /**
     * Task-mode setup. It reads the task and network, lays out Twitter first, then adds the
     * Facebook post preview, the web preview and any attached photo or video. Finally it checks
     * the publish permission.
     */
    private void handleShareSocialTask(Bundle args) {

        selectedTask = (Task) args.get("SelectedShareSocialTask");
        selectedSocialNetwork = args.getString("SelectedSocialNetwork");
        hardwire = selectedTask.getDetails().getHardwire();
        // Example: a hardwire of "#a #b" becomes "#a #b ". When postOnFacebookProcess later calls
        // split(" "), the trailing empty piece is dropped, leaving ["#a", "#b"].
        hardwire += " ";
        llFacebookPostData.setVisibility(View.GONE);
        etSocialPost.setHint(selectedTask.getDetails().getPlaceholder());


        if (selectedSocialNetwork.equals("twitter")) {
            initTwitterTask(hardwire);
        }

        // A facebook_post task shows an embedded preview built from the first data item and its
        // thumbnail. It logs in if no Facebook user is stored.
        if (selectedTask.getDetails().getType() != null && selectedTask.getDetails().getType().equals("facebook_post")) {

            PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getThumbnail()).fit().into(ivAttachedImage);
            facebookUser = UserController.getFacebookData(context);
            showFacebookPost();
            if (facebookUser == null) {
                FacebookControllerNew.getInstance((Activity) context).setActivity((Activity) context).login();
            } else {
                displayFacebookPic();
                showFacebookPost();
            }
        }
        // && binds tighter than ||, so this reads as (type is share_website) or (type is
        // share_coupon in any case). Only these two types get the web preview; every other type
        // hides it.
        if (selectedTask.getDetails().getType() != null && selectedTask.getDetails().getType().equals("share_website")
                || selectedTask.getDetails().getType() != null && selectedTask.getDetails().getType().equalsIgnoreCase("share_coupon")) {
            wvWebsite.setVisibility(View.VISIBLE);
            wvWebsite.setWebViewClient(new SSLTolerentWebViewClient());
            wvWebsite.loadUrl(selectedTask.getDetails().getUrl());

        } else {
            wvWebsite.setVisibility(View.GONE);
        }

        // Applies to any task shared to Facebook. Login is started here only for types other than
        // facebook_post, which already started one above. displayFacebookPic does nothing while
        // the user is still null.
        if (selectedSocialNetwork != null && selectedSocialNetwork.equals("facebook")) {
            facebookUser = UserController.getFacebookData(context);
            if (facebookUser == null && !"facebook_post".equals(selectedTask.getDetails().getType())) {
                new FacebookControllerNew((Activity) context).login();
            }
            displayFacebookPic();

        }

        // A local file that exists takes precedence. Otherwise the remote imageUrl is shown, if it
        // is non-empty.
        if (isSharePhoto) {
            ivAttachedImage.setVisibility(View.VISIBLE);
            final File image = getSelectedImage();
            if (image != null && image.exists()) {

                PicassoManager.getInstance().load("file://" + image.getAbsolutePath()).fit().into(ivAttachedImage);
            } else if (imageUrl != null && !imageUrl.isEmpty()) {
                PicassoManager.getInstance().load(imageUrl).fit().into(ivAttachedImage);
            }

        }

        if (selectedVideo != null) {
            ivAttachedImage.setVisibility(View.VISIBLE);
            // The MINI_KIND frame of the chosen video becomes the preview.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(selectedVideo.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
            ivAttachedImage.setImageBitmap(thumbnail);
        }

        // A publish value other than "1" or "true" marks a task whose text is stored without
        // posting. If publish_actions is not granted, the permission is requested and the dialog
        // closes at once. A null publish value skips this check.
        if (selectedTask != null && selectedTask.getDetails() != null &&
                selectedTask.getDetails().getPublish() != null) {
            if (!selectedTask.getDetails().getPublish().equals("1") && !selectedTask.getDetails().getPublish().equals("true")) {
                if (!FacebookControllerNew.getInstance((Activity) context).isPermissionAllowed("publish_actions")) {
                    new FacebookControllerNew((Activity) context).requestPublishActionPermission();
                    dismiss();
                }
            }
        }

    }

    /**
     * Shows the stored Facebook profile image in both icon slots and records the name and picture
     * for the host. Does nothing while no Facebook user is stored.
     */
    private void displayFacebookPic() {
        if (facebookUser != null) {
            String imageUrl = facebookUser.getFacebookProfileImage();
            PicassoManager.getInstance().load(imageUrl).fit().into(ivSocialIcon);
            PicassoManager.getInstance().load(imageUrl).fit().into(ivFacebookPic);
            setUserName(facebookUser.getFacebookName());
            setUserPic(imageUrl);
        }
    }

    /**
     * Assumes the task has at least one data item, because get(0) is called twice. The post text
     * and title are filled only when that item has a user name; the thumbnail is always loaded.
     */
    private void showFacebookPost() {
        rlHeader2.setVisibility(View.VISIBLE);
        rlHeader.setVisibility(View.GONE);
        rlFooter.setVisibility(View.GONE);
        llFacebookPostData.setVisibility(View.VISIBLE);
        ivFacebookPic.setVisibility(View.VISIBLE);
        btnWritePostTweet.setVisibility(View.GONE);
        ivAttachedImage.setVisibility(View.GONE);
        tvTextLimit.setVisibility(View.VISIBLE);

        tvTextLimit.setGravity(Gravity.RIGHT);
        TaskData taskData = selectedTask.getDetails().getData().get(0);
        if (taskData != null && taskData.getUserName() != null) {
            tvPostMessage.setText(taskData.getPostText());
            tvPostTitle.setText(taskData.getUserName());
        }
        PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getThumbnail()).fit().into(ivFacebookThumbnail);
    }

    /**
     * Shows the Twitter header and footer and prefixes the hardwired text with a space. Example:
     * "#tag " becomes " #tag " with the cursor at 0, so typed text lands before it. The
     * 140-character filter covers the whole field, hardwired text included.
     */
    private void initTwitterTask(final String hardwire) {

        rlHeader2.setVisibility(View.GONE);
        rlHeader.setVisibility(View.VISIBLE);
        rlFooter.setVisibility(View.VISIBLE);
        ivFacebookPic.setVisibility(View.GONE);
        btnWritePostTweet.setVisibility(View.VISIBLE);
        btnWritePostTweet.setText(R.string.tweet);

        String s = hardwire;
        if (!TextUtils.isEmpty(s))
            s = " " + s;
        etSocialPost.setText(s);
        etSocialPost.setSelection(0);
        etSocialPost.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CHARS_MAX_LENGTH)});
        ivClose.setImageResource(R.drawable.x_cyan);
        tvTextLimit.setVisibility(View.VISIBLE);
        btnWritePostTweet.setBackgroundResource(R.drawable.social_share_tw_button_bg);

        twitterUser = UserController.getTwitterData(context);
        // A stored user with a profile image supplies the icon, name and picture. Otherwise
        // authentication is opened 300 ms later through the main-thread handler instead of inline.
        if (twitterUser != null && twitterUser.getTwitterProfileImage() != null) {
            PicassoManager.getInstance().load(twitterUser.getTwitterProfileImage()).fit().into(ivSocialIcon);
            setUserName(twitterUser.getTwitterScreenName());
            setUserPic(twitterUser.getTwitterProfileImage());
        } else {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    connectTwitter();
                }
            };
            handler.postDelayed(runnable, 300L);


        }



    }

    /**
     * Uses the Arabic light and medium typefaces when the locale language is "ar" and the NEWS and
     * MEDIUM ones otherwise. The post title gets the medium weight in both cases.
     */
    private void setFonts() {

        String lang = context.getResources().getConfiguration().locale.getLanguage();
        boolean isArab = lang.equals("ar");


        if(isArab) {

            btnWritePostTweet.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            tvTextLimit.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            etSocialPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvPostTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_MEDIUM));
            tvPostMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvShareOnFacebook.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
            tvPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.ARABIC_LIGHT));
        }else {


            btnWritePostTweet.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvTextLimit.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            etSocialPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvPostTitle.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.MEDIUM));
            tvPostMessage.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvShareOnFacebook.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
            tvPost.setTypeface(UIUtils.getTypeface(getContext(), TSTypeface.NEWS));
        }
    }

    /**
     * Binds every view used later and wires the click and text listeners. tvPost starts disabled,
     * and onTextChanged enables it once the field has text. JavaScript is turned on for the
     * website preview.
     */
    private void initLayout() {

        btnWritePostTweet = (Button) findViewById(R.id.btnWritePostTweet);
        btnWritePostTweet.setOnClickListener(this);
        btnWritePostTweet.setTextColor(getContext().getResources().getColor(R.color.white));


        etSocialPost = (EditText) findViewById(R.id.etSocailPost);
        tvTextLimit = (TextView) findViewById(R.id.tvTextLimit);
        etSocialPost.addTextChangedListener(this);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader2 = (RelativeLayout) findViewById(R.id.rlHeader2);
        rlFooter = (RelativeLayout) findViewById(R.id.rlFooter);
        llFacebookPostData = (LinearLayout) findViewById(R.id.llFacebookPostData);
        ivAttachedImage = (ImageView) findViewById(R.id.ivAttachedImage);
        wvWebsite = (WebView) findViewById(R.id.wvWebsite);
        wvWebsite.getSettings().setJavaScriptEnabled(true);

        ivFacebookThumbnail = (ImageView) findViewById(R.id.ivFacebookThumbnail);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvPost = (TextView) findViewById(R.id.tvPost);
        tvPostTitle = (TextView) findViewById(R.id.tvPostTitle);
        tvPostMessage = (TextView) findViewById(R.id.tvPostMessage);
        tvShareOnFacebook = (TextView) findViewById(R.id.tvShareOnFacebook);
        ivCloseFacebook = (ImageView) findViewById(R.id.ivCloseFacebook);
        ivSocialIcon = (ImageView) findViewById(R.id.ivSocialIcon);
        ivFacebookPic = (ImageView) findViewById(R.id.ivFacebookPic);


        ivClose.setOnClickListener(this);
        ivCloseFacebook.setOnClickListener(this);
        tvPost.setOnClickListener(this);
        tvPost.setEnabled(false);

    }

    /**
     * Both close icons dismiss the dialog. The Facebook header's tvPost and the footer button
     * share one post path, and onPostClick tells the networks apart.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivClose:
            case R.id.ivCloseFacebook:
                dismiss();
                break;
            case R.id.tvPost:
                onPostClick();
                break;
            case R.id.btnWritePostTweet:
                onPostClick();
                break;
        }
    }

    /**
     * Stores the current text as userHirewire and hides the keyboard before dispatching. For
     * Twitter with no stored user, the click opens authentication instead. An IOException from the
     * tweet path is shown as a toast.
     */
    private void onPostClick() {
        setUserHirewire(etSocialPost.getText().toString());
        UIUtils.hideKeyboard(context, etSocialPost);
        if (selectedSocialNetwork.equals("facebook")) {
            postOnFacebookProcess();
        } else if (selectedSocialNetwork.equals("twitter")) {
            try {
                if (twitterUser != null)
                    postOnTwitter();
                else
                    connectTwitter();
            } catch (IOException e) {
                e.printStackTrace();
                UIUtils.showToast(context, e.getMessage());
            }
        } else if (selectedSocialNetwork.equals("GooglePlus")) {
            postOnGooglePlus();
        }

    }

    /**
     * In task mode, checks that every space-separated piece of hardwire appears in the post,
     * ignoring case. Example: hardwire "#Sun #Beach " and post "fun at the #beach" fail at "#sun",
     * so a confirmation dialog appears. Mission-result mode skips the check.
     */
    private void postOnFacebookProcess() {
        String post = etSocialPost.getText().toString();
        String[] hashtags = hardwire.split(" ");
        boolean areAllHashtagsExist = true;
        for (String hashtag : hashtags) {
            if (!post.toLowerCase().contains(hashtag.toLowerCase())) {
                areAllHashtagsExist = false;
                break;
            }
        }
        if (!isShareMissionResult) {
            if (areAllHashtagsExist) {
                postOnFacebookOrLogin();
            } else {
                showPostConfirmDialog(context.getString(R.string.fb_post_hashtags_message), true);
            }
        } else {
            postOnFacebookOrLogin();
        }
    }

    /**
     * Reads the stored Facebook user again, because a login started earlier may have completed
     * since the dialog opened. Without a user it starts another login.
     */
    private void postOnFacebookOrLogin() {
        facebookUser = UserController.getFacebookData(context);
        if (facebookUser != null) {
            postOnFacebook();
        } else {
            new FacebookControllerNew((Activity) context).login();
        }
    }

    /**
     * Serves two cases. With isHashTags true it warns about missing hashtags: OK posts anyway, and
     * Cancel only closes the alert. With isHashTags false it warns about a post already published
     * as private: OK records it, and Cancel deletes it and closes this dialog.
     */
    private void showPostConfirmDialog(String postMessage, final boolean isHashTags) {
        UIUtils.showOkCancelAlertDialog((Activity) context,
                context.getString(R.string.post).toUpperCase(),
                context.getString(R.string.cancel),
                context.getString(R.string.task_spotting),
                postMessage,
                new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (isHashTags) {
                            postOnFacebookOrLogin();
                        } else {

                            if (!isShareMissionResult) {


                                if (selectedTask != null) {
                                    TasksController.saveTask(getContext(), selectedTask.getId(), selectedValue, userMissionId, null);
                                    DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, selectedValue, etSocialPost.getText().toString(), null);
                                    try {

                                        JSONObject json = new JSONObject();
                                        json.put("post_id", selectedValue);
                                        json.put("post_text", etSocialPost.getText().toString());
                                        Utils.saveUserAnswerLog(context, selectedTask.getId(), json.toString(), userMissionId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                submitSharedMissionResultPostId(selectedValue);
                                // Reset so the mission result is submitted once; later posts from
                                // this instance take the task branches.
                                isShareMissionResult = false;

                            }

                            // Example: post id 123_456 becomes '123_456'. sharedSuccessfully is
                            // then set before dismissal, so the host sees the final value.
                            selectedValue = "'" + selectedValue + "'";
                            sharedSuccessfully = true;
                            dismiss();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (!isHashTags) {
                            // Removes the private post just published, using the id stored by the
                            // privacy check, before closing.
                            deletePost(selectedValue);
                            dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Sends a Graph DELETE for "/" plus the post id, using the current access token. The response
     * is ignored.
     */
    private void deletePost(String postId) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + postId,
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    }
                }
        ).executeAsync();
    }


    /**
     * Opens the Twitter sign-in dialog over this one. The result is not observed here, and
     * twitterUser is only read again in initTwitterTask.
     */
    private void connectTwitter() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog((FragmentActivity) context);
        twitterAuthDialog.show();

    }

    /**
     * Needs both the Google+ app and Play services; otherwise only a toast is shown. The image is
     * the bitmap loadResultImage holds. Any failure while writing the cache file is
     * swallowed, and the host still receives the file, which is null if the fetch failed before
     * the file was created. Only TasksListActivity and MainActivity hosts receive the post.
     */
    private void postOnGooglePlus() {
        if (Utils.isPackageInstalled("com.google.android.apps.plus", context)) {
            if (Utils.isGooglePlayServiceAvailable((Activity) context)) {
                File file = null;
                try {
                    Bitmap bitmap = missionResultImage;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    // The same cache file name is reused, so each share overwrites the previous
                    // image.
                    file = new File(context.getCacheDir(), "googleplus");
                    file.createNewFile();
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {

                }

                if (context instanceof TasksListActivity) {
                    TasksListActivity tasksListActivity = (TasksListActivity) context;
                    tasksListActivity.postOnGooglePlus(etSocialPost.getText().toString(), file);
                } else if (context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.postOnGooglePlus(etSocialPost.getText().toString(), file);
                }
            } else {
                UIUtils.showToast(context, R.string.google_play_not_available);
            }
        } else
            UIUtils.showToast(context, context.getString(R.string.google_plus_not_found));
    }

    /**
     * Task mode with a publish flag other than "1" or "true": if publish_actions is granted, the
     * text is recorded locally with no Graph call; otherwise the permission is requested. A flag
     * of "1" or "true" publishes a video, else a photo, else a link. A null flag or missing
     * details publishes a link. Mission-result mode always publishes a photo.
     */
    private void postOnFacebook() {


        if (!isShareMissionResult) {

            if (selectedTask != null && selectedTask.getDetails() != null && selectedTask.getDetails().getPublish() != null) {
                if (!selectedTask.getDetails().getPublish().equals("1") && !selectedTask.getDetails().getPublish().equals("true")) {
                    if (FacebookControllerNew.getInstance((Activity) context).isPermissionAllowed("publish_actions")) {

                        String post = etSocialPost.getText().toString();
                        // For a non-publishing task, the typed text itself is the answer stored in
                        // selectedValue, the task record and the answer log.
                        selectedValue = post;
                        TasksController.saveTask(getContext(), selectedTask.getId(), post, userMissionId, null);
                        DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, null, etSocialPost.getText().toString(), null);
                        setSharedSuccessfully(true);
                        setUserName(facebookUser.getFacebookName());
                        if (!TextUtils.isEmpty(facebookUser.getFacebookProfileImage())) {
                            setUserPic(facebookUser.getFacebookProfileImage());
                        } else {
                            // With no stored profile image, the picture is built from the Facebook
                            // id via the Graph picture endpoint.
                            String imageUrl = "http://graph.facebook.com/" + facebookUser.getFacebookId() + "/picture?type=square";
                            setUserPic(imageUrl);
                        }
                        setUserHirewire(etSocialPost.getText().toString());
                        try {

                            JSONObject json = new JSONObject();
                            json.put("post_text", etSocialPost.getText().toString());
                            Utils.saveUserAnswerLog(context, selectedTask.getId(), json.toString(), userMissionId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismiss();


                    } else {
                        FacebookControllerNew.getInstance((Activity) context).requestPublishActionPermission();
                        dismiss();
                    }

                } else if (selectedVideo != null) {
                    shareVideoWithMessage();
                } else if (isSharePhoto) {
                    sharePhotoWithMessage();
                } else {
                    postFeedOnFacebook();
                }
            } else {
                postFeedOnFacebook();
            }

        } else {
            sharePhotoWithMessage();
        }
    }

    /**
     * Only starts the upload and shows the spinner. Dismissal of the spinner and the dialog is
     * left to the EventBus handlers. In mission-result mode no video is chosen and nothing is
     * uploaded.
     */
    private void shareVideoWithMessage() {
        progressDialog = UIUtils.showProgressDialog(context);
        File videoFile = null;
        if (!isShareMissionResult) {
            videoFile = selectedVideo;
        }
        if (videoFile != null)
            FacebookControllerNew.getInstance((Activity) context).uploadVideo(videoFile, etSocialPost.getText().toString(), etSocialPost.getText().toString());
    }

    /**
     * The link comes from the task URL for share_video, share_website and share_coupon (exact
     * case). Otherwise it is the first data item's attachment photo, or empty when there is no
     * data. With no task, a toast is shown and no spinner opens.
     */
    private void postFeedOnFacebook() {

        if (selectedTask == null) {
            UIUtils.showToast(context, R.string.general_error_msg);
        } else {
            progressDialog = UIUtils.showProgressDialog(context);
            String link = "";
            if ("share_video".equals(selectedTask.getDetails().getType()) || "share_website".equals(selectedTask.getDetails().getType()) || "share_coupon".equals(selectedTask.getDetails().getType())) {
                link = selectedTask.getDetails().getUrl();
            } else if (selectedTask.getDetails().getData() != null && !selectedTask.getDetails().getData().isEmpty()) {
                link = selectedTask.getDetails().getData().get(0).getAttachmentData().getPhoto();
            }

            FacebookControllerNew.getInstance((Activity) context)
                    .setActivity((Activity) context)
                    .shareLink(etSocialPost.getText().toString(), link);
        }
    }


    /**
     * Photo posts take their privacy from their album, so two chained Graph GETs are made: the
     * post with fields=album, then the album with fields=privacy. selectedValue is set first so
     * the callbacks and the confirm dialog use this id. If there is no album or an exception
     * occurs, the spinner closes and nothing is recorded.
     */
    private void getPhotoPostPrivacy(final String postId) {
        Bundle parameters = new Bundle();
        selectedValue = postId;
        parameters.putString("fields", "album");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + postId,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        JSONObject data = response.getJSONObject();
                        if (data != null) {
                            try {
                                if (data.has("album")) {
                                    JSONObject albumOjb = data.getJSONObject("album");
                                    if (albumOjb.has("id")) {
                                        String albumId = albumOjb.getString("id");
                                        Bundle parameters = new Bundle();
                                        parameters.putString("fields", "privacy");
                                        new GraphRequest(
                                                AccessToken.getCurrentAccessToken(),
                                                "/" + albumId,
                                                parameters,
                                                HttpMethod.GET,
                                                new GraphRequest.Callback() {
                                                    public void onCompleted(GraphResponse response) {
                                                        if (progressDialog != null) {
                                                            progressDialog.dismiss();
                                                        }
                                                        try {
                                                            if (response != null && response.getJSONObject() != null &&
                                                                    response.getJSONObject().has("privacy")) {

                                                                // Here the album's privacy is read as a plain string
                                                                // field. "SELF" in any case means only the poster
                                                                // can see it, so the user is asked whether to keep
                                                                // it.
                                                                String privacySetting = response.getJSONObject().getString("privacy");
                                                                if (!TextUtils.isEmpty(privacySetting) && privacySetting.equalsIgnoreCase("SELF")) {
                                                                    showPostConfirmDialog(context.getString(R.string.fb_post_privacy_message), false);
                                                                } else {
                                                                    // Any other privacy value records the post. In task
                                                                    // mode the id and text go to the database and the
                                                                    // answer log; in mission mode the id is submitted to
                                                                    // the server.
                                                                    if (!isShareMissionResult) {


                                                                        if (selectedTask != null) {
                                                                            try {
                                                                                JSONObject json = new JSONObject();
                                                                                json.put("post_id", selectedValue);
                                                                                json.put("post_text", etSocialPost.getText().toString());
                                                                                DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, selectedValue, etSocialPost.getText().toString(), null);
                                                                                Utils.saveUserAnswerLog(context, selectedTask.getId(), json.toString(), userMissionId);
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    } else {
                                                                        submitSharedMissionResultPostId(selectedValue);
                                                                        isShareMissionResult = false;
                                                                    }

                                                                    selectedValue = "'" + selectedValue + "'";
                                                                    sharedSuccessfully = true;
                                                                    dismiss();

                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        ).executeAsync();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Ordinary posts carry privacy on the post itself, so one GET with fields id,privacy suffices.
     * The spinner is dismissed before the result is examined.
     */
    private void getPostPrivacy(final String postId) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,privacy");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + postId,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            if (response != null && response.getJSONObject() != null &&
                                    response.getJSONObject().getJSONObject("privacy") != null) {

                                // Privacy here is an object whose "value" is compared with "SELF".
                                // If either key is missing, org.json throws JSONException, which
                                // is caught below, and the dialog stays open with nothing
                                // recorded.
                                String privacySetting = response.getJSONObject().getJSONObject("privacy").getString("value");
                                if (!TextUtils.isEmpty(privacySetting) && privacySetting.equalsIgnoreCase("SELF")) {
                                    showPostConfirmDialog(context.getString(R.string.fb_post_privacy_message), false);
                                } else {

                                    if (!isShareMissionResult) {


                                        if (selectedTask != null) {
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("post_id", selectedValue);
                                                json.put("post_text", etSocialPost.getText().toString());
                                                DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, selectedValue, etSocialPost.getText().toString(), null);
                                                Utils.saveUserAnswerLog(context, selectedTask.getId(), json.toString(), userMissionId);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } else {
                                        submitSharedMissionResultPostId(selectedValue);
                                        isShareMissionResult = false;
                                    }

                                    selectedValue = "'" + selectedValue + "'";
                                    sharedSuccessfully = true;
                                    dismiss();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).executeAsync();
    }


    /**
     * Turns a Facebook failure into an alert. An OAuthException logs the user out and offers a new
     * login from the OK button. Any other error shows its localized message, and OK closes the
     * alert if the activity is still running. Exceptions thrown while building the alert are
     * printed and dropped.
     */
    private void handleFacebookException(Throwable throwable) {

        try {

            if (throwable instanceof FacebookServiceException) {
                FacebookRequestError requestError = ((FacebookServiceException) throwable).getRequestError();

                if (requestError.getErrorType().equalsIgnoreCase("OAuthException")) {

                    FacebookControllerNew.getInstance((Activity) context).logout();
                    String errorMessage;
                    if (requestError.getErrorUserMessage() != null) {
                        errorMessage = requestError.getErrorUserMessage();
                    } else {
                        // Without a user message, the error message is cut at its last space and
                        // the recovery message is appended. Example: "Session has expired on X"
                        // becomes "Session has expired on". A message with no space makes
                        // substring throw, which the outer catch absorbs, so no alert is shown.
                        errorMessage = requestError.getErrorMessage().substring(0, requestError.getErrorMessage().lastIndexOf(" "));
                        if (requestError.getErrorRecoveryMessage() != null)
                            errorMessage += "\n" + requestError.getErrorRecoveryMessage();
                    }

                    UIUtils.showOkAlertDialog((Activity) context,
                            context.getString(R.string.task_spotting),
                            errorMessage,
                            new MaterialDialog.SimpleCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    FacebookControllerNew.getInstance((Activity) context).login();
                                }
                            });
                } else {
                    UIUtils.showOkAlertDialog((Activity) context,
                            context.getString(R.string.task_spotting),
                            throwable.getLocalizedMessage(),
                            new MaterialDialog.SimpleCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    if (context != null && !((Activity) context).isFinishing())
                                        dialog.dismiss();
                                }
                            });
                }
            } else {
                UIUtils.showOkAlertDialog((Activity) context,
                        context.getString(R.string.task_spotting),
                        throwable.getLocalizedMessage(),
                        new MaterialDialog.SimpleCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if (context != null && !((Activity) context).isFinishing())
                                    dialog.dismiss();
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves a bitmap, then hands it to the Facebook photo publish. A local file is tried first,
     * falling back to imageUrl. Each target is stored in the image view's tag so Picasso's weak
     * reference stays reachable. In mission-result mode, imageUrl is fetched only if the earlier
     * result load succeeded; otherwise the spinner closes and nothing is published.
     */
    private void sharePhotoWithMessage() {
        progressDialog = UIUtils.showProgressDialog(context);

        targetImageUrl = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                photoFile = bitmap;
                if (photoFile != null) {
                    FacebookControllerNew.getInstance((Activity) context).publishPhoto(photoFile, etSocialPost.getText().toString());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                CoreUtils.printLog("picasso", "The image was not obtained");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                UIUtils.showToast(context, R.string.general_error_msg);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                CoreUtils.printLog("picasso", "Getting ready to get the image");
            }
        };

        // Used for the local file. A null bitmap, or a failed load while photoFile is still null,
        // falls back to imageUrl through targetImageUrl. If photoFile already holds a bitmap from
        // an earlier load, that bitmap is published instead.
        targetSelectedImage = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                photoFile = bitmap;
                if (photoFile == null && imageUrl != null && !imageUrl.isEmpty()) {


                    ivAttachedImage.setTag(targetImageUrl);
                    PicassoManager.getInstance()
                            .load(imageUrl)
                            .into((Target) ivAttachedImage.getTag());


                } else {
                    FacebookControllerNew.getInstance((Activity) context).publishPhoto(photoFile, etSocialPost.getText().toString());
                }

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                CoreUtils.printLog("picasso", "The image was not obtained");
                if (photoFile == null && imageUrl != null && !imageUrl.isEmpty()) {
                    ivAttachedImage.setTag(targetImageUrl);
                    PicassoManager.getInstance()
                            .load(imageUrl)
                            .into((Target) ivAttachedImage.getTag());
                } else {
                    FacebookControllerNew.getInstance((Activity) context).publishPhoto(photoFile, etSocialPost.getText().toString());
                }


            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                CoreUtils.printLog("picasso", "Getting ready to get the image");
            }
        };


        if (!isShareMissionResult) {
            try {
                if (getSelectedImage() != null) {
                    ivAttachedImage.setTag(targetSelectedImage);
                    PicassoManager.getInstance()
                            .load(getSelectedImage())
                            .into((Target) ivAttachedImage.getTag());


                } else if (imageUrl != null) {
                    ivAttachedImage.setTag(targetImageUrl);
                    PicassoManager.getInstance()
                            .load(imageUrl)
                            .into((Target) ivAttachedImage.getTag());
                }
            } catch (Exception e) {
                CoreUtils.printLog("image", e.getMessage());
            }

        } else {
            if (missionResultImage != null) {
                try {
                    ivAttachedImage.setTag(targetImageUrl);
                    PicassoManager.getInstance()
                            .load(imageUrl)
                            .into((Target) ivAttachedImage.getTag());
                } catch (Exception e) {
                    CoreUtils.printLog("picasso", e.getMessage());
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Tweets the post and routes the result through one shared listener. In task mode a success
     * stores the tweet id in the task record, database and answer log. In mission mode the id is
     * submitted through the handler. Failures are toasted on the main thread.
     */
    private void postOnTwitter() throws IOException {

        final OnTwitterUpdateStatusListener onTwitterUpdateStatusListener = new OnTwitterUpdateStatusListener() {
            @Override
            public void onSuccess(final twitter4j.Status status) {

                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }

                selectedValue = String.valueOf(status.getId());


                if (!isShareMissionResult) {
                    sharedSuccessfully = true;
                    TasksController.saveTask(getContext(), selectedTask.getId(), selectedValue, userMissionId, null);
                    DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, String.valueOf(status.getId()), etSocialPost.getText().toString(), null);

                    try {

                        JSONObject json = new JSONObject();
                        json.put("post_id", status.getId());
                        json.put("post_text", etSocialPost.getText().toString());
                        Utils.saveUserAnswerLog(context, selectedTask.getId(), json.toString(), userMissionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitSharedMissionResultPostId(String.valueOf(status.getId()));
                        }
                    });
                }
                dismiss();

            }

            @Override
            public void onFail(final String reason) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                        UIUtils.showToast(getContext(), reason);
                    }
                });
            }
        };


        if (!isShareMissionResult) {
            // Same rule as Facebook: a publish value other than "1" or "true" stores the typed
            // text locally and closes without tweeting. A null value falls through to publishing.
            if (selectedTask.getDetails().getPublish() != null && !selectedTask.getDetails().getPublish().equals("1") && !selectedTask.getDetails().getPublish().equals("true")) {
                String post = etSocialPost.getText().toString();
                selectedValue = post;
                TasksController.saveTask(getContext(), selectedTask.getId(), post, userMissionId, null);
                DatabaseController.getInstance(getContext()).updateMediaTaskFile(selectedTask.getId(), userMissionId, null, etSocialPost.getText().toString(), null);
                setSharedSuccessfully(true);
                setUserHirewire(post);
                dismiss();

            } else {
                progressDialog = UIUtils.showProgressDialog(context);
                if (isSharePhoto && getSelectedImage() != null) {
                    socialPhotoPath = getSelectedImage().getAbsolutePath();
                    // A one-element array gives the inner runnables a final reference to share.
                    final File[] files = new File[1];
                    files[0] = new File(socialPhotoPath);

                    final File file = files[0];
                    // Fix the orientation and size of the photo off the main thread before tweeting it
                    Thread fixOrientationThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.getCorrectRotatedImage(file);
                                Utils.compressImage(file);


                            } catch (Exception e) {
                                e.printStackTrace();
                                LoggingController.appendLog("PostOnTwitter", e.getMessage());
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TwitterController.getInstance(context).publish(etSocialPost.getText().toString(), files, onTwitterUpdateStatusListener);
                                }
                            });
                        }
                    });
                    fixOrientationThread.start();


                } else if (isSharePhoto && imageUrl != null) {
                    // Refreshes the preview and missionResultImage. Meanwhile the worker thread
                    // downloads the image with Picasso's blocking get(), which Picasso forbids on
                    // the main thread, and writes it to the "twitter" cache file. If that fails,
                    // files[0] stays null and the tweet is still published.
                    loadResultImage(imageUrl);
                    final File[] files = new File[1];
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = PicassoManager.getInstance().load(imageUrl).get();
                                files[0] = new File(context.getCacheDir(), "twitter");
                                files[0].createNewFile();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                byte[] bitmapdata = bos.toByteArray();
                                FileOutputStream fos = new FileOutputStream(files[0]);
                                fos.write(bitmapdata);
                                fos.flush();
                                fos.close();
                            } catch (Exception e) {

                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TwitterController.getInstance(context).publish(etSocialPost.getText().toString(), files, onTwitterUpdateStatusListener);
                                }
                            });
                        }
                    }).start();
                }
                else {
                    String message = etSocialPost.getText().toString();

                    // For video, website and coupon tasks, a selected video is attached and the
                    // method returns because publishing has started. Otherwise the task URL is
                    // appended on a new line, e.g. "Great #tag" plus a newline and the URL. All
                    // remaining tasks tweet the text alone.
                    if ("share_video".equals(selectedTask.getDetails().getType()) || "share_website".equals(selectedTask.getDetails().getType()) || "share_coupon".equalsIgnoreCase(selectedTask.getDetails().getType())) {

                        if (selectedVideo != null) {

                            File[] files = {selectedVideo};

                            TwitterController.getInstance(context).publish(message, files, onTwitterUpdateStatusListener);
                            return;
                        } else {
                            message += "\n" + selectedTask.getDetails().getUrl();
                        }
                    }

                    TwitterController.getInstance(context).publish(message, onTwitterUpdateStatusListener);

                }
            }
        } else {
            // The mission result bitmap is written to the "twitter" cache file on the calling
            // thread. A missing bitmap or a write failure leaves files[0] null while still
            // publishing. When imageUrl is null, nothing is tweeted and no spinner appears.
            if (imageUrl != null) {
                progressDialog = UIUtils.showProgressDialog(context);
                File[] files = new File[1];
                try {
                    Bitmap bitmap = missionResultImage;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    files[0] = new File(context.getCacheDir(), "twitter");
                    files[0].createNewFile();
                    byte[] bitmapdata = bos.toByteArray();
                    FileOutputStream fos = new FileOutputStream(files[0]);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {

                }

                TwitterController.getInstance(context).publish(etSocialPost.getText().toString(), files, onTwitterUpdateStatusListener);

            }
        }
    }

    /**
     * Reports a mission-result share to the server, and does nothing without registration data.
     * The user mission id is parsed to an int, with -1 when unset. The platform name is
     * lowercased, so "GooglePlus" is sent as "googleplus". The spinner closes before the request
     * because the dialog may already be dismissed when the response arrives.
     */
    private void submitSharedMissionResultPostId(final String postId) {
        RegisterDeviceResponse registerDeviceResponse = DeviceController.getRegisterDeviceData(getContext());
        if (registerDeviceResponse != null) {
            String apiKey = registerDeviceResponse.getApiKey();
            Integer userMissionIdInt = -1;
            if (this.userMissionId != null) {
                userMissionIdInt = Integer.valueOf(this.userMissionId);
            }
            MissionParams missionParams = Utils.initMissionParams(apiKey, "shared", 0, http.HttpMethod.POST, UserController.getUser(getContext()).getAccessToken(), userMissionIdInt, TasksController.getCurrentMissionId(), null);
            SharedParams sharedParams = new SharedParams();
            sharedParams.setSocialPlatform(selectedSocialNetwork.toLowerCase());
            sharedParams.setSocialPostId(postId);

            // The scratch id from the Bundle is sent only when the result was scratched; otherwise
            // it is sent as null.
            if (isScratched) {
                sharedParams.setScratchId(scratchMissionId);
            } else {
                sharedParams.setScratchId(null);
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            new SharedAsyncTask(context, null) {
                @Override
                public void onResult(HttpResponse<NotificationResponse> sharedResponse) {

                    if (sharedResponse.getResult().equals("success")) {

                    }

                    // The server picks the feedback: "popup" opens a JoinedClubDialog and "toast"
                    // shows the message in green. Both run on the host context, not on this
                    // dialog.
                    if (sharedResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                        JoinedClubDialog joinedClubDialog = new JoinedClubDialog(context, sharedResponse.getData());
                        joinedClubDialog.show();
                    } else if (sharedResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                        UIUtils.showToast(context, sharedResponse.getData().getNotification().getMessage(), R.color.green_toast);
                    }

                }
            }.execute(missionParams, sharedParams);
        }
    }

    /**
     * Twitter only. It keeps the hardwired text in the field. The listener is removed while the
     * field is edited here, so these edits do not re-enter the watcher. If the text no longer
     * contains hardwire, the field is reset to it with one leading space and the cursor at 0.
     * Example: "#tag " becomes " #tag". Otherwise the cursor moves to the last occurrence of
     * hardwire.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (selectedSocialNetwork.equals("twitter")) {
            etSocialPost.removeTextChangedListener(this);

            String text = etSocialPost.getText().toString();
            if (!text.contains(this.hardwire)) {

                hardwire = hardwire.trim();
                hardwire = " " + hardwire;
                etSocialPost.setText(hardwire);
                etSocialPost.setSelection(0);
            } else {
                etSocialPost.setSelection(etSocialPost.getText().toString().lastIndexOf(this.hardwire));
            }

            etSocialPost.addTextChangedListener(this);
        }

    }

    /**
     * The counter shows "n/140" for Twitter and a bare count for other networks. Both post buttons
     * are enabled only while the field is non-empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (selectedSocialNetwork.equals("twitter")) {
            tvTextLimit.setText(s.length() + "/" + CHARS_MAX_LENGTH);
        } else {
            tvTextLimit.setText("" + s.length());
        }

        if (etSocialPost.getText().length() > 0) {
            btnWritePostTweet.setEnabled(true);
            tvPost.setEnabled(true);
        } else {
            btnWritePostTweet.setEnabled(false);
            tvPost.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Must be set before show, because onShow reads it to choose the mode and the network.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setUserMissionId(String userMissionId) {
        this.userMissionId = userMissionId;
    }

    /**
     * Setter despite its name. It must be called before show for the photo branches in setup and
     * posting to apply.
     */
    public void isSharePhoto(boolean isSharePhoto) {

        this.isSharePhoto = isSharePhoto;
    }

    /**
     * Runs the full setup on every show, so showing the dialog again rebuilds the layout from the
     * current arguments.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        initTask();
    }

    /**
     * Closes the spinner and the dialog, and logs the reason when it is present.
     */
    public void onFail(String reason) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (reason != null) {
            LoggingController.appendLog("SocialShareDialogOnFail", reason);
        }
        dismiss();
    }

    /**
     * Same cleanup as onFail, logging the throwable's message when it has one.
     */
    public void onException(Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (throwable.getMessage() != null) {
            LoggingController.appendLog("SocialShareDialogOnException", throwable.getMessage());
        }
        dismiss();
    }

    public File getSelectedImage() {
        return selectedImage;
    }

    public void setSelectedImage(File selectedImage) {
        this.selectedImage = selectedImage;
    }

    public void setSelectedVideo(File selectedVideo) {
        this.selectedVideo = selectedVideo;
    }

    /**
     * Registered only between onStart and onStop, so publish, error and cancel events reach the
     * dialog only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only while the dialog is showing and its activity is not finishing. A "photo" result
     * takes the album privacy route; any other type takes the post privacy route. An empty post id
     * only closes the spinner, and the dialog stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishSuccessfulEvent(PublishSuccessfulEvent event) {
        if (!TextUtils.isEmpty(event.result.getPostId())) {
            if (this.isShowing() && !((Activity) context).isFinishing()) {
                selectedValue = event.result.getPostId();
                if (event.type.equalsIgnoreCase("photo")) {
                    getPhotoPostPrivacy(event.result.getPostId());
                } else {
                    getPostPrivacy(event.result.getPostId());
                }
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Any Facebook error closes the spinner and is shown as an alert, while the dialog stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        handleFacebookException(event.error);
    }

    /**
     * A cancelled Facebook login closes the spinner and the whole dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookLoginCancleEvent(FacebookLoginCancleEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismiss();
    }

    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
