/*
 * After a new account's first sign-in the app shows a token window, found by its et_token field. A
 * valid token joins the user to a club and opens MainActivity, which the test confirms by reading
 * clubs/2 from the server. A wrong token keeps the window up with an error, and Skip closes it and
 * moves on.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.MainActivity;

@RunWith(AppTestRunner.class)
public class TokenScreenTest {

    @Test
    public void aFirstSignInAsksForTheClientTokenWhichJoinsItsClub() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        Activity screen = App.signIn(email, "Secret123");
        View dialog = Account.window(R.id.et_token);
        Account.type(dialog, R.id.et_token, "freewifi");
        Account.click(dialog, R.id.btn_add);

        assertEquals(MainActivity.class, App.next(screen).getClass());
        assertTrue(App.call("GET", "clubs/2", Account.apiKey(), Account.accessToken())
                .getAsJsonObject("message").getAsJsonArray("club").get(0).getAsJsonObject().get("joined").getAsBoolean());
    }

    @Test
    public void aWrongTokenIsToldAndSkipGoesOnWithoutOne() throws Exception {
        App.server();
        String email = Account.signUp("Secret123");
        Activity screen = App.signIn(email, "Secret123");
        View dialog = Account.window(R.id.et_token);
        Account.type(dialog, R.id.et_token, "NOSUCHTOKEN");
        Account.click(dialog, R.id.btn_add);
        assertEquals("This token is not valid.", Account.message());
        assertEquals(null, App.next(screen));

        Account.click(dialog, R.id.tvSkip);
        assertEquals(MainActivity.class, App.next(screen).getClass());
        // A null parent shows the window's view was removed, not just hidden.
        assertEquals(null, dialog.getParent());
    }
}
