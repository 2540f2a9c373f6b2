/*
 * Fills one row of the missions list from a Mission, using separate image, text and location
 * steps. The constructor finds every child view once and sets locale fonts. After that,
 * bindMission runs for each row it is bound to. Binding starts with resetListViewItem so that a
 * recycled row drops the icons, colours and reward layout left over from the mission it showed
 * before. The location step asks LocationController for the device position and reports the
 * nearest mission location in kilometres. The "see more locations" link sends clicks back to
 * MissionsListFragment with the row position as the view's tag.
 */
package viewholders;

import Controllers.LocationController;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.R;

import java.text.DecimalFormat;

import manager.PicassoManager;

import models.Mission;
import models.MissionLocation;

import solnovel.utils.TSTypeface;
import solnovel.utils.UIUtils;
import solnovel.utils.Utils;

import ui.activity.MainActivity;
import ui.fragments.MissionsListFragment;

public class NormalMissionViewHolder extends BaseMissionViewHolder {
    /**
     * Child views are looked up once in inflateView and reused on every rebind, so each bind must
     * overwrite or reset any of them it touches conditionally.
     */
    ImageView ivMissionLogo;
    ImageView ivMissionIcon1;
    ImageView ivMissionIcon2;
    ImageView ivMissionIcon3;
    ImageView ivMissionIcon4;
    ImageView ivMissionTypeIcon;
    ImageView ivKMAwayIcon;
    ImageView ivGift;
    LinearLayout llRewardValue;
    LinearLayout llGiftRaffle;
    TextView tvBrandName;
    TextView tvGiftRaffleText;
    TextView tvMissionName;
    TextView tvKMWay;
    TextView tvDaysLeft;
    TextView tvAED;
    TextView tvRewardType;
    TextView tvKMWayAnywhere;
    TextView tvDaysLeftTitle;
    LinearLayout llSeeMoreLocations;
    TextView tvSeeMoreLocations;


    public NormalMissionViewHolder(Context context, View itemView, MissionsListFragment missionListFragment) {
        super(context, itemView, missionListFragment);
        // Views must be found before setFonts runs inside inflateView, because it sets typefaces
        // on them directly.
        inflateView(itemView);
    }

    private void inflateView(View convertView) {
        ivMissionLogo = (ImageView) convertView.findViewById(R.id.ivMissionLogo);
        ivMissionIcon1 = (ImageView) convertView.findViewById(R.id.ivMissionIcon1);
        ivMissionIcon2 = (ImageView) convertView.findViewById(R.id.ivMissionIcon2);
        ivMissionIcon3 = (ImageView) convertView.findViewById(R.id.ivMissionIcon3);
        ivMissionIcon4 = (ImageView) convertView.findViewById(R.id.ivMissionIcon4);
        ivMissionTypeIcon = (ImageView) convertView.findViewById(R.id.ivMissionTypeIcon);
        ivKMAwayIcon = (ImageView) convertView.findViewById(R.id.ivKMAwayIcon);
        ivGift = (ImageView) convertView.findViewById(R.id.ivGift);
        llRewardValue = (LinearLayout) convertView.findViewById(R.id.llRewardValue);
        llGiftRaffle = (LinearLayout) convertView.findViewById(R.id.llGiftRaffle);
        tvBrandName = (TextView) convertView.findViewById(R.id.tvBrandName);
        tvGiftRaffleText = (TextView) convertView.findViewById(R.id.tvGiftRaffleText);
        tvMissionName = (TextView) convertView.findViewById(R.id.tvMissionName);
        tvKMWay = (TextView) convertView.findViewById(R.id.tvKMWay);
        tvDaysLeft = (TextView) convertView.findViewById(R.id.tvDaysLeft);
        tvAED = (TextView) convertView.findViewById(R.id.tvAED);
        tvRewardType = (TextView) convertView.findViewById(R.id.tvRewardType);
        tvKMWayAnywhere = (TextView) convertView.findViewById(R.id.tvKMWayAnywhere);
        tvDaysLeftTitle = (TextView) convertView.findViewById(R.id.tvDaysLeftTitle);
        llSeeMoreLocations = (LinearLayout) convertView.findViewById(R.id.llSeeMoreLocations);


        tvSeeMoreLocations = (TextView) convertView.findViewById(R.id.tvSeeMoreLocations);

        setFonts();
    }

    private void setFonts() {
        // Only the language code is compared. Any "ar" locale gets the Arabic medium face on every
        // label, and other locales get a mix of medium, bold and news faces. displayTexts later
        // replaces the brand and mission name faces based on the text itself.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvSeeMoreLocations.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvDaysLeftTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvGiftRaffleText.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvDaysLeft.setTypeface(UIUtils.getTypeface(context, TSTypeface.MEDIUM));
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvKMWay.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvSeeMoreLocations.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvKMWayAnywhere.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvDaysLeftTitle.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvGiftRaffleText.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvDaysLeft.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvKMWay.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
    }

