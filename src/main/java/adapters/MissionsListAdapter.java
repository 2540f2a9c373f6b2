/*
 * Binds a list of Mission objects to ListView rows with five row layouts: a normal mission card, a
 * scratch card, a leader card, a dismissible toast card, and a trailing spinner row.
 * getItemViewType picks the layout from each mission's card type. getView passes every row to
 * displayMissionDetails, which reuses recycled views through a ViewHolder kept in the view's tag.
 * Normal cards are filled in order by displayImages, displayTexts and displayMoreLocations, after
 * resetListViewItem clears what a previous binding left behind. The owner controls the extra
 * spinner row with setProgressBarVisibility and the see-more click target with
 * setMissionListFragment.
 */
package adapters;

import Controllers.LocationController;

import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Location;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import manager.PicassoManager;

import models.Mission;
import models.MissionLocation;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.fragments.MissionsListFragment;

public class MissionsListAdapter extends BaseAdapter {

    /**
     * Must match the number of distinct values returned by getItemViewType (0 to 4), so that
     * ListView keeps a separate recycle pool per layout and never hands one layout's view to
     * another type.
     */
    private static final int MISSIONS_VIEW_TYPE_COUNT = 5;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SCRATCH = VIEW_TYPE_NORMAL + 1;
    private static final int VIEW_TYPE_PROGRESS_BAR = VIEW_TYPE_NORMAL + 2;
    private static final int VIEW_TYPE_LEADER = VIEW_TYPE_NORMAL + 3;
    private static final int VIEW_TYPE_TOAST = VIEW_TYPE_NORMAL + 4;

    /**
     * Used as the click listener for the see-more-locations link; stays null until
     * setMissionListFragment is called, and then the link gets no listener.
     */
    private MissionsListFragment missionListFragment;
    /**
     * Held by reference, so removing a toast card also removes it from the caller's list.
     */
    private ArrayList<Mission> missions;
    private Context context;
    /**
     * Starts at 0, which is View.VISIBLE, so the extra spinner row is counted until the owner
     * passes View.GONE.
     */
    private int progressBarVisibility;

    public MissionsListAdapter(Context context, ArrayList<Mission> missions) {
        this.context = context;
        this.missions = missions;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows even while the spinner is wanted; otherwise one extra row is
        // added unless the spinner is GONE, e.g. 10 missions give 11 rows when visible and 10 when
        // GONE.
        return missions.size() > 0 ? (progressBarVisibility == View.GONE ? missions.size() : missions.size() + 1) : 0;
    }

    @Override
    public Mission getItem(int position) {
        // Only valid for positions below missions.size(); the spinner row has no backing Mission.
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MISSIONS_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        int type;
        // Positions past the list can only be the extra row that getCount adds for the spinner.
        if (position < missions.size()) {
            Mission mission = missions.get(position);
            // Card type is compared exactly and case-sensitively; a null or unknown value falls
            // back to the normal card.
            if (mission.getCardType() != null && mission.getCardType().equals("scratch")) {
                type = VIEW_TYPE_SCRATCH;
            } else if (mission.getCardType() != null && mission.getCardType().equals("leader")) {
                type = VIEW_TYPE_LEADER;
            } else if (mission.getCardType() != null && mission.getCardType().equals("toast")) {
                type = VIEW_TYPE_TOAST;
            } else {
                type = VIEW_TYPE_NORMAL;
            }

        } else {
            type = VIEW_TYPE_PROGRESS_BAR;
        }

        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return displayMissionDetails(convertView, parent, position);
    }

    /**
     * Each branch either inflates a new view for its type or reuses convertView, which ListView
     * only supplies from the same type's pool; the spinner branch runs before the switch, which
     * has no case for it, so that view goes straight to the return.
     */
    private View displayMissionDetails(View convertView, ViewGroup parent, final int position) {
        ViewHolder viewHolder;

        int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_PROGRESS_BAR) {
            if (convertView == null) {

                // The small indeterminate spinner is tinted cyan by multiplying its drawable
                // colours.
                ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
                progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.cyan),
                        PorterDuff.Mode.MULTIPLY);

