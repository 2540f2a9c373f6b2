/*
 * Shows a website task: the question, the page title, link and thumbnail, and a share row set up
 * for facebook or twitter from the task's share channels. onCreateView binds the annotated views,
 * and initLayout then finds the other views that displayTaskDetails and setFonts rely on. The
 * answer lives in selectedValue, which stays "0" until visitWebsite opens the link in a
 * WebViewDialog and sets it to "1". Closing that dialog enables the save button, and a save while
 * the value is "1" passes the answer to saveAndMoveForward. A stored answer other than "0" marks
 * the page as viewed when the task is shown again.
 */
package ui.fragments.tasks;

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

import java.util.ArrayList;

import manager.PicassoManager;

import models.UserTaskAnswer;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

import ui.dialogs.WebViewDialog;

public class TaskViewWebsiteRevampFragment extends TasksSocialBaseFragmentNew implements View.OnClickListener, DialogInterface.OnDismissListener {
    @BindView(R.id.textViewWebHeading)
    protected TextView textViewWebHeading;
    @BindView(R.id.textViewWebLink)
    protected TextView textViewWebLink;
    @BindView(R.id.rvWebShareDone)
    protected RelativeLayout rvWebShareDone;
    @BindView(R.id.rlShareWebdata)
    protected RelativeLayout rlShareWebdata;
    @BindView(R.id.rlShareTask)
    protected RelativeLayout rlShareTask;
    @BindView(R.id.ivShareSocialThumb)
    protected ImageView ivShareSocialThumb;
    @BindView(R.id.tvsharetext)
    protected TextView tvsharetext;
    @BindView(R.id.rvAfterShareAndView)
    protected RelativeLayout rvAfterShareAndView;
    @BindView(R.id.relativeLayoutViewAndShare)
    protected RelativeLayout relativeLayoutViewAndShare;
    @BindView(R.id.ivUserThumbAfterShare)
    protected ImageView ivUserThumbAfterShare;
    @BindView(R.id.tvYourPostAfterShare)
    protected TextView tvYourPostAfterShare;
    @BindView(R.id.tvUserNameAfterShare)
    protected TextView tvUserNameAfterShare;
    @BindView(R.id.tvPostTimeAfterShare)
    protected TextView tvPostTimeAfterShare;
    @BindView(R.id.ivWebImageAfterShare)
    protected ImageView ivWebImageAfterShare;
    @BindView(R.id.tvWebPostDataAfterShare)
    protected TextView tvWebPostDataAfterShare;
    @BindView(R.id.tvAddPhotoDone)
    protected TextView tvAddPhotoDone;
    @BindView(R.id.ivDone)
    protected ImageView ivDone;
    @BindView(R.id.tvDone)
    protected TextView tvDone;
    @BindView(R.id.tvWebHeadAfterShare)
    protected TextView tvWebHeadAfterShare;
    @BindView(R.id.tvWebLinkAfterShare)
    protected TextView tvWebLinkAfterShare;
    @BindView(R.id.tvWebViewStatusAfterShare)
    protected TextView tvWebViewStatusAfterShare;
    /**
     * Has no BindView annotation, so ButterKnife leaves it alone. initLayout assigns it, and
     * displayTaskDetails depends on that having happened.
     */
    protected TextViewExpandableAnimation tvTaskQuestion;
    @BindView(R.id.tvViewShareWeb)
    protected TextView tvViewShareWeb;
    @BindView(R.id.tvViewStatus)
    protected TextView tvViewStatus;
    @BindView(R.id.ivPhoto)
    protected ImageView ivPhoto;

    /**
     * Becomes true in showSavedAnswer only when no usable stored answer exists. It is passed to
     * the first saveAndMoveForward call and then reset, so later saves pass false.
     */
    private boolean incrementProgress;
    private String userImage;
    private String message;
    /**
     * "0" means the website has not been opened in this view, and visitWebsite sets it to "1". The
     * save handler accepts only a non-empty value other than "0".
     */
    private String selectedValue = String.valueOf("0");

