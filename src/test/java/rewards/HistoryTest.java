/*
 * Robolectric tests of the "My Rewards" history tab. history selects the tab and returns its list.
 * The tests open a claimed reward and its redemption page, load a second page of rows by scrolling
 * to the end, and check that section headers open nothing while the rows under them open their own
 * reward.
 */
package rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ui.activity.RewardHistoryDetailsActivity;

@RunWith(AppTestRunner.class)
public class HistoryTest {
    /** The "My Rewards" tab of the rewards screen, opened by the user. */
    private static RecyclerView history(Activity rewards) {
        ((TabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the tab queues work; running it fills the list before it is read.
        Screens.later();
        return rewards.findViewById(R.id.rvRewardsHistory);
    }

    @Test
    public void aReceivedRewardOpensWithItsRedemptionDetails() throws Exception {
        Activity rewards = Screens.rewards(App.EMAIL);
        RecyclerView list = history(rewards);
        // A claimed reward's row opens its history details, not the marketplace details.
        Screens.row(list, "Movie tickets for two").performClick();

        Activity details = Screens.next(rewards);
        assertEquals(RewardHistoryDetailsActivity.class, details.getClass());
        assertEquals("Movie tickets for two", Screens.text(details, R.id.tvRewardTitle));
        assertTrue(Screens.text(details, R.id.tvRewardStatusHistory).startsWith("Claimed on "));
        App.click(details, R.id.btnRedemptionDetails);
        Dialog redemption = ShadowDialog.getLatestDialog();
        WebView page = redemption.findViewById(R.id.wvRedemptionDetails);
        // The redemption text is loaded into the WebView as data, so the shadow's last loaded data
        // is what is checked.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("We will send it to you."));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfReceivedRewards() throws Exception {
        RecyclerView list = history(Screens.rewards(Screens.USER));
        // Counts the rows of the first page only.
        int rows = list.getAdapter().getItemCount();

        list.scrollToPosition(rows - 1);
        // Reaching the last row starts the next page's request, and running queued work adds its
        // rows.
        Screens.later();
        // twelve received rewards: ten on the first page, two on the next
        assertEquals(rows + 2, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theSectionHeadersOpenNothingAndTheRowsBelowThemTheirOwnReward() throws Exception {
        Activity rewards = Screens.rewards(Screens.USER);
        RecyclerView list = history(rewards);
        Screens.row(list, "PENDING").performClick();
        Screens.row(list, "RECEIVED").performClick();
        // Neither section header started any screen.
        assertNull(Screens.started(rewards));

        // The first child after the RECEIVED header is the first received reward.
        int received = list.indexOfChild(Screens.row(list, "RECEIVED")) + 1;
        list.getChildAt(received).performClick();
        Activity details = Screens.next(rewards);
        assertEquals("AED 50 voucher", Screens.text(details, R.id.tvRewardTitle));
    }
}
