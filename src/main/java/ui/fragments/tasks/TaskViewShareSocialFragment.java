/*
 * Drives one task screen whose job is viewing, rating, sharing, reposting or retweeting a social
 * post, depending on the task's type id and its details type. displayTaskDetails picks which rows,
 * icons and labels appear. showSavedAnswer then restores any stored answer. Clicks open a
 * view-post dialog, a SocialShareDialog, a Twitter auth dialog, or a background retweet. Each of
 * these paths ends by writing selectedValue and enabling Save, and saveAndMoveForward sends that
 * value on. The field selectedShareSocialNetwork tells onDismiss whether a closing dialog was a
 * share dialog or a view dialog. EventBus delivery follows the visibility hint.
 */
package ui.fragments.tasks;

import Controllers.FacebookControllerNew;
import Controllers.LoggingController;
import Controllers.TwitterController;
import Controllers.UserController;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.LoginSuccessfulEvent;

import interfaces.OnTwitterUpdateStatusListener;

import java.util.ArrayList;

import models.TaskData;
import models.TaskDetails;
import models.User;
import models.UserTaskAnswer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import twitter4j.Status;
import twitter4j.TwitterException;

import ui.activity.TasksListActivity;
import ui.dialogs.SocialShareDialog;
import ui.dialogs.TwitterAuthDialog;
import ui.dialogs.ViewSocialPostDialog;
import ui.fragments.TasksSocialBaseFragment;

/**
 * Handles clicks from its own views and acts as the dismiss listener for both dialog kinds. The
 * DialogInterface variant checks share results. The PopupWindow variant always treats the
 * dismissal as a finished post view.
 */
