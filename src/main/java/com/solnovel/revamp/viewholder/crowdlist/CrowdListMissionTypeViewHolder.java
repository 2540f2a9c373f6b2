/*
 * Holds one list row with a single text view. The constructor finds the view and picks its
 * typeface once from the context's language. setData only replaces the text, so a recycled row
 * keeps the font chosen when it was created.
 */
package com.solnovel.revamp.viewholder.crowdlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

/**
 * Row showing one mission type name of a crowd.
 */
public class CrowdListMissionTypeViewHolder extends RecyclerView.ViewHolder {

    private TextView textViewMissionType;
    /**
     * Kept only so setFont can read the locale and load typefaces.
     */
    private Context context;

    public CrowdListMissionTypeViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        // The row layout must contain textViewMissionType; otherwise this is null and setFont
        // fails on it.
        textViewMissionType = (TextView) itemView.findViewById(R.id.textViewMissionType);
        setFont();
    }

    private void setFont() {
        // The Arabic locale gets the Arabic font; any other language gets the regular one.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewMissionType.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            textViewMissionType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
    }

    /**
     * Called on each bind; passing null leaves the row empty.
     */
    public void setData(String missionType) {
        textViewMissionType.setText(missionType);
    }
}
