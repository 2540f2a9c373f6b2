/*
 * Places the user near a mission and opens the nearby missions screen as the nearby alert would.
 * It checks that screen's list and the details it leads to. Spotter.locate sets the location, and
 * forgetLocation runs after each test to clear the stored location, so later tests do not inherit
 * it.
 */
package missions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import models.Mission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ui.activity.MissionDetailsActivity;
import ui.activity.NearbyMissionsActivity;

@RunWith(AppTestRunner.class)
public class NearbyTest {

    @After
    public void forgetLocation() {
        Spotter.forgetLocation();
    }

    @Test
    public void theNearbyAlertListsTheMissionsAroundTheUser() throws Exception {
        Activity main = Spotter.signIn();
        // at the Dubai Mall
        Spotter.locate(main, 25.1975, 55.2790);
        // the nearby alert opens the nearby missions
        Activity nearby = App.open(new Intent(RuntimeEnvironment.getApplication(), NearbyMissionsActivity.class));
        ListView list = nearby.findViewById(R.id.lvMissions);
        // one mission within the user's 5 km, and the list's loading row
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Shelf check", ((Mission) list.getAdapter().getItem(0)).getName());

        // Clicking row 0 opens the details screen of that mission.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity details = App.next(nearby);
        assertEquals(MissionDetailsActivity.class, details.getClass());
        assertEquals("Shelf check", Spotter.text(details, R.id.tvTitleMissionName));
    }
}
