/*
 * Runs a website-visit task screen: it shows the task question and type, an optional skip link, a
 * "visit website" control and Facebook/Twitter share controls picked from the task details.
 * onCreateView calls initLayout, then displayTaskDetails, then setFonts, and the later two rely on
 * the views that initLayout looks up. Opening the site in a WebViewDialog sets the answer value to
 * "1". The save button is enabled only by a stored answer or by a share dialog that reports
 * success on dismissal. While the fragment is visible, a local "login" broadcast with a true
 * isLogin extra clicks the Facebook share text, so the share flow resumes after sign-in.
 */
package ui.fragments.tasks;

import Controllers.FacebookControllerNew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import database.DatabaseController;

import java.util.ArrayList;

import models.MediaFile;
import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.SocialShareDialog;
import ui.dialogs.WebViewDialog;
import ui.fragments.TasksSocialBaseFragment;

public class TaskWebsiteFragment extends TasksSocialBaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Button btnVisitWebsite, btnShareOnTwitter;
    private ImageView ivVisitWebsite;
    private TextView tvViewSocial2;
    /**
     * Set true by showSavedAnswer when no usable stored answer exists, passed to
     * saveAndMoveForward and cleared after each save, so only the first save in this fragment
     * passes true.
     */
    private boolean incrementProgress;
    /**
     * Answer value sent on save: "0" by default, replaced by a stored answer's value or by "1"
     * once the website dialog is opened.
     */
    private String selectedValue = String.valueOf("0");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_task_website, container, false);

        initLayout();
        displayTaskDetails();
        setFonts();

        return rootView;
    }

    /**
     * The receiver is unregistered before it is registered because LocalBroadcastManager keeps one
     * entry per registration, and repeated visible calls would otherwise deliver each "login"
     * broadcast more than once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("login"));
        } else if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because LocalBroadcastManager.getInstance needs the activity as its context.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void setFonts() {
        super.setFontBase();

        // Any locale whose language is not "ar" gets the NEWS typeface on the visit button, and
        // Arabic gets ARABIC_MEDIUM.
        if (!getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            btnVisitWebsite.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.NEWS));
        } else {
            btnVisitWebsite.setTypeface(UIUtils.getTypeface(getActivity(), TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    protected void initLayout() {
        tvTaskQuestion = (TextView) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);

        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Save starts disabled; showSavedAnswer and a successful share are the only paths here
        // that enable it.
        btnSave.setEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.white));

        ivVisitWebsite = (ImageView) rootView.findViewById(R.id.ivVisitWebsite);
        btnVisitWebsite = (Button) rootView.findViewById(R.id.btnVisitWebsite);

        ivVisitWebsite.setOnClickListener(this);
        btnVisitWebsite.setOnClickListener(this);
        btnVisitWebsite.setTextColor(getResources().getColor(R.color.cyan));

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

        // Size the share buttons area relative to the screen width
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llShareButtons.getLayoutParams();
        // The share area's height is half the screen width minus Utils.dbToPx(40); for example, on
        // a screen 1080 px wide where that call returns 120, the height is 540 - 120 = 420 px.
        lp.height = outMetrics.widthPixels / 2 - (int) Utils.dbToPx(getActivity(), 40);
        Log.v("SolnoVel", outMetrics.widthPixels + "  " + lp.height);
        llShareButtons.setLayoutParams(lp);
    }

    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Only the first stored answer is read, and a stored value of "-1" counts as no answer,
        // which leaves save disabled and marks the next save to increment progress.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            selectedValue = userAnswers.get(0).getOptionsIdOrValue();
        } else {
            incrementProgress = true;
        }
    }

    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());

        // The skip link is shown only when skippable is exactly "1"; any other value leaves it at
        // the layout's visibility.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }

        taskDetails = selectedTask.getDetails();
        ArrayList<String> shareOn = taskDetails.getShareOn();

        // A null shareOn list leaves the whole share area at its layout visibility; each network
        // named in the list reveals its own row.
        if (shareOn != null) {
            llShareButtons.setVisibility(View.VISIBLE);
            if (shareOn.contains("facebook")) {
                llShareOnFacebook.setVisibility(View.VISIBLE);
                tvViewSocial.setVisibility(View.VISIBLE);
                tvViewSocial.setText(selectedTask.getDetails().getHint());
                // The Facebook share text is revealed only for a non-null, non-empty hint,
                // although the hint is copied into tvViewSocial either way.
                if(selectedTask.getDetails().getHint() != null && !selectedTask.getDetails().getHint().isEmpty()) {
                    tvShareOnFacebook.setVisibility(View.VISIBLE);
                }
            }
            if (shareOn.contains("twitter")) {
                llShareOnTwitter.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareOnTwitter.getLayoutParams();
                // When the Twitter row is shown it gets a top margin of Utils.dbToPx(20) pixels.
                layoutParams.topMargin = (int) Utils.dbToPx(getActivity(), 20);

                llShareOnTwitter.setLayoutParams(layoutParams);
            }
        }

        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());

        showBonusPoints();
        // Runs last, after the views are configured, because it may enable save and sets
        // selectedValue and incrementProgress.
        showSavedAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                // Cleared right after the call, so a second press of save passes false.
                incrementProgress = false;
                break;
            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            case R.id.ivShareOnFacebook:
            case R.id.tvShareOnFacebook:
                shareWebsiteOnFacebook();
                break;
            case R.id.ivShareOnTwitter:
            case R.id.tvShareOnTwitter:
                shareWebsiteOnTwitter();
                break;
            case R.id.ivVisitWebsite:
            case R.id.btnVisitWebsite:
                visitWebsite();
                break;
        }
    }

    private void shareWebsiteOnFacebook() {
        // When the check reports no login, publish permission is requested instead of opening the
        // dialog; the later "login" broadcast then clicks tvShareOnFacebook, which leads back
        // here.
        if (new FacebookControllerNew(getActivity()).isLogin()) {
            showSocialShareDialog("facebook");
        } else {
            new FacebookControllerNew(getActivity()).requestPublishActionPermission();
        }
    }

    private void showSocialShareDialog(String socialNetwork) {
        // Stores the new dialog in the inherited socialShareDialog field and makes this fragment
        // its dismiss listener, so onDismiss can read the share result.
        socialShareDialog = new SocialShareDialog(getActivity());
        socialShareDialog.setUserMissionId(userMissionId);
        socialShareDialog.setOnDismissListener(this);

        Bundle args = new Bundle();
        args.putSerializable("SelectedShareSocialTask", selectedTask);
        args.putString("SelectedSocialNetwork", socialNetwork);

        socialShareDialog.setArguments(args);

        ArrayList<MediaFile> tempFiles = DatabaseController.getInstance(getActivity()).getMediaTaskFiles(selectedTask.getId(), userMissionId);
        // Only the first stored media file for this task and mission is attached as the selected
        // image; with none stored, no image is set.
        if (tempFiles.size() > 0) {
            socialShareDialog.setSelectedImage(tempFiles.get(0).getMediaFile());
        }

        socialShareDialog.show();
    }

    private void shareWebsiteOnTwitter() {
        showSocialShareDialog("twitter");
    }

    private void visitWebsite() {
        // Nothing happens when the task has no URL, and selectedValue keeps its previous value.
        if(selectedTask.getDetails().getUrl() != null) {
            selectedValue = "1";
            WebViewDialog webViewDialog = new WebViewDialog(getActivity());
            webViewDialog.setOnDismissListener(this);
            Bundle args = new Bundle();
            args.putString("Link", selectedTask.getDetails().getUrl());
            webViewDialog.setArguments(args);

            webViewDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a SocialShareDialog that reports a successful share enables save; dismissing the
        // WebViewDialog reaches this method but changes nothing.
        if (dialog instanceof SocialShareDialog) {
            SocialShareDialog socialShareDialog = (SocialShareDialog) dialog;
            if (socialShareDialog.isSharedSuccessfully()) {
                btnSave.setEnabled(true);
                btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            }
        }
    }

    /**
     * Registered and unregistered in setUserVisibleHint and onDestroy, so "login" broadcasts are
     * handled only while the fragment is visible.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            boolean isLogin = intent.getBooleanExtra("isLogin", false);
            if (isLogin) {
                tvShareOnFacebook.performClick();
            }
        }
    };
}
