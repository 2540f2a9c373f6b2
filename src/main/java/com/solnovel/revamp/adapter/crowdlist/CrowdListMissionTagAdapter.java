/*
 * Shows a list of mission tag strings in a RecyclerView, giving each row a
 * CrowdListMissionTagViewHolder and a color string chosen from the row's position. The adapter
 * keeps the list it was given by reference, so rows reflect later changes to it only after the
 * owner notifies the adapter.
 */
package com.solnovel.revamp.adapter.crowdlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;
import com.solnovel.revamp.viewholder.crowdlist.CrowdListMissionTagViewHolder;

import java.util.List;

public class CrowdListMissionTagAdapter extends RecyclerView.Adapter<CrowdListMissionTagViewHolder> {
    private List<String> listMissionTag;
    private Context context;

    public CrowdListMissionTagAdapter(List<String> listMissionTag, Context context) {
        this.listMissionTag = listMissionTag;
        this.context = context;
    }

    @Override
    public CrowdListMissionTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // stored context, not the parent's, goes to the holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_crowdlist_missiontag_viewholder_revamp, parent, false);
        return new CrowdListMissionTagViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(CrowdListMissionTagViewHolder holder, int position) {
        // a single tag gets its own color, otherwise colors alternate by position
        if (listMissionTag.size() == 1) {
            holder.setData(listMissionTag.get(position),"ea5c5c");
        } else {
            // With three tags, positions 0, 1 and 2 get "00aff0", "f89458" and "00aff0"; the
            // single-tag color applies only when the list holds exactly one element.
            if(position % 2 == 0){
                holder.setData(listMissionTag.get(position),"00aff0");
            }else{
                holder.setData(listMissionTag.get(position),"f89458");
            }
        }
    }

    @Override
    public int getItemCount() {
        return listMissionTag.size();
    }
}
