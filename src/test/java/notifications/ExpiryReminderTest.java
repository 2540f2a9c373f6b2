package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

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

        AlertDialog alert = Screens.alert();
        assertEquals("Your mission ends in 10 minutes.", shadowOf(alert).getMessage().toString());
        Thread.sleep(1500);
        App.settle();
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoScreenOnTheReminderIsASystemNotificationThatOpensTheMission() throws Exception {
        startMissionOf15MinutesStarted5MinutesAgo().pause().stop();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification reminder = Screens.await(() -> shadowOf(manager).getNotification(0));
        assertEquals("Your mission ends in 10 minutes.", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MissionDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("OpenedFromNotificationsBar", false));
    }

    /** Taps Start on the mission's screen (the server has had it live for 5 minutes). */
    private static ActivityController<MissionDetailsActivity> startMissionOf15MinutesStarted5MinutesAgo() throws Exception {
        App.server();
        Server.shared().getApi().startedEarlier(Screens.EMAIL, "108", 5);
        App.signIn(Screens.EMAIL, App.PASSWORD);
        Screens.service();
        App.open(Screens.link("solnovel://mission?id=108"));
        ActivityController<MissionDetailsActivity> details =
                Robolectric.buildActivity(MissionDetailsActivity.class, Screens.started(MissionDetailsActivity.class)).setup();
        App.settle();
        details.get().findViewById(R.id.btnStartMission).performClick();
        return details;
    }
}
