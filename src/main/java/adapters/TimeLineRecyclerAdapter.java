/*
 * Binds timeline stories to RecyclerView rows, inflating list_item_timeline for each row and
 * letting the TimelineActivity handle row clicks. The adapter holds the list it was given, so
 * changes to that list appear after the usual RecyclerView notify calls.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.TimelineStory;

import ui.activity.TimelineActivity;

import viewholders.TimeLineRecyclerViewHolder;

public class TimeLineRecyclerAdapter extends RecyclerView.Adapter<TimeLineRecyclerViewHolder> {


    private static final int VIEW_TYPE_NORMAL = 0;
    /**
     * Positions below the story count report VIEW_TYPE_NORMAL, and positions at or beyond it
     * report VIEW_TYPE_PROGRESS_BAR.
     */
    private static final int VIEW_TYPE_PROGRESS_BAR = 2;
    private int progressBarVisibility;
    private ArrayList<TimelineStory> timelineStories;
    private Context context;
    private TimelineActivity timelineActivity;

    public TimeLineRecyclerAdapter(Context context, TimelineActivity timelineActivity, ArrayList<TimelineStory> timelineStories) {

        this.context = context;
        this.timelineActivity = timelineActivity;
        this.timelineStories = timelineStories;

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when stories are inserted or removed ahead of
        // it.
        return position;
    }

    @Override
    public int getItemCount() {
        // Both branches give the story count, so progressBarVisibility does not change it. An
        // empty list gives 0.
        return timelineStories.size() <= 0 ? 0 : progressBarVisibility == View.GONE ? timelineStories.size() : timelineStories.size();
    }

    @Override
    public TimeLineRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        TimeLineRecyclerViewHolder timeLineRecyclerViewHolder = null;

        // A holder is created only for VIEW_TYPE_NORMAL.
        switch (viewType) {

            case VIEW_TYPE_NORMAL:

                View view = LayoutInflater.from(context).inflate(R.layout.list_item_timeline, parent, false);
                // Every row shares this one view id and uses the activity as its click listener,
                // so the activity tells a row click apart by this id.
                view.setId(R.id.timeline_item_id);
                view.setOnClickListener(timelineActivity);
                timeLineRecyclerViewHolder = new TimeLineRecyclerViewHolder(context, view, timelineActivity);
                break;

        }

        return timeLineRecyclerViewHolder;

    }

    @Override
    public void onBindViewHolder(TimeLineRecyclerViewHolder holder, int position) {
        // The position is below the story count, which getItemCount ensures.
        holder.bindTimeLine(timelineStories.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return position < timelineStories.size() ? VIEW_TYPE_NORMAL : VIEW_TYPE_PROGRESS_BAR;
    }

    public void setTop100Activity(TimelineActivity timelineActivity) {
        // Rows created after this call use the new activity. Rows already inflated keep the
        // listener and activity they were built with.
        this.timelineActivity = timelineActivity;
    }

    public void setProgressBarVisibility(int visibility) {
        this.progressBarVisibility = visibility;
    }
}
