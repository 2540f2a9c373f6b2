/*
 * Robolectric tests of browsing the rewards marketplace: a category, then a brand, then that
 * brand's reward list beside the user's credit. The list is read as flat texts: a section heading
 * with its count, then each reward's title, cost and unit. Locked rewards add a hint. A user with
 * no credit sees every reward locked, and a raffle is listed in its own section with the user's
 * tickets.
 */
package rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Server;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MarketplaceTest {
    @Test
    public void aBrandShowsItsUnlockedAndLockedRewardsBesideTheUsersCredit() throws Exception {
        Activity rewards = Screens.rewards(App.EMAIL);
        assertEquals(String.valueOf(Server.shared().getApi().getCash(App.EMAIL)), Screens.text(rewards, R.id.tvUserCredit));

        Screens.tap(rewards, R.id.gvCategoriesIcons, "Vouchers");
        Screens.tap(rewards, R.id.gvBrands, "Amazon");
        ListView list = rewards.findViewById(R.id.lvRewards);
        // The count after each heading is the number of rewards in its section: two unlocked, one
        // locked.
        assertEquals(Arrays.asList("UNLOCKED", "2", "AED 50 voucher", "50", "AED", "AED 100 voucher", "100", "AED",
                "LOCKED", "1", "AED 500 voucher", "Earn more credit to unlock this reward", "500", "AED"), Screens.texts(list));

        // the locked section's heading opens no reward
        shadowOf(rewards).clearNextStartedActivities();
        Screens.tap(rewards, R.id.lvRewards, "LOCKED");
        assertNull(shadowOf(rewards).getNextStartedActivity());
    }

    @Test
    public void withoutCreditEachBrandHeadsItsLockedRewardsWithTheirCount() throws Exception {
        // A new user starts with no credit, so every Amazon voucher falls under LOCKED, three of
        // them.
        App.newUser("newcomer@solnovel.test", "Nadia", "Newcomer");
        Activity rewards = Screens.rewards("newcomer@solnovel.test");
        Screens.tap(rewards, R.id.gvCategoriesIcons, "Vouchers");
        Screens.tap(rewards, R.id.gvBrands, "Amazon");
        assertEquals(Arrays.asList("LOCKED", "3", "AED 50 voucher"), Screens.texts(rewards.findViewById(R.id.lvRewards)).subList(0, 3));

        // Two back presses step from the reward list back past the brands to the categories.
        rewards.onBackPressed();
        rewards.onBackPressed();
        Screens.later();
        Screens.tap(rewards, R.id.gvCategoriesIcons, "Experiences");
        Screens.tap(rewards, R.id.gvBrands, "VOX Cinemas");
        assertEquals(Arrays.asList("RAFFLE", "1", "Movie year raffle", "You have", "2 tickets",
                "LOCKED", "1", "Movie tickets for two", "Earn more credit to unlock this reward", "80", "AED"),
                Screens.texts(rewards.findViewById(R.id.lvRewards)));
    }
}
