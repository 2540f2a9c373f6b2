/*
 * Renders a mission's rules as RecyclerView rows and reports two things to its owner: which row
 * was tapped, through OnItemClickListener, and whether Instagram still needs installing, through
 * OnInstagramNeededListener. The Instagram check runs inside onBindViewHolder, so that callback
 * fires each time a rule carrying the install deep link is bound, which can be many times as rows
 * scroll and rebind.
 */
package com.solnovel.revamp.adapter.mission;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovel.R;
import com.solnovel.revamp.interfaces.OnInstagramNeededListener;
import com.solnovel.revamp.interfaces.OnItemClickListener;
import com.solnovel.revamp.model.missionlist.Rule;
import com.solnovel.revamp.viewholder.mission.MissionDetailRulesViewHolder;

import java.util.List;

public class MissionDetailRuleRevampAdapter extends RecyclerView.Adapter<MissionDetailRulesViewHolder> {

    private List<Rule> ruleList;
    private Context context;
    private final OnItemClickListener listener;
    private final OnInstagramNeededListener onInstagramNeededListener;

    public MissionDetailRuleRevampAdapter(List<Rule> ruleList, Context context, OnItemClickListener listener, OnInstagramNeededListener onInstagramNeededListener) {
        this.ruleList = ruleList;
        this.context = context;
        this.listener = listener;
        this.onInstagramNeededListener = onInstagramNeededListener;
    }

    @Override
    public MissionDetailRulesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mission_rule_revamp, parent, false);
        return new MissionDetailRulesViewHolder(v,context);
    }

    @Override
    public void onBindViewHolder(MissionDetailRulesViewHolder holder, int position) {

        Rule rule = ruleList.get(position);
        // The flag passed to the holder is true for every row except the last; with three rules,
        // positions 0 and 1 get true and position 2 gets false.
        if (position != ruleList.size() - 1) {
            holder.setDataMissionDetailsRule(rule, true);
        } else {
            holder.setDataMissionDetailsRule(rule, false);
        }

        // Checked for emptiness first so a null or blank deep link never reaches equalsIgnoreCase;
        // the match itself ignores case.
        if (!TextUtils.isEmpty(rule.getDeepLink()) && rule.getDeepLink().equalsIgnoreCase("solnovel://install_instagram")) {
            // A null launch intent from the package manager means no launchable Instagram package
            // was found, so the owner is told Instagram is needed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if(intent != null){
                onInstagramNeededListener.isInstagramNeeded(false);
            }
            else {
                onInstagramNeededListener.isInstagramNeeded(true);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner receives the bind-time position, not the rule, and looks the rule up
                // in its own copy of the list.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }
}
