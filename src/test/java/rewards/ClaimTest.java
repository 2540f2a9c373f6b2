/*
 * Robolectric tests of claiming a reward from its details screen. Each test opens the rewards
 * screen for a user through Screens and reads that user's cash from the server's Api before the
 * claim. It then checks that the balance changes only when a claim goes through. A plain reward
 * takes its cost and leads to the claim in the history. A reward sent by e-mail first needs a
 * valid address and a confirmation. A transfer stays blocked until the mobile number is verified,
 * and its notice opens that verification.
 */
package rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Api;
import server.Server;
import server.State;
import ui.activity.MainRewardsActivity;
import ui.activity.MobileVerificationActivity;
import ui.activity.RewardHistoryDetailsActivity;

@RunWith(AppTestRunner.class)
public class ClaimTest {
    /** Claims the reward on its details screen: the claim button, then yes on the question. */
    private static void claim(Activity details) {
        // The claim button only asks a question; nothing is claimed until its positive button is
        // pressed.
        App.click(details, R.id.ivClaimReward);
        Screens.press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void claimingARewardTakesItsCostAndOpensTheClaimInTheHistory() throws Exception {
        Activity rewards = Screens.rewards(Screens.USER);
        Api api = Server.shared().getApi();
        // The balance is read from the server before the claim so that the cost can be checked as
        // a difference (cash - 80) and not as a fixed total.
        int cash = api.getCash(Screens.USER);
        Activity details = Screens.reward(rewards, "Experiences", "VOX Cinemas", "Movie tickets for two");
        // The amount and its unit sit in two views; joined with a space they read "80 AED".
        assertEquals("80 AED", Screens.text(details, R.id.tvRewardUnitDigit) + " " + Screens.text(details, R.id.tvRewardUnit));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvRewardCost).getVisibility());

        claim(details);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Congratulations!", "You claimed Movie tickets for two.", "Your code is in your rewards history."),
                Screens.texts(success.findViewById(R.id.tvClaimRewardTitle).getRootView()));
        // The server took the reward's cost of 80 from the balance.
        assertEquals(cash - 80, api.getCash(Screens.USER));

        success.findViewById(R.id.ivCloseClaimSuccessDialog).performClick();
        // Closing the success dialog leads to the history screen only after queued work runs, so
        // the test runs it before it reads the next screen.
        Screens.later();
        Activity history = Screens.next(details);
        assertEquals(RewardHistoryDetailsActivity.class, history.getClass());
        assertEquals("Movie tickets for two", Screens.text(history, R.id.tvRewardTitle));
        assertTrue(Screens.text(history, R.id.tvRewardStatusHistory).startsWith("Claimed on "));

        App.click(history, R.id.ivBack);
        Activity back = Screens.next(history);
        assertEquals(MainRewardsActivity.class, back.getClass());
        // Back from the history lands on the rewards screen with its pager on index 1, and the
        // credit shown there already reflects the claim.
        assertEquals(1, ((ViewPager) back.findViewById(R.id.vpRewards)).getCurrentItem());
        assertEquals(String.valueOf(cash - 80), Screens.text(back, R.id.tvUserCredit));
    }

    @Test
    public void aRewardSentByEmailAsksForAValidAddressAndConfirmsIt() throws Exception {
        Activity rewards = Screens.rewards(Screens.USER);
        Api api = Server.shared().getApi();
        int cash = api.getCash(Screens.USER);
        Activity details = Screens.reward(rewards, "Vouchers", "Amazon", "AED 50 voucher");

        claim(details);
        assertEquals("Where should we send it?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etEmail)).setText("hunter.mail.test");
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.rlToast).getVisibility());
        assertEquals(details.getString(R.string.error_invalid_email), Screens.text(details, R.id.tvToastNotification));
        // The refusal shows a notice and leaves the balance untouched.
        assertEquals(cash, api.getCash(Screens.USER));

        claim(details);
        // Starting the claim again hides the earlier notice.
        assertEquals(View.GONE, details.findViewById(R.id.rlToast).getVisibility());
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etEmail)).setText("hunter@mail.test");
        Screens.press(AlertDialog.BUTTON_POSITIVE);
        // A valid address is not sent straight away: a second question repeats the reward name and
        // the address.
        assertEquals("Send AED 50 voucher to this address?\n\nhunter@mail.test",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(cash - 50, api.getCash(Screens.USER));
        // The reward's message is the newest in the outbox, addressed to the typed e-mail.
        State.Message sent = api.getOutbox().get(api.getOutbox().size() - 1);
        assertEquals("hunter@mail.test", sent.to);
        assertTrue(sent.text.startsWith("Your SolnoVel reward AED 50 voucher: "));
    }

    @Test
    public void aTransferWaitsForAVerifiedMobileAndItsBannerOpensTheVerification() throws Exception {
        Activity rewards = Screens.rewards(Screens.USER);
        int cash = Server.shared().getApi().getCash(Screens.USER);
        Activity details = Screens.reward(rewards, "Cash", "PayPal", "AED 200 transfer");

        claim(details);
        // Without a verified mobile the claim shows a notice and charges nothing.
        assertEquals("Verify your mobile number to claim this reward. Tap here.", Screens.text(details, R.id.tvToastNotification));
        assertEquals(cash, Server.shared().getApi().getCash(Screens.USER));

        App.click(details, R.id.rlToast);
        // The started intent is read and not launched, so only its target and its extra are
        // checked.
        Intent verification = Screens.started(details);
        assertEquals(MobileVerificationActivity.class.getName(), verification.getComponent().getClassName());
        // The extra marks that the verification was opened from a reward's details screen.
        assertTrue(verification.getBooleanExtra("IS_FROM_REWARD_DETAILS", false));
    }
}
