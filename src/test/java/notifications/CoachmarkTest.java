/*
 * Checks the coachmark tour overlays by reading, through the tour helper, which step is on show
 * after the main looper has run a second and the app has settled. The first test walks the main
 * screen's three steps by tapping the coachmark button after each, then expects no tour on that
 * screen or on a fresh launch. The second opens My Missions and a mission's result through links
 * and expects each screen's first step. Screens.cleanUp runs after each test so the service timer
 * and statics do not carry over.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import server.Server;
import ui.activity.MyMissionResultActivity;
import ui.activity.MyMissionsActivity;

@RunWith(AppTestRunner.class)
public class CoachmarkTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void theMainScreensTourFromTheServerShowsOnceStepByStep() throws Exception {
        App.newUser("tour@solnovel.test", "Tour", "Taker");
        Activity main = App.signIn("tour@solnovel.test", App.PASSWORD);
        // The titles are expected in this order, and each tap on btnCoachmark must move the
        // overlay to the next step.
        for (String title : new String[]{"Mission type", "Tasks", "Clubs"}) {
            assertEquals(title, tour(main));
            App.click(main, R.id.btnCoachmark);
        }
        // After the last step the overlay must be gone, and a fresh launch must not show the tour
        // again either.
        assertEquals(null, tour(main));
        assertEquals(null, tour(App.launch()));
    }

    @Test
    public void myMissionsAndAMissionsResultShowTheirToursToo() throws Exception {
        App.server();
        // Records on the server that mission 101 was started 5 minutes earlier; the user-mission
        // id it returns is the one the result link at 52 carries.
        String userMissionId = Server.shared().getApi().startedEarlier(Screens.EMAIL, "101", 5);
        App.signIn(Screens.EMAIL, App.PASSWORD);
        App.open(Screens.link("solnovel://mymissions"));
        // Screens.started drains the recorded starts and keeps the last MyMissionsActivity intent,
        // which App.open then shows.
        assertEquals("Abandon", tour(App.open(Screens.started(MyMissionsActivity.class))));
        App.open(Screens.link("solnovel://mymissions?id=" + userMissionId));
        assertEquals("Feedback", tour(App.open(Screens.started(MyMissionResultActivity.class))));
    }

    /** The title of the tour's step on show, or null when no tour shows. */
    private static String tour(Activity screen) {
        // Running delayed main-thread work for a second lets a tour that is posted late be on
        // screen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        App.settle();
        // A frame that is hidden or gone counts as no tour; only a visible one has its title read.
        return screen.findViewById(R.id.flCoachmark).getVisibility() != View.VISIBLE ? null
                : ((TextView) screen.findViewById(R.id.textViewCoachMarkTitle)).getText().toString();
    }
}
