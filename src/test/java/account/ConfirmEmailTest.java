/*
 * Robolectric tests of e-mail confirmation against the test server. A new Facebook sign-in reaches
 * the main screen with a ConfirmEmailDialog prefilled with its address, and opening the mailed
 * link marks the e-mail verified. An invalid address gives a toast, and another account's address
 * gives a merge prompt and sends no mail.
 */
package account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;
import solnovel.utils.AuthenticationManager;
import ui.activity.LoginActivity;
import ui.activity.MainActivity;
import ui.dialogs.ConfirmEmailDialog;

@RunWith(AppTestRunner.class)
public class ConfirmEmailTest {

    /**
     * Keeps the last shown dialog that is a ConfirmEmailDialog and still showing, so a dialog
     * dismissed earlier in the test is passed over. Gives null when none is up.
     */
    private static Dialog confirmDialog() {
        Dialog confirm = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            confirm = dialog instanceof ConfirmEmailDialog && dialog.isShowing() ? dialog : confirm;
        }
        return confirm;
    }

    private static void confirm(Dialog dialog, String email) {
        Account.type(dialog.findViewById(R.id.etEmail).getRootView(), R.id.etEmail, email);
        dialog.findViewById(R.id.btnConfirm).performClick();
        App.settle();
    }

    @Test
    public void aNewSocialAccountIsAskedToConfirmItsEmail() throws Exception {
        App.server();
        LoginActivity login = (LoginActivity) App.next(App.launch());
        // the user Facebook's sign-in gives, as FacebookControllerNew hands it to the screen
        User facebook = new User();
        facebook.setUserType(User.UserType.FACEBOOK);
        facebook.setSocialId(String.valueOf(System.nanoTime()));
        facebook.setSocialUserName("Omar Saleh");
        facebook.setSocialAccessToken("facebook-token");
        String email = Account.newEmail();
        facebook.setEmail(email);
        login.onLogin(facebook);
        App.settle();
        // The skip step sits in a window of its own, which is found by the view it holds.
        Account.click(Account.window(R.id.tvSkip), R.id.tvSkip);

        assertEquals(MainActivity.class, App.next(login).getClass());
        assertEquals(email, Account.text(confirmDialog().findViewById(R.id.etEmail)));
        confirm(confirmDialog(), email);

        List<State.Message> outbox = App.server().getApi().getOutbox();
        assertEquals(email, outbox.get(outbox.size() - 1).to);
        String text = outbox.get(outbox.size() - 1).text;
        InputStream page = new URL(text.substring(text.indexOf("https://"))).openStream();
        page.close();
        assertEquals(1, App.call("GET", "me", Account.apiKey(), Account.accessToken()).getAsJsonObject("message")
                .getAsJsonObject("user_verifications").get("email").getAsInt());
    }

    @Test
    public void theAddressIsCheckedAndAnotherAccountsAddressAsksToMerge() throws Exception {
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        // The outbox size before the attempts, to show at the end that neither the bad address nor
        // the merge prompt sent mail.
        int sent = App.server().getApi().getOutbox().size();
        AuthenticationManager.openMainActivity(main, true, App.EMAIL);
        App.next(main);
        confirm(confirmDialog(), "demo@solnovel");
        assertEquals(main.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());

        AuthenticationManager.openMainActivity(main, true, App.EMAIL);
        App.next(main);
        confirm(confirmDialog(), "fb.user@solnovel.test");
        assertEquals("An account with fb.user@solnovel.test already exists. Merge your accounts?", Account.message());
        assertEquals(sent, App.server().getApi().getOutbox().size());
    }
}
