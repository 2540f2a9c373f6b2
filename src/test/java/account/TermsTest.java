/*
 * Checks that the sign-up page opens the terms and the privacy policy. assertShows reads the title
 * of the opened screen and the HTML last loaded into its WebView. The terms open through the first
 * TermsAndPrivacyURLSpan in tvTermsAndPrivacy, whose onClick is called directly on its text view,
 * while the privacy policy has its own tvPrivacy view.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import solnovel.utils.TermsAndPrivacyURLSpan;
import ui.fragments.SignupFragment;

@RunWith(AppTestRunner.class)
public class TermsTest {

    private static void assertShows(Activity screen, int title, String heading) {
        assertEquals(screen.getString(title), Account.text(screen.findViewById(R.id.tvTitle)));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadData().data.contains(heading));
    }

    @Test
    public void theSignUpPageOpensTheTermsAndThePrivacyPolicy() throws Exception {
        App.server();
        Activity screen = Account.emailScreen();
        View page = Account.page(screen, SignupFragment.class);
        TextView terms = page.findViewById(R.id.tvTermsAndPrivacy);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), TermsAndPrivacyURLSpan.class)[0].onClick(terms);
        // Settling after the span click lets the started screen be recorded before App.next reads
        // it.
        App.settle();
        assertShows(App.next(screen), R.string.terms_condition_text, "<h2>Terms and conditions</h2>");

        Account.click(page, R.id.tvPrivacy);
        assertShows(App.next(screen), R.string.privacy_policy_text, "<h2>Privacy policy</h2>");
    }
}
