/*
 * Checks the Settings screen and the screens it opens: each test signs in its own user, opens
 * Settings the way a user does through Screen, changes a choice there, then reads back both the
 * screen and the server's stored settings through saved. Language changes are checked by opening
 * the main activity the choice restarts and reading its tab text and layout direction. Some tests
 * post settings to the server first, so the screen must show what it loads rather than its
 * defaults. The nearby tests grant location and feed a GPS fix before using the radius controls.
 */
package clubs;

import static clubs.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import Controllers.SettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import solnovel.utils.Utils;
import ui.activity.MainActivity;
import ui.dialogs.RateAppDialog;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * The message object of the server's settings GET for the signed-in user; tests read
     * missions_upload, nearby_notification, nearby_notification_dist and notifications_prefs from
     * it as strings.
     */
    private static JsonObject saved() throws Exception {
        return Screen.server("settings", "0").getAsJsonObject("message");
    }

    /** Picks an item of the open single-choice dialog and presses OK. */
    private static void choose(int item) {
        // The latest alert dialog is the single-choice dialog the row click just opened; both the
        // item and the positive button are clicked before settle lets the save, and any restart it
        // starts, run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
    }

    @Test
    public void settingsShowWhatTheServerKeeps() throws Exception {
        Activity main = Screen.signIn();
        // These posts change the server after sign-in but before Settings opens: upload mode 1
        // must show as Wi-Fi only, radius 3 as 3 km, and one verified account as a count of 1.
        Screen.post("settings", "op", "missions_upload", "upload_missions_mode", "1");
        Screen.post("settings", "op", "nearby_notification", "nearby_notification", "1", "nearby_notification_dist", "3");
        Screen.post("settings", "op", "verify_account", "account_type", "2", "social_user_id", "20808");
        View screen = Screen.openSettings(main).getWindow().getDecorView();
        assertEquals("Wi-Fi only", text(screen, R.id.tvSavedUploadMissions));
        assertEquals("3 km", text(screen, R.id.tvNearbyMissionRadius));
        assertEquals("1", text(screen, R.id.tvLinkedProfilesCount));
    }

    @Test
    public void bahasaRestartsTheMainScreenInIndonesian() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlLanguage);
        // Choosing the third language saves it and starts a new main activity; App.next opens that
        // activity, so its clubs tab text comes from the new language, while the layout stays left
        // to right.
        choose(2);
        assertTrue(Utils.isAppLanguageBahasa(settings));
        Activity main = App.next(settings);
        assertEquals("Komunitas", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void theUploadNetworkIsSavedOnTheServer() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlUploadMissions);
        // The second upload choice shows as Wi-Fi only, is stored on the server as 1, and makes
        // SettingsController report that mobile data is not allowed.
        choose(1);
        assertEquals("Wi-Fi only", text(settings.getWindow().getDecorView(), R.id.tvSavedUploadMissions));
        assertEquals("1", saved().get("missions_upload").getAsString());
        assertFalse(SettingsController.isSettingsWifiAndDataNetwork(settings));
    }

    @Test
    @Config(qualifiers = "ar")
    public void englishChosenOnAnArabicPhoneStaysWhenTheConfigurationChanges() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlLanguage);
        choose(0);
        // The phone starts with Arabic qualifiers; after English is chosen the test reapplies ar
        // and replays a configuration change on the application, whose resources must still report
        // en.
        RuntimeEnvironment.setQualifiers("ar");
        Application app = RuntimeEnvironment.getApplication();
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void arabicRestartsTheMainScreenRightToLeft() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlLanguage);
        // Choosing the second language restarts the main screen in Arabic, and the decor view must
        // lay out right to left.
        choose(1);
        assertTrue(Utils.isAppLanguageArabic(settings));
        Activity main = App.next(settings);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("المجتمع", ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * Returns the resource id the icon's drawable was created from, so icons are compared by
     * resource rather than by pixels.
     */
    private static int shown(View row, int icon) {
        return shadowOf(((ImageView) row.findViewById(icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNotificationPreferenceIsSwitchedOffAndARefusalIsUndone() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlNotificationPrefs);
        ListView prefs = App.next(settings).findViewById(R.id.lvNotificationPreferences);
        // Row 0 is new missions: tapping its app icon turns app notifications off for it, and on
        // the server app_notification_status becomes 0 while e-mail stays 1.
        View newMissions = prefs.getChildAt(0);
        assertEquals("New missions", text(newMissions, R.id.tvNotificationPref));
        Screen.click(newMissions, R.id.ivAppIcon);
        assertEquals(R.drawable.mobile_off, shown(newMissions, R.id.ivAppIcon));
        JsonObject saved = saved().getAsJsonArray("notifications_prefs").get(0).getAsJsonObject();
        assertEquals("0", saved.get("app_notification_status").getAsString());
        assertEquals("1", saved.get("email_notification_status").getAsString());

        // the server keeps account notifications on: the icon goes back to on
        View account = prefs.getChildAt(3);
        // The e-mail icon of row 3 is tapped to switch off; the server keeps it on, and the screen
        // must show email_on again.
        Screen.click(account, R.id.ivEmailIcon);
        assertEquals(R.drawable.email_on, shown(account, R.id.ivEmailIcon));
        assertEquals("1", saved().getAsJsonArray("notifications_prefs").get(3).getAsJsonObject()
                .get("email_notification_status").getAsString());
    }

    /** Opens the nearby alert screen from Settings, once the map has its GPS fix. */
    private static Activity nearby(Activity settings) throws Exception {
        // Fine location is granted before the screen opens, and the simulated GPS fix is delivered
        // after it opens so its listener receives it; settle then runs the work the fix starts.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        App.click(settings, R.id.rlNearbyMission);
        Activity nearby = App.next(settings);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2);
        here.setLongitude(55.27);
        shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        App.settle();
        return nearby;
    }

    @Test
    public void theNearbyAlertRadiusIsSavedWhenLeaving() throws Exception {
        Activity nearby = nearby(Screen.settings());
        // Two plus taps show 2 km; the radius reaches the server only when the screen is left, so
        // saved() is read after ivBack.
        App.click(nearby, R.id.ivPlus);
        App.click(nearby, R.id.ivPlus);
        assertEquals("2 km", text(nearby.getWindow().getDecorView(), R.id.tvRadius));
        App.click(nearby, R.id.ivBack);
        assertEquals("1", saved().get("nearby_notification").getAsString());
        assertEquals("2", saved().get("nearby_notification_dist").getAsString());
    }

    @Test
    public void belowOneKilometreTheNearbyAlertIsOff() throws Exception {
        Activity main = Screen.signIn();
        Screen.post("settings", "op", "nearby_notification", "nearby_notification", "1", "nearby_notification_dist", "2");
        Activity nearby = nearby(Screen.openSettings(main));
        // Starting from 2 km saved on the server, two minus taps go below one kilometre, which
        // shows as Off and, on leaving, saves nearby_notification as 0.
        App.click(nearby, R.id.ivMinus);
        App.click(nearby, R.id.ivMinus);
        assertEquals("Off", text(nearby.getWindow().getDecorView(), R.id.tvRadius));
        App.click(nearby, R.id.ivBack);
        assertEquals("0", saved().get("nearby_notification").getAsString());
    }

    @Test
    public void theRatePromptIsPutOffUntilLater() throws Exception {
        Screen.signIn();
        // as the server asks after the first completed mission; the app asks on its next start
        Utils.saveShowRateAppLater(RuntimeEnvironment.getApplication(), true);
        // A fresh launch reads the stored flag and shows the rate dialog; Screen.shown picks the
        // last shown RateAppDialog among all dialogs shown so far.
        Activity main = App.launch();
        Dialog prompt = Screen.shown(RateAppDialog.class);
        assertTrue(prompt.isShowing());
        // Remind me later closes the prompt and clears the stored flag.
        Screen.click(prompt.getWindow().getDecorView(), R.id.btnRemindMeLater);
        assertFalse(prompt.isShowing());
        assertFalse(Utils.getShowRateAppLater(main));
    }

    @Test
    public void rateOpensTheStoreAndAboutItsPage() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlRate);
        // The store intent names no component class, so it is read from the shadow; App.next would
        // fail when it looks up the component's class.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.solnovel", store.getDataString());
        App.click(settings, R.id.rlAbout);
        Activity about = App.next(settings);
        App.click(about, R.id.terms_conditions_tv);
        // The terms screen is only checked by the class the intent names, without opening it.
        assertEquals("ui.activity.TermsAndPrivacyActivity", shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
