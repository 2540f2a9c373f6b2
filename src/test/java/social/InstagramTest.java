/*
 * Robolectric tests of linking an Instagram account against the loopback hosts of Hosts and the
 * app's test server. Each test starts the hosts, directly or through ShareTest.facebookUser,
 * before App.server. It sets the host's answers before the redirect that makes the app send the
 * matching request, and it drives the sign-in web dialog by handing addresses to its
 * WebViewClient. It then checks what the host received and which account the server lists through
 * Hosts.linked. linkInstagram is shared by both paths into the sign-in that end at a mission rule.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The three Edges shadows replace the Facebook SDK's connection, the gallery's insert and the
 * Google token lookup for every test in this class.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Edges.GraphConnection.class, Edges.Gallery.class, Edges.GoogleToken.class})
public class InstagramTest {

    // The rule is found by its tag anywhere on the details window, so whichever layout holds it
    // does not matter; its text view carries the colour that shows whether the rule is met.
    private static TextView instagramRule(Activity details) {
        return (TextView) details.getWindow().getDecorView().findViewWithTag("solnovel://instagram")
                .findViewById(R.id.tvRuleText);
    }

    /** Links Instagram (user 50001) from the mission's Instagram rule; returns when it is met. */
    static void linkInstagram(Activity details) throws Exception {
        // Red marks the rule as not met; the final wait ends on any other colour, so the new
        // colour itself is not checked.
        int locked = details.getResources().getColor(R.color.color_rate_red);
        assertEquals(locked, instagramRule(details).getCurrentTextColor());
        // This answer must be in place before the redirect below makes the app post the code; the
        // host matches on method and path alone, so the query and body play no part in the match.
        Hosts.answer("POST /instagram/oauth/access_token", "{\"access_token\":\"IG-T1\",\"user\":{\"id\":\"50001\","
                + "\"username\":\"nadia.ig\",\"full_name\":\"Nadia Insta\",\"profile_picture\":\"https://example.com/ig.png\"}}");
        instagramRule(details).performClick();
        App.settle();
        // Hosts.view searches every window, so the web view inside the sign-in dialog is found;
        // the assertion's message is the loaded address, shown when it fails.
        WebView web = Hosts.view(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(Hosts.base() + "instagram/oauth/authorize/?client_id="));
        // the sign-in pages go on in the dialog; only the app's redirect address ends it
        Hosts.redirect(web, Hosts.base() + "instagram/accounts/login/?code=NOT-YET");
        assertEquals(Hosts.base() + "instagram/accounts/login/?code=NOT-YET", shadowOf(web).getLastLoadedUrl());
        // The web view client takes this address as the app's redirect, and its code IGCODE1 is
        // what the token request carries, as the test below checks.
        Hosts.redirect(web, "http://redirect.example/?code=IGCODE1");
        // Polls up to 1000 rounds of settling, sleeping 20 ms and idling the main looper by 100
        // ms, and fails with every recorded request if the colour never changes.
        Hosts.until(() -> instagramRule(details).getCurrentTextColor() != locked);
    }

    @Test
    public void linkingInstagramFromAMissionRuleMeetsTheRule() throws Exception {
        // The hosts go first so every network address already points at the loopback server when
        // the app server and sign-in run.
        Hosts.start();
        App.server();
        linkInstagram(ShareTest.missionDetails(App.signIn(App.EMAIL, App.PASSWORD)));
        // A recorded request is its line, raw query and body joined by spaces, so the form body of
        // the token request ends with the redirect's code.
        assertTrue(Hosts.requests("POST /instagram/oauth/access_token").get(0).endsWith("&code=IGCODE1"));
        assertEquals("50001", Hosts.linked("instagram"));
    }

    @Test
    public void theInstagramTaskLinksInstagramAndTakesTheTaggedPostAsTheAnswer() throws Exception {
        // The user here signed in with Facebook and has no Instagram account yet; the task itself
        // asks for the Instagram sign-in.
        Activity main = ShareTest.facebookUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tasks = ShareTest.socialMissionTasks(main);
        View page = ShareTest.openTask(tasks, "Post a photo on Instagram with our tag.").getView();
        page.findViewById(R.id.relativeLayoutAddPhotoData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage).performClick();
        // the camera writes its photo where the app asked, and the app comes back
        Intent camera = shadowOf(tasks).getNextStartedActivityForResult().intent;
        // The camera intent names its output as a Uri extra, and the app later reads the photo
        // from that path.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // ImageIO writes a plain 64 by 48 RGB JPEG, so the file exists where the app looks for it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(tasks).receiveResult(camera, Activity.RESULT_OK, null);
        // The pause and resume follow the delivered result, as when the app comes back from the
        // camera.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tasks);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tasks);
        App.settle();
        // uploading asks for the Instagram sign-in first; then the app looks for the tagged post
        page.findViewById(R.id.relativeLayoutUploadtoInsta).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCopyClipData).performClick();
        // The sign-in web view shows in its own window after the copy step, so the wait polls all
        // windows until it appears.
        Hosts.until(() -> Hosts.view(R.id.webView) != null);
        WebView web = Hosts.view(R.id.webView);
        // Both answers precede the redirect: the token names user 50002, and that user's recent
        // media holds one post whose caption carries the tag.
        Hosts.answer("POST /instagram/oauth/access_token", "{\"access_token\":\"IG-T2\",\"user\":{\"id\":\"50002\","
                + "\"username\":\"demo.ig\",\"full_name\":\"Demo Insta\",\"profile_picture\":\"https://example.com/ig2.png\"}}");
        Hosts.answer("GET /instagram/v1/users/50002/media/recent/", "{\"data\":[{\"id\":\"IG-POST-7\",\"link\":\"https://instagram.example/p/7\","
                + "\"images\":{\"standard_resolution\":{\"url\":\"https://example.com/7.jpg\"}},\"caption\":{\"text\":\"My cup #CostaUAE\"}}]}");
        Hosts.redirect(web, "http://redirect.example/?code=IGCODE2");
        // The save button turning enabled is the sign that the app took the post; until then the
        // wait keeps settling.
        Hosts.until(() -> page.findViewById(R.id.btnSave).isEnabled());
        // savedAnswer taps save and reads the first stored answer of task 1059 under the current
        // user mission.
        String answer = ShareTest.savedAnswer(tasks, page, "1059");
        assertTrue(answer, answer.contains("IG-POST-7"));
        // The linked account is the user of this test's token answer, 50002, not the 50001 that
        // linkInstagram links.
        assertEquals("50002", Hosts.linked("instagram"));
    }
}
