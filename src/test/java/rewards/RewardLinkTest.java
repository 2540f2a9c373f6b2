/*
 * Robolectric test that a reward link opened while signed out is held through the sign-in. After
 * signing in, the app opens that reward's details instead of the main screen, and claiming it
 * there charges its cost. The link is cleared after the test so that later sign-ins in the same
 * process go to the main screen.
 */
package rewards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.Server;
import solnovel.utils.Utils;
import ui.activity.MainActivity;
import ui.activity.RewardDetailsActivity;

@RunWith(AppTestRunner.class)
public class RewardLinkTest {
    /** The app keeps the link it opened for the process's life; later tests sign in without it. */
    @After
    public void forgetTheLink() {
        Utils.setCurrentDeepLink(null);
    }

    @Test
    public void aRewardLinkOpenedBeforeSignInShowsTheRewardToClaimAfterIt() throws Exception {
        App.server();
        // Aiming the link at MainActivity makes the app handle it as a launch while signed out,
        // which first shows the login screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("solnovel://reward?id=1004"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity login = App.next(App.open(link));
        App.click(login, R.id.tvEmailAddressText);
        Activity emailLogin = App.next(login);
        App.type(emailLogin, R.id.etEmail, Screens.USER);
        App.type(emailLogin, R.id.etPassword, App.PASSWORD);
        App.click(emailLogin, R.id.ivLogin);
        // After sign-in the app goes to the linked reward's details, not to the main screen.
        Activity details = Screens.next(emailLogin);

        assertEquals(RewardDetailsActivity.class, details.getClass());
        assertEquals("Movie tickets for two", Screens.text(details, R.id.tvRewardsTitle));
        int cash = Server.shared().getApi().getCash(Screens.USER);
        App.click(details, R.id.ivClaimReward);
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        // Claiming from the linked screen takes the same 80 as claiming from the marketplace.
        assertEquals(cash - 80, Server.shared().getApi().getCash(Screens.USER));
    }
}