    private String userName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Order matters. The views must be bound and initLayout must have run before
        // displayTaskDetails, which writes to tvTaskQuestion, tvTaskType, tvSkip and btnSave.
        // setFonts comes last and only restyles views that are already filled.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_task_website_share_view, container, false);
        ButterKnife.bind(this, rootView);
        initLayout();
        displayTaskDetails();
        setFonts();
        return rootView;
    }

    @Override
    protected void setFonts() {
        setFontBase();
        // A device language of "ar" selects the ARABIC_MEDIUM and ARABIC_LIGHT faces. Every other
        // language gets MEDIUM and NEWS, with the same views taking the medium or light weight in
        // both branches.
        String languageToLoad = getResources().getConfiguration().locale.getLanguage();
        if (!languageToLoad.equals("ar")) {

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
        tvTaskQuestion = (TextViewExpandableAnimation) rootView.findViewById(R.id.tvTaskQuestion);
        tvTaskType = (TextView) rootView.findViewById(R.id.tvTaskType);
        tvSkip = (TextView) rootView.findViewById(R.id.tvSkip);
        tvSkip.setText(Html.fromHtml(getString(R.string.skip_this_task)));

        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        tvSkip.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Saving starts disabled. It is enabled by showSavedAnswer when a stored answer exists, or
        // by onDismiss after the web dialog closes.
        btnSave.setEnabled(false);
        btnSave.setTextColor(getResources().getColor(R.color.white));

    }


    private void showSavedAnswer() {
        ArrayList<UserTaskAnswer> userAnswers = DatabaseController.getInstance(getActivity()).getUserAnswers(selectedTask.getId(), userMissionId);
        // Only the first stored answer is read, and a value of "-1" counts the same as no answer,
        // which takes the else branch.
        if (userAnswers.size() > 0 && !userAnswers.get(0).getOptionsIdOrValue().equals("-1")) {
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
            String savedValue = userAnswers.get(0).getOptionsIdOrValue();

            try {
                // An answer of "1" marks the page as viewed. An empty or "0" answer leaves the
                // status text as the layout set it, although the save button was already enabled
                // above.
                if (!TextUtils.isEmpty(savedValue) && !savedValue.equalsIgnoreCase("0")) {

                    tvViewStatus.setText(getResources().getString(R.string.web_post_viewed));
                    tvViewStatus.setTextColor(getResources().getColor(R.color.fb_gray));
                    btnSave.setEnabled(true);
                    btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));

                }
            } catch (Exception e) {

            }
        } else {
            // With no stored answer, the first save is flagged so the answer counts toward
            // progress.
            incrementProgress = true;
        }
    }


    @Override
    protected void displayTaskDetails() {
        tvTaskQuestion.setText(selectedTask.getQuestion());
        tvTaskType.setText(selectedTask.getType());
        // The skip link appears only for "1". Any other value leaves its visibility as the layout
        // defines it.
        if (selectedTask.getSkippable().equals("1")) {
            tvSkip.setVisibility(View.VISIBLE);
        }
        taskDetails = selectedTask.getDetails();

        ArrayList<String> shareChannels = taskDetails.getShareOn();
        // A null channel list leaves the share row as the layout defines it. A non-null list with
        // neither channel shows the row with no tag, text or icon set. If both channels are
        // present, facebook wins because it is checked first.
        if (shareChannels != null) {
            rlShareTask.setVisibility(View.VISIBLE);

            if (shareChannels.contains("facebook")) {
                // The tag records the chosen channel on the row itself.
                rlShareTask.setTag(Integer.valueOf(FACEBOOK));
                tvsharetext.setText(getContext().getResources().getString(R.string.share_on_facebook));
                Drawable drawable = null;
                // Below API level M the vector icon is loaded through VectorDrawableCompat, and
                // from M on the framework loads it with the current theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    drawable = VectorDrawableCompat.create(getResources(), R.drawable.post_facebook, getContext().getTheme());
                } else {
                    drawable = getResources().getDrawable(R.drawable.post_facebook, getContext().getTheme());
                }
                ivShareSocialThumb.setImageDrawable(drawable);
            } else if (shareChannels.contains("twitter")) {
                rlShareTask.setTag(Integer.valueOf(TWITTER));
                rlShareTask.setBackgroundColor(getResources().getColor(R.color.tw_cyan));
                tvsharetext.setText(getContext().getResources().getString(R.string.share_on_twitter));
                Drawable drawable = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    drawable = VectorDrawableCompat.create(getResources(), R.drawable.post_twitter, getContext().getTheme());
                } else {
                    drawable = getResources().getDrawable(R.drawable.post_twitter, getContext().getTheme());
                }
                ivShareSocialThumb.setImageDrawable(drawable);
            }

        }
        textViewWebHeading.setText(selectedTask.getDetails().getTitle());
        textViewWebLink.setText(selectedTask.getDetails().getUrl());
        PicassoManager.getInstance().load(selectedTask.getDetails().getThumbnail()).fit().into(ivPhoto);
        UIUtils.initQuestionUrlSpan(getChildFragmentManager(), tvTaskQuestion, selectedTask.getQuestion());
        // showSavedAnswer runs last, so its changes to the status text and save button override
        // the defaults set before it.
        showBonusPoints();
        showSavedAnswer();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSave:
                // With selectedValue "1" after a visit, the answer is saved and incrementProgress
                // is cleared. With the initial "0", only a toast is shown and nothing is stored.
                if (!TextUtils.isEmpty(selectedValue) && !selectedValue.equalsIgnoreCase("0")) {
                    saveAndMoveForward(selectedTask, selectedValue, userMissionId, incrementProgress);
                    incrementProgress = false;
                } else {
                    Toast.makeText(getContext(), "Visit Website First", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvSkip:
                onSkipTaskClick(selectedTask, userMissionId);
                break;
            // Both ids lead to the same handler as a tap on rlShareWebdata.
            case R.id.btnVisitWebsite:
            case R.id.ivVisitWebsite:
                visitWebsite();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the task has no URL. Otherwise it records the visit as "1" and marks the
     * status as viewed as soon as the dialog opens, not when it closes. The URL reaches
     * WebViewDialog under the "Link" argument key.
     */
    @OnClick(R.id.rlShareWebdata)
    protected void visitWebsite() {

        if (selectedTask.getDetails().getUrl() != null) {

            selectedValue = String.valueOf("1");
            WebViewDialog dialog = new WebViewDialog(getActivity());
            // Registers this fragment so onDismiss runs when the dialog closes.
            dialog.setOnDismissListener(this);
            Bundle bundle = new Bundle();
            bundle.putString("Link", selectedTask.getDetails().getUrl());
            dialog.setArguments(bundle);
            dialog.show();
            tvViewStatus.setText(getResources().getString(R.string.web_post_viewed));
            tvViewStatus.setTextColor(getResources().getColor(R.color.fb_gray));

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a closing WebViewDialog enables saving. Other dialogs that report to this listener
        // are ignored.
        if (dialog instanceof WebViewDialog) {
            WebViewDialog webViewDialog = (WebViewDialog) dialog;
            btnSave.setEnabled(true);
            btnSave.setBackgroundColor(getResources().getColor(R.color.cyan));
        }
    }
}
