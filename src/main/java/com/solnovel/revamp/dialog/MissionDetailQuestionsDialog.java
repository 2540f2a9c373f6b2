/*
 * Full-screen dialog that shows a mission's icon and title, followed by either a description or a
 * horizontal row of task entries. The constructor only stores the data, and onCreate binds the
 * views and builds the rows. Fonts depend on two things: whether the locale language is "ar", and
 * whether each task's text is ASCII. The close button dismisses the dialog.
 */
package com.solnovel.revamp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnovel.R;
import com.solnovel.revamp.model.missionlist.TasksType;

import java.util.List;

import manager.PicassoManager;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.dialogs.BaseDialog;

public class MissionDetailQuestionsDialog extends BaseDialog {

    Context context;

    String icon;
    String title, detail;
    List<TasksType> tasksTypes;

    @BindView(R.id.imageViewIconPopUp)
    ImageView imageViewIconPopUp;

    @BindView(R.id.ivClose)
    ImageView ivClose;

    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;

    @BindView(R.id.linearLayoutScroll)
    LinearLayout linearLayoutScroll;

    @BindView(R.id.llMissionTasks)
    LinearLayout llMissionTasks;

    @BindView(R.id.textViewTitlePopUp)
    TextView textViewTitlePopUp;

    @BindView(R.id.textViewDescPopUp)
    TextView textViewDescPopUp;


    /**
     * Only stores the values; nothing is rendered until onCreate runs, so the fields must be set
     * here before the dialog is shown.
     */
    public MissionDetailQuestionsDialog(Context context, String title, String detail, String icon, List<TasksType> tasksTypes) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
        this.title = title;
        this.icon = icon;
        this.detail = detail;
        this.tasksTypes = tasksTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.dialog_animation_fading_style);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        setContentView(R.layout.activity_mission_detail_popup_revamp);

        // Binding has to follow setContentView because the bound views live in that layout;
        // setFonts and every later step read those fields.
        ButterKnife.bind(this);

        setCanceledOnTouchOutside(true);
        setCancelable(false);

        setFonts();

        // The icon URL goes to Picasso, and fit() scales the image to the ImageView's measured
        // size.
        PicassoManager.getInstance().load(icon).fit().into(imageViewIconPopUp);

        textViewTitlePopUp.setText(title);
        // An empty or null detail leaves the description text as the layout defines it.
        if (!TextUtils.isEmpty(detail))
            textViewDescPopUp.setText(detail);

        // With no tasks the whole scroll row is hidden and the description stays; with tasks the
        // description is hidden instead, so only one of the two is shown.
        if (tasksTypes == null || tasksTypes.isEmpty()) {
            linearLayoutScroll.setVisibility(View.GONE);
        } else {
            textViewDescPopUp.setVisibility(View.GONE);
            // Clearing first keeps rows from doubling if the container already holds children.
            llMissionTasks.removeAllViews();
            for (int i = 0; i < tasksTypes.size(); i++) {

                View view = getLayoutInflater().inflate(R.layout.list_item_mission_task_details, null);

                TextView tvTasksDetailsCount = view.findViewById(R.id.tvTasksCount);
                TextView tvTaskTypeText = view.findViewById(R.id.tvTaskTypeText);
                tvTasksDetailsCount.setTextColor(context.getResources().getColor(R.color.black_222222));
                tvTaskTypeText.setTextColor(context.getResources().getColor(R.color.gray_tasks_type));
                ImageView ivTaskTypeIcon = view.findViewById(R.id.ivTaskTypeIcon);
                ImageView ivTaskDetailsPlusSign = view.findViewById(R.id.ivTaskDetailsPlusSign);

                // Each row shows the task count as text, the task label and the task icon loaded
                // through Picasso.
                final TasksType tasksType = tasksTypes.get(i);
                tvTasksDetailsCount.setText(String.valueOf(tasksType.getCount()));

                final String taskText = tasksType.getText();
                tvTaskTypeText.setText(taskText);

                PicassoManager.getInstance().load(tasksType.getIcon())
                        .fit()
                        .into(ivTaskTypeIcon);
                // The last item (or a single item) has no trailing plus sign
                if (tasksTypes.size() > 1 && i + 1 != tasksTypes.size()) {

                } else {
                    ivTaskDetailsPlusSign.setVisibility(View.GONE);
                    // Without the plus sign, the label gets a 7dp end padding, converted to
                    // pixels, while its other paddings are kept.
                    tvTaskTypeText.setPadding(tvTaskTypeText.getPaddingStart(), tvTaskTypeText.getPaddingTop(), (int) Utils.dbToPx(context, 7), tvTaskTypeText.getPaddingBottom());
                }

                // Latin faces are used only when the label is ASCII; any other text puts both the
                // count and the label in the Arabic medium face.
                if (Utils.isAscii(taskText)) {
                    tvTasksDetailsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOOK));
                    tvTaskTypeText.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
                } else {
                    tvTasksDetailsCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
                    tvTaskTypeText.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
                }

                // Rows are appended in list order, so row i matches tasksTypes.get(i).
                llMissionTasks.addView(view);
            }

            // For Arabic, a scroll to the right end is posted with a 100 ms delay, after the rows
            // have been added, so the row starts at its right edge.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("ar"))
                horizontalScrollView.postDelayed(new Runnable() { public void run() { horizontalScrollView.fullScroll(ScrollView.FOCUS_RIGHT); } }, 100L);
        }
    }

    /**
     * Title and description fonts follow the locale language: Latin medium and news faces by
     * default, Arabic medium and light faces for "ar".
     */
    private void setFonts() {
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewTitlePopUp.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewDescPopUp.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            textViewTitlePopUp.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewDescPopUp.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
    }

    @OnClick(R.id.btnOnboardingBack)
    public void onBackClick() {
        dismiss();
    }
}
