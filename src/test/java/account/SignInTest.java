/*
 * Checks e-mail sign-in: that it reaches MainActivity without keeping the password in the User
 * preferences, that an address with a plus and a password with & and + get through, and how the
 * sign-in page gates its button and answers a wrong password. The last test types into
 * LoginFragment's fields through Account.type and reads dialog texts through Account.message.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.MainActivity;
import ui.fragments.LoginFragment;

@RunWith(AppTestRunner.class)
public class SignInTest {
    @Test
    public void signingInWithEmailAndPasswordOpensTheMainScreen() throws Exception {
        App.server();
        Activity screen = App.signIn(App.EMAIL, App.PASSWORD);
        assertEquals(MainActivity.class, screen.getClass());
        // The User preferences file may hold other sign-in data, but it must have no password key.
        assertFalse(screen.getSharedPreferences("User", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void anAddressWithAPlusAndAPasswordWithSymbolsSignIn() throws Exception {
        App.server();
        // nanoTime makes the address new on every run, so sign_up never meets an address that is
        // already taken.
        String email = "dana+" + System.nanoTime() + "@solnovel.test";
        for (String endPoint : new String[]{"sign_up", "sign_in"}) { // (signed in once, as App.newUser does)
            App.call("POST", endPoint, "0", "0", "first_name", "Dana", "last_name", "Ali", "email", email, "password", "Pass&word+1");
        }
        // (the keyboard's trailing space after the address, too)
        Activity screen = App.signIn(email + " ", "Pass&word+1");
        assertEquals(MainActivity.class, screen.getClass());
    }

    @Test
    public void signInChecksTheFormAndAWrongPasswordOffersToResetIt() throws Exception {
        App.server();
        Activity login = App.next(App.launch());
        App.click(login, R.id.tvEmailAddressText);
        Activity screen = App.next(login);
        View page = Account.page(screen, LoginFragment.class);
        Account.type(page, R.id.etEmail, App.EMAIL);
        // A lower-case password keeps the button off even with a valid address; a malformed
        // address with a good password then gets as far as a click, which answers with the
        // valid-email message.
        Account.type(page, R.id.etPassword, "password1");
        assertFalse(page.findViewById(R.id.ivLogin).isEnabled());
        Account.type(page, R.id.etEmail, "demo@solnovel");
        Account.type(page, R.id.etPassword, App.PASSWORD);
        Account.click(page, R.id.ivLogin);
        assertEquals(screen.getString(R.string.please_enter_valid_email), Account.message());
        Account.press(AlertDialog.BUTTON_POSITIVE);

        Account.type(page, R.id.etEmail, App.EMAIL);
        Account.type(page, R.id.etPassword, "Password2");
        assertTrue(page.findViewById(R.id.ivLogin).isEnabled());
        Account.click(page, R.id.ivLogin);
        assertEquals("The password is not correct.", Account.message());
        Account.press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the wrong-password dialog turns the pager to page 1, the forgot-password page.
        Activity forgot = App.next(screen);
        assertEquals(1, ((ViewPager) forgot.findViewById(R.id.vpLoginSignUpForgotPassword)).getCurrentItem());
    }
}
