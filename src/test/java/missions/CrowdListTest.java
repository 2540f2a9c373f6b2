package missions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;
import com.solnovel.revamp.adapter.mission.MissionPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        pager.setId(View.generateViewId());
        screen.setContentView(pager);
        pager.setAdapter(new MissionPagerAdapter(screen.getSupportFragmentManager(), new String[]{"List", "Reviews", "Videos"}, "1"));
        App.settle();
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.mRecyclerView);
        Spotter.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View taste = list.getChildAt(0);
        assertEquals("Taste panel", Spotter.text(taste, R.id.textViewMissionName));
        assertEquals("Opinion poll", Spotter.text(taste, R.id.textViewMissionType));
        assertEquals("5 days left", Spotter.text(taste, R.id.textViewTime));

        taste.performClick();
        Activity details = App.next(screen);
        assertEquals("Taste panel", Spotter.text(details, R.id.tvTitleMissionName));
    }
}
