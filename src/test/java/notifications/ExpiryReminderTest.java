/*
 * Checks the reminder given ten minutes before a started mission ends. The shared setup signs in,
 * runs NotificationsService through Screens.service, opens mission 108 by link, records on the
 * server that the mission started 5 minutes earlier and taps Start. With the screen still in front
 * the reminder must be a message box shown exactly once; with the activity paused and stopped it
 * must be a system notification whose tap opens MissionDetailsActivity flagged as coming from the
 * notifications bar. Screens.cleanUp cancels the service's timer after each test.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Server;
import ui.activity.MissionDetailsActivity;

@RunWith(AppTestRunner.class)
public class ExpiryReminderTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void tenMinutesBeforeTheEndOfAStartedMissionTheScreenSaysSoOnce() throws Exception {
        startMissionOf15MinutesStarted5MinutesAgo();

        // Screens.alert waits up to 10 s for the box; the sleep and settle after it let further
        // timer ticks run, so a repeated box would be counted.
        Screens.alert("Your mission ends in 10 minutes.");
        Thread.sleep(1500);
        App.settle();
        assertEquals(1, Screens.shown("Your mission ends in 10 minutes.").size());
    }

    @Test
    public void withNoScreenOnTheReminderIsASystemNotificationThatOpensTheMission() throws Exception {
        // Pausing and stopping takes the mission screen out of the foreground, which is the case
        // where a notification is expected instead of a box.
        startMissionOf15MinutesStarted5MinutesAgo().pause().stop();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // await polls until a notification with id 0 is posted, since it comes from the service's
        // timer and not from the test's own thread.
        Notification reminder = Screens.await(() -> shadowOf(manager).getNotification(0));
        assertEquals("Your mission ends in 10 minutes.", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent inside the PendingIntent, so its target and extras are
        // checked without firing it.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MissionDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("OpenedFromNotificationsBar", false));
    }

    /** Taps Start on the mission's screen, the server having had it live for 5 minutes (on another phone). */
    private static ActivityController<MissionDetailsActivity> startMissionOf15MinutesStarted5MinutesAgo() throws Exception {
        App.server();
        App.signIn(Screens.EMAIL, App.PASSWORD);
        // The service is started before the mission screen opens so that its timer is already
        // running when Start is tapped.
        Screens.service();
        App.open(Screens.link("solnovel://mission?id=108"));
        // setup() creates, starts and resumes the screen from the intent the link produced;
        // returning the controller lets a test pause and stop it later.
        ActivityController<MissionDetailsActivity> details =
                Robolectric.buildActivity(MissionDetailsActivity.class, Screens.started(MissionDetailsActivity.class)).setup();
        App.settle();
        // Recorded after the screen has loaded, so the Start tap below meets a mission already
        // live for 5 minutes on the server.
        Server.shared().getApi().startedEarlier(Screens.EMAIL, "108", 5);
        details.get().findViewById(R.id.btnStartMission).performClick();
        return details;
    }
}
