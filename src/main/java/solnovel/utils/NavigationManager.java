/*
 * Builds Intents for the app's screens and starts some of them directly. The main work is turning
 * a deep-link string into an Intent. The Intent's data Uri carries the screen key as its authority
 * and any ids as query parameters. getDeepLinkIntent also records the link as the current deep
 * link through Utils, and it returns null for an empty link, an unknown key, or "rewards". The
 * callers in AuthenticationManager open the main screen when they get null.
 */
package solnovel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.solnovel.revamp.activity.NotificationActivity;

import ui.activity.AboutActivity;
import ui.activity.BIOActivity;
import ui.activity.BadgesActivity;
import ui.activity.CategoryTopTenActivity;
import ui.activity.ChangePasswordActivity;
import ui.activity.ClubGroupsDetailsActivity;
import ui.activity.CountryCheckActivity;
import ui.activity.MainActivity;
import ui.activity.MainRewardsActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.MobileVerificationActivity;
import ui.activity.MyCrowdActivity;
import ui.activity.MyMissionResultActivity;
import ui.activity.MyMissionsActivity;
import ui.activity.NotAvailableCountryActivity;
import ui.activity.ProfileMeActivity;
import ui.activity.RewardDetailsActivity;
import ui.activity.SettingsActivity;
import ui.activity.TimelineActivity;
import ui.activity.Top100Activity;

public class NavigationManager {
    public static void openCountryCheckActivity(Context context, boolean isBlockedDevice) {
        Intent intent = new Intent(context, CountryCheckActivity.class);
        // The blocked-device flag travels as the "IsBlockedDevice" extra.
        intent.putExtra("IsBlockedDevice", isBlockedDevice);
        context.startActivity(intent);
    }

    public static void openCountryNotAvailableActivity(Context context) {
        Intent intent = new Intent(context, NotAvailableCountryActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a context that is not an Activity.
     */
    public static void openActivity(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Nullable
    public static Intent getDeepLinkIntent(Context context, String deepLinkUrl) {
        Intent intent = null;
        if (deepLinkUrl != null && !deepLinkUrl.isEmpty()) {
            // The link is recorded as current even when no screen matches; the callers clear it
            // only after an Intent comes back.
            Utils.setCurrentDeepLink(deepLinkUrl);

            Uri data = new Uri.Builder()
                    .authority(deepLinkUrl.substring(deepLinkUrl.lastIndexOf("/") + 1, deepLinkUrl.lastIndexOf("?") != -1 ? deepLinkUrl.lastIndexOf("?") : deepLinkUrl.length()))
                    .scheme(deepLinkUrl.substring(0, deepLinkUrl.indexOf(":")))
                    .build();

            if (data.getAuthority().equals("club")) {
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                        .build();
                intent = new Intent(context, ClubGroupsDetailsActivity.class);
            } else if (data.getAuthority().equals("missions_list")) {
                intent = new Intent(context, MainActivity.class);
            } else if (data.getAuthority().equals("map")) {
                intent = new Intent(context, MainActivity.class);
            } else if (data.getAuthority().equals("clubs")) {
                intent = new Intent(context, MainActivity.class);
            } else if (data.getAuthority().equals("mission")) {
                intent = new Intent(context, MissionDetailsActivity.class);
                int end = deepLinkUrl.indexOf("&", deepLinkUrl.lastIndexOf("id=") + 3);
                if (end == -1) {
                    end = deepLinkUrl.length();
                }
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("id=") + 3, end))
                        .build();
            } else if (data.getAuthority().equals("mission_locations") && !deepLinkUrl.contains("&")) {
                intent = new Intent(context, MainActivity.class);
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                        .build();
            } else if (data.getAuthority().equals("mission_locations")) {
                intent = new Intent(context, MainActivity.class);
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.indexOf("=") + 1, deepLinkUrl.lastIndexOf("&")))
                        .appendQueryParameter("LocationId", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                        .build();
            } else if (data.getAuthority().equals("mymissions")) {
                if (deepLinkUrl.contains("id")) {
                    intent = new Intent(context, MyMissionResultActivity.class);
                    data = data
                            .buildUpon()
                            .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                            .build();
                } else {
                    intent = new Intent(context, MyMissionsActivity.class);
                }
            } else if (data.getAuthority().equals("rewards")) {
                // "rewards" opens no screen
            } else if (data.getAuthority().equals("reward")) {
                intent = new Intent(context, RewardDetailsActivity.class);
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                        .build();
            } else if (data.getAuthority().equals("rewards_history")) {
                intent = new Intent(context, MainRewardsActivity.class);
            } else if (data.getAuthority().equals("me")) {
                intent = new Intent(context, ProfileMeActivity.class);
            } else if (data.getAuthority().equals("settings")) {
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("timeline")) {
                intent = new Intent(context, TimelineActivity.class);
            } else if (data.getAuthority().equals("badges")) {
                intent = new Intent(context, BadgesActivity.class);
            } else if (data.getAuthority().equals("mycrowd")) {
                intent = new Intent(context, MyCrowdActivity.class);
            } else if (data.getAuthority().equals("top10")) {
                intent = new Intent(context, Top100Activity.class);
            } else if (data.getAuthority().equals("top10list")) {
                intent = new Intent(context, CategoryTopTenActivity.class);
                // The category id is the text after the last "=".
                data = data
                        .buildUpon()
                        .appendQueryParameter("id", deepLinkUrl.substring(deepLinkUrl.lastIndexOf("=") + 1, deepLinkUrl.length()))
                        .build();
            } else if (data.getAuthority().equals("bio")) {
                intent = new Intent(context, BIOActivity.class);
            } else if (data.getAuthority().equals("account_verifications")) {
                // These settings-related keys all open SettingsActivity. The resulting Intents
                // differ only in the authority of their data Uri.
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("notifications_prefs")) {
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("nearby_notifications")) {
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("sign_out")) {
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("connected_accounts")) {
                intent = new Intent(context, SettingsActivity.class);
            } else if (data.getAuthority().equals("change_password")) {
                intent = new Intent(context, ChangePasswordActivity.class);
            } else if (data.getAuthority().equals("about")) {
                intent = new Intent(context, AboutActivity.class);
            } else if (data.getAuthority().equals("verify_mobile")) {
                intent = new Intent(context, MobileVerificationActivity.class);
            } else if (data.getAuthority().equals("facebook")) {
                intent = new Intent(context, MainActivity.class);
            } else if (data.getAuthority().equals("notifications")) {
                intent = new Intent(context, NotificationActivity.class);
            }
            // The data Uri is attached only when a key matched; otherwise null is returned
            // unchanged.
            if (intent != null) {
                intent.setData(data);
            }
        }
        return intent;
    }
}
