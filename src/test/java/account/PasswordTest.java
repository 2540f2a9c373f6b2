package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.plus.Plus;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import Controllers.UserController;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import models.User;
import server.State;
import social.Edges;
import social.Hosts;
import social.SocialSignInTest;
import ui.activity.MainActivity;
import ui.activity.ResetPasswordActivity;
import ui.fragments.ForgotPasswordFragment;
import ui.fragments.LoginFragment;

@RunWith(AppTestRunner.class)
public class PasswordTest {

    /** The e-mail sign-in screen, turned to its forgot-password page as the link under the form does. */
    private static Activity forgotPasswordScreen() throws Exception {
        Activity login = App.next(App.launch());
        App.click(login, R.id.tvEmailAddressText);
        Activity screen = App.next(login);
        Account.click(Account.page(screen, LoginFragment.class), R.id.tvForgotPassword);
        // Page 1 of vpLoginSignUpForgotPassword is the forgot-password page; asserting it here
        // makes every caller fail early if the link stops turning the pager.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vpLoginSignUpForgotPassword)).getCurrentItem());
        return screen;
    }

    private static String askForLink(String email) throws Exception {
        View page = Account.page(forgotPasswordScreen(), ForgotPasswordFragment.class);
        Account.type(page, R.id.etEmail, email);
        Account.click(page, R.id.ivResetPassword);
        // Returns the text of the dialog the click raised, so callers can compare the answer word
        // for word.
        return Account.message();
    }

    /** The link of the last e-mail the server sent, opened as the phone opens it. */
    private static Activity openLastLink() throws Exception {
        List<State.Message> outbox = App.server().getApi().getOutbox();
        String text = outbox.get(outbox.size() - 1).text;
        return openLink(text.substring(text.indexOf("solnovel://")));
    }

    private static Activity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the intent and pinning its component opens exactly the activity the manifest
        // declares for this link, as the system would on a real tap.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
                .getComponentInfo().getComponentName());
        return App.open(view);
    }

    @Test
    public void forgotPasswordSendsTheResetLink() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        assertEquals("We sent a link to reset your password to " + email + ".", askForLink(email));
        List<State.Message> outbox = App.server().getApi().getOutbox();
        // The newest outbox entry must be addressed to the account that asked, not merely exist.
        assertEquals(email, outbox.get(outbox.size() - 1).to);
    }

    @Test
    public void theResetLinkSetsANewPassword() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        askForLink(email);
        Activity reset = openLastLink();
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        App.type(reset, R.id.etNewPassword, "Changed456");
        App.type(reset, R.id.etReNewPassword, "Changed456");
        App.click(reset, R.id.ivSubmit);

        assertEquals(MainActivity.class, App.next(reset).getClass());
        // Both checks go straight to the sign_in endpoint: the new password must work and the old
        // one must now be refused.
        assertTrue(Account.success(App.call("POST", "sign_in", "0", "0", "email", email, "password", "Changed456")));
        assertFalse(Account.success(App.call("POST", "sign_in", "0", "0", "email", email, "password", "Secret123")));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndTellsOfUnknownAndSocialAccounts() throws Exception {
        App.server();
        View page = Account.page(forgotPasswordScreen(), ForgotPasswordFragment.class);
        // An address without a dot after the @ keeps the reset button off; adding .test turns it
        // on even though no account has that address, so the message below is the answer for an
        // unknown account rather than a form error.
        Account.type(page, R.id.etEmail, "nobody@solnovel");
        assertFalse(page.findViewById(R.id.ivResetPassword).isEnabled());
        Account.type(page, R.id.etEmail, "nobody@solnovel.test");
        assertTrue(page.findViewById(R.id.ivResetPassword).isEnabled());
        Account.click(page, R.id.ivResetPassword);
        assertEquals("There is no account with this e-mail address.", Account.message());
        Account.press(AlertDialog.BUTTON_POSITIVE);

        // 408: the address belongs to an account that signs in with Facebook
        Account.type(page, R.id.etEmail, "fb.user@solnovel.test");
        Account.click(page, R.id.ivResetPassword);
        assertEquals("This e-mail belongs to an account that signs in with Facebook. Sign in with it?", Account.message());
        // Two choices are expected here, so the negative button must be on screen beside the
        // positive one.
        assertTrue(Account.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    @Config(shadows = Edges.GoogleToken.class)
    public void theAddressOfAGoogleAccountSignsInWithGoogle() throws Exception {
        App.server();
        // Creates the Google account on the server first through a social sign_in call, with the
        // same social_user_id and name the person below carries, so the typed e-mail is known as a
        // Google address.
        App.call("POST", "sign_in", "0", "0", "login_type", "3", "social_user_id", "g-40003",
                "email", "nadia.g@solnovel.test", "social_user_name", "Nadia Google");
        // These set the person and token the Google sign-in path reads, matching the server
        // account made above by id and name.
        Plus.currentPerson = new SocialSignInTest.GooglePerson("g-40003", "Nadia Google");
        Edges.googleToken = "ya29.G3";
        View page = Account.page(forgotPasswordScreen(), ForgotPasswordFragment.class);
        Account.type(page, R.id.etEmail, "nadia.g@solnovel.test");
        Account.click(page, R.id.ivResetPassword);
        Account.press(AlertDialog.BUTTON_POSITIVE);
        // Waits until the stored user has switched to GOOGLE_PLUS, which shows that pressing the
        // positive button went on to sign in with Google.
        Hosts.until(() -> UserController.getUser(page.getContext()).getUserType() == User.UserType.GOOGLE_PLUS);
    }

    @Test
    public void theResetScreenChecksBothFieldsAndRefusesAWrongLink() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        askForLink(email);
        Activity reset = openLastLink();
        App.type(reset, R.id.etNewPassword, "Changed456");
        // The two fields differ by one character, so submit stays off and a click reports the
        // mismatch.
        App.type(reset, R.id.etReNewPassword, "Changed45");
        assertFalse(reset.findViewById(R.id.ivSubmit).isEnabled());
        App.click(reset, R.id.ivSubmit);
        assertEquals(reset.getString(R.string.password_match_message), Account.message());
        // Matching but all-lower-case passwords still keep submit off, this time with the
        // validation-rules message, so equal fields alone are not enough.
        App.type(reset, R.id.etNewPassword, "changed456");
        App.type(reset, R.id.etReNewPassword, "changed456");
        assertFalse(reset.findViewById(R.id.ivSubmit).isEnabled());
        App.click(reset, R.id.ivSubmit);
        assertEquals(reset.getString(R.string.password_validation_rules), Account.message());
        // Neither refused click opens a screen, so the reset activity stays where the user left
        // it.
        assertEquals(null, App.next(reset));

        // A made-up code is refused with a dialog, and accepting that dialog leads to the
        // forgot-password page, where a new link can be requested.
        Activity wrong = openLink("solnovel://reset_password?code=wrong&user_id=1");
        assertEquals("This link is not valid anymore. Please ask for a new one.", Account.message());
        Account.press(AlertDialog.BUTTON_POSITIVE);
        Activity forgot = App.next(wrong);
        assertEquals(1, ((ViewPager) forgot.findViewById(R.id.vpLoginSignUpForgotPassword)).getCurrentItem());
    }
}
