/*
 * Checks the linked profiles screen reached from Settings: each profile built by profile is handed
 * to the activity through the same method its network's sign-in uses, and the rows are then
 * compared with the server's connected_accounts list. One test links all four networks and unlinks
 * one; the other links an account on the server before opening, then offers an account the seed
 * already gives to another user.
 */
package clubs;

import static clubs.Screen.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import eventbus.event.GetUserProfileEvent;

import models.User;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.LinkedProfilesActivity;

/**
 * Facebook, Twitter, Google and Instagram sign-ins need their hosts; each host's answer (the
 * profile) is handed to the screen where that network's controller hands it: Facebook and
 * Twitter post a GetUserProfileEvent, Google and Instagram call onLogin.
 */
@RunWith(AppTestRunner.class)
public class LinkedProfilesTest {

    /**
     * The same string fills both the display name and the social user name, and the access token
     * is built from the id, so a profile with id 10101 carries token-10101.
     */
    private static User profile(User.UserType type, String id, String name) {
        User user = new User();
        user.setUserType(type);
        user.setSocialId(id);
        user.setName(name);
        user.setSocialUserName(name);
        user.setAccessToken("token-" + id);
        return user;
    }

    /**
     * The connected_accounts array from the server's settings GET for the signed-in user; its size
     * counts the networks linked on the server.
     */
    private static JsonArray linked() throws Exception {
        return Screen.server("settings", "0").getAsJsonObject("message").getAsJsonArray("connected_accounts");
    }

    /**
     * The cast fails if the row click started an activity of any other class.
     */
    private static LinkedProfilesActivity open(Activity settings) throws Exception {
        App.click(settings, R.id.rlLinkedProfile);
        return (LinkedProfilesActivity) App.next(settings);
    }

    /** Delivers the profile as EventBus does, to this screen only (earlier tests' screens stay subscribed). */
    private static void post(LinkedProfilesActivity screen, User profile) {
        // The settle after the call lets the requests the screen starts for the profile finish
        // before its rows or the server are read.
        screen.onGetUserProfileEvent(new GetUserProfileEvent(profile));
        App.settle();
    }

    @Test
    public void theFourNetworksAreLinkedAndOneUnlinked() throws Exception {
        LinkedProfilesActivity screen = open(Screen.settings());
        post(screen, profile(User.UserType.FACEBOOK, "10101", "Fadi Link"));
        post(screen, profile(User.UserType.TWITTER, "20202", "fadi_tw"));
        User google = profile(User.UserType.GOOGLE_PLUS, "30303", "Fadi G");
        // The Google row is expected to show the e-mail address rather than the name, so the
        // profile gets one.
        google.setEmail("fadi@gmail.example");
        screen.onLogin(google);
        App.settle();
        // The Instagram profile keeps an empty social id; its id, name and token go into the
        // Instagram-specific fields instead.
        User instagram = profile(User.UserType.INSTAGRAM, "", "fadi_ig");
        instagram.setInstagramId("40404");
        instagram.setInstagramName("fadi_ig");
        instagram.setInstagramkAccessToken("token-40404");
        screen.onLogin(instagram);
        App.settle();

        View rows = screen.getWindow().getDecorView();
        assertEquals("Fadi Link", text(rows, R.id.etFBUserId));
        assertEquals("fadi_tw", text(rows, R.id.etTwitterUserId));
        assertEquals("fadi@gmail.example", text(rows, R.id.etGoogleId));
        assertEquals("fadi_ig", text(rows, R.id.etInstagramId));
        // All four links reached the server, not only the rows.
        assertEquals(4, linked().size());

        // Removing the Instagram account resets its row to the add prompt and leaves three entries
        // on the server, Twitter still among them.
        App.click(screen, R.id.ivRemoveInstagramAccount);
        assertEquals("Add your account", text(rows, R.id.etInstagramId));
        assertEquals(3, linked().size());
        assertEquals("twitter", linked().get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void linkedAccountsShowOnOpeningAndAnAccountOfAnotherUserIsRefused() throws Exception {
        Activity main = Screen.signIn();
        // Links a Twitter account on the server before the screen opens, so its row can only come
        // from what the screen loads on opening.
        Screen.post("settings", "op", "verify_account", "account_type", "2", "social_user_id", "20909",
                "social_user_name", "fadi_tw");
        LinkedProfilesActivity screen = open(Screen.openSettings(main));
        View rows = screen.getWindow().getDecorView();
        assertEquals("fadi_tw", text(rows, R.id.etTwitterUserId));

        // the seed's Facebook user signs in with this Facebook account
        post(screen, profile(User.UserType.FACEBOOK, "10001", "Someone Else"));
        // The refusal appears as the in-screen toast, and the server still holds only the earlier
        // Twitter link.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llToast).getVisibility());
        assertEquals("This Facebook account is linked to another SolnoVel account.",
                text(rows, R.id.tvToastNotification));
        assertEquals(1, linked().size());
    }
}
