/*
 * Robolectric test of the reward accounts page, reached from the profile through settings and
 * account. A value typed into the second account row is saved to the server. The server keeps each
 * account in list order, and saving goes back to settings.
 */
package rewards;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.Server;
import ui.activity.SettingsActivity;

@RunWith(AppTestRunner.class)
public class RewardAccountsTest {
    @Test
    public void theRewardAccountsTypedInTheAccountSettingsAreSaved() throws Exception {
        // Starts the server replacement before signing in, since this test does not go through the
        // Screens rewards entry.
        App.server();
        Activity main = App.signIn(Screens.USER, App.PASSWORD);
        App.click(main, R.id.ivMe);
        Activity me = Screens.next(main);
        App.click(me, R.id.ivSettings);
        Activity settings = Screens.next(me);
        App.click(settings, R.id.rlAccount);
        Activity account = Screens.next(settings);
        App.click(account, R.id.llRewardAccount);
        Activity accounts = Screens.next(account);

        ListView list = accounts.findViewById(R.id.lvRewardAccounts);
        // Each row gives two texts, a label and its value; both values start empty.
        assertEquals(Arrays.asList("PayPal e-mail", "", "Bank IBAN", ""), Screens.texts(list));
        ((EditText) list.getChildAt(1).findViewById(R.id.etRewardAccountUser)).setText("AE070331234567890123456");
        App.click(accounts, R.id.ivSaveRewardAccounts);

        // The server stores the accounts in row order, with the untouched PayPal e-mail saved as
        // an empty string.
        assertEquals(Arrays.asList("", "AE070331234567890123456"), Server.shared().getApi().getRewardAccounts(Screens.USER));
        assertEquals(SettingsActivity.class, Screens.next(accounts).getClass());
    }
}
