/*
 * Tests the referral code dialog opened from the list's toast notification. A code from a newly
 * made friend joins the friend's crowd, awards 20 points and marks the user as referred on the
 * server. An unknown code shows an error in the dialog, and the dialog keeps its code field
 * visible.
 */
package missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ReferralTest {

    /** Signs in, taps the list's referral toast and types the code into the dialog it opens. */
    private static void enterReferralCode(String code) throws Exception {
        Activity main = Spotter.signIn();
        assertEquals("Got a referral code? Tap here", Spotter.text(main, R.id.tvToastNotification));
        App.click(main, R.id.tvToastNotification);
        ((EditText) Spotter.dialogWith(R.id.etReferralCode).findViewById(R.id.etReferralCode)).setText(code);
        App.settle();
    }

    @Test
    public void aFriendsCodeJoinsTheFriendsCrowd() throws Exception {
        // The friend is created on the server first, so the code exists before this user types it.
        String code = Spotter.friend();
        enterReferralCode(code);
        assertEquals("You joined the crowd of Fatima Friend. +20 points", Spotter.dialogText(R.id.tvReferralMessage));
        assertTrue(Spotter.server("GET", "settings", "0").get("referred").getAsBoolean());
    }

    @Test
    public void anUnknownCodeIsRefusedInTheDialog() throws Exception {
        enterReferralCode("NOSUCH");
        assertEquals("This code is not valid.", Spotter.dialogText(R.id.tvToastNotification));
        assertEquals(View.VISIBLE, Spotter.dialogWith(R.id.llReferralCode).findViewById(R.id.llReferralCode).getVisibility());
    }
}
