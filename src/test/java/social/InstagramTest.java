package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import solnovel.utils.NavigationManager;

@RunWith(AppTestRunner.class)
@Config(shadows = {Edges.GraphConnection.class, Edges.GoogleToken.class})
public class InstagramTest {

    private static TextView instagramRule(Activity details) {
        return (TextView) details.getWindow().getDecorView().findViewWithTag("solnovel://instagram")
                .findViewById(R.id.tvRuleText);
    }

    @Test
    public void linkingInstagramFromAMissionRuleMeetsTheRule() throws Exception {
        Hosts.start();
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        Activity details = App.open(NavigationManager.getDeepLinkIntent(main, "solnovel://mission?id=105"));
        int locked = details.getResources().getColor(R.color.color_rate_red);
        assertEquals(locked, instagramRule(details).getCurrentTextColor());

        Hosts.answer("POST /instagram/oauth/access_token", "{\"access_token\":\"IG-T1\",\"user\":{\"id\":\"50001\","
                + "\"username\":\"nadia.ig\",\"full_name\":\"Nadia Insta\",\"profile_picture\":\"https://example.com/ig.png\"}}");
        instagramRule(details).performClick();
        App.settle();
        String page = shadowOf(Hosts.<android.webkit.WebView>view(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(Hosts.base() + "instagram/oauth/authorize/?client_id="));
        Hosts.redirect(ShadowDialog.getLatestDialog(), "http://redirect.example/?code=IGCODE1");
        Hosts.until(() -> instagramRule(details).getCurrentTextColor() != locked);

        assertTrue(Hosts.requests("POST /instagram/oauth/access_token").get(0).endsWith("&code=IGCODE1"));
        JsonObject account = Hosts.ask("settings").getAsJsonArray("connected_accounts").get(0).getAsJsonObject();
        assertEquals("instagram 50001 nadia.ig IG-T1", account.get("type").getAsString() + " " + account.get("id").getAsString()
                + " " + account.get("name").getAsString() + " " + account.get("token").getAsString());
    }
}
