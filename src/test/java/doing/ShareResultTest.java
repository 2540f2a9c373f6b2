/*
 * Shares a submitted poll's result on Twitter, with every Twitter call answered in advance through
 * Hosts, and then checks what the account gains. The steps follow the app's sign-in chain: a
 * request token, a redirect of the auth dialog's WebView to the OAuth callback with a verifier,
 * the credential lookups, and finally the tweet with media.
 */
package doing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import social.Hosts;
import ui.dialogs.SocialShareDialog;
import ui.dialogs.SubmitCompletedResultDialog;
import ui.dialogs.TwitterAuthDialog;

/** Job 25: a mission's result shared on a social network, and the share told to the server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class ShareResultTest {
    @Test
    public void aResultSharedOnTwitterEarnsTheSharePoints() throws Exception {
        Hosts.start(); // Twitter's host on this machine (social tests' helper)
        Activity main = Doing.signIn();
        Doing.submitPoll(main);
        Dialog result = Doing.dialog(SubmitCompletedResultDialog.class);
        // Submitting the poll leaves the account at 150 points, the baseline that the share bonus
        // is measured from.
        assertEquals(150, Doing.account().get("points").getAsInt());

        // Each answer pairs a method and path with a reply body. All of them are registered before
        // the tap, because once sign-in starts the app makes these calls one after another.
        Hosts.answer("POST /twitter/oauth/request_token", "oauth_token=RT1&oauth_token_secret=RS1&oauth_callback_confirmed=true");
        Hosts.answer("POST /twitter/oauth/access_token", "oauth_token=30001-AT1&oauth_token_secret=AS1&user_id=30001&screen_name=demo_tw");
        String user = "{\"id\":30001,\"id_str\":\"30001\",\"screen_name\":\"demo_tw\",\"name\":\"Demo\"}";
        Hosts.answer("GET /twitter/1.1/account/verify_credentials.json", user);
        Hosts.answer("GET /twitter/1.1/users/show.json", user);
        Hosts.answer("POST /twitter/1.1/statuses/update_with_media.json", "{\"id\":777,\"id_str\":\"777\",\"text\":\"Loved it\","
                + "\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"user\":" + user + "}");
        Doing.tap(result.findViewById(R.id.ivShareOnTwitter));
        // Waiting for the request-token call makes sure the auth dialog exists before its WebView
        // is sent to the callback URL.
        Hosts.until(() -> Hosts.requests("POST /twitter/oauth/request_token").size() == 1);
        Hosts.redirect(Doing.dialog(TwitterAuthDialog.class).<WebView>findViewById(R.id.webView), "oauth://SOLNOVEL?oauth_token=RT1&oauth_verifier=V1");
        Doing.settle();

        Dialog share = Doing.dialog(SocialShareDialog.class);
        ((EditText) share.findViewById(R.id.etSocailPost)).setText("Loved this poll #SolnoVel");
        Doing.tap(share.findViewById(R.id.btnWritePostTweet));
        // the tweet carries the result's image
        Hosts.until(() -> Hosts.requests("POST /twitter/1.1/statuses/update_with_media.json").size() == 1);
        Doing.settle();
        assertEquals("Thanks for sharing! +5 points", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(1, Doing.account().get("shares").getAsInt());
        // 150 plus the 5 share points gives 155, and the account counts the share once.
        assertEquals(155, Doing.account().get("points").getAsInt());
    }
}
