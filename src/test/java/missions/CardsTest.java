/*
 * Drives the cards of the main screen's mission list as a signed-in user. Each test taps or plays
 * a card, then checks the toast or dialog that follows and the points the server reports before
 * and after. Cards are reached by adapter position through Spotter. The card type at a position is
 * read straight from the adapter's private missions list by reflection. Every test signs in a new
 * user, so point counts start from that user's own total.
 */
package missions;

import static missions.Spotter.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;
import com.winsontan520.WScratchView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import models.Mission;

import ui.activity.MainActivity;

@RunWith(AppTestRunner.class)
public class CardsTest {

    /**
     * Reads the type from the adapter's model rather than from a bound view, so no row needs to be
     * on screen.
     */
    private static String cardType(RecyclerView list, int position) {
        return ((Mission) missions(list).get(position)).getCardType();
    }

    private static java.util.List<?> missions(RecyclerView list) {
        try {
            // Reads the adapter's private field named missions. An adapter without that field
            // makes this throw IllegalStateException wrapping the reflection failure.
            Field field = list.getAdapter().getClass().getDeclaredField("missions");
            field.setAccessible(true);
            return (java.util.List<?>) field.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int points() throws Exception {
        // Point total the server holds for the signed-in user, taken from its badges answer and
        // not from the screen.
        return Spotter.server("GET", "badges", "0").get("points").getAsInt();
    }

    @Test
    public void theFlashCardTakesAYesOrNo() throws Exception {
        RecyclerView list = Spotter.list(Spotter.signIn());
        // Read after sign-in, so the +5 asserted below is exactly this answer's award.
        int before = points();
        App.click((Activity) list.getContext(), R.id.btnYes);
        assertEquals("Thanks for your answer! +5 points", Spotter.toast());
        assertEquals(before + 5, points());
        // After the answer, the card at position 1 is expected to be the video card.
        assertEquals("video", cardType(list, 1));
    }

    @Test
    public void aVideoCardWatchedToTheEndIsCounted() throws Exception {
        RecyclerView list = Spotter.list(Spotter.signIn());
        View card = Spotter.card(list, 2);
        int before = points();
        Spotter.tap(card.findViewById(R.id.ivPlay));
        // the player plays the video to its end
        VideoView player = card.findViewById(R.id.videoView);
        // Calls the player's completion listener directly, since Robolectric plays no real video.
        // The MediaPlayer argument is null. Then stopPlayback and settle let the app's reaction
        // run.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        player.stopPlayback();
        App.settle();
        assertEquals("Thanks for watching! +5 points", Spotter.toast());
        assertEquals(before + 5, points());
        // After the watched video the adapter holds nine items.
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void aScratchCardShowsItsPrize() throws Exception {
        RecyclerView list = Spotter.list(Spotter.signIn());
        int before = points();
        Spotter.tap(Spotter.card(list, 3));
        assertEquals("Scratch & win", Spotter.dialogText(R.id.tvScratchTitle));
        scratchHalf();
        assertEquals("You won!", Spotter.dialogText(R.id.tvTitle));
        // The scratch card's prize adds 25 points on the server before the prize dialog is closed.
        assertEquals(before + 25, points());
        // closing the prize goes back to a fresh list, without the card
        Spotter.tap(Spotter.dialogWith(R.id.tvRewardNameOrValue).findViewById(R.id.ivClose));
        // App.next gives the screen started from the main one. In its list the scratch card is
        // gone, so position 3 now holds the leader card.
        Activity fresh = App.next((Activity) list.getContext());
        assertEquals("leader", cardType(Spotter.list(fresh), 3));
    }

    /** The user scratches half of the open scratch card. */
    private static void scratchHalf() throws Exception {
        WScratchView scratchView = Spotter.dialogWith(R.id.scratch_view).findViewById(R.id.scratch_view);
        // The scratch view keeps its callback in a private field. Calling it with 50 reports half
        // the surface as scratched, as a finger would.
        Field callback = WScratchView.class.getDeclaredField("onScratchCallback");
        callback.setAccessible(true);
        ((WScratchView.OnScratchCallback) callback.get(scratchView)).onScratch(50);
        App.settle();
    }

    @Test
    public void aScratchCardOpenedOfflineStaysOpenWhenScratched() throws Exception {
        RecyclerView list = Spotter.list(Spotter.signIn());
        // With no active network the device looks offline. Scratching then must leave the scratch
        // dialog showing.
        shadowOf((ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Spotter.tap(Spotter.card(list, 3));
        scratchHalf();
        assertTrue(Spotter.dialogWith(R.id.scratch_view).isShowing());
    }

    @Test
    public void theLeaderCardOpensItsPageAndTheToastCardItsLink() throws Exception {
        RecyclerView list = Spotter.list(Spotter.signIn());
        Activity main = (Activity) list.getContext();
        Spotter.tap(Spotter.card(list, 4));
        Dialog leaders = Spotter.dialogWith(R.id.webView);
        WebView page = leaders.findViewById(R.id.webView);
        // The leaderboard dialog loads an image under the base URL that App.server() gives.
        assertEquals(App.server().getBaseUrl() + "img/leaderboard.png", shadowOf(page).getLastLoadedUrl());
        leaders.dismiss();

        Spotter.tap(Spotter.card(list, 5));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("solnovel://clubs", link.getDataString());
    }
}
