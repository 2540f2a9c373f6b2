/*
 * Holds a single text view for a mission details row and styles it by locale. The constructor
 * binds the view with ButterKnife, keeps the context and applies the font.
 */
package com.solnovel.revamp.viewholder.mission;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnovel.R;
import com.solnovel.revamp.model.crowdlist.MyCrowd;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class MissionDetailsDescViewHolder extends RecyclerView.ViewHolder {



    private Context context;

    @BindView(R.id.textViewDetailsType) TextView textViewDetailsType;

    public MissionDetailsDescViewHolder(View view, Context context) {
        super(view);
        ButterKnife.bind(this, view);
        // Assigned before setFont, which reads resources through this context.
        this.context = context;
        setFont();
    }

    public void setFont() {
        // The language code ar selects the Arabic medium face; any other language uses MEDIUM.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewDetailsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        }else {
            textViewDetailsType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    public void setMissionDetailsDesc(MyCrowd myCrowd){
    }
}
