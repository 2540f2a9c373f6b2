/*
 * Checks the notification inbox end to end: after sign-in a link opens NotificationActivity, whose
 * list is awaited because the server answers off the main thread. The first page holds 10 items,
 * the newest titled Welcome with a time counted in days. Scrolling loads a second page for 12 in
 * all, and tapping the last item starts AboutActivity with that item's link and marks it opened on
 * the server, checked by a direct GET of the page starting at 10.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;
import com.solnovel.revamp.activity.NotificationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import Controllers.UserController;
import ui.activity.AboutActivity;

@RunWith(AppTestRunner.class)
public class InboxTest {
    @After
    public void cleanUp() {
        Screens.cleanUp();
    }

    @Test
    public void theInboxPagesItsNotificationsAndATapMarksOneOpenedAndFollowsItsLink() throws Exception {
        App.server();
        Activity main = App.signIn(Screens.EMAIL, App.PASSWORD);
        App.open(Screens.link("solnovel://notifications"));
        Activity inbox = App.open(Screens.started(NotificationActivity.class));
        final RecyclerView list = inbox.findViewById(R.id.recyclerViewNotification);
        // Screens.await settles and polls every 50 ms for up to 10 s, since the rows arrive from a
        // Retrofit callback.
        Screens.await(() -> list.getChildCount() > 0);
        assertEquals("Welcome!", ((TextView) list.getChildAt(0).findViewById(R.id.notificationTitle)).getText().toString());
        String posted = ((TextView) list.getChildAt(0).findViewById(R.id.notificationTime)).getText().toString();
        assertTrue(posted, posted.endsWith(inbox.getString(R.string.days_ago)));
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling 5000 px passes the end of the first 10 rows, which asks for the next page; a
        // total of 12 means that page held 2.
        list.scrollBy(0, 5000);
        Screens.await(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 5000);
        // The second scroll brings position 11 into view, and await returns its holder once it is
        // laid out.
        Screens.await(() -> list.findViewHolderForAdapterPosition(11)).itemView.performClick();

        Intent about = Screens.await(() -> Screens.started(AboutActivity.class));
        assertEquals("solnovel://about", about.getStringExtra("DeepLink"));
        // Start 10 asks for the second page, where adapter position 11 is index 1.
        JsonArray page = Screens.get("notificationlist", UserController.getUser(main).getAccessToken(), 10)
                .getAsJsonObject("message").getAsJsonArray("notification_data");
        assertTrue(page.get(1).getAsJsonObject().get("opened").getAsBoolean());
    }
}
