/*
 * Checks the clubs screens end to end: each test signs in a fresh user through Screen.clubsTab or
 * Screen.signIn, acts on the clubs list or on the club page that App.next opens from the intent
 * the click started, then checks both the views and the server's own record through joined.
 * Because every test makes its own user, a join made in one test never shows in another. Views are
 * read only after App.settle, which Screen.click, Screen.pull and App.click run, so queued
 * AsyncTasks and looper work have finished before any assertion.
 */
package clubs;

import static clubs.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.ClubGroupsDetailsActivity;
import ui.activity.ClubVerificationActivity;

@RunWith(AppTestRunner.class)
public class ClubsTest {

    /**
     * Reads the joined flag from the first object of message.club in the server's reply to a GET
     * of clubs/<clubId>; this is the server's record for the signed-in user, not the screen's, so
     * it proves a tap actually reached the server.
     */
    private static boolean joined(String clubId) throws Exception {
        JsonObject club = Screen.server("clubs", clubId).getAsJsonObject("message").getAsJsonArray("club")
                .get(0).getAsJsonObject();
        return club.get("joined").getAsBoolean();
    }

    @Test
    public void theClubsTabListsTheClubsAndPagesAtTheBottom() throws Exception {
        RecyclerView list = Screen.clubsTab();
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Foodies", text(first, R.id.tvClubName));
        assertEquals("SPINNEYS", text(first, R.id.tvBrandName));
        assertEquals("1 exclusive mission", text(first, R.id.tvClubMissionsCount));

        // Scrolling far past the last row makes the list fetch the next page; after settle the
        // adapter count rises from 10 to 11.
        list.scrollBy(0, 100000);
        App.settle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void aClubOpensWithItsMissions() throws Exception {
        RecyclerView list = Screen.clubsTab();
        list.getChildAt(0).performClick();
        // App.next opens the activity the click started; if the click started none it returns null
        // and getClass on the next line throws.
        Activity details = App.next((Activity) list.getContext());
        assertEquals(ClubGroupsDetailsActivity.class, details.getClass());
        assertEquals("Foodies", text(details.getWindow().getDecorView(), R.id.tvClubName));
        ListView missions = details.findViewById(R.id.lvMissions);
        // Items of the missions adapter are models.Mission objects, so the first mission's name is
        // read from the adapter rather than from a row view.
        assertEquals("Taste panel", ((models.Mission) missions.getAdapter().getItem(0)).getName());
    }

    @Test
    public void joiningFromTheListAndLeavingFromTheClubPage() throws Exception {
        RecyclerView list = Screen.clubsTab();
        View join = list.getChildAt(0).findViewById(R.id.tvJoinThisClub);
        // Screen.click settles, so the welcome dialog and the hidden join button are already in
        // place when checked.
        Screen.click(join, R.id.tvJoinThisClub);
        assertEquals("Welcome to Foodies", Screen.dialogText(R.id.tvClaimRewardTitle));
        assertEquals(View.GONE, join.getVisibility());
        assertTrue(joined("1"));

        // The same row, now joined, opens its club page, where the join/leave button reverses the
        // server's flag.
        list.getChildAt(0).performClick();
        Activity details = App.next((Activity) list.getContext());
        App.click(details, R.id.ivJoinLeaveClub);
        assertEquals("You left Foodies.", text(details.getWindow().getDecorView(), R.id.tvToastNotification));
        assertFalse(joined("1"));
    }

    @Test
    public void aCodeGatedClubJoinsWithItsCodeAndRefusesAWrongOne() throws Exception {
        RecyclerView list = Screen.clubsTab();
        Activity main = (Activity) list.getContext();
        // The second row is a club gated by a code: its join button starts the verification
        // activity instead of joining at once.
        View join = list.getChildAt(1).findViewById(R.id.tvJoinThisClub);
        Screen.click(join, R.id.tvJoinThisClub);
        Activity verification = App.next(main);
        assertEquals(ClubVerificationActivity.class, verification.getClass());
        assertEquals("Members only", text(verification.getWindow().getDecorView(), R.id.tvBioTitle));

        // A wrong code clears the last box, shows the response message, keeps the screen open and
        // leaves the user out of the club on the server.
        App.typeCode(verification, "111111");
        assertEquals("", text(verification.getWindow().getDecorView(), R.id.edittext_passcode6));
        assertEquals(View.VISIBLE, verification.findViewById(R.id.textviewResponseMessage).getVisibility());
        assertFalse(verification.isFinishing());
        assertFalse(joined("2"));

        App.typeCode(verification, "424242");
        assertTrue(verification.isFinishing());
        // Robolectric does not deliver the finished activity's result by itself, so returnResult
        // hands its result code and intent to the main activity; only then can the join button
        // hide.
        Screen.returnResult(main, verification);
        assertEquals(View.GONE, join.getVisibility());
        assertTrue(joined("2"));
    }

    @Test
    public void aPullWhileOfflineDoesNotKeepTheNextPullFromRefreshingTheClub() throws Exception {
        RecyclerView list = Screen.clubsTab();
        list.getChildAt(0).performClick();
        Activity details = App.next((Activity) list.getContext());
        ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored: the first pull runs with no active
        // network, the second with the network back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screen.pull(details);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Joins on the server behind the screen's back, so only a second refresh that really
        // succeeds can switch the join/leave icon to the minus drawable.
        Screen.post("clubs/1", "op", "join");
        SwipeRefreshLayout layout = Screen.pull(details);
        assertFalse(layout.isRefreshing());
        ImageView joinLeave = details.findViewById(R.id.ivJoinLeaveClub);
        assertEquals(R.drawable.minus2, shadowOf(joinLeave.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPullOnAClubThatIsNoLongerAvailableStopsTheSpinner() throws Exception {
        Activity main = Screen.signIn();
        // Opens the club page straight from a deep-link intent whose id the test treats as a club
        // no longer available; the pull must still stop the spinner.
        Activity club = App.open(new Intent(main, ClubGroupsDetailsActivity.class).setData(Uri.parse("solnovel://club?id=99")));
        assertFalse(Screen.pull(club).isRefreshing());
    }
}
