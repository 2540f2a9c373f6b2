/*
 * Lists MissionsList entries in a RecyclerView and opens MissionDetailsActivity for the tapped
 * entry. Each bind makes the row visible, fills it through the holder's setData and attaches a
 * click listener that carries that entry's id into the details screen.
 */
package com.solnovel.revamp.adapter.mission;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;
import com.solnovel.revamp.model.missionlist.MissionsList;
import com.solnovel.revamp.viewholder.mission.ListMissionTypeViewHolder;

import java.util.List;

import ui.activity.MissionDetailsActivity;

public class ListRevampAdapter extends RecyclerView.Adapter<ListMissionTypeViewHolder> {

    private List<MissionsList> missionListData;
    private Context context;

    public ListRevampAdapter(List<MissionsList> missionListData, Context context) {
        this.missionListData = missionListData;
        this.context = context;
    }

    @Override
    public ListMissionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_list_mission_revamp, parent, false);
        return new ListMissionTypeViewHolder(v,context);
    }

    @Override
    public void onBindViewHolder(ListMissionTypeViewHolder holder, int position) {
        // Declared final so the anonymous click listener below can capture this exact entry; a
        // recycled holder gets a fresh listener tied to its new entry on every bind.
        final MissionsList missionsList = missionListData.get(position);

        // Forces the row visible on every bind, whatever visibility a recycled view was left with.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.setData(missionsList);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the stored context is not
                // an Activity, such as an application context.
                Intent intent = new Intent(ListRevampAdapter.this.context, MissionDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The details screen reads the id under the key "MissionId".
                intent.putExtra("MissionId", missionsList.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return missionListData.size();
    }
}
