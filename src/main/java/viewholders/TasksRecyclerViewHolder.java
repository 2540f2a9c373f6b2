/*
 * Fills one row of the tasks list with the task question, its icon and a status image. Taps on the
 * whole row are forwarded to TasksListFragment. Fonts are first set from the device locale, then
 * chosen again on each bind from whether the question is ASCII text.
 */
package viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovel.R;

import manager.PicassoManager;

import models.Task;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.fragments.TasksListFragment;

public class TasksRecyclerViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    public ImageView ivTaskIcon;
    public TextView tvTaskName;
    public ImageView ivTaskStatus;
    private TasksListFragment tasksListFragment;

    public TasksRecyclerViewHolder(Context context, View itemView, TasksListFragment tasksListFragment) {
        super(itemView);
        this.context = context;
        inflateView(itemView);
        // The fragment is stored after inflateView. This still works because the click listener
        // reads the field only when a tap happens.
        this.tasksListFragment = tasksListFragment;
    }

    private void inflateView(View convertView) {
        this.tvTaskName = (TextView) convertView.findViewById(R.id.tvTaskName);
        tvTaskName.setTextColor(context.getResources().getColor(R.color.black_222222));
        this.ivTaskIcon = (ImageView) convertView.findViewById(R.id.ivTaskIcon);
        this.ivTaskStatus = (ImageView) convertView.findViewById(R.id.ivTaskStatus);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tasksListFragment.onClick(v);
            }
        });
        setFonts();
    }

    private void setFonts() {
        tvTaskName.setTextColor(context.getResources().getColor(R.color.black_222222));
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvTaskName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvTaskName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    public void bindTask(Task task) {
        if (task.getQuestion() != null) {
            if (task.getQuestion().lastIndexOf("\u0092") != -1) {
                tvTaskName.setText(task.getQuestion().replaceAll("\u0092", "\\'"));
            } else {
                tvTaskName.setText(task.getQuestion());
            }

        }

        if (Utils.isAscii(task.getQuestion())) {
            tvTaskName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvTaskName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        PicassoManager.getInstance().load(task.getIcon()).fit().into(ivTaskIcon);
        // Any saved user answer marks the task done with the check icon. No answer, or an empty
        // answer list, shows the arrow instead.
        if (task.getUserTaskAnswer() != null && task.getUserTaskAnswer().size() > 0) {
            ivTaskStatus.setImageResource(R.drawable.check_cyan);
        }else{
            ivTaskStatus.setImageResource(R.drawable.task_arrow);
        }
    }
}
