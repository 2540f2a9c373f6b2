/*
 * Lays out three mission categories in one RecyclerView: missions.get(0) appears as live, get(1)
 * as in review and get(2) as completed. Each non-empty category gets a header row followed by its
 * missions. getItemCount totals the rows, and isHeader, isLive, isInReview and isCompleted turn a
 * flat position back into a section. getItemViewType and onBindViewHolder use those checks to pick
 * the holder, and getMyMission uses them to find the index within the category. The position
 * methods read categories 0 to 2 directly, so the list is expected to hold those three in that
 * order, and isCompleted depends on the count stored by the latest getItemCount call.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;

import java.util.ArrayList;

import models.MyMission;
import models.MyMissionsCategory;

import ui.activity.MyMissionsActivity;

import utils.CoreUtils;

import viewholders.BaseMyMissionViewHolder;
import viewholders.MyMissionCompletedRecyclerViewHolder;
import viewholders.MyMissionHeaderRecyclerViewHolder;
import viewholders.MyMissionInterviewRecyclerViewHolder;
import viewholders.MyMissionLiveRecyclerViewHolder;

/**
 * @description my missions list view
 */
public class MyMissionsListRecyclerAdapter extends RecyclerView.Adapter<BaseMyMissionViewHolder> {

    private static final float BULLET_SIZE = 8;
    private Context context;
    private ArrayList<MyMissionsCategory> missions;
    /**
     * Total row count, rebuilt by each getItemCount call and read later by isCompleted as the end
     * of the completed section.
     */
    private int myMissionsCount;
    private static final int VIEW_TYPE_COUNT = 6;
    private static final int VIEW_TYPE_PROGRESS_BAR = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_LIVE = 3;
    private static final int VIEW_TYPE_INREVIEW = 4;
    private static final int VIEW_TYPE_COMPLETED = 5;
    private MyMissionsActivity myMissionsActivity;
    private MyMissionsCategory myMissionsCategory;
    /**
     * Handed to each header holder when it is created, so it must be set before header rows are
     * built.
     */
    private int completedCount;

    public MyMissionsListRecyclerAdapter(Context context, ArrayList<MyMissionsCategory> myMissionsCategories) {
        this.context = context;
        missions = myMissionsCategories;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Reset first because getMyMissionsCount adds to the field rather than assigning it.
        myMissionsCount = 0;
        getMyMissionsCount();
        // one header row for each non-empty category
        if (missions.size() > 0 && missions.get(0).getList().size() > 0) {
            myMissionsCount++;
        }

        if (missions.size() > 1 && missions.get(1).getList().size() > 0) {
            myMissionsCount++;
        }

        if (missions.size() > 2 && missions.get(2).getList().size() > 0) {
            myMissionsCount++;
        }
        // For 2 live, 1 in-review and 3 completed missions this returns 6 + 3 = 9; an empty
        // category adds neither rows nor a header.
        return myMissionsCount > 0 ? myMissionsCount : myMissionsCount;
    }

    /**
     * Adds the size of every category, including any beyond the third, onto the current
     * myMissionsCount without resetting it.
     */
    private void getMyMissionsCount() {
        for (int i = 0; i < missions.size(); i++) {
            MyMissionsCategory myMissionsCategory = missions.get(i);
            for (int j = 0; j < myMissionsCategory.getList().size(); j++) {
                myMissionsCount++;

            }
        }
    }

