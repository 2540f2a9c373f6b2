package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.Server;
import solnovel.utils.NavigationManager;
import ui.activity.ClubGroupsDetailsActivity;
import ui.activity.MissionDetailsActivity;
import ui.activity.MyMissionResultActivity;
import ui.activity.MyMissionsActivity;
import ui.activity.ProfileMeActivity;

@RunWith(AppTestRunner.class)
public class DeepLinkTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void aLinkFromANotificationOutsideOpensItsScreenAndIsLogged() throws Exception {
        App.server();
        App.signIn(Screens.EMAIL, App.PASSWORD);
        // The extras mark the view intent as coming from a notification and repeat the link, which
        // is what the log check at 107 looks for.
        Intent tapped = Screens.link("solnovel://me").putExtra("IsFromNotification", true).putExtra("DeepLink", "solnovel://me");
        App.open(tapped);
        Activity me = App.open(Screens.started(ProfileMeActivity.class));
        assertEquals("Nora Inbox", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
        // Only the newest entry is read, so the link's log must be the last one the server got
        // while the screen opened.
        String log = Server.shared().getApi().getLogs().get(Server.shared().getApi().getLogs().size() - 1);
        assertTrue(log, log.endsWith("log=solnovel://me"));
    }

    @Test
    public void eachLinkNamesItsScreenAndTheIdItCarries() throws Exception {
        // No sign-in is needed here, as getDeepLinkIntent only returns intents; any launched
        // activity serves as the context.
        Activity any = App.launch();
        assertEquals(ClubGroupsDetailsActivity.class.getName(), screen(any, "solnovel://club?id=7"));
        assertEquals("7", NavigationManager.getDeepLinkIntent(any, "solnovel://club?id=7").getData().getQueryParameter("id"));
        // The id is found wherever it stands among the query parameters: first here, and last
        // after src=push on the next line.
        assertEquals("101", NavigationManager.getDeepLinkIntent(any, "solnovel://mission?id=101&LocationId=3").getData().getQueryParameter("id"));
        assertEquals("101", NavigationManager.getDeepLinkIntent(any, "solnovel://mission?src=push&id=101").getData().getQueryParameter("id"));
        assertEquals(MissionDetailsActivity.class.getName(), screen(any, "solnovel://mission?id=101"));
        // The same mymissions host goes to the result screen when it carries an id and to the list
        // when it does not.
        assertEquals(MyMissionResultActivity.class.getName(), screen(any, "solnovel://mymissions?id=5"));
        assertEquals(MyMissionsActivity.class.getName(), screen(any, "solnovel://mymissions"));
        assertNull(NavigationManager.getDeepLinkIntent(any, "solnovel://rewards"));
        assertNull(NavigationManager.getDeepLinkIntent(any, "solnovel://unknown"));
    }

    /**
     * A link with no screen gives a null intent and so a NullPointerException here, which is why
     * the rewards and unknown links are checked with assertNull instead.
     */
    private static String screen(Activity context, String link) {
        return NavigationManager.getDeepLinkIntent(context, link).getComponent().getClassName();
    }
}
