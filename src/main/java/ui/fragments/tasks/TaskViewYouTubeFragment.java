/*
 * Shows a YouTube video task with its question, a thumbnail built from the link, and, by task
 * type, thumbs up/down rating buttons, Facebook and Twitter share buttons or just a save button.
 * The answer controls start disabled and become usable in onResume once the database or a per-task
 * preference shows the video was watched. Watching goes through YouTubeActivity. The current
 * answer sits in selectedValue ("up", "down", "1" or a restored saved value); save passes it to
 * saveAndMoveForward, which stores it and advances the task list, while skip stores "-1". Share
 * dialogs report back through onDismiss, which enables save and disables the network just used.
 */
package ui.fragments.tasks;

import Controllers.TasksController;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import database.DatabaseController;

import java.util.ArrayList;

import manager.PicassoManager;

import models.MediaFile;
import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.TasksListActivity;
import ui.activity.YouTubeActivity;
import ui.dialogs.SocialShareDialog;
import ui.fragments.TasksSocialBaseFragment;

public class TaskViewYouTubeFragment extends TasksSocialBaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Static, so one value is shared by every instance; onResume overwrites it from the database
     * and resets it to false after use.
     */
    private static boolean isVideoCompleted;
    /**
     * Sent on save; saveAndMoveForward skips only an empty value, so the default "0" would be
     * saved if save were enabled without a choice.
     */
    private String selectedValue = "0";
    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int YOUTUBE_ACTIVITY_REQUEST_CODE = 3000;

    protected TextViewExpandableAnimation tvTaskQuestion;

    private String youTubeLink;
    private String videoId;

    private ImageView ivYouTubeThumbnail;
    private ImageView ivPlayYouTube;

    private ImageView ivRateUp;
    private ImageView ivRateDown;

    private LinearLayout llRateButtons;
    private LinearLayout llShareButtons;

    private FrameLayout flYouTube;

    /**
     * Set true when showSavedAnswer finds no real saved answer and cleared when save is tapped.
     */
    private boolean incrementProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initLayout must run before displayTaskDetails, because it finds the views that
        // displayTaskDetails fills; setFonts comes last for the same reason.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_view_youtube, container, false);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }


    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        ivPlayYouTube = (ImageView) rootView.findViewById(R.id.ivPlayYouTube);
        ivYouTubeThumbnail = (ImageView) rootView.findViewById(R.id.ivYouTubeThumbnail);
        ivRateUp = (ImageView) rootView.findViewById(R.id.ivRateUp);
        ivRateDown = (ImageView) rootView.findViewById(R.id.ivRateDown);
        llRateButtons = (LinearLayout) rootView.findViewById(R.id.llRateButtons);
        ivRateDown.setOnClickListener(this);
        ivRateUp.setOnClickListener(this);

        ivPlayYouTube.setOnClickListener(this);
        ivPlayYouTube.setVisibility(View.VISIBLE);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Save starts disabled and gray; rating, watching, a successful share or a restored answer
        // turns it cyan and enables it.
        btnSave.setEnabled(false);
        btnSave.setBackgroundColor(getResources().getColor(R.color.gray_bbb));
        btnSave.setTextColor(getResources().getColor(R.color.white));
        flYouTube = (FrameLayout) rootView.findViewById(R.id.flYouTube);
        flYouTube.setOnClickListener(this);
        //social
        ivShareOnTwitter = (ImageView) rootView.findViewById(R.id.ivShareOnTwitter);
        ivShareOnFacebook = (ImageView) rootView.findViewById(R.id.ivShareOnFacebook);
        tvShareOnTwitter = (TextView) rootView.findViewById(R.id.tvShareOnTwitter);
        tvShareOnFacebook = (TextView) rootView.findViewById(R.id.tvShareOnFacebook);
        llShareButtons = (LinearLayout) rootView.findViewById(R.id.llShareButtons);
        llShareOnFacebook = (LinearLayout) rootView.findViewById(R.id.llShareOnFacebook);
        llShareOnTwitter = (LinearLayout) rootView.findViewById(R.id.llShareOnTwitter);
        tvViewSocial = (TextView) rootView.findViewById(R.id.tvViewSocial);

        ivShareOnTwitter.setOnClickListener(this);
        ivShareOnFacebook.setOnClickListener(this);
        tvShareOnTwitter.setOnClickListener(this);
        tvShareOnFacebook.setOnClickListener(this);

        tvShareOnTwitter.setTextColor(getResources().getColor(R.color.tw_cyan));
        tvShareOnFacebook.setTextColor(getResources().getColor(R.color.fb_blue));
        tvViewSocial.setTextColor(getResources().getColor(R.color.gray_bbbbbb));

        // Sizes the share panel to half the screen width minus Utils.dbToPx(20); for example a
        // 1080-pixel-wide screen with dbToPx returning 60 gives 540 - 60 = 480 pixels.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llShareButtons.getLayoutParams();
        lp.height = outMetrics.widthPixels / 2 - (int) Utils.dbToPx(getActivity(), 20);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);
        llShareButtons.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from YouTubeActivity; either the database
        // viewed flag or the "IsVideoCompleted" + task id preference unlocks the answer controls.
        isVideoCompleted = DatabaseController.getInstance(getActivity()).isTaskViewed(selectedTask.getId(), userMissionId);
        if (isVideoCompleted || Utils.getPreferenceValue(getActivity(), "IsVideoCompleted" + selectedTask.getId())) {
            isVideoCompleted = false;
            // Type "24" is the rating task: it unlocks the thumbs and restores any saved rating;
            // "25" unlocks sharing with value "1"; any other type enables save at once with value
            // "1".
            if (selectedTask.getTypeId().equals("24")) {
                setRateButtonsEnabled(true);
                showSavedAnswer();
            } else if (selectedTask.getTypeId().equals("25")) {
                selectedValue = "1";
                setShareButtonsEnabled(true);
            } else {
                selectedValue = "1";
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void displayTaskDetails() {

        taskDetails = selectedTask.getDetails();
        tvTaskQuestion.setText(selectedTask.getQuestion());

        tvTaskType.setText(selectedTask.getType());

        // For "share_video" the link comes from getUrl and the share icons show their enabled
        // images but stay disabled until onResume unlocks them; otherwise the link is the first
        // data entry's value, so that list must not be empty.
        if (selectedTask.getDetails().getType().equals("share_video")) {
            youTubeLink = selectedTask.getDetails().getUrl();

            llShareButtons.setVisibility(View.VISIBLE);
            ivShareOnFacebook.setImageResource(R.drawable.fb_circle_enabled);
            ivShareOnTwitter.setImageResource(R.drawable.tw_circle_enabled);
            ivShareOnFacebook.setEnabled(false);
            ivShareOnTwitter.setEnabled(false);
            tvShareOnFacebook.setEnabled(false);
            tvShareOnTwitter.setEnabled(false);
            tvViewSocial.setEnabled(false);
        } else
            youTubeLink = selectedTask.getDetails().getData().get(0).getValue();

        if (selectedTask.getSkippable().equals("1"))
            tvSkip.setVisibility(View.VISIBLE);

        // Rating tasks show the thumbs grayed out until the video has been watched.
        if (selectedTask.getTypeId().equals("24")) {
            llRateButtons.setVisibility(View.VISIBLE);
            setRateButtonsEnabled(false);
        }

        if (youTubeLink != null) {
            // the video id is taken as everything after the last '=' of the link
            videoId = youTubeLink.substring(youTubeLink.lastIndexOf("=") + 1);
            // Builds the thumbnail address from the video id and loads it, sized to fit, into the
            // thumbnail view.
            String youTubeVideoThumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";
            Log.v("SolnoVel", "Thumb : " + youTubeVideoThumbnailUrl);
            PicassoManager.getInstance().load(youTubeVideoThumbnailUrl).fit().into(ivYouTubeThumbnail);
        }

        // Only the listed networks appear; Facebook also shows the hint, and its label only when
        // the hint is non-empty. Twitter gets a 20-unit top margin to sit below Facebook.
        ArrayList<String> shareOn = taskDetails.getShareOn();
        if (shareOn != null) {
            if (shareOn.contains("facebook")) {
                llShareOnFacebook.setVisibility(View.VISIBLE);
                tvViewSocial.setVisibility(View.VISIBLE);
                tvViewSocial.setText(selectedTask.getDetails().getHint());
                if (!selectedTask.getDetails().getHint().isEmpty())
                    tvShareOnFacebook.setVisibility(View.VISIBLE);
            }
            if (shareOn.contains("twitter")) {
                llShareOnTwitter.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareOnTwitter.getLayoutParams();
                layoutParams.topMargin = (int) Utils.dbToPx(getActivity(), 20);
                llShareOnTwitter.setLayoutParams(layoutParams);

            }
        }
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());

        showBonusPoints();
        // Runs last, so a restored answer overrides the disabled state set above.
        showSavedAnswer();
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // Arabic locales get the ARABIC_LIGHT face for the three social labels and every other
        // locale gets NEWS; setFontBase handles the rest.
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

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Only the first stored answer counts, and "-1" (what skipping stores) is treated like no
        // answer, so a skipped task starts fresh.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            setShareButtonsEnabled(false);
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
            String optionsIdOrValue = userAnswers.get(0).getOptionsIdOrValue();
            // The thumbs are enabled before the selection is redrawn because setRateButtonsEnabled
            // resets both icons to outlines; for a stored "down" the result is an outlined up
            // icon, a filled down icon and selectedValue "down".
            if (optionsIdOrValue.equals("up")) {
                setRateButtonsEnabled(true);
                onRateUpClick();
            } else if (optionsIdOrValue.equals("down")) {
                setRateButtonsEnabled(true);
                onRateDownClick();
            }
        } else
            incrementProgress = true;
    }


    //------------------skip task flow------------------
    protected void onSkipTaskClick(String taskId, String userMissionId) {
        saveAndMoveForward(taskId, "-1", userMissionId);
    }

    protected void saveAndMoveForward(String taskId, String selectedOptionId, String userMissionId) {
        // An empty value does nothing at all, not even advancing; otherwise the answer is saved,
        // the host slides to the next task and the answer is logged, in that order.
        if (!selectedOptionId.isEmpty()) {
            TasksController.saveTask(getActivity(), taskId, selectedOptionId, userMissionId, null);
            // The cast requires the fragment to be hosted by TasksListActivity; any other host
            // throws ClassCastException.
            final TasksListActivity tasksListActivity = (TasksListActivity) getActivity();
            tasksListActivity.slideForward();
            Utils.saveUserAnswerLog(getActivity(), taskId, selectedOptionId, userMissionId);
        }
    }

    //------------------on click listeners------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Saves whatever selectedValue holds at this moment, whether a rating, "1" from
                // watching or sharing, or a restored answer.
                saveAndMoveForward(selectedTask.getId(), selectedValue, userMissionId);
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask.getId(), userMissionId);
                break;
            case R.id.tvShareOnFacebook:
            case R.id.ivShareOnFacebook:
                shareVideoOnFacebook();
                break;
            case R.id.ivShareOnTwitter:
            case R.id.tvShareOnTwitter:
                shareVideoOnTwitter();
                break;
            case R.id.ivRateUp:
                onRateUpClick();
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                break;
            case R.id.ivRateDown:
                onRateDownClick();
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                break;
            // Opening the player is the only path to unlocking answers, since onResume checks the
            // viewed state afterwards.
            case R.id.ivPlayYouTube:
                openYouTubeActivity();
                break;
        }
    }

    //    ------------------share video on social networks------------------
    private void shareVideoOnFacebook() {
        showSocialShareDialog("facebook");
    }

    private void showSocialShareDialog(String socialNetwork) {
        // The task and network name travel in the dialog arguments; onDismiss later reads
        // "SelectedSocialNetwork" back to decide which network to disable.
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);
        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetwork);
        socialShareDialog.setArguments(args);
        // If the task has stored media files, the first one is attached as the image to share.
        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        if (tempFiles.size() > 0)
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        socialShareDialog.show();
    }

    private void shareVideoOnTwitter() {
        showSocialShareDialog("twitter");
    }

    private void openYouTubeActivity() {
        Intent intent = new Intent(getActivity(), YouTubeActivity.class);
        intent.putExtra("Link", youTubeLink);
        intent.putExtra("SelectedTask", selectedTask);
        intent.putExtra("UserMissionId", userMissionId);
        // Started through the host activity with the request code that onActivityResult checks
        // for.
        getActivity().startActivityForResult(intent, YOUTUBE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code that carries an "IsVideoCompleted" extra updates
        // the flag; other results leave it unchanged.
        if (requestCode == YOUTUBE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("IsVideoCompleted")) {
                isVideoCompleted = extras.getBoolean("IsVideoCompleted");
            }
        }
    }

    /**
     * Fills the up icon and outlines the down icon, enables save and records "up".
     */
    private void onRateUpClick() {
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan_fill);
        ivRateDown.setImageResource(R.drawable.thumb_down_cyan);
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        selectedValue = "up";
    }

    private void onRateDownClick() {
        ivRateUp.setImageResource(R.drawable.thumb_up_cyan);
        // Unlike onRateUpClick, this also sets the up icon's background to white.
        ivRateUp.setBackgroundResource(android.R.color.white);
        ivRateDown.setImageResource(R.drawable.thumb_down_cyan_fill);
        btnSave.setEnabled(true);
        btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        selectedValue = "down";
    }

    /**
     * Enabled thumbs show cyan outlines and disabled ones gray, so either call erases any filled
     * selection drawn before it.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            // Only a successful share changes anything: it enables save and disables the network
            // used, leaving the other network available.
            if (socialShareDialog.isSharedSuccessfully()) {
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
                Bundle arguments = socialShareDialog.getArguments();
                if (arguments != null) {
                    // Any network name other than "facebook" is treated as Twitter.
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
}
