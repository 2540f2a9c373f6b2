/*
 * Runs one social-share task: the task's first TaskData item is shown as a source-post card, and
 * tapping the share row either opens a SocialShareDialog (facebook_post tasks) or retweets the
 * source tweet (tweet tasks), first opening a Twitter auth dialog when no Twitter data is stored.
 * Results come back through the dialog's dismiss callback, a retweet worker thread that posts to a
 * main-thread Handler, or EventBus login events; the success paths put a value in selectedValue,
 * enable the save button and may swap in the after-share card. Saving packs post_id, userName and
 * userImage into a JSON string, which showSavedAnswer parses back when the task is shown again.
 * EventBus registration follows the user-visible hint, so login and Facebook error events reach
 * this fragment only while it is the visible page.
 */
package ui.fragments.tasks;

import Controllers.FacebookControllerNew;
import Controllers.LoggingController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.LoginSuccessfulEvent;

import interfaces.OnTwitterUpdateStatusListener;

import java.util.ArrayList;

import manager.PicassoManager;

import models.TaskData;
import models.TaskDetails;
import models.User;
import models.UserTaskAnswer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import twitter4j.Status;
import twitter4j.TwitterException;

import ui.activity.TasksListActivity;
import ui.dialogs.SocialShareDialog;
import ui.dialogs.TwitterAuthDialog;
import ui.dialogs.ViewSocialPostDialog;

import utils.CoreUtils;

