/*
 * Feeds a RecyclerView of missions. It picks one of six row layouts from each mission's card type
 * string and can add one trailing spinner row. getItemViewType maps a position to a view-type
 * code, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder passes
 * the mission (or null for the spinner row) to the holder's bindMission. Mission rows send row
 * clicks to the fragment given through setMissionListFragment, so that setter must run before rows
 * are created. The toast row's close icon reports instead to the listener from setClickListener.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnovel.R;
import com.solnovel.revamp.interfaces.OnItemClickListener;

import java.util.ArrayList;

import models.Mission;

import ui.fragments.MissionsListFragment;

import viewholders.BaseMissionViewHolder;
import viewholders.FlashMissionViewHolder;
import viewholders.LeaderMissionViewHolder;
import viewholders.NormalMissionViewHolder;
import viewholders.ScratchMissionViewHolder;
import viewholders.VideoMissionViewHolder;

/**
 * @description recycler view adapter that could represent various missions based on Missions Type.
 */
public class MissionsListRecyclerAdapter extends RecyclerView.Adapter<BaseMissionViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct, not in order, as the leader and toast values show.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SCRATCH = 1;
    private static final int VIEW_TYPE_PROGRESS_BAR = 2;
    private static final int VIEW_TYPE_FLASH = 3;
    private static final int VIEW_TYPE_VIDEO = 4;
    private static final int VIEW_TYPE_TOAST = 6;
    private static final int VIEW_TYPE_LEADER = 5;

    private Context context;
    private ArrayList<Mission> missions;
    private MissionsListFragment missionListFragment;
    /**
     * Holds a View visibility constant. Its default of 0 equals View.VISIBLE, so the spinner row
     * is counted until GONE is set.
     */
    private int progressBarVisibility;
    private OnItemClickListener clickListener;


    public MissionsListRecyclerAdapter(Context context, ArrayList<Mission> missions) {
        this.context = context;
        this.missions = missions;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, spinner included. Otherwise any value other than
        // GONE, INVISIBLE included, adds one trailing row, so 3 missions give 4 rows.
        if (missions.size() > 0) {
            if (progressBarVisibility == View.GONE) {
                return missions.size();
            } else {
                return missions.size() + 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public BaseMissionViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Stays null only for an unknown code, and getItemViewType returns only the seven codes
        // handled below, so the default branch is not reached.
        BaseMissionViewHolder missionViewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_mission, parent, false);
                // The same view id and the fragment as click listener are applied to every mission
                // layout below; only the layout and holder class differ per case.
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                missionViewHolder = new NormalMissionViewHolder(context, view, missionListFragment);
                break;

            case VIEW_TYPE_SCRATCH:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_scratch_mission, parent, false);
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                missionViewHolder = new ScratchMissionViewHolder(context, view, missionListFragment);
                break;
            case VIEW_TYPE_FLASH:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_mission_flash_yes_no, parent, false);
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                missionViewHolder = new FlashMissionViewHolder(context, view, missionListFragment);

                break;
            case VIEW_TYPE_VIDEO:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_mission_video, parent, false);
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                missionViewHolder = new VideoMissionViewHolder(context, view, missionListFragment);
                break;
            case VIEW_TYPE_LEADER:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_mission_leader, parent, false);
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                missionViewHolder = new LeaderMissionViewHolder(context, view, missionListFragment);
                break;
            case VIEW_TYPE_TOAST:
                view = LayoutInflater
                        .from(context).inflate(R.layout.list_item_live_mission, parent, false);
                view.setId(R.id.mission_item_id);
                view.setOnClickListener(missionListFragment);
                // Built as an inner holder so its close-icon clicks can read this adapter's
                // clickListener.
                missionViewHolder = new ToastMissionViewHolder(context, view, missionListFragment);
                break;
            case VIEW_TYPE_PROGRESS_BAR:
                // Unlike the mission rows, the spinner row gets no id and no click listener.
                view = LayoutInflater
                        .from(context).inflate(R.layout.progress_bar_footer, parent, false);
                // The trailing row shows only the spinner and has no mission to bind.
                missionViewHolder = new BaseMissionViewHolder(context, view, missionListFragment) {
                    @Override
                    public void bindMission(Mission mission) {
                    }
                };
                break;
            default:
                break;
        }
        return missionViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseMissionViewHolder holder, int position) {
        // The trailing progress row sits one past the last mission.
        Mission mission = position < missions.size() ? missions.get(position) : null;
        holder.bindMission(mission);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the mission count can only be the spinner row, because
        // getItemCount adds at most one extra. Card types are compared case-sensitively, so a null
        // or unlisted type such as "Scratch" falls back to the normal layout.
        if (position < missions.size()) {
            Mission mission = missions.get(position);
            if (mission.getCardType() != null && mission.getCardType().equals("scratch")) {
                return VIEW_TYPE_SCRATCH;
            } else if (mission.getCardType() != null && mission.getCardType().equals("flash")) {
                return VIEW_TYPE_FLASH;
            } else if (mission.getCardType() != null && mission.getCardType().equals("video")) {
                return VIEW_TYPE_VIDEO;
            } else if (mission.getCardType() != null && mission.getCardType().equals("leader")) {
                return VIEW_TYPE_LEADER;
            } else if (mission.getCardType() != null && mission.getCardType().equals("toast")) {
                return VIEW_TYPE_TOAST;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        } else {
            return VIEW_TYPE_PROGRESS_BAR;
        }
    }

    public void setMissionListFragment(MissionsListFragment missionListFragment) {
        this.missionListFragment = missionListFragment;
    }

    /**
     * @description the progress bar is the last list item which could be visible or not based on the state of the list.
     */
    public void setProgressBarVisibility(int progressBarVisibility) {
        // Only read on the next getItemCount call; nothing here notifies the RecyclerView, so the
        // caller has to trigger the refresh.
        this.progressBarVisibility = progressBarVisibility;
    }

    /**
     * Read at click time by toast rows, so it may be set after those rows already exist.
     */
    public void setClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    /**
     * Row for the toast card type: it binds only the title and makes the close icon clickable,
     * while clicks elsewhere on the row still go to the fragment set in onCreateViewHolder.
     */
    public class ToastMissionViewHolder extends BaseMissionViewHolder implements View.OnClickListener {
        private AppCompatImageView ivClose;
        private TextView tvtitle;

        public ToastMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
            super(context, itemView, missionListFragment);
            inflateView(itemView);
        }

        private void inflateView(View convertView) {
            ivClose = (AppCompatImageView) convertView.findViewById(R.id.ivClose);
            tvtitle = (TextView) convertView.findViewById(R.id.tvTitle);
            ivClose.setOnClickListener(this);
        }

        @Override
        public void bindMission(Mission mission) {
            // The mission is never null here, because only positions inside the list get the toast
            // view type.
            tvtitle.setText(mission.getTitle());
        }

        @Override
        public void onClick(View view) {

            // The holder's current adapter position is also its index in missions, since the
            // spinner row only ever follows the missions.
            if (clickListener != null) {
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
