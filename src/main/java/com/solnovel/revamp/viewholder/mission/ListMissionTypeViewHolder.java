/*
 * Binds one mission card in a list: photo, name, a section chosen by mission type, a location or
 * time line, reward points and a new-mission header. ButterKnife.bind in the constructor fills the
 * fields, then setFont picks Latin or Arabic faces by device language. setData sets only what the
 * current mission provides. When the type matches none of the three branches, or a count, reward
 * or location list is missing, the views keep whatever the recycled row last held.
 */
package com.solnovel.revamp.viewholder.mission;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnovel.R;
import com.solnovel.revamp.model.missionlist.MissionsList;

import manager.CircleTransform;
import manager.PicassoManager;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;

public class ListMissionTypeViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imageViewListPhoto)
    ImageView imageViewListPhoto;
    @BindView(R.id.textViewMissionName)
    TextView textViewMissionName;
    @BindView(R.id.textViewMissionType)
    TextView textViewMissionType;
    @BindView(R.id.textViewMissionLocked)
    TextView textViewMissionLocked;
    @BindView(R.id.relativeLayoutPoints)
    RelativeLayout relativeLayoutPoints;
    @BindView(R.id.textViewPoints)
    TextView textViewPoints;
    @BindView(R.id.relativeLayoutNoDesc)
    RelativeLayout relativeLayoutNoDesc;
    @BindView(R.id.textViewNodesc)
    TextView textViewNodesc;
    @BindView(R.id.textViewNodescCount)
    TextView textViewNodescCount;
    @BindView(R.id.relativeLayoutlockedOrNotJoinMission)
    RelativeLayout relativeLayoutlockedOrNotJoinMission;
    @BindView(R.id.relativeLayoutRepliesAndCommnet)
    RelativeLayout relativeLayoutRepliesAndCommnet;
    @BindView(R.id.relativeLayoutLocationBased)
    RelativeLayout relativeLayoutLocationBased;
    @BindView(R.id.relativeLayoutNonLocationBased)
    RelativeLayout relativeLayoutNonLocationBased;
    @BindView(R.id.textViewReplieCount)
    TextView textViewReplieCount;
    @BindView(R.id.textViewReplie)
    TextView textViewReplie;
    @BindView(R.id.textViewCommentCount)
    TextView textViewCommentCount;
    @BindView(R.id.textViewComment)
    TextView textViewComment;
    @BindView(R.id.textViewTime)
    TextView textViewTime;
    @BindView(R.id.textViewDistanceAndTime)
    TextView textViewDistanceAndTime;
    @BindView(R.id.imageViewMissionType)
    ImageView imageViewMissionType;
    @BindView(R.id.imageViewLocationIcon)
    ImageView imageViewLocationIcon;
    @BindView(R.id.relativeLayoutHeaderMissionStatus)
    RelativeLayout relativeLayoutHeaderMissionStatus;
    @BindView(R.id.textViewMissionStatus)
    TextView textViewMissionStatus;
    private Context context;

    public ListMissionTypeViewHolder(View itemView, Context context) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = context;
        setFont();
    }

    /**
     * The Arabic locale gets the Arabic faces and every other language the Latin set, keeping the
     * same weight per view: bold for counts, medium for labels, and the news or light face for the
     * name and the distance line.
     */
    public void setFont() {
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            textViewDistanceAndTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            textViewMissionStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            textViewReplie.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewReplieCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            textViewComment.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewCommentCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            textViewMissionType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewMissionLocked.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewNodesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            textViewNodescCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            textViewPoints.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
        } else {
            textViewDistanceAndTime.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            textViewMissionStatus.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_LIGHT));
            textViewReplie.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewReplieCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_BOLD));
            textViewComment.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewCommentCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_BOLD));
            textViewMissionType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewMissionLocked.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewNodesc.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            textViewNodescCount.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_BOLD));
            textViewPoints.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    public void setData(MissionsList missionsList) {
        PicassoManager.getInstance().load(missionsList.getBackground()).
                        fit().transform(new CircleTransform())
                .into(imageViewListPhoto);

        textViewMissionName.setText(missionsList.getName());

        // The opinion poll type is compared with a fixed string, while redemption and conversation
        // are compared with string resources, so those two match only the current locale's text.
        // Each branch shows its own section and hides the other two.
        if (missionsList.getMissionType().equalsIgnoreCase("OPINION POLL")) {
            relativeLayoutlockedOrNotJoinMission.setVisibility(View.VISIBLE);
            relativeLayoutRepliesAndCommnet.setVisibility(View.GONE);
            relativeLayoutNoDesc.setVisibility(View.GONE);
            // Locked polls get the locked label plus the separate locked text.
            if (missionsList.isLocked()) {
                textViewMissionType.setText(context.getResources().getString(R.string.opinion_poll_locked));
                textViewMissionLocked.setVisibility(View.VISIBLE);
            } else {
                textViewMissionType.setText(context.getResources().getString(R.string.opinion_poll));
                textViewMissionLocked.setVisibility(View.GONE);
            }
        } else if (missionsList.getMissionType().equalsIgnoreCase(context.getResources().getString(R.string.redemption))) {
            relativeLayoutNoDesc.setVisibility(View.VISIBLE);
            relativeLayoutlockedOrNotJoinMission.setVisibility(View.GONE);
            relativeLayoutRepliesAndCommnet.setVisibility(View.GONE);
            textViewNodescCount.setText(String.valueOf(missionsList.getCount()));
        } else if (missionsList.getMissionType().equalsIgnoreCase(context.getResources().getString(R.string.conversation))) {
            relativeLayoutRepliesAndCommnet.setVisibility(View.VISIBLE);
            relativeLayoutlockedOrNotJoinMission.setVisibility(View.GONE);
            relativeLayoutNoDesc.setVisibility(View.GONE);
            // A null count leaves the previous text in place.
            if (missionsList.getReplies() != null) {
                textViewReplieCount.setText(String.valueOf(missionsList.getReplies().intValue()));
            }
            if (missionsList.getComments() != null) {
                textViewCommentCount.setText(String.valueOf(missionsList.getComments().intValue()));
            }
        }

        // getMissionType and getLocationType must be non-null, since equalsIgnoreCase and intValue
        // are called on them directly; type 2 shows the distance line and the location icon.
        if (missionsList.getLocationType().intValue() == 2) {
            relativeLayoutLocationBased.setVisibility(View.VISIBLE);
            relativeLayoutNonLocationBased.setVisibility(View.GONE);
            imageViewLocationIcon.setVisibility(View.VISIBLE);

            // Only the first location is used, and getExpiryDate must be non-null in this branch.
            // Distance 1.2 in "km" with expiry 3 "days" gives "1.2 KM", the away string, " | 3
            // days" and the left string; with a null or empty list the old text stays.
            if (missionsList.getLocationsList() != null && missionsList.getLocationsList().size() > 0) {
                //Distance and time left
                textViewDistanceAndTime.setText(missionsList.getLocationsList().get(0).
                        getDistance().getValue() + " " +
                        missionsList.getLocationsList().get(0).getDistance().getUnit().
                                toUpperCase() + " " +
                        context.getResources().getString(R.string.away) + " | " +
                        missionsList.getExpiryDate().getDigit() + " " +
                        missionsList.getExpiryDate().getUnit() + " " +
                        context.getResources().getString(R.string.left));
            }
        } else {
            // INVISIBLE rather than GONE, so the icon keeps its space in the row.
            imageViewLocationIcon.setVisibility(View.INVISIBLE);
            if (missionsList.getExpiryDate() != null) {
                relativeLayoutLocationBased.setVisibility(View.GONE);
                relativeLayoutNonLocationBased.setVisibility(View.VISIBLE);
                // E.g. expiry 5 with unit "hours" shows "5 hours" followed by the left string.
                textViewTime.setText(missionsList.getExpiryDate().getDigit() + " " +
                        missionsList.getExpiryDate().getUnit() + " " +
                        context.getResources().getString(R.string.left));
            } else {
                // With no expiry there is no time to show, so neither section from a recycled
                // row stays.
                relativeLayoutLocationBased.setVisibility(View.GONE);
                relativeLayoutNonLocationBased.setVisibility(View.GONE);
            }
        }
        // Value then text, e.g. 50 and "points" give "50 points"; without a reward the previous
        // text stays.
        if (missionsList.getReward() != null) {
            textViewPoints.setText(missionsList.getReward().getValue() + " " + missionsList.getReward().getText());
        }

        // INVISIBLE keeps the header's space in the layout whether or not the mission is new.
        if(missionsList.isNew()){
            relativeLayoutHeaderMissionStatus.setVisibility(View.VISIBLE);
        }else{
            relativeLayoutHeaderMissionStatus.setVisibility(View.INVISIBLE);
        }
    }
}
