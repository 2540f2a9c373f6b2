/*
 * Opens the details of the mission at list position 9, "Share the love", from a newly signed-in
 * user's list. The tests then check what that screen does: the share button, and the rule rows
 * leading to Facebook, the app store and the FAQ. shareTheLove is the common start of every test
 * and also asserts the screen's class and titles. The Facebook test hands the profile event
 * straight to the screen and then asks the server whether the account is now connected.
 */
package missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import eventbus.event.GetUserProfileEvent;

import models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import ui.activity.MissionDetailsActivity;
import ui.activity.SocialActivity;

@RunWith(AppTestRunner.class)
public class DetailsTest {

    private static Activity shareTheLove() throws Exception {
        Activity main = Spotter.signIn();
        Spotter.tap(Spotter.card(Spotter.list(main), 9));
        Activity details = App.next(main);
        assertEquals(MissionDetailsActivity.class, details.getClass());
        assertEquals("Share the love", Spotter.text(details, R.id.tvTitleMissionName));
        assertEquals("Raffle: a year of coffee", Spotter.text(details, R.id.tvGiftTitle));
        return details;
    }

    private static TextView rule(Activity details, int index) {
        // Rule rows are the children of llRules in order. In this mission, indexes 0, 1 and 2 are
        // the Facebook, store and FAQ rules.
        return ((LinearLayout) details.findViewById(R.id.llRules)).getChildAt(index).findViewById(R.id.tvRuleText);
    }

    @Test
    public void theShareButtonSharesTheMissionsOwnMessage() throws Exception {
        Activity details = shareTheLove();
        Spotter.tap(details.findViewById(R.id.ivShare));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the inner intent, under EXTRA_INTENT, carries
        // the message as EXTRA_TEXT.
        assertEquals("I just completed Share the love on SolnoVel!",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRuleLinksTheFacebookAccountTheMissionNeeds() throws Exception {
        Activity details = shareTheLove();
        TextView facebook = rule(details, 0);
        assertEquals("Link your Facebook account", facebook.getText().toString());
        // Red text marks the rule as not yet met. After the link the same row turns black_222222.
        assertEquals(details.getResources().getColor(R.color.color_rate_red), facebook.getCurrentTextColor());

        Spotter.tap(facebook);
        assertEquals("com.facebook.FacebookActivity", shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Facebook signs the user in and gives the profile
        User profile = new User();
        profile.setUserType(User.UserType.FACEBOOK);
        profile.setSocialId("70001");
        profile.setSocialUserName("Mission Spotter");
        profile.setSocialAccessToken("facebook-token");
        // (handed to the screen as the event bus hands it; the sign-in screens, which Robolectric
        // keeps after they finish, would take it as a sign-in)
        ((SocialActivity) details).onGetUserProfileEvent(new GetUserProfileEvent(profile));
        App.settle();

        assertEquals(details.getResources().getColor(R.color.black_222222), rule(details, 0).getCurrentTextColor());
        // The server's settings now list the Facebook id 70001 first among connected accounts.
        assertEquals("70001", Spotter.server("GET", "settings", "0").getAsJsonArray("connected_accounts")
                .get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void theOtherRulesOpenTheStoreAndTheFaq() throws Exception {
        Activity details = shareTheLove();
        Spotter.tap(rule(details, 1));
        Intent store = shadowOf(details).getNextStartedActivity();
        // The store rule opens a market: URI for the app the mission needs.
        assertEquals("market://details?id=com.instagram.android", store.getDataString());

        Spotter.tap(rule(details, 2));
        boolean faq = false;
        // The FAQ rule is checked through the log: any entry under the tag Hotline that mentions
        // FAQs counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Hotline")) {
            faq |= item.msg.contains("FAQs");
        }
        assertTrue(faq);
    }
}