    @Override
    public void bindMission(Mission mission) {
        // Reset must come first. The later steps only set visibility, colours and images when the
        // mission has the data, so without it a reused row would keep the previous mission's
        // values.
        resetListViewItem();
        displayImages(mission);
        displayTexts(mission);
        // The adapter position is passed along so the "see more" click can tell the fragment which
        // row was tapped.
        displayMoreLocations(getAdapterPosition(), mission);
    }

    public void displayImages(Mission mission) {
        // Logo
        if (mission.getLogo() != null) {
            PicassoManager.getInstance().load(mission.getLogo()).fit().into(ivMissionLogo);
        }

        // Up to four icon slots are filled from the first four list entries. Each slot is shown
        // only if its index exists and its src is non-null, so a list of two icons shows slots 1
        // and 2 while 3 and 4 stay hidden from the reset.
        if (mission.getIcons() != null && mission.getIcons().size() > 0 && mission.getIcons().get(0).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(0).getSrc()).fit().into(ivMissionIcon1);
            ivMissionIcon1.setVisibility(View.VISIBLE);
        }

        if (mission.getIcons() != null && mission.getIcons().size() > 1 && mission.getIcons().get(1).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(1).getSrc()).fit().into(ivMissionIcon2);
            ivMissionIcon2.setVisibility(View.VISIBLE);
        }

        if (mission.getIcons() != null && mission.getIcons().size() > 2 && mission.getIcons().get(2).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(2).getSrc()).fit().into(ivMissionIcon3);
            ivMissionIcon3.setVisibility(View.VISIBLE);
        }

        if (mission.getIcons() != null && mission.getIcons().size() > 3 && mission.getIcons().get(3).getSrc() != null) {
            PicassoManager.getInstance().load(mission.getIcons().get(3).getSrc()).fit().into(ivMissionIcon4);
            ivMissionIcon4.setVisibility(View.VISIBLE);
        }

        // A missing mission type or icon leaves this image cleared by the reset.
        if (mission.getMissionType() != null && mission.getMissionType().getIcon() != null) {
            PicassoManager.getInstance().load(mission.getMissionType().getIcon()).fit().into(ivMissionTypeIcon);
        }
    }

    private void displayTexts(Mission mission) {

        String rewardType = "";
        if (mission.getReward() != null) {
            if (mission.getReward().getValue() != null) {
                tvAED.setText(String.valueOf(mission.getReward().getValue()));
            }

            if (mission.getReward().getType() != null) {
                // Reward types "1" and "2" show the value block, with the reward text as the type
                // label. Types "3" and "4" hide it and show the gift icon and text instead. Any
                // other type keeps the reset layout (value visible, gift hidden) with an empty
                // type label.
                if (mission.getReward().getType().equals("1") || mission.getReward().getType().equals("2")) {
                    rewardType = mission.getReward().getText();
                    llGiftRaffle.setVisibility(View.GONE);
                    llRewardValue.setVisibility(View.VISIBLE);
                } else if (mission.getReward().getType().equals("3") || mission.getReward().getType().equals("4")) {
                    rewardType = "";
                    llRewardValue.setVisibility(View.GONE);
                    PicassoManager.getInstance().load(mission.getReward().getIcon()).fit().into(ivGift);
                    tvGiftRaffleText.setText(mission.getReward().getText());
                    llGiftRaffle.setVisibility(View.VISIBLE);
                }


                // This runs for every non-null type, so the type label is empty for gift or raffle
                // rewards and for unknown types.
                tvRewardType.setText(rewardType);

            }
        }

        // The brand face follows the brand text: the bold face for ASCII text and the Arabic face
        // otherwise, whatever the device locale is.
        if (Utils.isAscii(mission.getBrandName())) {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        if (mission.getBrandName() != null) {
            tvBrandName.setText(mission.getBrandName().toUpperCase());
        }

        tvDaysLeft.setText("");
        if (mission.getExpiryDate() != null) {
            tvDaysLeft.setText(String.valueOf(mission.getExpiryDate().getDigit()));
            tvDaysLeftTitle.setText(mission.getExpiryDate().getUnit());
            // One unit or fewer left turns the title red. Only the reset switches it back to dark
            // gray, which is why that colour is restored on every bind.
            if (mission.getExpiryDate().getDigit() <= 1) {
                tvDaysLeftTitle.setTextColor(context.getResources().getColor(R.color.color_rate_red));
            }
        } else {
            // With no expiry the count stays empty and the title shows the minus string.
            tvDaysLeftTitle.setText(context.getResources().getString(R.string.minus));
        }


        // Locations
        // Type 2 shows the distance to the nearest location, anything else is shown as anywhere
        if (mission.getLocationType() == 2) {
            // Without a current location the distance text stays empty from the reset, but it is
            // still made visible next to the "km away" label.
            Location currentLocation = LocationController.getInstance(context, false).getCurrentLocation();
            if (currentLocation != null) {
                float distance = getSmallestMissionLocationDistance(mission);
                // "#.#" keeps at most one decimal and drops a trailing zero, so 12.06 km shows as
                // "12.1" and 3.0 km as "3".
                DecimalFormat df = new DecimalFormat("#.#");
                tvKMWay.setText(df.format(distance));
            }
            tvKMWayAnywhere.setText(context.getString(R.string.km_away));
            ivKMAwayIcon.setImageResource(R.drawable.pin_mission_list);
            tvKMWay.setVisibility(View.VISIBLE);
        } else {
            if (mission.getLocationName() != null) {
                tvKMWayAnywhere.setText(R.string.any_where);
                ivKMAwayIcon.setImageResource(R.drawable.globe);
            }
            // The country check comes second, so when both a location name and a country image
            // exist, the country name replaces the "anywhere" text.
            if (mission.getCountyImage() != null) {
                ivKMAwayIcon.setImageResource(R.drawable.globe);
                tvKMWayAnywhere.setText(mission.getCountryName());
            }

            tvKMWay.setVisibility(View.GONE);
        }


        if (Utils.isAscii(mission.getName())) {
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        tvMissionName.setText(mission.getName());

    }

    private void displayMoreLocations(int itemPosition, Mission mission) {
        if (mission.getLocationList() != null && mission.getLocationList().size() > 1) {
            llSeeMoreLocations.setVisibility(View.VISIBLE);
            String locationsText = "";
            // The count excludes the first location. Three locations give 2 more and use the
            // plural string, while two locations give 1 more and use the singular string.
            if (mission.getLocationList().size() - 1 > 1) {
                locationsText = context.getString(R.string.see_more_locations, mission.getLocationList().size() - 1);
            } else {
                locationsText = context.getString(R.string.see_more_location, mission.getLocationList().size() - 1);
            }
            tvSeeMoreLocations.setText(locationsText);
            // The click listener and tag are set only when hosted in MainActivity with a fragment
            // present. The fragment reads the row position back from the tag.
            if (context instanceof MainActivity && missionListFragment != null) {
                tvSeeMoreLocations.setTag(itemPosition);
                tvSeeMoreLocations.setOnClickListener(missionListFragment);
            }

        } else {
            // A list of zero or one location, or a null list, hides the link entirely.
            llSeeMoreLocations.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the distance in kilometres to the nearest mission location. It returns 0 when there
     * is no current location or the location list is null or empty.
     */
    private float getSmallestMissionLocationDistance(Mission mission) {
        float smallestDistance = 0;
        Location currentLocation = LocationController.getInstance(context, false).getCurrentLocation();

        if (currentLocation != null) {

            for (int i = 0; mission.getLocationList() != null && i < mission.getLocationList().size(); i++) {
                MissionLocation missionLocation = mission.getLocationList().get(i);

                Location endPoint = new Location("");
                endPoint.setLatitude(Double.valueOf(missionLocation.getLatitude()));
                endPoint.setLongitude(Double.valueOf(missionLocation.getLongitude()));


                float distance = currentLocation.distanceTo(endPoint);
                // Location.distanceTo returns metres, so dividing by 1000 gives kilometres to
                // match the "km away" label.
                distance = distance / 1000;

                // Zero serves as the "nothing yet" marker, so the first distance seeds the
                // minimum. For distances 5.2, 3.1 and 4.0 the result goes 5.2, then 3.1, and stays
                // 3.1.
                if (smallestDistance == 0) {
                    smallestDistance = distance;
                }

                if (distance <= smallestDistance) {
                    smallestDistance = distance;
                }

            }

        }

        return smallestDistance;
    }

    /**
     * Undoes the state that binding sets only conditionally. This covers the icon visibility, the
     * days title colour and text, the logo and type images, and the reward, brand and location fields.
     */
    private void resetListViewItem() {
        ivMissionIcon1.setVisibility(View.GONE);
        ivMissionIcon2.setVisibility(View.GONE);
        ivMissionIcon3.setVisibility(View.GONE);
        ivMissionIcon4.setVisibility(View.GONE);

        tvDaysLeftTitle.setTextColor(context.getResources().getColor(R.color.dark_gray));

        tvDaysLeftTitle.setText("");
        tvAED.setText("");
        tvBrandName.setText("");
        tvKMWay.setText("");
        tvKMWayAnywhere.setText("");
        ivKMAwayIcon.setImageDrawable(null);

        ivMissionLogo.setImageBitmap(null);
        ivMissionTypeIcon.setImageBitmap(null);

        tvRewardType.setText("");
        tvGiftRaffleText.setText("");
        ivGift.setImageBitmap(null);
        // This is the default reward layout: the value block shown and the gift block hidden.
        // displayTexts changes it only for known reward types.
        llRewardValue.setVisibility(View.VISIBLE);
        llGiftRaffle.setVisibility(View.GONE);
    }



}