    @Override
    public BaseMyMissionViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Stays null for any other type, including the -1 that getItemViewType returns for a
        // position outside every section.
        BaseMyMissionViewHolder missionViewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions_group_header, parent, false);
                // Header holders receive the activity and completedCount as they stand at creation
                // time.
                missionViewHolder = new MyMissionHeaderRecyclerViewHolder(context, view, myMissionsActivity, completedCount);
                break;
            case VIEW_TYPE_LIVE:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions, parent, false);
                // All three mission kinds share one layout, one view id and the activity as click
                // listener; only the holder class differs.
                view.setId(R.id.mymission_live_item_id);
                view.setOnClickListener(myMissionsActivity);
                missionViewHolder = new MyMissionLiveRecyclerViewHolder(context, view, myMissionsActivity);

                break;
            case VIEW_TYPE_INREVIEW:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions, parent, false);
                view.setId(R.id.mymission_live_item_id);
                view.setOnClickListener(myMissionsActivity);
                missionViewHolder = new MyMissionInterviewRecyclerViewHolder(context, view, myMissionsActivity);

                break;
            case VIEW_TYPE_COMPLETED:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_missions, parent, false);
                view.setId(R.id.mymission_live_item_id);
                view.setOnClickListener(myMissionsActivity);
                missionViewHolder = new MyMissionCompletedRecyclerViewHolder(context, view, myMissionsActivity);
                break;
        }
        return missionViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseMyMissionViewHolder holder, int position) {

        // Header rows also fall inside these ranges, so a header is bound with its own category.
        // Any position that is neither live nor in review is treated as completed.
        if (isLive(position)) {
            myMissionsCategory = missions.get(0);
        } else if (isInReview(position)) {
            myMissionsCategory = missions.get(1);
        } else {
            myMissionsCategory = missions.get(2);
        }

        // For a header, getMyMission returns the first mission of its category; for example,
        // position 0 with live missions yields live item 0.
        holder.bindMyMission(getMyMission(position), myMissionsCategory);

    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested first because each header position also passes the range check of the
        // section it opens.
        if (isHeader(position))
            return VIEW_TYPE_HEADER;
        if (isLive(position))
            return VIEW_TYPE_LIVE;
        else if (isInReview(position))
            return VIEW_TYPE_INREVIEW;
        else if (isCompleted(position))
            return VIEW_TYPE_COMPLETED;
        else
            return -1;
    }

    public MyMission getMyMission(int position) {
        MyMission mMission = null;


        // Position 0 is the live header; raising it to 1 makes it read the first live mission, and
        // live row p reads item p - 1.
        if (isLive(position)) {
            if (position < 1) {
                position = 1;
            }
            MyMissionsCategory myMissionsCategory = missions.get(0);
            mMission = myMissionsCategory.getList().get(position - 1);
        } else if (isInReview(position)) {
            MyMissionsCategory myMissionsCategory = missions.get(1);
            CoreUtils.printLog("SolnoVel", "In Review " + position);

            // Subtracts the live missions, then the live header when present and the in-review
            // header. With 2 live missions, position 4 gives 4 - 2 - 2 = 0, and the header at
            // position 3 gives -1, which is clamped to 0.
            int inReviewIndex = position - missions.get(0).getList().size();
            if (missions.get(0).getList().size() > 0) {
                inReviewIndex = inReviewIndex - 2;

            } else {
                inReviewIndex = inReviewIndex - 1;
            }
            if (inReviewIndex < 0) {
                inReviewIndex = 0;
            }
            mMission = myMissionsCategory.getList().get(inReviewIndex);

        } else if (isCompleted(position)) {
            // Subtracts every earlier mission, each earlier header and then the completed header
            // itself. With 2 live and 1 in-review missions, position 6 gives 6 - 3 - 1 - 1 - 1 =
            // 0, and the header at 5 gives -1, which is clamped to 0.
            int completedIndex = position - missions.get(1).getList().size() - missions.get(0).getList().size();
            if (missions.get(0).getList().size() > 0)
                completedIndex = completedIndex - 1;
            if (missions.get(1).getList().size() > 0)
                completedIndex = completedIndex - 1;

            completedIndex = completedIndex - 1;
            if (completedIndex < 0) {
                completedIndex = 0;
            }

            MyMissionsCategory myMissionsCategory = missions.get(2);
            mMission = myMissionsCategory.getList().get(completedIndex);
        }

        return mMission;
    }

    /**
     * Position 0 is always a header. When live missions exist, the next non-empty category's
     * header sits at liveSize + 1, and with both live and in-review missions the completed header
     * sits at liveSize + reviewSize + 2. Without live missions, the completed header sits at
     * reviewSize + 1. With 2 live, 1 in-review and 3 completed missions, the headers are 0, 3 and
     * 5.
     */
    public boolean isHeader(int position) {
        boolean bResult = false;

        if (position == 0) {
            bResult = true;
        } else if (missions.get(0).getList().size() > 0) {
            if (position == (missions.get(0).getList().size() + 1)) {
                if (missions.get(1).getList().size() > 0)
                    bResult = true;
                else if (missions.get(2).getList().size() > 0) {
                    bResult = true;
                }
            } else if (missions.get(1).getList().size() > 0) {
                int comsize = missions.get(1).getList().size() + missions.get(0).getList().size() + 2;
                if (position == (comsize)) {
                    bResult = true;
                }
            }

        } else if (missions.get(1).getList().size() > 0) {

            int comsize = missions.get(1).getList().size() + 1;
            if (position == (comsize)) {
                if (missions.get(2).getList().size() > 0) {
                    bResult = true;
                }
            }
        }

        return bResult;
    }

    /**
     * Covers positions from the end of the live and in-review sections, each counted with its
     * header, up to but not including myMissionsCount. For the 2/1/3 example that is 5 to 8,
     * header 5 included.
     */
    public boolean isCompleted(int position) {
        boolean bResult = false;

        int lsize = 0;
        if (missions.get(0).getList().size() > 0) {
            lsize = missions.get(0).getList().size() + 1;
        }
        if (missions.get(1).getList().size() > 0) {
            lsize = lsize + missions.get(1).getList().size() + 1;
        }

        if (position >= lsize && position < (myMissionsCount)) {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Covers lsize through lsize + reviewSize inclusive, where lsize skips the live section and
     * its header. The first of these is the in-review header, so positions 3 and 4 qualify when
     * there are 2 live missions and 1 in review.
     */
    public boolean isInReview(int position) {
        boolean bResult = false;

        int lsize = 0;
        if (missions.get(0).getList().size() > 0) {
            lsize = missions.get(0).getList().size() + 1;
        }
        if (position >= lsize && position <= (missions.get(1).getList().size() + lsize) && missions.get(1).getList().size() > 0) {
            bResult = true;
        }

        return bResult;
    }

    /**
     * True for positions 0 through liveSize inclusive when live missions exist, so the live header
     * at 0 also counts as live.
     */
    public boolean isLive(int position) {
        boolean bResult = false;
        if ((position >= 0 && position <= missions.get(0).getList().size() && missions.get(0).getList().size() > 0)) {
            bResult = true;
        }
        return bResult;
    }


    /**
     * Used as the click listener of every mission row and passed to every holder, so it should be
     * set before rows are created.
     */
    public void setMyMissionsActivity(MyMissionsActivity myMissionsActivity) {
        this.myMissionsActivity = myMissionsActivity;
    }

    public void setCompletedCount(int completed) {
        this.completedCount = completed;
    }
}
