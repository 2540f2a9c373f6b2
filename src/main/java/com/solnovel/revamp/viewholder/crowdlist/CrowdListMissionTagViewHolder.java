/*
 * Binds one mission tag row: a label coloured from a hex code over a background of the same colour
 * at low opacity, in a font chosen by the device language.
 */
package com.solnovel.revamp.viewholder.crowdlist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnovel.R;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class CrowdListMissionTagViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.textViewMissionTag)
    TextView textViewMissionTag;
    @BindView(R.id.linearLayout)
    LinearLayout linearLayout;
    private Context context;

    public CrowdListMissionTagViewHolder(View itemView, Context context) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = context;
        setFont();
    }

    public void setFont() {
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewMissionTag.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            textViewMissionTag.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * colorCode is hex digits without the '#': "FF8800" gives text #FF8800 and background
     * #40FF8800, the same colour at alpha 0x40, about 25%. Color.parseColor throws
     * IllegalArgumentException for any code it cannot read.
     */
    public void setData(String data, String colorCode) {
        textViewMissionTag.setText(data);
        textViewMissionTag.setTextColor(Color.parseColor("#" + colorCode));
        linearLayout.setBackgroundColor(Color.parseColor("#40" + colorCode));
    }
}