public class TaskViewShareSocialFragment extends TasksSocialBaseFragment implements View.OnClickListener,
        DialogInterface.OnDismissListener, PopupWindow.OnDismissListener {

    protected TextViewExpandableAnimation tvTaskQuestion;

    private ImageView ivViewShareSocial, ivRateUp, ivRateDown;
    private Button btnViewShareSocial, btnShareOnTwitter;
    /**
     * selectedValue is the answer handed to saveAndMoveForward and stays "0" until an action
     * replaces it. A null selectedShareSocialNetwork makes onDismiss treat the next dismissal as a
     * view-post dialog closing.
     */
    private String selectedValue = "0", selectedShareSocialNetwork;
    private TextView tvViewSocial2;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * True only when no answer was stored on open. The first Save passes it to saveAndMoveForward
     * and then clears it, so a later Save does not count progress again.
     */
    private boolean incrementProgress;
    private ViewSocialPostDialog viewSocialPostDialog;
    private NestedScrollView scrollView;
    /**
     * A retweet failing with this Twitter status code is treated as a post that was already
     * retweeted.
     */
    private static final int ALREADY_RETWEETED = 403;
    /**
     * Set for posts which are shared through the share-on list.
     */
    private boolean isShareOnFacebbokAndTwitter = false;
    /**
     * Entry ids from each network for share-on tasks. An empty string means that network has not
     * been shared yet. Once both are non-empty they are merged into selectedValue.
     */
    private String facebookSelectedValue = "", twitterSelectedValue = "";
    /**
     * Rate up and down buttons.
     */
    private LinearLayout llRateButtons;
    private LinearLayout llViewSocial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The superclass is called first, but its rootView is replaced by this layout, and every
        // later findViewById depends on that.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_task_view_social, container, false);

        initLayout();
        displayTaskDetails();
        setFonts();

        // Created on the main thread here, so the tweet and retweet results posted through it
        // touch the views on that thread.
        handler = new Handler();
        // One dialog instance is reused for every view-post click; openViewSocialPostDialog only
        // swaps its arguments.
        viewSocialPostDialog = new ViewSocialPostDialog(getActivity());

        // Posted so that it runs after layout. Before the first layout pass getBottom is still 0
        // and the scroll would do nothing.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });

        return rootView;
    }

    @Override
    protected void setFonts() {
        // The shared views get their fonts in setFontBase. This method only sets the four views of
        // this layout: ARABIC_LIGHT for an "ar" locale and NEWS for any other.
        setFontBase();

        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvViewSocial.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            tvViewSocial2.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            btnViewShareSocial.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
            btnShareOnTwitter.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            btnViewShareSocial.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            btnShareOnTwitter.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvViewSocial.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
            tvViewSocial2.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_LIGHT));
        }
    }

    @Override
    protected void initLayout() {

        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        scrollView = (NestedScrollView) rootView.findViewById(com.facebook.R.id.scrollView);
        ivRateUp = (ImageView) rootView.findViewById(R.id.ivRateUp);
        ivRateDown = (ImageView) rootView.findViewById(R.id.ivRateDown);
        ivViewShareSocial = (ImageView) rootView.findViewById(R.id.ivViewSocial);
        btnViewShareSocial = (Button) rootView.findViewById(R.id.btnViewSocial);
        btnShareOnTwitter = (Button) rootView.findViewById(R.id.btnShareOnTwitter);
        ivShareOnTwitter = (ImageView) rootView.findViewById(R.id.ivShareOnTwitter);
        llShareOnTwitter = (LinearLayout) rootView.findViewById(R.id.llShareOnTwitter);
        llViewSocial = (LinearLayout) rootView.findViewById(R.id.llViewSocial);
        llRateButtons = (LinearLayout) rootView.findViewById(R.id.llRateButtons);
        llShareOnTwitter.setOnClickListener(this);

        ivRateDown.setOnClickListener(this);
        ivRateUp.setOnClickListener(this);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save starts disabled and gray. Only enableSaveButton, the two rating handlers or a
        // restored answer turn it on.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        ivViewShareSocial.setOnClickListener(this);
        btnViewShareSocial.setOnClickListener(this);
        btnShareOnTwitter.setOnClickListener(this);
        ivShareOnTwitter.setOnClickListener(this);

        // The Twitter row starts disabled. It is enabled by a share-on list that contains
        // "twitter", or by closing the view dialog for a facebook_post or tweet task, so a repost
        // or retweet needs a view first.
        ivShareOnTwitter.setEnabled(false);
        btnShareOnTwitter.setEnabled(false);

        tvViewSocial = (TextView) rootView.findViewById(R.id.tvViewSocial);
        tvViewSocial2 = (TextView) rootView.findViewById(R.id.tvViewSocial2);
        btnViewShareSocial.setTextColor(getResources().getColor(R.color.fb_blue));
        tvViewSocial.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
        btnShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));
        tvViewSocial2.setTextColor(getResources().getColor(R.color.gray_bbbbbb));
    }

    @Override
    protected void displayTaskDetails() {

        // isSaved only chooses the disabled icon variants here. The stored value itself is
        // restored later by showSavedAnswer.
        boolean isSaved = false;
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity())
                .getUserAnswers(selectedTask.getId(), userMissionId);

        // Only the first stored answer is checked, and a value of "-1" counts as not answered. For
        // example, a stored "up" makes isSaved true and "-1" leaves it false.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            isSaved = true;
        }

        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        // Type "24" shows the thumb row but grays and disables it. openViewSocialPostDialog
        // enables it, so a rating needs the post to be opened first.
        if (selectedTask.getTypeId().equals("24")) {
            llRateButtons.setVisibility(View.VISIBLE);

            setRateButtonsEnabled(false);
        }

        taskDetails = selectedTask.getDetails();

        if (taskDetails != null) {
            // The type id picks the branch. Types "23" and "24" use the details type facebook,
            // twitter or instagram. Type "25" checks the share-on list first and then the
            // facebook_post or tweet kinds.
            if (selectedTask.getTypeId().equals("23")) {

                if (taskDetails.getType().equals("facebook")) {
                    if (isSaved)
                        ivViewShareSocial.setImageResource(R.drawable.fb_disabled);
                    else
                        ivViewShareSocial.setImageResource(R.drawable.fb_circle_enabled);

                    btnViewShareSocial.setText(R.string.view_fb_post);
                } else if (taskDetails.getType().equals("twitter")) {

                    if (isSaved)
                        ivViewShareSocial.setImageResource(R.drawable.tw_disabled);
                    else
                        ivViewShareSocial.setImageResource(R.drawable.tw_circle_enabled);

                    btnViewShareSocial.setText(R.string.view_tweet);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.tw_cyan));
                } else if (taskDetails.getType().equals("instagram")) {

                    if (isSaved) {
                        ivViewShareSocial.setImageResource(R.drawable.instagram_disabled);
                    } else {
                        ivViewShareSocial.setImageResource(R.drawable.instagram);
                    }

                    btnViewShareSocial.setText(R.string.view_instagram_photo);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.instagram_blue));
                }
            } else if (selectedTask.getTypeId().equals("25")) {

                // A non-null share-on list takes priority over the details type. Only when it is
                // null do the facebook_post and tweet branches run.
                ArrayList<String> shareOn = taskDetails.getShareOn();

                if (shareOn != null) {
                    if (shareOn.size() > 1) {
                        Log.v("SolnoVel", "isShareOnFacebbokAndTwitter");
                    }
                    // Set for any non-null list, even one with a single network. The size check
                    // above only logs. onSharedSuccessfully later enables Save after one share
                    // when the list has fewer than two entries.
                    isShareOnFacebbokAndTwitter = true;
                    if (shareOn.contains("facebook")) {
                        if (isSaved) {
                            ivViewShareSocial.setImageResource(R.drawable.fb_disabled);
                        } else {
                            ivViewShareSocial.setImageResource(R.drawable.fb_circle_enabled);
                        }

                        btnViewShareSocial.setText(getString(R.string.share_on_facebook));
                        tvViewSocial.setVisibility(View.VISIBLE);

                        tvViewSocial.setText(selectedTask.getDetails().getHint());
                    } else {
                        // Without "facebook" in the list the view/share row is hidden. The Twitter
                        // row is shown only when "twitter" is listed.
                        llViewSocial.setVisibility(View.GONE);
                    }

                    if (shareOn.contains("twitter")) {
                        ivShareOnTwitter.setEnabled(true);
                        btnShareOnTwitter.setEnabled(true);
                        llShareOnTwitter.setVisibility(View.VISIBLE);

                        if (isSaved) {
                            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
                        } else {
                            ivShareOnTwitter.setImageResource(R.drawable.tw_circle_enabled);
                        }
                        btnShareOnTwitter.setText(getString(R.string.share_on_twitter));
                    }
                } else if (taskDetails.getType().equals("facebook_post")) {
                    // For facebook_post the second row becomes a Facebook repost button with a
                    // blue label. The hint is shown only while the task is unanswered.
                    llShareOnTwitter.setVisibility(View.VISIBLE);

                    if (isSaved) {
                        ivShareOnTwitter.setImageResource(R.drawable.repost_selected);
                    } else {
                        ivShareOnTwitter.setImageResource(R.drawable.repost);
                        tvViewSocial2.setVisibility(View.VISIBLE);
                        tvViewSocial2.setText(selectedTask.getDetails().getHint());
                    }

                    btnViewShareSocial.setText(R.string.view_fb_post);
                    btnShareOnTwitter.setText(R.string.share);
                    btnShareOnTwitter.setTextColor(getResources().getColor(R.color.fb_blue));
                } else if (taskDetails.getType().equals("tweet")) {
                    // For tweet the first row views the tweet and the second row retweets it. Both
                    // use Twitter colours and their own saved or unsaved icons.
                    llShareOnTwitter.setVisibility(View.VISIBLE);

                    if (isSaved) {
                        ivViewShareSocial.setImageResource(R.drawable.tw_disabled);
                    } else {
                        ivViewShareSocial.setImageResource(R.drawable.tw_circle_enabled);
                    }

                    btnViewShareSocial.setText(R.string.view_tweet);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.tw_cyan));
                    btnShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));

                    if (isSaved) {
                        ivShareOnTwitter.setImageResource(R.drawable.retweet_selected);
                    } else {
                        ivShareOnTwitter.setImageResource(R.drawable.retweet);
                    }
                }
            } else if (selectedTask.getTypeId().equals("24")) {
                if (taskDetails.getType().equals("facebook")) {
                    if (isSaved)
                        ivViewShareSocial.setImageResource(R.drawable.fb_disabled);
                    else
                        ivViewShareSocial.setImageResource(R.drawable.fb_circle_enabled);

                    btnViewShareSocial.setText(R.string.view_fb_post);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.fb_blue));
                } else if (taskDetails.getType().equals("twitter")) {

                    if (isSaved)
                        ivViewShareSocial.setImageResource(R.drawable.tw_disabled);
                    else
                        ivViewShareSocial.setImageResource(R.drawable.tw_circle_enabled);

                    btnViewShareSocial.setText(R.string.view_tweet);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.tw_cyan));
                } else if (taskDetails.getType().equals("instagram")) {

                    if (isSaved) {
                        ivViewShareSocial.setImageResource(R.drawable.instagram_disabled);
                    } else {
                        ivViewShareSocial.setImageResource(R.drawable.instagram);
                    }

                    btnViewShareSocial.setText(R.string.view_instagram_photo);
                    btnViewShareSocial.setTextColor(getResources().getColor(R.color.instagram_blue));
                }
            }
        }

        // Runs after setText so the URL spans are laid over the final question text.
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        showBonusPoints();
        // Must come last, because restoring an answer replaces icons and rating state set above.
        showSavedAnswer();
    }

    /**
     * Reloads the stored answers. When a real answer exists it enables Save, puts the stored value
     * back into selectedValue and replays the post-view state. Otherwise it marks this visit as
     * the one that counts progress.
     */
    private void showSavedAnswer() {

        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity())
                .getUserAnswers(selectedTask.getId(), userMissionId);

        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            enableSaveButton();
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();

            // A null dialog is not a SocialShareDialog. At this point selectedShareSocialNetwork
            // is still unset from any click, so this goes to onDismissViewPost. That marks the
            // view as done and keeps "up" or "down" values.
            onDismiss(null);

            // setRateButtonsEnabled(true) resets both thumbs to outlines, so the chosen thumb must
            // be filled after it. Here onRateUpClick or onRateDownClick does that.
            if (selectedValue.equals("up")) {
                setRateButtonsEnabled(true);
                onRateUpClick();
            } else if (selectedValue.equals("down")) {
                setRateButtonsEnabled(true);
                onRateDownClick();
            }
        } else {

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
                // incrementProgress is cleared right after the first save, so later saves from
                // this fragment pass false.
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);

                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;

            case R.id.ivShareOnTwitter:
            case R.id.btnShareOnTwitter:

                // The second row only acts for type "25". facebook_post opens the Facebook share
                // dialog. tweet retweets when Twitter data is stored and asks for a login
                // otherwise. The share-on list case opens a Twitter share dialog.
                if (selectedTask.getTypeId().equals("25")) {
                    if (selectedTask.getDetails().getType().equals("facebook_post")) {
                        viewAndShareSocialPost("facebook");
                    } else if (selectedTask.getDetails().getType().equals("tweet")) {

                        if (UserController.getTwitterData(getActivity()) != null) {
                            viewAndShareSocialPost("twitter");
                        } else {
                            connectTwitter();
                        }
                    } else {
                        // Recorded before a possible login, so the network is already chosen when
                        // a share dialog later reports back.
                        selectedShareSocialNetwork = "twitter";

                        if (UserController.getTwitterData(getActivity()) != null) {
                            openShareSocialPostDialog("twitter");
                        } else {
                            connectTwitter();
                        }
                    }
                }
                break;

            case R.id.ivRateUp:
                // Thumb clicks enable Save and record "up" or "down" in selectedValue.
                // onDismissViewPost keeps these values instead of overwriting them with "1".
                enableSaveButton();
                onRateUpClick();
                break;

            case R.id.ivRateDown:
                enableSaveButton();
                onRateDownClick();
                break;

            case R.id.ivViewSocial:
            case R.id.btnViewSocial:

                // Types "23" and "24", and the facebook_post and tweet kinds, open the view
                // dialog. The remaining case is the share-on list. There this row shares on
                // Facebook, or starts a Facebook login when no Facebook data is stored.
                if (selectedTask.getTypeId().equals("23") || selectedTask.getTypeId().equals("24")) {
                    openViewSocialPostDialog();
                } else if (selectedTask.getTypeId().equals("25")
                        && selectedTask.getDetails().getType().equals("facebook_post")
                        || selectedTask.getDetails().getType().equals("tweet")) {
                    openViewSocialPostDialog();
                } else {
                    selectedShareSocialNetwork = "facebook";

                    if (UserController.getFacebookData(getActivity()) != null) {
                        openShareSocialPostDialog("facebook");
                    } else {

                        // After a successful login, onLoginSuccessfulEvent opens the Facebook
                        // share dialog.
                        new FacebookControllerNew(getActivity()).login();
                    }
                }
                break;
        }
    }

    /**
     * Share a post which is already published on social network.
     *
     * @param socialNetwork Name of social network facebook or twitter.
     */
    private void viewAndShareSocialPost(String socialNetwork) {
        // Uses the first TaskData entry of the details. Nothing happens when the details or the
        // data list is null.
        TaskDetails taskDetails = selectedTask.getDetails();

        if (taskDetails != null && taskDetails.getData() != null) {
            TaskData taskData = taskDetails.getData().get(0);

            if (socialNetwork.equals("facebook")) {
                openShareSocialPostDialog(socialNetwork);
            } else if (socialNetwork.equals("twitter")) {
                // Kept in a field because retweet's background thread dismisses it later. tweet
                // receives the same dialog as a parameter.
                progressDialog = UIUtils.showProgressDialog(getActivity());

                if (selectedTask.getDetails().getType().equals("tweet")) {
                    retweet();
                } else {
                    tweet(progressDialog, taskData);
                }
            }
        }
    }

    /**
     * Shows twitter auth dialog to login with twitter.
     */
    private void connectTwitter() {
        // Only shows the auth dialog. This method does not continue the share itself.
        TwitterAuthDialog twitterAuthDialog = new TwitterAuthDialog(getActivity());
        twitterAuthDialog.show();
    }

    private void tweet(final ProgressDialog pd, TaskData taskData) {

        // Both callbacks post their work to the handler, so progress dismissal, icon changes and
        // the Save state run on the handler's thread.
        TwitterController.getInstance(getActivity()).publish(taskData, new OnTwitterUpdateStatusListener() {
            @Override
            public void onSuccess(final Status status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);
                        btnShareOnTwitter.setTextColor(getResources().getColor(R.color.fb_gray));
                        enableSaveButton();
                        // The new tweet's status id becomes the answer value stored on Save.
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

    private void retweet() {
        // TwitterController.retweet returns the Status directly and can throw, so the call runs on
        // a new thread. Results come back to the views through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tweetId = selectedTask.getDetails().getData().get(0).getId();
                    Status retweet = TwitterController.getInstance(getActivity()).retweet(tweetId);

                    Log.v("SolnoVel", "Retweeted");

                    // A null result leaves selectedValue unchanged, yet the success path below
                    // still enables Save.
                    if (retweet != null)
                        selectedValue = String.valueOf(retweet.getId());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ivShareOnTwitter.setImageResource(R.drawable.retweet_selected);
                            progressDialog.dismiss();
                            enableSaveButton();
                        }
                    });

                } catch (final TwitterException | IllegalStateException e) {
                    e.printStackTrace();
                    LoggingController.appendLog("RetweetException", e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage;

                            if (e instanceof TwitterException) {
                                errorMessage = ((TwitterException) e).getErrorMessage();

                                // Status 403 only switches the icon to its retweeted look. Save
                                // stays disabled and the error dialog still appears.
                                if (((TwitterException) e).getStatusCode() == ALREADY_RETWEETED) {
                                    ivShareOnTwitter.setImageResource(R.drawable.retweet_selected);
                                }
                            } else {
                                errorMessage = e.getMessage();
                            }

                            Log.v("SolnoVel", "TwitterException " + errorMessage);
                            progressDialog.dismiss();
                            UIUtils.showOkAlertDialog(getActivity(), "", errorMessage,
                                    new MaterialDialog.SimpleCallback() {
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

    /**
     * Records the network, then builds a SocialShareDialog with the task, the network and the
     * details URL as the photo. This happens only while the host is a live, not-finishing
     * TasksListActivity. If not, no dialog appears, but the network stays recorded.
     */
    private void openShareSocialPostDialog(String socialNetwork) {
        selectedShareSocialNetwork = socialNetwork;

        // Dialog will appear only if activity is valid.
        if (getActivity() != null && !getActivity().isFinishing() && (getActivity() instanceof TasksListActivity)) {

            // Stored in the inherited socialShareDialog field, which onFail and onException
            // forward errors to.
            socialShareDialog = new SocialShareDialog(getActivity());

            socialShareDialog.setUserMissionId(userMissionId);
            Bundle args = new Bundle();

            args.putSerializable("SelectedShareSocialTask", selectedTask);
            args.putString("SelectedSocialNetwork", socialNetwork);
            args.putString("ImageUrl", selectedTask.getDetails().getUrl());

            // Share as photo.
            socialShareDialog.isSharePhoto(true);

            // When this dialog closes, onDismiss(DialogInterface) reads its isSharedSuccessfully
            // flag to decide whether an entry id arrived.
            socialShareDialog.setOnDismissListener(this);
            socialShareDialog.setArguments(args);
            socialShareDialog.show();
        }
    }

    private void onRateUpClick() {
        // Fills the up thumb, outlines the down thumb and enables Save directly. It does not go
        // through enableSaveButton.
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan_fill);
        ivRateDown.setImageResource(R.drawable.thumb_down_cyan);
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

        selectedValue = "up";
    }

    private void onRateDownClick() {
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan);
        // Unlike onRateUpClick, this also sets a white background on the up thumb.
        ivRateUp.setBackgroundResource(android.R.color.white);

        ivRateDown.setImageResource(R.drawable.thumb_down_cyan_fill);
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

        selectedValue = "down";
    }

    /**
     * Enabling always resets both thumbs to unfilled cyan and disabling turns them gray. Any
     * earlier selection icon is lost either way.
     */
    private void setRateButtonsEnabled(boolean isEnabled) {
        ivRateDown.setEnabled(isEnabled);
        ivRateUp.setEnabled(isEnabled);

        if (isEnabled) {
            ivRateUp.setImageResource(R.drawable.thumb_up_cyan);
            ivRateDown.setImageResource(R.drawable.thumb_down_cyan);
        } else {
            ivRateUp.setImageResource(R.drawable.thumb_up_gray);
            ivRateDown.setImageResource(R.drawable.thumb_down_gray);
        }
    }

    private void openViewSocialPostDialog() {
        // The rating row is enabled as soon as the dialog opens, not when it closes. Dismissal
        // returns to onDismiss through this listener.
        viewSocialPostDialog.setOnDismissListener(this);

        Bundle args = new Bundle();
        args.putSerializable("SelectedViewSocialTask", selectedTask);

        viewSocialPostDialog.setArguments(args);
        // The fragment manager is passed in, presumably so the dialog can show fragments of its
        // own.
        viewSocialPostDialog.setFragmentManager(getFragmentManager());
        viewSocialPostDialog.show();

        // Enable rating button when user has opened view Facebook/twitter post.
        setRateButtonsEnabled(true);
    }

    public void onPublish() {
        // Sets the disabled Facebook icon and then hides the image, so the row keeps its space but
        // shows no icon.
        ivViewShareSocial.setImageResource(R.drawable.fb_disabled);
        ivViewShareSocial.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // Nothing is done when the task has no details. A non-null network means a share dialog
        // was the last one opened, and only a successful SocialShareDialog changes state. A null
        // network handles the dismissal as a finished post view.
        if (taskDetails != null) {
            if (selectedShareSocialNetwork != null) {
                if (dialogInterface instanceof SocialShareDialog) {
                    SocialShareDialog socialShareDialog = (SocialShareDialog) dialogInterface;

                    if (socialShareDialog.isSharedSuccessfully()) {
                        // onSharedSuccessfully and customizeShareUI read
                        // selectedShareSocialNetwork, so it may be cleared only after this call
                        // returns.
                        onSharedSuccessfully(socialShareDialog);
                        // Since user shared successfully on social network, set its value to null.
                        selectedShareSocialNetwork = null;

                    }
                }
            } else {
                onDismissViewPost();
            }
        }
    }

    /**
     * Called when view social dialog is dismissed.
     */
    private void onDismissViewPost() {
        // For facebook, twitter and instagram the view icon is disabled and an unrated answer
        // becomes "1". Save is enabled except for type "24", which needs a rating. For
        // facebook_post and tweet, viewing unlocks the repost or retweet row instead.
        if (taskDetails.getType().equals("facebook")) {

            ivViewShareSocial.setImageResource(R.drawable.fb_disabled);

            if (selectedValue.equals("up") || selectedValue.equals("down")) {
                // Keep the rating.
            } else {
                // For example, the default "0" or a tweet id becomes "1", while "up" or "down" is
                // kept.
                selectedValue = "1";
            }

            if (!selectedTask.getTypeId().equals("24")) {
                // Type 24 tasks enable saving through rating.
                enableSaveButton();
            }
        } else if (taskDetails.getType().equals("twitter")) {

            ivViewShareSocial.setImageResource(R.drawable.tw_disabled);
            btnViewShareSocial.setTextColor(getResources().getColor(R.color.tw_cyan));

            if (selectedValue.equals("up") || selectedValue.equals("down")) {
                // Keep the rating.
            } else {
                selectedValue = "1";
            }

            if (!selectedTask.getTypeId().equals("24")) {
                enableSaveButton();
            }
        } else if (taskDetails.getType().equals("instagram")) {
            ivViewShareSocial.setImageResource(R.drawable.instagram_disabled);
            btnViewShareSocial.setTextColor(getResources().getColor(R.color.instagram_blue));

            if (selectedValue.equals("up") || selectedValue.equals("down")) {
                // Keep the rating.
            } else {
                selectedValue = "1";
            }

            if (!selectedTask.getTypeId().equals("24")) {
                enableSaveButton();
            }
        } else if (taskDetails.getType().equals("facebook_post")) {
            ivViewShareSocial.setImageResource(R.drawable.fb_disabled);

            ivShareOnTwitter.setEnabled(true);
            btnShareOnTwitter.setEnabled(true);
        } else if (taskDetails.getType().equals("tweet")) {
            ivViewShareSocial.setImageResource(R.drawable.tw_disabled);
            btnViewShareSocial.setTextColor(getResources().getColor(R.color.tw_cyan));
            btnShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));

            ivShareOnTwitter.setEnabled(true);
            btnShareOnTwitter.setEnabled(true);
        }
    }

    /**
     * Takes the entry id from the dialog. For share-on tasks it tracks one id per network and
     * enables Save once the required shares exist. Then it updates the rows for the network just
     * shared.
     */
    private void onSharedSuccessfully(SocialShareDialog socialShareDialog) {

        // Reset value so that it isn't checked on every dismiss.
        socialShareDialog.setSharedSuccessfully(false);

        // Entry id.
        selectedValue = socialShareDialog.getSelectedValue();

        // Example with a list of [facebook, twitter]. A Facebook share returning "12" sets
        // facebookSelectedValue, and Save stays off. A Twitter share returning "34" then enables
        // Save and sets selectedValue to "[12,34]".
        if (isShareOnFacebbokAndTwitter) {
            if (selectedShareSocialNetwork.equals("facebook")) {
                facebookSelectedValue = selectedValue;
            } else {
                twitterSelectedValue = selectedValue;
            }

            if (facebookSelectedValue.isEmpty() || twitterSelectedValue.isEmpty()) {
                // Do nothing.
            } else {
                enableSaveButton();
            }

            // When both entry ids are set, set selectedValue to json string of array.
            if (!facebookSelectedValue.isEmpty() && !twitterSelectedValue.isEmpty()) {
                selectedValue = "[" + facebookSelectedValue + "," + twitterSelectedValue + "]";
            }

            // The list is non-null here, since the flag is only set for a non-null list. A
            // single-network list enables Save after its one share.
            if (taskDetails.getShareOn().size() < 2) {
                enableSaveButton();
            }
        } else {
            enableSaveButton();
        }

        customizeShareUI();
    }

    private void customizeShareUI() {
        // A Facebook share disables the view row. For facebook_post it also marks and disables the
        // repost button, because that task's repost lives in the second row.
        if (selectedShareSocialNetwork.equals("facebook")) {
            ivViewShareSocial.setImageResource(R.drawable.fb_disabled);

            ivViewShareSocial.setEnabled(false);
            btnViewShareSocial.setEnabled(false);

            if (selectedTask.getDetails().getType().equals("facebook_post")) {
                btnShareOnTwitter.setEnabled(false);
                ivShareOnTwitter.setImageResource(R.drawable.repost_selected);
                ivShareOnTwitter.setEnabled(false);
            }
        } else if (selectedShareSocialNetwork.equals("twitter")) {
            // A Twitter share disables the Twitter row and turns its label cyan.
            ivShareOnTwitter.setImageResource(R.drawable.tw_disabled);

            ivShareOnTwitter.setEnabled(false);
            btnShareOnTwitter.setEnabled(false);
            // getResources needs an attached fragment, because this can run from a dialog callback
            // after detach. The label colour change is skipped in that case.
            if (isAdded() && getActivity() != null)
                btnShareOnTwitter.setTextColor(getResources().getColor(R.color.cyan));
        }
    }

    private void enableSaveButton() {
        btnSave.setEnabled(true);
        // The button is enabled in every case. Only the colour change, which needs resources,
        // waits for the fragment to be attached.
        if (isAdded() && getActivity() != null)
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
    }

    /**
     * Forwards the failure to the most recent share dialog. Nothing happens if none has been
     * created yet.
     */
    public void onFail(String reason) {

        if (socialShareDialog != null) {
            socialShareDialog.onFail(reason);
        }
    }

    /**
     * Forwards the throwable to the open share dialog in the same way as onFail.
     */
    public void onException(Throwable t) {
        if (socialShareDialog != null) {
            socialShareDialog.onException(t);
        }
    }

    public void onLogin(User user) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Registers only while the page is visible and unregisters when it is hidden, so login and
        // Facebook error events reach only the visible page.
        if (isVisibleToUser) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // Checked first because the page may already be unregistered after losing visibility.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        onDismissViewPost();
    }

    /**
     * Runs on the main thread. Any successful login opens the Facebook share dialog, including the
     * one started from the view/share row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessfulEvent(LoginSuccessfulEvent loginSuccessfulEvent) {
        openShareSocialPostDialog("facebook");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookExceptionEvent(FacebookExceptionEvent facebookExceptionEvent) {
        // Shows the Facebook error's localized message as a toast.
        UIUtils.showToast(getActivity(), facebookExceptionEvent.error.getLocalizedMessage());
    }
}
