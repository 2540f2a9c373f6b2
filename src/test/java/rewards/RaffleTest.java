/*
 * Robolectric test that opening a raffle from the marketplace shows its own details screen with
 * the raffle's title, the user's tickets, the days left before the draw and its prize list.
 */
package rewards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.RaffleRewardDetailsActivity;

@RunWith(AppTestRunner.class)
public class RaffleTest {
    @Test
    public void aRaffleOpensItsPrizesAndDrawDate() throws Exception {
        Activity rewards = Screens.rewards(App.EMAIL);
        Activity raffle = Screens.reward(rewards, "Experiences", "VOX Cinemas", "Movie year raffle");

        assertEquals(RaffleRewardDetailsActivity.class, raffle.getClass());
        assertEquals("Movie year raffle", Screens.text(raffle, R.id.tvRaffleRewardTitle));
        // The ticket count and its unit sit in two views; joined with a space they read "2
        // tickets".
        assertEquals("2 tickets", Screens.text(raffle, R.id.tvRaffleRewardUnitDigit) + " " + Screens.text(raffle, R.id.tvRaffleRewardUnit));
        assertEquals("5 days left", Screens.text(raffle, R.id.tvDaysLeft));
        assertEquals(Arrays.asList("Gold pass...", "A year of movies", "1 available", "Tickets for two...", "AED 80", "5 available"),
                Screens.texts(raffle.findViewById(R.id.lvPrizess)));
    }
}
