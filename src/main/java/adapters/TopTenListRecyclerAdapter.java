/*
 * Feeds TopTenUser items to a RecyclerView, creating rows from the spotters layout and leaving all
 * binding to TopTenRecyclerViewHolder.bindTopTen. Each row is given a fixed id and the activity as
 * its click listener, so the activity tells these rows apart by id. The item count is the user
 * list size, and the stored progress-bar visibility does not change it.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.TopTenUser;

import ui.activity.Top100Activity;

import viewholders.TopTenRecyclerViewHolder;

public class TopTenListRecyclerAdapter extends RecyclerView.Adapter<TopTenRecyclerViewHolder> {
    private Context context;
    private ArrayList<TopTenUser> topTenUsers;
    private String highlightedColor;
    /**
     * Passed to each new holder and set as each row's click listener, so it must be set before
     * rows are created.
     */
    private Top100Activity top100Activity;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_PROGRESS_BAR = 2;

    /**
     * Stored by the setter; getItemCount returns the list size whatever this value is.
     */
    private int progressBarVisibility;


    public TopTenListRecyclerAdapter(Context context,Top100Activity top100Activity, ArrayList<TopTenUser> topTenUsers, String highlightedColor){
        this.context        = context;
        this.topTenUsers    = topTenUsers;
        this.highlightedColor = highlightedColor;
        this.top100Activity = top100Activity;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        if (topTenUsers.size() > 0){
            if (progressBarVisibility == View.GONE) {
                return topTenUsers.size();
            }
            return topTenUsers.size();
        }

        return 0;
    }

    @Override
    public TopTenRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopTenRecyclerViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_my_crowd_spotters, parent, false);
                // Every row gets the same id, so the activity's click handler knows a top-ten row
                // was tapped by the id, not by the row.
                view.setId(R.id.top_ten_item_id);
                view.setOnClickListener(top100Activity);
                holder = new TopTenRecyclerViewHolder(context, view, top100Activity, highlightedColor);
                break;

            // Only VIEW_TYPE_NORMAL builds a holder, and getItemViewType returns it for every
            // position below the list size.
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(TopTenRecyclerViewHolder viewHolder, int position) {
        // Relies on the position being below the list size, which getItemCount guarantees.
        TopTenUser topTenUser = topTenUsers.get(position);

        viewHolder.bindTopTen(topTenUser);
    }

    @Override
    public int getItemViewType(int position) {
        // Since the count never exceeds the list size, every bound position gets VIEW_TYPE_NORMAL.
        return position < topTenUsers.size() ? VIEW_TYPE_NORMAL: VIEW_TYPE_PROGRESS_BAR;
    }

    public void setTop100Activity(Top100Activity top100Activity) {
        this.top100Activity = top100Activity;
    }

    public void setProgressBarVisibility(int progressBarVisibility) {
        this.progressBarVisibility = progressBarVisibility;
    }

}
