/*
 * Shows one mission rule as a RecyclerView row with a title, a description, an icon and a status
 * image. The constructor binds the views with ButterKnife, stores the context and picks fonts by
 * the device language. setDataMissionDetailsRule then fills the row from a Rule and colours the
 * title by whether the rule is locked. One deep-link value gets its own handling, which can
 * replace the lock-based state with a check image.
 */
package com.solnovel.revamp.viewholder.mission;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnovel.R;
import com.solnovel.revamp.model.missionlist.Rule;

import manager.PicassoManager;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class MissionDetailRulesViewHolder extends RecyclerView.ViewHolder {



    private Context context;

    @BindView(R.id.viewBottomLine) View viewBottomLine;
    @BindView(R.id.imageViewRuleIcon) protected ImageView imageViewRuleIcon;
    @BindView(R.id.textViewRuleTitle) TextView textViewRuleTitle;
    @BindView(R.id.imageViewRuleStatus) ImageView imageViewRuleStatus;
    @BindView(R.id.textViewRuleDesc) TextView textViewRuleDesc;

    public MissionDetailRulesViewHolder(View view, Context context) {
        super(view);
        ButterKnife.bind(this, view);
        // The context must be assigned before setFont, because setFont reads resources through it
        // and would otherwise see null.
        this.context = context;
        setFont();
    }

    public void setFont() {
        // The language code ar selects the Arabic light face; every other language gets the NEWS
        // face.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewRuleTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            textViewRuleDesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        }else {
            textViewRuleTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            textViewRuleDesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
        }
    }

    public void setDataMissionDetailsRule(Rule missionDetailsRule, boolean isLast) {
        // Both branches set visibility because a recycled row keeps the state of the previous
        // rule; only the row with isLast true shows the bottom line.
        if (isLast){
            viewBottomLine.setVisibility(View.VISIBLE);
        }else viewBottomLine.setVisibility(View.GONE);
        textViewRuleTitle.setText(missionDetailsRule.getText());
        textViewRuleDesc.setText(missionDetailsRule.getDesc());
        PicassoManager.getInstance().load(missionDetailsRule.getIcon()).fit().into(imageViewRuleIcon);
        PicassoManager.getInstance().load(missionDetailsRule.getLocked()).fit().into(imageViewRuleStatus);
        if (!missionDetailsRule.isLocked()){
            textViewRuleTitle.setTextColor(context.getResources().getColor(R.color.black));
        }else textViewRuleTitle.setTextColor(context.getResources().getColor(R.color.mission_new_color));
        // Runs after the lock colouring and overrides it. If the named package has a launch
        // intent, the title turns black and the pending status-image request is cancelled, so it
        // cannot finish later and replace the check drawable. Otherwise the title takes the locked
        // colour.
        if (!TextUtils.isEmpty(missionDetailsRule.getDeepLink()) && missionDetailsRule.getDeepLink().equalsIgnoreCase("solnovel://install_instagram")){
            Intent instagram = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (instagram != null) {
                textViewRuleTitle.setTextColor(context.getResources().getColor(R.color.black));
                PicassoManager.getInstance().cancelRequest(imageViewRuleStatus);
                imageViewRuleStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
            }else textViewRuleTitle.setTextColor(context.getResources().getColor(R.color.mission_new_color));
        }
    }
}