                convertView = progressBar;
            }
            // The spinner view is returned with GONE visibility whether new or recycled.
            convertView.setVisibility(View.GONE);
        }
        switch (itemViewType) {
            case VIEW_TYPE_NORMAL:

                // A new card gets its child views looked up once and cached in the tag; a recycled
                // one takes the cached holder and is reset, because the bind steps below only turn
                // some views on and would otherwise leave the old card's icons, colour and logo
                // showing.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mission, parent, false);
                    inflateView(convertView, viewHolder);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                    resetListViewItem(viewHolder);
                }

                Mission mission = missions.get(position);
                displayImages(viewHolder, mission);
                displayTexts(viewHolder, mission);
                displayMoreLocations(position, viewHolder, mission);
                break;
            case VIEW_TYPE_SCRATCH:

                // Scratch cards keep no holder; the image view is looked up on every bind and only
                // the card image is loaded.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_scratch_mission, parent,
                            false);
                }
                Mission missionScratch = missions.get(position);
                ImageView ivCardImage;
                ivCardImage = (ImageView) convertView.findViewById(R.id.ivCardImage);

                PicassoManager.getInstance().load(missionScratch.getCardImage()).fit().into(ivCardImage);
                break;
            case VIEW_TYPE_LEADER:
                // The leader holder is stored in the tag but its fields are filled on every bind,
                // not at inflation.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mission_leader, parent,
                            false);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                Mission missionLeader = missions.get(position);
                viewHolder.ivCardImage = (ImageView) convertView.findViewById(R.id.ivCardImage);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tvTitle);

                // Picasso's fit() scales the image to the ImageView's measured size.
                PicassoManager.getInstance().load(missionLeader.getCardImage()).fit().into(viewHolder.ivCardImage);
                viewHolder.textView.setText(missionLeader.getTitle());


                break;
            case VIEW_TYPE_TOAST:

                // Toast cards share the ViewHolder class but use only textView and ivClose, which
                // are looked up on each bind.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_live_mission, parent, false);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();

                }
                Mission missionToast = missions.get(position);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.textView.setText(missionToast.getTitle());
                viewHolder.ivClose = (AppCompatImageView) convertView.findViewById(R.id.ivClose);

                // A new listener replaces the old one on each bind, so a recycled close button
                // acts on the position it was last bound to.
                viewHolder.ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the mission from the shared list and calls notifyDataSetChanged
                        // so ListView asks again for the count and rows.
                        missions.remove(position);
                        notifyDataSetChanged();
                    }

                });
                break;
        }


        return convertView;
    }

    /**
     * Undoes the per-mission changes the bind steps make: the four icon slots are hidden because
     * displayImages only sets them VISIBLE, the days-left title goes back to dark gray because
     * displayTexts only turns it red, and the logo is cleared because displayImages skips a null
     * logo.
     */
    private void resetListViewItem(ViewHolder viewHolder) {
        viewHolder.ivMissionIcon1.setVisibility(View.GONE);
        viewHolder.ivMissionIcon2.setVisibility(View.GONE);
        viewHolder.ivMissionIcon3.setVisibility(View.GONE);
        viewHolder.ivMissionIcon4.setVisibility(View.GONE);
        viewHolder.tvDaysLeftTitle.setTextColor(context.getResources().getColor(R.color.dark_gray));
        viewHolder.tvDaysLeftTitle.setText("");
        viewHolder.ivMissionLogo.setImageBitmap(null);
    }

    /**
     * The link is shown only for two or more locations and counts all but the first, e.g. 3
     * locations show a count of 2 with the plural string, and 2 show a count of 1 with the
     * singular one.
     */
    private void displayMoreLocations(final int position, ViewHolder viewHolder, Mission mission) {
        // "See more locations" link
        if (mission.getLocationList() != null && mission.getLocationList().size() > 1) {
            viewHolder.llSeeMoreLocations.setVisibility(View.VISIBLE);
            String seeMoreLocations;
            if ((mission.getLocationList().size() - 1) > 1) {
                seeMoreLocations = context.getString(R.string.see_more_locations,
                        mission.getLocationList().size() - 1);
            } else {
                seeMoreLocations = context.getString(R.string.see_more_location,
                        mission.getLocationList().size() - 1);
            }
            viewHolder.tvSeeMoreLocations.setText(seeMoreLocations);
            // The row position is put in the text view's tag so the fragment's click handler can
            // tell which mission was tapped.
            if (context instanceof MainActivity && missionListFragment != null) {
                viewHolder.tvSeeMoreLocations.setTag(position);
                viewHolder.tvSeeMoreLocations.setOnClickListener(missionListFragment);
            }
        } else {
            viewHolder.llSeeMoreLocations.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card's text fields; each field is set or cleared on every bind, since the view may
     * hold values from another mission.
     */
    private void displayTexts(ViewHolder viewHolder, Mission mission) {
        // Display Reward values
        if (mission.getReward() != null) {
            if (mission.getReward().getValue() != null) {
                viewHolder.tvAED.setText(String.valueOf(mission.getReward().getValue()));
            } else {
                viewHolder.tvAED.setText("");
            }
            String type = mission.getReward().getType();
            if (type != null) {
                String rewardType = "";
                // Reward types "1" and "2" show the value row with the reward text as its label;
                // "3" and "4" hide it and show the gift layout with the reward icon and text; any
                // other non-null type only clears the reward-type label.
                if (type.equals("1") || type.equals("2")) {
                    rewardType = mission.getReward().getText();
                    viewHolder.llGiftRaffle.setVisibility(View.GONE);
                    viewHolder.llRewardValue.setVisibility(View.VISIBLE);
                } else if (type.equals("3") || type.equals("4")) {
                    rewardType = "";
                    viewHolder.llRewardValue.setVisibility(View.GONE);
                    PicassoManager.getInstance().load(mission.getReward().getIcon()).fit().into(viewHolder.ivGift);
                    viewHolder.tvGiftRaffleText.setText(mission.getReward().getText());
                    viewHolder.llGiftRaffle.setVisibility(View.VISIBLE);
                }
                viewHolder.tvRewardType.setText(rewardType);
            }
        }

        // Display Brand Name
        if (Utils.isAscii(mission.getBrandName())) {
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
        } else {
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        if (!TextUtils.isEmpty(mission.getBrandName())) {
            viewHolder.tvBrandName.setText(mission.getBrandName().toUpperCase());
        } else {
            viewHolder.tvBrandName.setText("");
        }

        // Display Days Left
        viewHolder.tvDaysLeft.setText("");
        if (mission.getExpiryDate() != null) {
            viewHolder.tvDaysLeft.setText(String.valueOf(mission.getExpiryDate().getDigit()));
            viewHolder.tvDaysLeftTitle.setText(mission.getExpiryDate().getUnit());
            // A digit of 1 or less turns the unit label red; resetListViewItem sets it back to
            // dark gray when the row is reused.
            if (mission.getExpiryDate().getDigit() <= 1) {
                viewHolder.tvDaysLeftTitle
                        .setTextColor(context.getResources().getColor(R.color.color_rate_red));
            }
        } else {
            viewHolder.tvDaysLeftTitle.setText(context.getResources().getString(R.string.minus));
        }

        // Display Location Type (KM way, Anywhere) accordingly
        if (mission.getLocationType() == 2) {
            Location userCurrentLocation = LocationController.getInstance(context, false).getCurrentLocation();
            if (userCurrentLocation != null) {
                float smallestMissionLocationDistance = getSmallestMissionLocationDistance(mission);
                // One decimal place at most, e.g. 1234 m becomes 1.234 km and is shown as "1.2".
                DecimalFormat df = new DecimalFormat("#.#");
                viewHolder.tvKMWay.setText(df.format(smallestMissionLocationDistance));
            } else {
                viewHolder.tvKMWay.setText("");
            }
            viewHolder.tvKMWayAnywhere.setText(context.getString(R.string.km_away));
            viewHolder.ivKMAwayIcon.setImageResource(R.drawable.pin_mission_list);
            viewHolder.tvKMWay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvKMWayAnywhere.setText("");
            viewHolder.ivKMAwayIcon.setImageDrawable(null);
            if (mission.getLocationName() != null) {
                viewHolder.tvKMWayAnywhere.setText(R.string.any_where);
                viewHolder.ivKMAwayIcon.setImageResource(R.drawable.globe);
            }
            // Checked after the location name, so a non-null country image replaces the "any
            // where" label with the country name.
            if (mission.getCountyImage() != null) {
                viewHolder.ivKMAwayIcon.setImageResource(R.drawable.globe);
                viewHolder.tvKMWayAnywhere.setText(mission.getCountryName());
            }
            viewHolder.tvKMWay.setVisibility(View.GONE);
        }

        // Display Mission Name
        if (Utils.isAscii(mission.getName())) {
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        viewHolder.tvMissionName.setText(mission.getName());
    }

    /**
     * Returns the nearest location's distance in kilometres, or 0 when there is no current
     * location; e.g. distances 3.2, 1.5 and 4.0 km set the result to 3.2, then 1.5, and 4.0 leaves
     * it at 1.5.
     */
    private float getSmallestMissionLocationDistance(Mission mission) {
        float distance;
        float valueToReturn = 0f;

        Location userCurrentLocation = LocationController.getInstance(context, false).getCurrentLocation();
        if (userCurrentLocation != null) {

            for (int i = 0; i < mission.getLocationList().size(); i++) {
                MissionLocation missionLocation = mission.getLocationList().get(i);
                // Only latitude and longitude are needed for distanceTo, so the provider name is
                // left empty.
                Location endPoint = new Location("");
                // Coordinates arrive as strings and are parsed here; text that is not a number
                // makes Double.valueOf throw.
                endPoint.setLatitude(Double.valueOf(missionLocation.getLatitude()));
                endPoint.setLongitude(Double.valueOf(missionLocation.getLongitude()));

                // Distance in kilometres
                distance = userCurrentLocation
                        .distanceTo(endPoint) / 1000;
                // 0 serves as the not-yet-set marker, so the first distance seen always becomes
                // the starting minimum.
                if (valueToReturn == 0f) {
                    valueToReturn = distance;
                }
                if (distance <= valueToReturn) {
                    valueToReturn = distance;
                }
            }
        }
        return valueToReturn;
    }

    /**
     * Icon slots are filled in list order up to four; each becomes visible only when its entry has
     * a non-null source, and any further icons are ignored.
     */
    public void displayImages(ViewHolder viewHolder, Mission mission) {
        if (mission.getLogo() != null) {
            PicassoManager.getInstance().load(mission.getLogo()).fit().into(viewHolder.ivMissionLogo);
        }
        if (mission.getIcons() != null && mission.getIcons().size() > 0
                && mission.getIcons().get(0).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(0).getSrc()).fit()
                    .into(viewHolder.ivMissionIcon1);
            viewHolder.ivMissionIcon1.setVisibility(View.VISIBLE);
        }
        if (mission.getIcons() != null && mission.getIcons().size() > 1
                && mission.getIcons().get(1).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(1).getSrc()).fit()
                    .into(viewHolder.ivMissionIcon2);
            viewHolder.ivMissionIcon2.setVisibility(View.VISIBLE);

        }
        if (mission.getIcons() != null && mission.getIcons().size() > 2
                && mission.getIcons().get(2).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(2).getSrc()).fit()
                    .into(viewHolder.ivMissionIcon3);
            viewHolder.ivMissionIcon3.setVisibility(View.VISIBLE);

        }
        if (mission.getIcons() != null && mission.getIcons().size() > 3
                && mission.getIcons().get(3).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(3).getSrc()).fit()
                    .into(viewHolder.ivMissionIcon4);
            viewHolder.ivMissionIcon4.setVisibility(View.VISIBLE);

        }
        // Neither this icon nor the logo is loaded when its source is null.
        if (mission.getMissionType() != null && mission.getMissionType().getIcon() != null) {
            PicassoManager.getInstance().load(mission.getMissionType().getIcon()).fit()
                    .into(viewHolder.ivMissionTypeIcon);

        }
    }

    /**
     * Runs once per newly inflated normal card: caches every child view in the holder, then sets
     * the default fonts and text colours that later binds rely on and do not set again.
     */
    private void inflateView(View view, ViewHolder viewHolder) {
        viewHolder.ivMissionLogo = (ImageView) view.findViewById(R.id.ivMissionLogo);
        viewHolder.ivMissionIcon1 = (ImageView) view.findViewById(R.id.ivMissionIcon1);
        viewHolder.ivMissionIcon2 = (ImageView) view.findViewById(R.id.ivMissionIcon2);
        viewHolder.ivMissionIcon3 = (ImageView) view.findViewById(R.id.ivMissionIcon3);
        viewHolder.ivMissionIcon4 = (ImageView) view.findViewById(R.id.ivMissionIcon4);
        viewHolder.ivMissionTypeIcon = (ImageView) view.findViewById(R.id.ivMissionTypeIcon);
        viewHolder.ivKMAwayIcon = (ImageView) view.findViewById(R.id.ivKMAwayIcon);
        viewHolder.ivGift = (ImageView) view.findViewById(R.id.ivGift);
        viewHolder.llRewardValue = (LinearLayout) view.findViewById(R.id.llRewardValue);
        viewHolder.llGiftRaffle = (LinearLayout) view.findViewById(R.id.llGiftRaffle);
        viewHolder.tvBrandName = (TextView) view.findViewById(R.id.tvBrandName);
        viewHolder.tvGiftRaffleText = (TextView) view.findViewById(R.id.tvGiftRaffleText);
        viewHolder.tvMissionName = (TextView) view.findViewById(R.id.tvMissionName);
        viewHolder.tvKMWay = (TextView) view.findViewById(R.id.tvKMWay);
        viewHolder.tvDaysLeft = (TextView) view.findViewById(R.id.tvDaysLeft);
        viewHolder.tvAED = (TextView) view.findViewById(R.id.tvAED);
        viewHolder.tvRewardType = (TextView) view.findViewById(R.id.tvRewardType);
        viewHolder.tvKMWayAnywhere = (TextView) view.findViewById(R.id.tvKMWayAnywhere);
        viewHolder.tvDaysLeftTitle = (TextView) view.findViewById(R.id.tvDaysLeftTitle);
        viewHolder.llSeeMoreLocations = (LinearLayout) view.findViewById(R.id.llSeeMoreLocations);
        viewHolder.tvSeeMoreLocations = (TextView) view.findViewById(R.id.tvSeeMoreLocations);
        setFonts(viewHolder);
        viewHolder.tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        viewHolder.tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvDaysLeft.setTextColor(context.getResources().getColor(R.color.black_222222));
        viewHolder.tvKMWayAnywhere.setTextColor(context.getResources().getColor(R.color.dark_gray));
        viewHolder.tvDaysLeftTitle.setTextColor(context.getResources().getColor(R.color.dark_gray));
        viewHolder.tvGiftRaffleText.setTextColor(context.getResources().getColor(R.color.dark_gray));
        viewHolder.tvSeeMoreLocations.setTextColor(context.getResources().getColor(R.color.cyan));
        viewHolder.tvAED.setTextColor(context.getResources().getColor(R.color.cyan));
        viewHolder.tvRewardType.setTextColor(context.getResources().getColor(R.color.dark_gray));
    }

    /**
     * The font family follows the device locale's language: "ar" gives the Arabic medium face to
     * every text view, any other language a mix of medium, bold and news faces.
     */
    private void setFonts(ViewHolder viewHolder) {
        String language = context.getResources().getConfiguration().locale.getLanguage();

        if (!language.equals("ar")) {

            viewHolder.tvSeeMoreLocations.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvDaysLeftTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvGiftRaffleText.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvDaysLeft.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            viewHolder.tvKMWay.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));

        } else {
            viewHolder.tvSeeMoreLocations.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvDaysLeftTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvGiftRaffleText.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvDaysLeft.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            viewHolder.tvKMWay.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    /**
     * Should be called before the list is shown; rows bound earlier do not get the see-more click
     * listener.
     */
    public void setMissionListFragment(MissionsListFragment missionListFragment) {
        this.missionListFragment = missionListFragment;
    }

    /**
     * Takes a View visibility constant; only View.GONE removes the extra row from getCount, and
     * any other value keeps it.
     */
    public void setProgressBarVisibility(int progressBarVisibility) {
        this.progressBarVisibility = progressBarVisibility;
    }

    /**
     * One holder class serves the normal, leader and toast layouts; each layout fills only the
     * fields it uses, and the rest stay null.
     */
    public static class ViewHolder {
        ImageView ivMissionLogo, ivMissionIcon1, ivMissionIcon2, ivMissionIcon3, ivMissionIcon4,
                ivMissionTypeIcon, ivKMAwayIcon, ivGift;
        AppCompatImageView ivClose;
        LinearLayout llGiftRaffle, llRewardValue;
        ImageView ivCardImage;
        TextView textView;
        TextView tvBrandName, tvMissionName, tvKMWay, tvDaysLeft, tvAED, tvRewardType, tvKMWayAnywhere,
                tvDaysLeftTitle, tvGiftRaffleText, tvSeeMoreLocations;
        LinearLayout llSeeMoreLocations;

    }
}