public class TaskViewSocialShareFragment extends TasksSocialBaseFragmentNew implements View.OnClickListener, DialogInterface.OnDismissListener, PopupWindow.OnDismissListener {
    /**
     * HTTP status code that retweet's error handler compares with
     * TwitterException.getStatusCode().
     */
    private static final int ALREADY_RETWEETED = 403;
    /**
     * Not injected by ButterKnife; initLayout looks it up so it is set before displayTaskDetails
     * writes the question into it.
     */
    protected TextViewExpandableAnimation tvTaskQuestion;
    @BindView(R.id.tvViewSharePost)
    protected TextView tvViewSharePost;
    /**
     * Card with the source post and share row; it is hidden once a share is recorded or restored.
     */
    @BindView(R.id.relativeLayoutViewAndShare)
    protected RelativeLayout relativeLayoutViewAndShare;
    @BindView(R.id.rlShareTask)
    protected RelativeLayout rlShareTask;
    @BindView(R.id.ivShareSocialThumb)
    protected ImageView ivShareSocialThumb;
    @BindView(R.id.tvsharetext)
    protected TextView tvsharetext;
    @BindView(R.id.ivShareImagePost)
    protected ImageView ivShareImagePost;
    @BindView(R.id.ivWebImagePostDone)
    protected ImageView ivWebImagePostDone;
    @BindView(R.id.ivUserThumbPost)
    protected ImageView ivUserThumbPost;
    @BindView(R.id.ivUserThumbPostDone)
    protected ImageView ivUserThumbPostDone;
    @BindView(R.id.ivTimeThumbPost)
    protected ImageView ivTimeThumbPost;
    @BindView(R.id.ivTimeThumbPostDone)
    protected ImageView ivTimeThumbPostDone;
    @BindView(R.id.tvUserNamePost)
    protected TextView tvUserNamePost;
    @BindView(R.id.tvUserNamePostDone)
    protected TextView tvUserNamePostDone;
    @BindView(R.id.tvPostTime)
    protected TextView tvPostTime;
    @BindView(R.id.tvPostTimeAfterShare)
    protected TextView tvPostTimeAfterShare;
    @BindView(R.id.tvPostTimeDone)
    protected TextView tvPostTimeDone;
    @BindView(R.id.tvWebPostData)
    protected TextView tvWebPostData;
    @BindView(R.id.tvWebPostDataDone)
    protected TextView tvWebPostDataDone;
    @BindView(R.id.tvShareDone)
    protected TextView tvShareDone;
    /**
     * After-share card; showSavedAnswer and customizeShareUI make it visible in place of
     * relativeLayoutViewAndShare.
     */
    @BindView(R.id.rvAfterShareAndView)
    protected RelativeLayout rvAfterShareAndView;
    @BindView(R.id.ivUserThumbAfterShare)
    protected ImageView ivUserThumbAfterShare;
    @BindView(R.id.tvUserNameAfterShare)
    protected TextView tvUserNameAfterShare;
    @BindView(R.id.relativeLayoutWebUploadDataAfterShare)
    protected RelativeLayout relativeLayoutWebUploadDataAfterShare;
    @BindView(R.id.ivDone)
    protected ImageView ivDone;
    @BindView(R.id.tvDone)
    protected TextView tvDone;
    /**
     * Block that customizeShareUI slides into place, after which the done icon and text fade in.
     */
    @BindView(R.id.rvPostShareDone)
    protected RelativeLayout rvPostShareDone;
    @BindView(R.id.tvYourPostAfterShare)
    protected TextView tvYourPostAfterShare;
    private boolean isShareOnFacebbokAndTwitter = false;
    /**
     * Created on the main thread in onCreateView; tweet and retweet callbacks post through it so
     * their UI updates run on that thread.
     */
    private Handler handler;
    /**
     * Kept as a field because retweet's result runnables, not the method that shows it, dismiss
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Network whose share dialog is open; while non-null, onDismiss waits for a successful share,
     * and when null it routes to onDismissViewPost.
     */
    private String selectedShareSocialNetwork;
    private ViewSocialPostDialog viewSocialPostDialog;
    /**
     * Per-network results set by onSharedSuccessfully; once both are non-empty they are combined
     * into one selectedValue.
     */
    private String facebookSelectedValue = "";
    private String twitterSelectedValue = "";
    /**
     * Value saved as post_id; it starts as "0" and is replaced by a tweet or retweet id, a share
     * dialog value, "1" from onDismissViewPost, or the saved answer.
     */
    private String selectedValue = "0";
    /**
     * True only when showSavedAnswer found no stored answer; passed to saveAndMoveForward on the
     * first save and then cleared, so later saves pass false.
     */
    private boolean incrementProgress;
    /**
     * Name and picture of the sharing user, taken from the share dialog or the saved JSON and
     * written back into the saved answer.
     */
    private String userName;
    private String userImage;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call runs first; rootView is then replaced by this fragment's own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_view_social_new, container, false);
        // Binding must precede initLayout, displayTaskDetails and setFonts, since all three touch
        // bound views.
        ButterKnife.bind(this, rootView);
        initLayout();
        displayTaskDetails();
        setFonts();
        // Created after displayTaskDetails; only tweet and retweet use it, and they run only after
        // a user action.
        handler = new Handler();
        viewSocialPostDialog = new ViewSocialPostDialog(getActivity());


