/*
 * Shows a task that asks the user to open a website and then share it on Facebook or Twitter, and
 * saves the shared post as the task answer. displayTaskDetails fills the page from selectedTask
 * and restores any saved answer from the local database. visitWebsite opens the link and marks it
 * visited, shareTaksOnSocial opens the share dialog once the site is visited, and onDismiss takes
 * the shared post's details when that dialog closes. The Save button writes them as JSON through
 * saveAndMoveForward. selectedValue is the state these steps share: "0" before a visit, "1" after
 * one, or the value the share dialog returns.
 */
package ui.fragments.tasks;

import Controllers.FacebookControllerNew;
import Controllers.UserController;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.FacebookLoginCancleEvent;
import eventbus.event.LoginSuccessfulEvent;

import java.util.ArrayList;

import manager.PicassoManager;

import models.MediaFile;
import models.UserTaskAnswer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.dialogs.SocialShareDialog;
import ui.dialogs.TwitterAuthDialog;
import ui.dialogs.WebViewDialog;

import utils.CoreUtils;

public class TaskViewWebsiteAndShareOnSocialFragment extends TasksSocialBaseFragmentNew implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Looked up in initLayout with findViewById rather than bound by ButterKnife, so it is null
     * until initLayout runs.
     */
    protected TextViewExpandableAnimation tvTaskQuestion;
    /**
     * Holds "0" until visitWebsite sets "1"; after a successful share or a restored answer it
     * holds that post id. Save accepts any value except empty or "0", while sharing needs exactly
     * "1".
     */
    private String selectedValue = String.valueOf("0");
    @BindView(R.id.rlShareTask)
    protected RelativeLayout rlShareTask;
    @BindView(R.id.relativeLayoutViewAndShare)
    protected RelativeLayout relativeLayoutViewAndShare;
    @BindView(R.id.tvViewShareWeb)
    protected TextView tvViewShareWeb;
    @BindView(R.id.textViewWebHeading)
    protected TextView textViewWebHeading;
    @BindView(R.id.textViewWebLink)
    protected TextView textViewWebLink;
    @BindView(R.id.ivPhoto)
    protected ImageView ivPhoto;
    @BindView(R.id.tvViewStatus)
    protected TextView tvViewStatus;
    @BindView(R.id.tvsharetext)
    protected TextView tvsharetext;
    @BindView(R.id.tvAddPhotoDone)
    protected TextView tvAddPhotoDone;
    @BindView(R.id.rlShareWebdata)
    protected RelativeLayout rlShareWebdata;
    @BindView(R.id.rvWebShareDone)
    protected RelativeLayout rvWebShareDone;
    @BindView(R.id.tvDone)
    protected TextView tvDone;
    @BindView(R.id.ivDone)
    protected ImageView ivDone;
    @BindView(R.id.tvYourPostAfterShare)
    protected TextView tvYourPostAfterShare;
    @BindView(R.id.rvAfterShareAndView)
    protected RelativeLayout rvAfterShareAndView;
    @BindView(R.id.ivShareSocialThumb)
    protected ImageView ivShareSocialThumb;
    @BindView(R.id.ivUserThumbAfterShare)
    protected ImageView ivUserThumbAfterShare;
    @BindView(R.id.tvUserNameAfterShare)
    protected TextView tvUserNameAfterShare;
    @BindView(R.id.tvPostTimeAfterShare)
    protected TextView tvPostTimeAfterShare;
    @BindView(R.id.tvWebPostDataAfterShare)
    protected TextView tvWebPostDataAfterShare;
    /**
     * These three describe the shared post; they are filled by onDismiss or showSavedAnswer and
     * written into the saved JSON under the keys userImage, userName and message.
     */
    private String userImage;
    private String userName;
    private String message;
    @BindView(R.id.ivWebImageAfterShare)
    protected ImageView ivWebImageAfterShare;
    @BindView(R.id.tvWebHeadAfterShare)
    protected TextView tvWebHeadAfterShare;
    @BindView(R.id.tvWebLinkAfterShare)
    protected TextView tvWebLinkAfterShare;
    @BindView(R.id.tvWebViewStatusAfterShare)
    protected TextView tvWebViewStatusAfterShare;
    /**
     * True only when no saved answer existed at load. It is passed to saveAndMoveForward on the
     * first save and then cleared, so later saves in the same view pass false.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the base class is discarded; rootView is replaced by this task's
        // own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_website_share_view, container, false);
        // Binding must come before initLayout and displayTaskDetails, because both read the bound
        // views.
        ButterKnife.bind(this, rootView);
        initLayout();
        displayTaskDetails();
        // Fonts are applied last, after displayTaskDetails has set the texts.
        setFonts();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Registers only while the fragment is the visible page, so login results reach only the
        // task on screen.
        if (isVisibleToUser)
            EventBus.getDefault().register(this);
        else
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The check avoids calling unregister when the visibility hint already removed the
        // subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void setFonts() {
        // Both branches use the same weight mapping: MEDIUM becomes ARABIC_MEDIUM and NEWS becomes
        // ARABIC_LIGHT when the locale language is "ar".
        setFontBase();
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvViewShareWeb.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            textViewWebHeading.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            textViewWebLink.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvViewStatus.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvsharetext.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvPostTimeAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvWebPostDataAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvWebHeadAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvWebLinkAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvWebViewStatusAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvViewShareWeb.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            textViewWebHeading.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            textViewWebLink.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvViewStatus.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvsharetext.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvAddPhotoDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvPostTimeAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvWebPostDataAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvWebHeadAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvWebLinkAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvWebViewStatusAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    protected void initLayout() {
        // These views are looked up by hand; tvTaskType, tvSkip and btnSave are fields that this
        // class does not declare.
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled. showSavedAnswer or a successful share in onDismiss enables it and
        // turns it cyan.
        btnSave.setEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.white));
    }

    private void showSavedAnswer() {
        // Reads only the first answer stored for this task and mission. A stored value of "-1"
        // counts the same as having no answer.
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String json = userAnswers.get(0).getOptionsIdOrValue();
            // The stored value is the JSON that onClick builds for btnSave.
            CoreUtils.printLog("data", json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Each key is read only if present, so a missing key keeps the field's current
                // value, which is null on a fresh load.
                if (jsonObject.has("userImage"))
                    userImage = jsonObject.getString("userImage");
                if (jsonObject.has("userName"))
                    userName = jsonObject.getString("userName");
                if (jsonObject.has("message"))
                    message = jsonObject.getString("message");
                if (jsonObject.has("post_id"))
                    selectedValue = jsonObject.getString("post_id");
                // The after-share card appears only for a real post id. For example, a stored
                // post_id of "0" leaves the view-and-share layout showing, although Save was
                // already enabled above.
                if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {
                    PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
                    PicassoManager.getInstance().load(selectedTask.getDetails().getThumbnail()).fit().into(ivWebImageAfterShare);
                    tvWebHeadAfterShare.setText(selectedTask.getDetails().getTitle());
                    tvUserNameAfterShare.setText(userName);
                    tvWebPostDataAfterShare.setText(message);
                    tvWebLinkAfterShare.setText(selectedTask.getDetails().getUrl());
                    tvWebViewStatusAfterShare.setText(getResources().getString(R.string.web_post_viewed));
                    relativeLayoutViewAndShare.setVisibility(View.GONE);
                    rvAfterShareAndView.setVisibility(View.VISIBLE);
                    btnSave.setEnabled(true);
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    rvAfterShareAndView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any parse failure shows the exception message as a toast and leaves the fields
                // as far as they were filled.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // With no saved answer, the first save counts toward progress.
            incrementProgress = true;
        }

    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        // Skip stays in its layout default state unless the task's skippable flag is exactly "1".
        if (selectedTask.getSkippable().equals("1"))
            tvSkip.setVisibility(View.VISIBLE);
        taskDetails = selectedTask.getDetails();
        //Show the share button for the task's social network
        ArrayList<String> shareOn = taskDetails.getShareOn();
        // The share row is shown only when shareOn is non-null. If the list holds neither network,
        // the row is visible but has no tag, and shareTaksOnSocial then reads the tag as 0.
        if (shareOn != null) {
            rlShareTask.setVisibility(View.VISIBLE);
            // Facebook is checked first, so a list containing both networks gets the Facebook
            // button.
            if (shareOn.contains("facebook")) {

                // The tag records the chosen network; shareTaksOnSocial parses it back as an int
                // to pick the share path.
                rlShareTask.setTag(FACEBOOK);
                tvsharetext.setText(getContext().getResources().getString(R.string.share_on_facebook));
                Drawable icon;
                // Below Android M the vector icon is built with VectorDrawableCompat; from M the
                // framework loads it directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.post_facebook, getContext().getTheme());
                } else {
                    icon = getResources().getDrawable(R.drawable.post_facebook, getContext().getTheme());
                }
                ivShareSocialThumb.setImageDrawable(icon);
            } else if (shareOn.contains("twitter")) {

                rlShareTask.setTag(TWITTER);
                rlShareTask.setBackgroundColor(getResources().getColor(R.color.tw_cyan));
                tvsharetext.setText(getContext().getResources().getString(R.string.share_on_twitter));
                Drawable icon;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.post_twitter, getContext().getTheme());
                } else {
                    icon = getResources().getDrawable(R.drawable.post_twitter, getContext().getTheme());
                }
                ivShareSocialThumb.setImageDrawable(icon);
            }
        }
        textViewWebHeading.setText(selectedTask.getDetails().getTitle());
        textViewWebLink.setText(selectedTask.getDetails().getUrl());
        PicassoManager.getInstance().load(selectedTask.getDetails().getThumbnail()).fit().into(ivPhoto);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), this.tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        // Runs last so a restored answer can replace the default view-and-share layout set up
        // above.
        showSavedAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Shares the same test as the restored-answer check. The "1" set by visitWebsite
                // also passes, but a click here needs Save to be enabled first.
                if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {
                    String json = "";
                    JSONObject answer = null;
                    try {
                        // These keys must match the ones showSavedAnswer reads back.
                        answer = new JSONObject();
                        answer.put("post_id", selectedValue);
                        answer.put("userName", userName);
                        answer.put("userImage", userImage);
                        answer.put("message", message);
                        json = answer.toString();
                    } catch (JSONException e) {
                        // If building the JSON fails, json stays "" and is still passed to
                        // saveAndMoveForward.
                        e.printStackTrace();
                    }
                    saveAndMoveForward(selectedTask, json, userMissionId, incrementProgress);
                    // Cleared after saving so that tapping Save again does not pass true a second
                    // time.
                    incrementProgress = false;
                } else
                    Toast.makeText(getContext(), "Visit Website First", Toast.LENGTH_LONG).show();

                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            // These ids lead to the same visit as tvViewButton; this method handles them only if
            // they use this class as their click listener.
            case R.id.ivVisitWebsite:
            case R.id.btnVisitWebsite:
                visitWebsite();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.publishedPost)
    public void shareTaksOnSocial() {
        // Sharing needs selectedValue to be exactly "1", which only visitWebsite sets; a post id
        // taken from a share or a restored answer is rejected.
        if (!TextUtils.isEmpty(selectedValue) && selectedValue.equalsIgnoreCase("1")) {
            // A missing tag is read as 0 instead of being parsed.
            switch (rlShareTask.getTag() == null ? 0 : Integer.parseInt(rlShareTask.getTag().toString())) {
                case FACEBOOK:
                    shareWebsiteOnFacebook();
                    break;
                case TWITTER:
                    shareWebsiteOnTwitter();
                    break;
                default:
                    break;
            }
        } else
            Toast.makeText(getContext(), "Visit Website First", Toast.LENGTH_LONG).show();

    }

    private void shareWebsiteOnFacebook() {
        // When already logged in, the share dialog opens at once. Otherwise the row is disabled
        // while publish permission is requested, and the EventBus handlers below enable it again.
        if (new FacebookControllerNew(getActivity()).isLogin()) {
            showSocialShareDialog("facebook");
        } else {
            rlShareTask.setEnabled(false);
            new FacebookControllerNew(getActivity()).requestPublishActionPermission();
        }
    }

    private void showSocialShareDialog(String socialNetwork) {
        // The dialog is kept in a field and reports back through onDismiss, which reads its
        // result.
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetwork);
        socialShareDialog.setArguments(args);
        // If media was stored for this task and mission, the first file is offered to the dialog
        // as the image to share.
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        }
        socialShareDialog.show();
    }

    private void shareWebsiteOnTwitter() {
        // Stored Twitter data counts as being logged in; without it the row is disabled and the
        // Twitter auth dialog is shown.
        if (UserController.getTwitterData(getActivity()) != null) {
            showSocialShareDialog("twitter");
        } else {
            rlShareTask.setEnabled(false);
            connectTwitter();
        }
    }

    private void connectTwitter() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
        twitterAuthDialog.show();
    }


    @OnClick(R.id.tvViewButton)
    protected void visitWebsite() {
        // Without a URL nothing happens, and selectedValue stays as it was.
        if (selectedTask.getDetails().getUrl() != null) {
            // The site counts as visited once the dialog is opened, even if the user closes it
            // straight away.
            selectedValue = "1";
            WebViewDialog webViewDialog = new WebViewDialog(getActivity());
            // Dismissing this dialog also calls onDismiss, which ignores every dialog except
            // SocialShareDialog.
            webViewDialog.setOnDismissListener(this);
            Bundle args = new Bundle();
            args.putString("Link", selectedTask.getDetails().getUrl());
            webViewDialog.setArguments(args);
            webViewDialog.show();
            tvViewStatus.setText(getResources().getString(R.string.web_post_viewed));
            tvViewStatus.setTextColor(getResources().getColor(R.color.fb_gray));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            // A share that was cancelled or failed leaves the state unchanged.
            if (socialShareDialog.isSharedSuccessfully()) {
                // The dialog's value replaces the "1", so Save accepts it as a post id and
                // shareTaksOnSocial no longer accepts it.
                selectedValue = socialShareDialog.getSelectedValue();
                userImage = socialShareDialog.getUserPic();
                userName = socialShareDialog.getUserName();
                message = socialShareDialog.getUserHirewire();
                PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
                PicassoManager.getInstance().load(selectedTask.getDetails().getThumbnail()).fit().into(ivWebImageAfterShare);
                tvWebHeadAfterShare.setText(selectedTask.getDetails().getTitle());
                tvUserNameAfterShare.setText(userName);
                tvWebPostDataAfterShare.setText(message);
                tvWebLinkAfterShare.setText(selectedTask.getDetails().getUrl());
                tvWebViewStatusAfterShare.setText(getResources().getString(R.string.web_post_viewed));
                relativeLayoutViewAndShare.setVisibility(View.GONE);
                rvAfterShareAndView.setVisibility(View.VISIBLE);
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                rvAfterShareAndView.setVisibility(View.VISIBLE);
                // The done icon and text start invisible and fade in after the card's slide ends.
                ivDone.setAlpha(0.0f);
                tvDone.setAlpha(0.0f);
                // Moves the done card from 0.6 of its own height below its place up to its final
                // position over 800 ms, and fill-after keeps it there.
                Animation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
                slide.setDuration(800);
                slide.setFillAfter(true);
                slide.setFillEnabled(true);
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
                        // The card's animation is cleared before the second stage starts. The icon
                        // and text then fade in over 400 ms while sliding up from 0.4 of their
                        // height.
                        rvWebShareDone.clearAnimation();
                        ivDone.animate().alpha(1.0f).setDuration(400).start();
                        tvDone.animate().alpha(1.0f).setDuration(400).start();
                        Animation slide = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
                        slide.setDuration(800);
                        slide.setFillAfter(true);
                        slide.setFillEnabled(true);
                        ivDone.startAnimation(slide);
                        tvDone.startAnimation(slide);
                    }
                });
            }
        }
    }

    /* GreenRobot EventBus */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessfulEvent(LoginSuccessfulEvent event) {
        // Enables the row again after a login and simulates a tap on it, so the user does not need
        // to tap again.
        rlShareTask.setEnabled(true);
        rlShareTask.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookLoginCancleEvent(FacebookLoginCancleEvent event) {
        // A cancelled Facebook login only enables the row again; no share is attempted.
        rlShareTask.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent event) {
        // Shows the Facebook error as a toast. The share row is not enabled again here.
        UIUtils.showToast(getActivity(), event.error.getLocalizedMessage());
    }

}
