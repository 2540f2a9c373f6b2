/*
 * Binds a list of tasks to a RecyclerView, one list_item_task row per task, through
 * TasksRecyclerViewHolder. The TasksListFragment given to setTasksListFragment becomes each row's
 * click listener and is also handed to each holder. It must be set before rows are created,
 * because rows created earlier keep a null listener.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.Task;

import ui.fragments.TasksListFragment;

import viewholders.TasksRecyclerViewHolder;

public class TasksListRecyclerAdapter extends RecyclerView.Adapter<TasksRecyclerViewHolder> {
    private static final int VIEW_TYPE_NORMAL = 0;

    private Context context;
    private ArrayList<Task> tasks;
    private int progressBarVisibility;
    private TasksListFragment tasksListFragment;

    public TasksListRecyclerAdapter(Context context
                            , ArrayList<Task> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    /**
     * Ids equal positions, so an id does not stay with a task when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override public int getItemCount() {
        return tasks.size();
    }

    /**
     * getItemViewType only ever returns VIEW_TYPE_NORMAL, so the switch always inflates a row; any
     * other type would return null.
     */
    @Override public TasksRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TasksRecyclerViewHolder taskHolder = null;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_task, parent, false);
                // Every task row view gets the same id, taksk_item_id.
                view.setId(R.id.taksk_item_id);
                view.setOnClickListener(tasksListFragment);
                taskHolder = new TasksRecyclerViewHolder(context, view,tasksListFragment);
                break;
        }

        return taskHolder;
    }

    /* Called by RecyclerView to display the data at the specified position. This method should use the
     * "ViewHolder" to update the contents of the item's view. (Note: ViewHolder itself is an adapter
     * pattern.
     */
    @Override public void onBindViewHolder(TasksRecyclerViewHolder holder, int position) {
        // Uses the adapter position directly as an index into tasks, so tasks must stay in step
        // with what the RecyclerView was last notified of.
        holder.bindTask(tasks.get(position));
    }

    @Override public int getItemViewType(int position) {
        return VIEW_TYPE_NORMAL;
    }

    public void setTasksListFragment(TasksListFragment tasksListFragment){
        this.tasksListFragment = tasksListFragment;
    }


}
