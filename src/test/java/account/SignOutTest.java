/*
 * Signs out through Me, then Settings, then the sign-out row, and checks that LoginActivity opens,
 * that the app no longer stores an access token, and that the server answers 401 to the old token
 * on the me endpoint, so the session ended on the server as well as on the phone.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.LoginActivity;

@RunWith(AppTestRunner.class)
public class SignOutTest {

    @Test
    public void signingOutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        String token = Account.accessToken();
        App.click(main, R.id.ivMe);
        Activity me = App.next(main);
        App.click(me, R.id.ivSettings);
        Activity settings = App.next(me);
        App.click(settings, R.id.rlSignOut);

        assertEquals(LoginActivity.class, App.next(settings).getClass());
        assertNull(Account.accessToken());
        assertEquals(401, App.call("GET", "me", Account.apiKey(), token).getAsJsonObject("message").get("err_code").getAsInt());
    }
}
