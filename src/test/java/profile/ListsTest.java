package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import solnovel.utils.Utils;
import ui.activity.BadgesActivity;
import ui.activity.CategoryTopTenActivity;
import ui.activity.MainActivity;
import ui.activity.MyCrowdActivity;
import ui.activity.Top100Activity;

@RunWith(AppTestRunner.class)
public class ListsTest {
    @After
    public void leaveNoLink() {
        // the screens opened by a link keep it in a static; the next test's sign-in would follow it
        Utils.setCurrentDeepLink(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void badgesShowTheUsersProgressAndABadgesDetails() throws Exception {
        Spotters.start();
        // A null code signs Ann up with no referral; her own code is read back for Bob.
        String friend = Spotters.signUp("Ann", null);
        String code = Spotters.call("GET", "mycrowd", Spotters.token(friend)).get("referral_code").getAsString();
        // Bob signs up with Ann's code and is then signed in through the badges link, so the
        // screen checked is the one that link opens.
        Activity badges = Spotters.signInFromLink("solnovel://badges", Spotters.signUp("Bob", code));
        assertEquals(BadgesActivity.class, badges.getClass());
        assertEquals("20", text(badges, R.id.tvPoints));
        GridView grid = (GridView) badges.findViewById(R.id.gvBadgeIcons);
        assertEquals(5, grid.getAdapter().getCount());
        // Clicking position 2 with the adapter's own view taps the third badge as the user would,
        // which opens the details dialog read next.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Point collector", ((TextView) details.findViewById(R.id.tvBadgeTitle)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tvBadgeProgress)).getText().toString().startsWith("4"));
    }

    @Test
    public void theTimelineLoadsPageByPageAndAStoryOpensItsDeepLink() throws Exception {
        Spotters.start();
        String email = Spotters.signUp("Cat", null);
        String code = Spotters.call("GET", "mycrowd", Spotters.token(email)).get("referral_code").getAsString();
        // With ten sign-ups under Cat's code her timeline holds 11 stories: 10 on the first page
        // and the 11th loaded once row 9 comes into view.
        for (int i = 0; i < 10; i++) {
            Spotters.signUp("Dan", code);
        }
        Activity me = Spotters.profile(App.signIn(email, App.PASSWORD));
        App.click(me, R.id.ivTimelineIcon);
        Activity timeline = App.next(me);
        RecyclerView stories = (RecyclerView) timeline.findViewById(R.id.rvTimeline);
        assertEquals(10, stories.getAdapter().getItemCount());
        // Scrolling to the last row of the first page is what asks for the next page; the settle
        // lets it arrive before the count is read.
        stories.scrollToPosition(9);
        App.settle();
        assertEquals(11, stories.getAdapter().getItemCount());
        stories.scrollToPosition(10);
        App.settle();
        // the oldest story, the welcome, links to the missions list
        stories.findViewHolderForAdapterPosition(10).itemView.performClick();
        // The next started activity is read straight from the timeline's shadow, so it must be the
        // one the story's tap started.
        assertEquals(MainActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void top100ShowsTheRankingPageByPageAndTheUsersRank() throws Exception {
        Spotters.start();
        for (int i = 0; i < 3; i++) {
            Spotters.signUp("Gus", null);
        }
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.ivTopTenIcon);
        Activity top = App.next(me);
        assertEquals(Top100Activity.class, top.getClass());
        // The expected rank is taken from the server's own top10list answer, so the check does not
        // depend on how many users the server holds.
        assertEquals(Spotters.mine("top10list").get("user_rank").getAsString(), text(top, R.id.tvTopUserRank));
        RecyclerView rows = (RecyclerView) top.findViewById(R.id.rvTopTen);
        assertEquals(10, rows.getAdapter().getItemCount());
        rows.scrollToPosition(9);
        App.settle();
        // More than 10 rows after scrolling means a second page was loaded.
        assertTrue(rows.getAdapter().getItemCount() > 10);
        // a row is a spotter, not a category: tapping it opens nothing
        shadowOf(top).clearNextStartedActivities();
        rows.findViewHolderForAdapterPosition(9).itemView.performClick();
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void aCategoryLinkShowsThatCategorysTopTen() throws Exception {
        Spotters.start();
        Activity category = Spotters.signInFromLink("solnovel://top10list?id=1", Spotters.signUp("Eve", null));
        assertEquals(CategoryTopTenActivity.class, category.getClass());
        ListView rows = (ListView) category.findViewById(R.id.lvTopTen);
        // More than one row shows the category's ranking was loaded, not just an empty list.
        assertTrue(rows.getAdapter().getCount() > 1);
    }

    @Test
    public void myCrowdCopiesAndSharesTheReferralCode() throws Exception {
        Spotters.start();
        Activity crowd = Spotters.signInFromLink("solnovel://mycrowd", Spotters.signUp("Fay", null));
        assertEquals(MyCrowdActivity.class, crowd.getClass());
        // The code is read from the server rather than the screen, so the screen, the clipboard
        // and the shared text are all checked against it.
        String code = Spotters.mine("mycrowd").get("referral_code").getAsString();
        assertEquals(code, text(crowd, R.id.tvReferalCode));
        App.click(crowd, R.id.tvReferalCode);
        ClipboardManager clipboard = (ClipboardManager) crowd.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        App.click(crowd, R.id.ivMyCrowdShare);
        // Sharing goes through a chooser, and the intent to share with its text is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(crowd).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
