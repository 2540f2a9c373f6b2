/*
 * Exercises the sign-up page of the e-mail screen: signUpScreen opens that screen from launch, and
 * fill types all four SignupFragment fields through Account.type. One test creates an account and
 * proves it through the sign_in endpoint. The other walks the create button through incomplete,
 * malformed and weak input before the server refuses a taken address.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.MainActivity;
import ui.fragments.SignupFragment;

@RunWith(AppTestRunner.class)
public class SignUpTest {

    private static Activity signUpScreen() throws Exception {
        Activity login = App.next(App.launch());
        App.click(login, R.id.tvEmailAddressText);
        return App.next(login);
    }

    /**
     * Every field is retyped on each call, so a test can change one value while the others stay as
     * given.
     */
    private static void fill(View page, String first, String last, String email, String password) {
        Account.type(page, R.id.etFirstName, first);
        Account.type(page, R.id.etLastName, last);
        Account.type(page, R.id.etEmail, email);
        Account.type(page, R.id.etPassword, password);
    }

    @Test
    public void signingUpMakesTheAccountAndOpensTheMainScreen() throws Exception {
        App.server();
        Activity screen = signUpScreen();
        View page = Account.page(screen, SignupFragment.class);
        String email = Account.newEmail();
        fill(page, "Sara", "Ali", email, "Secret123");
        Account.click(page, R.id.ivCreateAccount);

        assertEquals(MainActivity.class, App.next(screen).getClass());
        assertTrue(Account.success(App.call("POST", "sign_in", "0", "0", "email", email, "password", "Secret123")));
    }

    @Test
    public void createAccountWaitsForEveryFieldAndTheServerRefusesATakenEmail() throws Exception {
        App.server();
        Activity screen = signUpScreen();
        View page = Account.page(screen, SignupFragment.class);
        View create = page.findViewById(R.id.ivCreateAccount);
        // An empty last name, an address without a dot after the @, and an all-lower-case password
        // each keep the button off while the other fields are valid.
        fill(page, "Sara", "", "sara@solnovel.test", "Secret123");
        assertFalse(create.isEnabled());
        fill(page, "Sara", "Ali", "sara@solnovel", "Secret123");
        assertFalse(create.isEnabled());
        fill(page, "Sara", "Ali", "sara@solnovel.test", "secret123");
        assertFalse(create.isEnabled());

        // the address goes out trimmed, as the button checks it, and the server refuses it as taken
        fill(page, "Sara", "Ali", " " + App.EMAIL + " ", "Secret123");
        assertTrue(create.isEnabled());
        Account.click(page, R.id.ivCreateAccount);
        assertEquals("An account with this e-mail address already exists.", Account.message());
        // No screen follows the refusal, so the user stays on the form.
        assertEquals(null, App.next(screen));
    }
}
