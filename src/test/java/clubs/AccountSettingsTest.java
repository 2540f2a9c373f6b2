/*
 * Drives the Account screen reached from Screen.settings, covering password change, deactivation
 * and referral codes. account opens that screen, changePassword fills its three password fields,
 * and deactivate types into the confirmation dialog and clicks confirm. Each test then checks the
 * latest alert, toast or dialog text and confirms the server side through Screen.signsIn or the
 * settings endpoint read by Screen.server, so a message on screen is not taken as proof on its
 * own.
 */
package clubs;

import static clubs.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.activity.LoginActivity;

@RunWith(AppTestRunner.class)
public class AccountSettingsTest {

    private static Activity account() throws Exception {
        Activity settings = Screen.settings();
        App.click(settings, R.id.rlAccount);
        return App.next(settings);
    }

    private static Activity changePassword(String old, String password, String confirm) throws Exception {
        Activity account = account();
        App.click(account, R.id.llChangePassword);
        Activity change = App.next(account);
        App.type(change, R.id.etOldPassword, old);
        App.type(change, R.id.etNewPassword, password);
        App.type(change, R.id.etConfirmPassword, confirm);
        return change;
    }

    private static String alertTitle() {
        // Reads the title of whichever alert dialog was shown last, so it must be called right
        // after the click that raises the alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void thePasswordIsChanged() throws Exception {
        Activity change = changePassword(App.PASSWORD, "Password2", "Password2");
        App.click(change, R.id.ivChangePassword);
        assertEquals("Password changed", alertTitle());
        // Both passwords are tried against the server: only the new one may sign in.
        assertTrue(Screen.signsIn("Password2"));
        assertFalse(Screen.signsIn(App.PASSWORD));
    }

    @Test
    public void aPasswordChangeNeedsMatchingValidPasswordsAndTheCurrentOne() throws Exception {
        Activity change = changePassword(App.PASSWORD, "Password2", "Password3");
        // A mismatched and then an all-lower-case confirmation keep the button off; only once both
        // match is a wrong current password sent, and the refusal must leave the old password
        // working.
        assertFalse(change.findViewById(R.id.ivChangePassword).isEnabled());
        App.type(change, R.id.etConfirmPassword, "password2");
        assertFalse(change.findViewById(R.id.ivChangePassword).isEnabled());
        App.type(change, R.id.etConfirmPassword, "Password2");
        App.type(change, R.id.etOldPassword, "Wrong1234");
        App.click(change, R.id.ivChangePassword);
        assertEquals("Password not changed", alertTitle());
        assertEquals("The current password is not correct.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Screen.signsIn(App.PASSWORD));
    }

    private static void deactivate(Activity account, String password) {
        App.click(account, R.id.llDeactivateAccount);
        // Whatever dialog was shown last is used, so the click above must have opened the password
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.findViewById(R.id.bConfirm).performClick();
        // Settling lets the confirm request finish before the caller checks the toast or the next
        // screen.
        App.settle();
    }

    @Test
    public void theAccountIsDeactivatedWithItsPassword() throws Exception {
        Activity account = account();
        deactivate(account, "Wrong1234");
        assertEquals("The password is not correct.", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the session authenticated on the server.
        assertTrue(Screen.server("settings", "0").get("authenticated").getAsBoolean());

        deactivate(account, App.PASSWORD);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
        assertFalse(Screen.server("settings", "0").get("authenticated").getAsBoolean());
    }

    @Test
    public void aReferralCodeIsEnteredAndAnUnknownOneRefused() throws Exception {
        Activity account = account();
        App.click(account, R.id.llReferralCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReferralCode)).setText("NOPE99");
        // No button is pressed: the code is checked from what was typed, and settling after
        // setText lets that check finish.
        App.settle();
        assertEquals("This code is not valid.", text(dialog.getWindow().getDecorView(), R.id.tvToastNotification));
        assertFalse(Screen.server("settings", "0").getAsJsonObject("message").get("referred").getAsBoolean());

        ((EditText) dialog.findViewById(R.id.etReferralCode)).setText("DEMO01");
        App.settle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llSuccessReferralCode).getVisibility());
        assertEquals("You joined the crowd of Demo Spotter. +20 points",
                text(dialog.getWindow().getDecorView(), R.id.tvReferralMessage));
        // The referred flag in settings turns from false to true only after the accepted code.
        assertTrue(Screen.server("settings", "0").getAsJsonObject("message").get("referred").getAsBoolean());
    }
}
