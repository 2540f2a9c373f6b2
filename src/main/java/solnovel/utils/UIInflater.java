/*
 * Fills a mission info view, such as a map marker's info window, from a Mission object.
 * displayMissionDetails sets the colours and locale-based fonts, loads the logo, and builds the
 * reward block from the reward type. It then writes either a location sentence or a distance to
 * the mission. When a marker is given, the logo is loaded through displayMissionLogo, whose Target
 * re-shows the marker's info window. The static Target and the static retry counter are shared by
 * every call.
 */
package solnovel.utils;

import Controllers.LocationController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solnovel.R;

import java.text.DecimalFormat;

import manager.PicassoManager;

import models.Mission;

public class UIInflater {
    /** Picasso holds its targets weakly; the info window's logo target is kept here until it loads. */
    private static Target missionLogoTarget;
    /**
     * Counts retries of the marker logo load across all calls, because it is static; only a
     * failure that arrives with the count already at 3 resets it to 0, and a success leaves it
     * unchanged.
     */
    private static int logoFailTries = 0;

    /**
     * missionLogo and missionRewardIcon are optional bitmaps that are already loaded; when one is
     * null, the matching image is fetched from its URL through PicassoManager instead.
     */
    public static void displayMissionDetails(final Context context, View infoView, final Mission mission, final Marker marker, Bitmap missionLogo, Bitmap missionRewardIcon) {
        final ImageView ivMissionLogo = (ImageView) infoView.findViewById(R.id.ivMissionLogo);
        ImageView ivGift = (ImageView) infoView.findViewById(R.id.ivGift);

        LinearLayout llMissionDetailsGiftValues = (LinearLayout) infoView.findViewById(R.id.llMissionDetailsGiftValues);

        TextView tvBrandName = (TextView) infoView.findViewById(R.id.tvBrandName);
        TextView tvMissionName = (TextView) infoView.findViewById(R.id.tvMissionName);
        TextView tvGiftRaffleText = (TextView) infoView.findViewById(R.id.tvGiftRaffleText);
        TextView tvLocationName = (TextView) infoView.findViewById(R.id.tvLocationName);
        final TextView tvDistanceDirections = (TextView) infoView.findViewById(R.id.tvDistanceDirections);
        TextView tvAED = (TextView) infoView.findViewById(R.id.tvAED);
        TextView tvRewardType = (TextView) infoView.findViewById(R.id.tvRewardType);

        LinearLayout llGiftRaffle = (LinearLayout) infoView.findViewById(R.id.llGiftRaffle);

        tvGiftRaffleText.setTextColor(context.getResources().getColor(R.color.gray_tasks_type));
        tvAED.setTextColor(context.getResources().getColor(R.color.cyan));
        tvBrandName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvMissionName.setTextColor(context.getResources().getColor(R.color.black_222222));
        tvLocationName.setTextColor(context.getResources().getColor(R.color.brand_name_gray));
        tvDistanceDirections.setTextColor(context.getResources().getColor(R.color.cyan));

        // The supplied logo bitmap is used only when mission.getLogo() is non-null; with no logo
        // URL, the view's image is left untouched even if a bitmap is passed.
        if (mission.getLogo() != null) {
            if (missionLogo == null) {
                final String logo = mission.getLogo();

                // A map info window is drawn once as an image, so a later image change would not
                // show; with a marker, the load callback re-shows the window, and without one the
                // ImageView is filled directly.
                if(marker != null){
                    displayMissionLogo(ivMissionLogo, logo, marker);
                } else {
                    PicassoManager.getInstance().load(logo).fit().into(ivMissionLogo);
                }

            } else {
                ivMissionLogo.setImageBitmap(missionLogo);
            }
        }

        // Any locale other than "ar" gets Latin faces, and "ar" gets ARABIC_MEDIUM for all six
        // texts. The brand and mission name fonts are set again below according to their own text.
        if (!context.getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvLocationName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvDistanceDirections.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
            tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
            tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvLocationName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvDistanceDirections.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvRewardType.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
            tvAED.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }

        if (mission.getReward() != null) {
            if (mission.getReward().getValue() != null) {
                tvAED.setText(String.valueOf(mission.getReward().getValue()));
            }
            String rewardType = mission.getReward().getType();
            String typeCurrency = "";
            // Types "1" and "2" show a value with a unit and hide the gift/raffle row; the unit
            // falls back to the reward text when it is null or empty. Types "3" and "4" hide the
            // value row and show an icon with text. Any other type hides neither row and leaves
            // typeCurrency empty.
            if (rewardType.equals("1") || rewardType.equals("2")) {
                llGiftRaffle.setVisibility(View.GONE);
                if (mission.getReward().getUnit() != null && !mission.getReward().getUnit().isEmpty()) {
                    typeCurrency = mission.getReward().getUnit();
                } else {
                    typeCurrency = mission.getReward().getText();
                }
            } else if (rewardType.equals("3") || rewardType.equals("4")) {
                llMissionDetailsGiftValues.setVisibility(View.GONE);

                if (missionRewardIcon != null) {
                    ivGift.setImageBitmap(missionRewardIcon);
                } else {
                    PicassoManager.getInstance().load(mission.getReward().getIcon()).fit().into(ivGift);
                }

                tvGiftRaffleText.setText(mission.getReward().getText());
            }
            // For types "3" and "4", and for unknown types, this sets the reward type label to an
            // empty string.
            tvRewardType.setText(typeCurrency);
        }


        // The font follows the brand name's own characters, not the locale: BOLD when
        // Utils.isAscii accepts the name, otherwise ARABIC_MEDIUM.
        if (Utils.isAscii(mission.getBrandName())) {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.BOLD));
        } else {
            tvBrandName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        tvBrandName.setText(mission.getBrandName());

        // Location type 2 shows the first listed location's name and, when the device location is
        // known, the distance to the mission. Every other type shows a sentence built from the
        // location name.
        if (mission.getLocationType() == 2) {
            Location myLocation = LocationController.getInstance(context, false).getCurrentLocation();

            if (mission.getLocationList() != null && mission.getLocationList().size() > 0) {
                tvLocationName.setText(mission.getLocationList().get(0).getName());
            }

            // A distance needs the device location plus either a non-empty location list or a
            // coordinate string.
            if ((myLocation != null && mission.getLocationList() != null && mission.getLocationList().size() > 0) ||
                    (myLocation != null && mission.getLocationCoordinates() != null)) {
                String[] coordinates = null;

                // The "lat,lng" string is used only when the location list is missing or empty. For example,
                // "25.2,55.3" splits into latitude 25.2 and longitude 55.3. Otherwise the first
                // list entry supplies both values.
                if (mission.getLocationCoordinates() != null && (mission.getLocationList() == null || mission.getLocationList().size() == 0)) {
                    coordinates = mission.getLocationCoordinates().split(",");
                } else {
                    coordinates = new String[]{mission.getLocationList().get(0).getLatitude(), mission.getLocationList().get(0).getLongitude()};
                }

                Location missionLocation = new Location("");
                missionLocation.setLatitude(Double.valueOf(coordinates[0]));
                missionLocation.setLongitude(Double.valueOf(coordinates[1]));

                // distanceTo returns metres, and dividing by 1000 gives kilometres. The "#.#"
                // pattern keeps at most one decimal, so 2347 m shows as "2.3" and 1000 m as "1",
                // each followed by the directions text.
                float distance = myLocation.distanceTo(missionLocation) / 1000;
                DecimalFormat df = new DecimalFormat("#.#");
                String distanceString = df.format(distance) + " " + context.getString(R.string.km_away_get_directions);

                tvDistanceDirections.setText(distanceString);
                tvDistanceDirections.setClickable(true);
                // The tag holds the raw coordinate string, not the values used for the distance,
                // so it is null when the distance came from the location list alone.
                tvDistanceDirections.setTag(mission.getLocationCoordinates());
                tvDistanceDirections.setVisibility(View.VISIBLE);
            }
        } else {
            if (mission.getLocationName() != null) {
                String locationString;
                // Type 1 uses the can_be_completed text and every other type except 2 uses
                // can_be_completed_anywhere. Each is followed by the location name and a full
                // stop.
                if (mission.getLocationType() == 1) {
                    locationString = context.getString(R.string.can_be_completed) + " " + mission.getLocationName() + ".";
                } else {
                    locationString = context.getString(R.string.can_be_completed_anywhere) + " " + mission.getLocationName() + ".";
                }
                tvLocationName.setText(locationString);
            }
        }

        if (Utils.isAscii(mission.getName())) {
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.NEWS));
        } else {
            tvMissionName.setTypeface(UIUtils.getTypeface(context, TSTypeface.ARABIC_MEDIUM));
        }
        tvMissionName.setText(mission.getName());
    }

    /**
     * The new Target is stored in missionLogoTarget so it stays reachable until Picasso calls
     * back; each retry replaces the stored Target with a fresh one.
     */
    private static void displayMissionLogo(final ImageView ivMissionLogo, final String logo, final Marker marker){
        PicassoManager.getInstance().load(logo).into(missionLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                ivMissionLogo.setImageBitmap(bitmap);
                // Re-showing the info window makes the map redraw it with the logo that was just
                // set.
                marker.showInfoWindow();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // Retried at most three times, as the mission details pins are.
                if (logoFailTries <= 2) {
                    // Starting from 0, the first three failures raise the counter to 1, 2 and 3
                    // and start a retry each time; the fourth resets it to 0 and stops.
                    logoFailTries++;
                    displayMissionLogo(ivMissionLogo, logo, marker);
                } else {
                    logoFailTries = 0;
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
