/*
 * Tests the revamp package's crowd mission list outside any of the app's screens. The first test
 * hosts MissionPagerAdapter in a bare FragmentActivity and waits for the first page's RecyclerView
 * to fill from the server. It then checks one row and opens its details. The second test builds
 * ListRevampAdapter by hand from two missions derived from the server's club answer. It binds both
 * into one view holder to check that a reused row resets its location section.
 */
package missions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;
import com.solnovel.revamp.adapter.mission.ListRevampAdapter;
import com.solnovel.revamp.adapter.mission.MissionPagerAdapter;
import com.solnovel.revamp.model.missionlist.MissionsList;
import com.solnovel.revamp.viewholder.mission.ListMissionTypeViewHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import Controllers.BaseController;

/**
 * The crowd's mission list of the revamp package. No screen of the app shows its pager (see the
 * README), so the test puts the pager on a screen of its own, as such a screen would.
 */
@RunWith(AppTestRunner.class)
public class CrowdListTest {

    @Test
    public void theCrowdsMissionsComeFromTheServerAndOpenTheirDetails() throws Exception {
        Spotter.signIn();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(screen);
        // A ViewPager needs its own view id before fragment pages can be attached to it.
        pager.setId(View.generateViewId());
        screen.setContentView(pager);
        // Three tab titles and the id "1". The adapter creates its page fragments through the
        // activity's support fragment manager.
        pager.setAdapter(new MissionPagerAdapter(screen.getSupportFragmentManager(), new String[]{"List", "Reviews", "Videos"}, "1"));
        App.settle();
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.mRecyclerView);
        // The list fills asynchronously from the server, so this waits until an adapter is set and
        // at least one row is laid out.
        Spotter.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View taste = list.getChildAt(0);
        assertEquals("Taste panel", Spotter.text(taste, R.id.textViewMissionName));
        assertEquals("Opinion poll", Spotter.text(taste, R.id.textViewMissionType));
        assertEquals("5 days left", Spotter.text(taste, R.id.textViewTime));

        taste.performClick();
        Activity details = App.next(screen);
        assertEquals("Taste panel", Spotter.text(details, R.id.tvTitleMissionName));
    }

    @Test
    public void aRecycledRowThatShowedADistanceHidesItForAMissionWithoutExpiry() throws Exception {
        Spotter.signIn();
        // First mission of clubs/1 as the server returns it. nearby is a copy with location_type
        // 2, and taste loses its expiry_date.
        JsonObject taste = Spotter.server("GET", "clubs", "1").getAsJsonArray("missions_list").get(0).getAsJsonObject();
        JsonObject nearby = taste.deepCopy();
        nearby.addProperty("location_type", 2);
        taste.remove("expiry_date");
        Gson gson = BaseController.gsonBuilder.create();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both missions are parsed with the app's own Gson setup, so they come out as the app
        // would read them.
        ListRevampAdapter adapter = new ListRevampAdapter(Arrays.asList(gson.fromJson(nearby, MissionsList.class),
                gson.fromJson(taste, MissionsList.class)), screen);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // One view holder is bound twice, first to the located mission and then to the one without
        // expiry, as a recycled row would be.
        ListMissionTypeViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.relativeLayoutLocationBased).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals("Taste panel", Spotter.text(row.itemView, R.id.textViewMissionName));
        // Binding the second mission must hide the location section that the first binding showed.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.relativeLayoutLocationBased).getVisibility());
    }
}