        return rootView;
    }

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
        // Checked because the fragment can be destroyed while unregistered, for example after it
        // was hidden.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // Arabic locales get the Arabic medium/light faces; every other language gets medium/news
        // faces for the same set of views.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvViewSharePost.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUserNamePost.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvPostTime.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvWebPostData.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvsharetext.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvShareDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvPostTimeAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvUserNamePostDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvWebPostDataDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.MEDIUM));
            tvPostTimeDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            tvViewSharePost.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUserNamePost.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvPostTime.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvWebPostData.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvsharetext.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvShareDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvYourPostAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvUserNameAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvPostTimeAfterShare.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvUserNamePostDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvWebPostDataDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
            tvPostTimeDone.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));

        }

    }

    @Override
    protected void initLayout() {
        // Question, task type, skip and save views are looked up by id rather than bound, and this
        // fragment handles their clicks in onClick.
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save stays disabled and grey until enableSaveButton or showSavedAnswer turns it on.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    protected void displayTaskDetails() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        if (userAnswers.size() > 0 && !(userAnswers.get(0).getOptionsIdOrValue().equals("-1"))) {
        }
        tvTaskQuestion.setText(selectedTask.getQuestion());

        tvTaskType.setText(selectedTask.getType());
        // Skip is made visible only when skippable equals "1"; otherwise it keeps its visibility
        // from the layout.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        // Cached in the inherited field; onDismiss tests it for null before routing.
        taskDetails = selectedTask.getDetails();

        // Only the first data item is shown, so the data list must hold at least one item.
        if (taskDetails != null && taskDetails.getData() != null) {

            tvUserNamePost.setText(taskDetails.getData().get(0).getUserName());
            PicassoManager.getInstance().load(taskDetails.getData().get(0).getProfilePic()).fit().into(ivUserThumbPost);
            tvPostTime.setText(taskDetails.getData().get(0).getDate());
            tvWebPostData.setText(taskDetails.getData().get(0).getPostText());
            PicassoManager.getInstance().load(taskDetails.getData().get(0).getThumbnail()).fit().into(ivShareImagePost);

            //set image to change when selecting task based on the share type
            if (selectedTask.getDetails().getType().equals("facebook_post")) {

                // The tag records the network on the share row; only the tweet branch also
                // recolours the row.
                rlShareTask.setTag(FACEBOOK);
                tvsharetext.setText(getResources().getString(R.string.share_on_facebook));
                Drawable icon;
                // Below API 23 the vector icon is inflated through VectorDrawableCompat; from API
                // 23 on, Resources.getDrawable with the theme is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    icon = VectorDrawableCompat.create(getResources(), R.drawable.post_facebook, getContext().getTheme());
                } else {
                    icon = getResources().getDrawable(R.drawable.post_facebook, getContext().getTheme());
                }
                ivShareSocialThumb.setImageDrawable(icon);

            } else if (selectedTask.getDetails().getType().equals("tweet")) {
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

        // Init question urls
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        // showSavedAnswer runs last so a restored share can replace the pre-share card that was
        // just filled.
        showBonusPoints();
        showSavedAnswer();
    }

    // Click on Share my task
    @OnClick(R.id.rlShareTask)
    public void shareSocialTask() {
        // facebook_post goes straight to the share flow; tweet needs stored Twitter data first,
        // otherwise the auth dialog opens, and onLoginSuccessfulEvent later clicks this row again;
        // other types do nothing.
        if (selectedTask.getDetails().getType().equals("facebook_post")) {
            viewAndShareSocialPost("facebook");
        } else if (selectedTask.getDetails().getType().equals("tweet")) {
            if (UserController.getTwitterData(getActivity()) != null) {
                viewAndShareSocialPost("twitter");
            } else {
                connectTwitter();
            }
        }
    }


    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // A stored value of "-1" counts as no answer, which leaves incrementProgress true for the
        // first save.
        if (userAnswers.size() > 0 && !(userAnswers.get(0).getOptionsIdOrValue().equals("-1"))) {
            enableSaveButton();

            // The JSON has the keys written by onClick for btnSave.
            String json = userAnswers.get(0).getOptionsIdOrValue();
            CoreUtils.printLog("data", json);
            try {
                // getString throws when a key is missing; the empty catch swallows it, so the
                // after-share card is not shown, although the save button was already enabled.
                JSONObject jsonObject = new JSONObject(json);
                userImage = jsonObject.getString("userImage");
                userName = jsonObject.getString("userName");
                selectedValue = jsonObject.getString("post_id");
                // A non-empty post_id restores the after-share card with the same content
                // customizeShareUI fills, but without the animation.
                if (!TextUtils.isEmpty(selectedValue)) {
                    PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
                    PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getThumbnail()).fit().into(ivWebImagePostDone);
                    PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getProfilePic()).fit().into(ivUserThumbPostDone);
                    tvUserNamePostDone.setText(selectedTask.getDetails().getData().get(0).getUserName());
                    tvUserNameAfterShare.setText(userName);
                    tvPostTimeDone.setText(selectedTask.getDetails().getData().get(0).getDate());
                    tvWebPostDataDone.setText(selectedTask.getDetails().getData().get(0).getPostText());

                    relativeLayoutViewAndShare.setVisibility(View.GONE);

                    rvAfterShareAndView.setVisibility(View.VISIBLE);


                    btnSave.setEnabled(true);

                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                    rvAfterShareAndView.setVisibility(View.VISIBLE);


                }
            } catch (Exception e) {
            }
            // With no share dialog pending, this reaches onDismissViewPost when taskDetails is
            // set; for the facebook, twitter and instagram detail types it sets selectedValue to
            // "1".
            onDismiss(null);
        } else {
            // No usable saved answer, so the first save should count toward mission progress.
            incrementProgress = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Stays empty if building the JSON throws, and that empty string is then saved.
                String json = "";
                JSONObject answer = new JSONObject();
                try {
                    // Keys must match those read in showSavedAnswer; under org.json a null
                    // userName or userImage removes its key, so the reload hits the swallowed
                    // exception there.
                    answer.put("post_id", selectedValue);
                    answer.put("userName", userName);
                    answer.put("userImage", userImage);
                    json = answer.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveAndMoveForward(selectedTask, json, userMissionId, incrementProgress);
                // Cleared after the first save so progress is counted once per fragment instance.
                incrementProgress = false;

                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
        }
    }

    /**
     * Facebook opens the share dialog when logged in and otherwise requests publish permission;
     * Twitter shows a progress dialog, then retweets for tweet tasks and otherwise publishes a new
     * tweet.
     */
    private void viewAndShareSocialPost(String socialNetwork) {
        TaskDetails taskDetails = selectedTask.getDetails();

        if (taskDetails != null && taskDetails.getData() != null) {
            TaskData taskData = taskDetails.getData().get(0);
            if (socialNetwork.equals("facebook")) {
                if (new FacebookControllerNew(getActivity()).isLogin())
                    openShareSocialPostDialog(socialNetwork);
                else
                    new FacebookControllerNew(getActivity()).requestPublishActionPermission();
            } else if (socialNetwork.equals("twitter")) {
                // Shown before the network call; the runnables in retweet or tweet dismiss it on
                // both success and failure.
                progressDialog = UIUtils.showProgressDialog(getActivity());
                if (selectedTask.getDetails().getType().equals("tweet")) {
                    retweet();
                } else {

                    tweet(progressDialog, taskData);
                }
            }
        }
    }

    private void connectTwitter() {
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
        twitterAuthDialog.show();
    }

    /**
     * Publishes the task's post; the id of the new status becomes selectedValue and the save
     * button is enabled, while a failure shows the reason in a toast.
     */
    private void tweet(final ProgressDialog pd, TaskData taskData) {
        TwitterController.getInstance(getActivity()).publish(taskData, new OnTwitterUpdateStatusListener() {
            @Override
            public void onSuccess(final Status status) {
                // Listener callbacks go through the handler so dismissing the dialog and touching
                // views happen on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        enableSaveButton();
                        selectedValue = String.valueOf(status.getId());

                        pd.dismiss();

                    }
                });
            }

            @Override
            public void onFail(final String reason) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        UIUtils.showToast(getActivity(), reason);
                    }
                });
            }
        });
    }

    /**
     * The retweet call runs on a new thread; every UI step is posted back through the handler.
     */
    private void retweet() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    String tweetId = selectedTask.getDetails().getData().get(0).getId();
                    Status retweet = TwitterController.getInstance(getActivity()).retweet(tweetId);
                    Log.v("SolnoVel", "Retweeted");
                    if (retweet != null) {
                        // Written on the worker thread; a null result keeps the previous
                        // selectedValue.
                        selectedValue = String.valueOf(retweet.getId());
                    }
                    // Computed on the worker thread so the posted runnable only reads a final
                    // value.
                    final boolean retweeted = retweet != null && retweet.isRetweeted();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Counts as a dialog share only when a SocialShareDialog was opened
                            // earlier in this fragment; otherwise the retweet just enables saving.
                            if (retweeted && socialShareDialog != null && selectedShareSocialNetwork != null) {
                                onSharedSuccessfully(socialShareDialog);
                            }
                            // Runs whenever retweet returned without throwing, including a null
                            // status.
                            enableSaveButton();
                        }
                    });
                } catch (TwitterException | IllegalStateException e) {
                    e.printStackTrace();
                    LoggingController.appendLog("RetweetException", e.getMessage());
                    final Exception finalE = e;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage;

                            // Twitter errors use the API error message; an IllegalStateException
                            // uses its own message.
                            if (finalE instanceof TwitterException) {
                                errorMessage = ((TwitterException) finalE).getErrorMessage();

                                if (((TwitterException) finalE).getStatusCode() == ALREADY_RETWEETED) {
                                }

                            } else {
                                errorMessage = finalE.getMessage();
                            }
                            Log.v("SolnoVel", "TwitterException " + errorMessage);
                            progressDialog.dismiss();
                            // Shows an OK-only alert with an empty title; the user's only action
                            // is to close it.
                            UIUtils.showOkAlertDialog(getActivity(), "", errorMessage, new MaterialDialog.SimpleCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The network is recorded before the activity checks, so it stays set even when no dialog can
     * be shown.
     */
    private void openShareSocialPostDialog(String socialNetwork) {
        selectedShareSocialNetwork = socialNetwork;
        Activity activity = Utils.getCurrentActivity();
        // The dialog is built on the current activity only when it is a TasksListActivity that is
        // not finishing; in any other case nothing is shown.
        if (activity != null && !activity.isFinishing() && activity instanceof TasksListActivity) {
            socialShareDialog = new SocialShareDialog(activity);
            socialShareDialog.setUserMissionId(userMissionId);
            Bundle args = new Bundle();
            args.putSerializable("SelectedShareSocialTask", selectedTask);
            args.putString("SelectedSocialNetwork", socialNetwork);
            // Setting this fragment as the dismiss listener routes the dialog's result into
            // onDismiss(DialogInterface).
            socialShareDialog.setOnDismissListener(this);
            socialShareDialog.setArguments(args);
            socialShareDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (taskDetails != null) {
            if (selectedShareSocialNetwork != null) {
                if (dialog instanceof SocialShareDialog) {
                    SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
                    // An unsuccessful close leaves selectedShareSocialNetwork set, so the next
                    // dismiss is still handled as a pending share.
                    if (socialShareDialog.isSharedSuccessfully()) {
                        onSharedSuccessfully(socialShareDialog);
                        selectedShareSocialNetwork = null;
                    }
                }
            } else {
                onDismissViewPost();
            }
        }
    }

    /**
     * taskDetails must be non-null; onDismiss(DialogInterface) checks it, but the popup dismiss
     * callback calls this directly.
     */
    private void onDismissViewPost() {
        if (taskDetails.getType().equals("facebook")) {
            if (!selectedValue.equals("up") || !selectedValue.equals("down")) {
                selectedValue = "1";

            }

            // Task type "24" leaves the save button as it is; every other type enables it.
            if (!selectedTask.getTypeId().equals("24"))
                enableSaveButton();
        } else if (taskDetails.getType().equals("twitter")) {
            if (!selectedValue.equals("up") || !selectedValue.equals("down")) {
                selectedValue = "1";

            }

            if (!selectedTask.getTypeId().equals("24"))
                enableSaveButton();
        } else if (taskDetails.getType().equals("instagram")) {
            if (!selectedValue.equals("up") || !selectedValue.equals("down")) {
                selectedValue = "1";

            }

            if (!selectedTask.getTypeId().equals("24"))
                enableSaveButton();
        } else if (taskDetails.getType().equals("facebook_post")) {
        } else if (taskDetails.getType().equals("tweet")) {
        }
    }

    /**
     * Example: a Facebook share returning "111" gives facebookSelectedValue "111" and
     * selectedValue "111"; a later Twitter share returning "222" makes selectedValue "[111,222]".
     * Saving is enabled in both cases.
     */
    private void onSharedSuccessfully(SocialShareDialog socialShareDialog) {
        // The flag is reset first so a later dismiss of the same dialog does not record the share
        // twice.
        socialShareDialog.setSharedSuccessfully(false);
        selectedValue = socialShareDialog.getSelectedValue();
        // Any network other than "facebook" fills the Twitter slot.
        if (selectedShareSocialNetwork.equals("facebook")) facebookSelectedValue = selectedValue;
        else twitterSelectedValue = selectedValue;
        if (!facebookSelectedValue.isEmpty() && !twitterSelectedValue.isEmpty())
            enableSaveButton();
        if (!facebookSelectedValue.isEmpty() && !twitterSelectedValue.isEmpty())
            selectedValue = "[" + facebookSelectedValue + "," + twitterSelectedValue + "]";
        enableSaveButton();
        customizeShareUI();

    }

    private void customizeShareUI() {
        // Reads from the inherited socialShareDialog field that openShareSocialPostDialog set, not
        // from the dialog passed to onSharedSuccessfully.
        userName = socialShareDialog.getUserName();
        userImage = socialShareDialog.getUserPic();
        PicassoManager.getInstance().load(userImage).fit().into(ivUserThumbAfterShare);
        PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getProfilePic()).fit().into(ivUserThumbPostDone);
        PicassoManager.getInstance().load(selectedTask.getDetails().getData().get(0).getThumbnail()).fit().into(ivWebImagePostDone);
        tvUserNamePostDone.setText(selectedTask.getDetails().getData().get(0).getUserName());
        tvUserNameAfterShare.setText(userName);
        tvPostTimeDone.setText(selectedTask.getDetails().getData().get(0).getDate());
        tvWebPostDataDone.setText(selectedTask.getDetails().getData().get(0).getPostText());

        relativeLayoutViewAndShare.setVisibility(View.GONE);

        rvAfterShareAndView.setVisibility(View.VISIBLE);


        btnSave.setEnabled(true);

        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        rvAfterShareAndView.setVisibility(View.VISIBLE);

        // The done icon and text start invisible and appear only when the card's slide ends.
        ivDone.setAlpha(0);
        tvDone.setAlpha(0);
        // Moves the card from 60% of its own height below its place up to its layout position over
        // 800 ms.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(800);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        rvPostShareDone.startAnimation(animation);
        // The listener is set after startAnimation but within the same main-thread call, before
        // the next frame draws the animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // The slide ends at the layout position, so clearing the kept fill causes no jump.
                rvPostShareDone.clearAnimation();

                // Icon and text fade in over 400 ms while one shared animation slides them up from
                // 40% of their height over 800 ms.
                ivDone.animate().alpha(1).setDuration(400).start();
                tvDone.animate().alpha(1).setDuration(400).start();

                Animation slideUp = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.4f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                slideUp.setDuration(800);
                slideUp.setFillAfter(true);
                slideUp.setFillEnabled(true);
                ivDone.startAnimation(slideUp);
                tvDone.startAnimation(slideUp);


            }
        });
    }

    /**
     * The enabled state is always set; the colour needs getResources, which requires the fragment
     * to be attached, because posted callbacks can run after detach.
     */
    private void enableSaveButton() {
        btnSave.setEnabled(true);
        if (isAdded() && getActivity() != null) {
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        }
    }

    /**
     * Forwards the failure to the open share dialog; nothing happens when no dialog was created.
     */
    public void onFail(String reason) {
        if (socialShareDialog != null) socialShareDialog.onFail(reason);
    }

    public void onException(Throwable throwable) {
        if (socialShareDialog != null) socialShareDialog.onException(throwable);
    }

    /**
     * The user type's enum name in lower case becomes the network key; a constant named FACEBOOK
     * would give "facebook", which onSharedSuccessfully compares against.
     */
    public void onLogin(User user) {
        openShareSocialPostDialog(user.getUserType().name().toLowerCase());
    }

    @Override
    public void onDismiss() {
        onDismissViewPost();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessfulEvent(LoginSuccessfulEvent loginSuccessfulEvent) {
        rlShareTask.performClick();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent facebookExceptionEvent) {
        UIUtils.showToast(getActivity(), facebookExceptionEvent.error.getLocalizedMessage());
    }
}
