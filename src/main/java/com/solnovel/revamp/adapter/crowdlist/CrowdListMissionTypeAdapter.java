/*
 * Binds a list of mission type strings to RecyclerView rows, one CrowdListMissionTypeViewHolder
 * per row, with no per-position styling. The item count and the bound values both come straight
 * from the list passed to the constructor, which the adapter keeps by reference.
 */
package com.solnovel.revamp.adapter.crowdlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;
import com.solnovel.revamp.viewholder.crowdlist.CrowdListMissionTypeViewHolder;

import java.util.List;

public class CrowdListMissionTypeAdapter extends RecyclerView.Adapter<CrowdListMissionTypeViewHolder> {
    private List<String> listMissionType;
    private Context context;

    public CrowdListMissionTypeAdapter(List<String> listMissionType, Context context) {
        this.listMissionType = listMissionType;
        this.context = context;
    }

    @Override
    public CrowdListMissionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_crowdlist_missiontype_viewholder_revamp, parent, false);
        return new CrowdListMissionTypeViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(CrowdListMissionTypeViewHolder holder, int position) {
        // The holder receives only the string at this position, which stays in range as long as
        // the list is not changed without notifying the adapter.
        holder.setData(listMissionType.get(position));
    }

    @Override
    public int getItemCount() {
        return listMissionType.size();
    }
}
