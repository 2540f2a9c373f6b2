/*
 * Tests the main missions list: paging on scroll, pull to refresh, the adapter's trailing progress
 * row, and the invitation-code gate shown for a SIM from Bahrain. The paging test scrolls to the
 * bottom to load the next page, scrolls again and finds no more, then pulls to reload the first
 * page. The invitation tests share enterCodeScreen. It sets the SIM country before sign-in, so the
 * verification screen follows the main one. Each test then types a good or a bad code.
 */
package missions;

import static missions.Spotter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import Controllers.BaseController;
import adapters.MissionsListRecyclerAdapter;
import models.Mission;
import models.MissionsList;
import ui.activity.VerificationActivity;

@RunWith(AppTestRunner.class)
public class MissionListTest {

    @Test
    public void theListPagesAtTheBottomAndReloadsOnAPull() throws Exception {
        Activity main = Spotter.signIn();
        RecyclerView list = Spotter.list(main);
        // The first page holds ten missions; the bottom scroll below adds three more, making 13.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Do you like spicy food?", text(Spotter.card(list, 1), R.id.tvQuestion));
        assertEquals("Shelf check", text(Spotter.card(list, 0), R.id.tvMissionName));

        // 100000 px is far past the end, so the last row comes into view and the next page is
        // asked for.
        list.scrollBy(0, 100000);
        App.settle();
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Quick poll", text(Spotter.card(list, 11), R.id.tvMissionName));
        // back up and down again: the next page is empty, and the list shows its end
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        App.settle();
        assertEquals(13, list.getAdapter().getItemCount());
        // With no further page, the bottom separator is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBottomSeparator).getVisibility());

        App.pull((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        // A pull reloads from the first page, so the count drops back to ten.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aListKeptWithItsProgressRowShowsTheSpinnerBelowTheLastMission() throws Exception {
        Activity main = Spotter.signIn();
        ArrayList<Mission> missions = BaseController.gsonBuilder.create()
                .fromJson(Spotter.server("GET", "missions", "0"), MissionsList.class).getMissionsList();
        // Keeps only the first mission. The adapter adds one progress row after it, so the count
        // is 2.
        missions.subList(1, missions.size()).clear();
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new MissionsListRecyclerAdapter(main, missions));
        // An explicit measure and layout at 1080x1920 make the RecyclerView create and bind its
        // rows without being attached to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Shelf check", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvMissionName));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progressBar).getVisibility());
    }

    /** A SIM of Bahrain, where SolnoVel is open by invitation: the list asks for a code first. */
    private static Activity enterCodeScreen() throws Exception {
        // Set before signIn, so the country is already in place when the main screen opens.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("bh");
        Activity main = Spotter.signIn();
        Activity verification = App.next(main);
        assertEquals(VerificationActivity.class, verification.getClass());
        assertEquals("Enter your invitation code", text(verification, R.id.tvBioTitle));
        return verification;
    }

    @Test
    public void anInvitationCodeOpensTheList() throws Exception {
        Activity verification = enterCodeScreen();
        // Code 424242 is accepted: the dialog names the club joined, and the server shows the
        // first entry of clubs/2 as joined.
        App.typeCode(verification, "424242");
        assertEquals("You joined Free WiFi Lounge.", Spotter.dialogText(R.id.tvReferralMessage));
        assertTrue(Spotter.server("GET", "clubs", "2").getAsJsonArray("club").get(0).getAsJsonObject().get("joined").getAsBoolean());
    }

    @Test
    public void aWrongInvitationCodeEmptiesTheBoxesAndSaysWhy() throws Exception {
        Activity verification = enterCodeScreen();
        App.typeCode(verification, "999999");
        // The error text appears only after the server answers, so this waits for it. The last
        // code box is then empty, and the server still asks for a code.
        Spotter.await(() -> !text(verification, R.id.textviewResponseMessage).isEmpty());
        assertEquals("This code is not valid.", text(verification, R.id.textviewResponseMessage));
        assertEquals("", text(verification, R.id.edittext_passcode6));
        assertTrue(Spotter.server("GET", "missions", "0").get("enter_code").getAsBoolean());
    }
}
