package social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.WebDialog;
import com.google.android.gms.plus.Plus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.solnovel.App;
import com.solnovel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import solnovel.utils.Utils;

/**
 * The social networks' hosts on this machine: an HTTPS server on the loopback address that gives,
 * for a request line such as "GET /v3.2/me", the answer the network would give, as a test sets
 * it (404 for anything else). The SDKs' and the app's address settings point at it: Facebook's
 * domain, twitter4j's OAuth and REST addresses and the app's "instagram.baseUrl".
 */
public final class Hosts {
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    /** The request lines with their bodies, e.g. "POST /v3.2/me/feed message=...". */
    private static final List<String> REQUESTS = new ArrayList<>();
    private static String base;

    private Hosts() {
    }

    /** Starts the hosts (once per sandbox), points every network at them and starts the app afresh. */
    public static synchronized void start() throws Exception {
        if (base == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", Hosts::handle);
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            int port = server.getAddress().getPort();
            base = "https://localhost:" + port + "/";
            // the SDK puts "graph." before the domain: as user info it leaves the host localhost
            FacebookSdk.setFacebookDomain("@localhost:" + port);
            System.setProperty("twitter4j.oauth.requestTokenURL", base + "twitter/oauth/request_token");
            System.setProperty("twitter4j.oauth.accessTokenURL", base + "twitter/oauth/access_token");
            System.setProperty("twitter4j.oauth.authenticationURL", base + "twitter/oauth/authenticate");
            System.setProperty("twitter4j.restBaseURL", base + "twitter/1.1/");
            System.setProperty("twitter4j.uploadBaseURL", base + "twitter/upload/");
            System.setProperty("instagram.baseUrl", base + "instagram/");
        }
        ANSWERS.clear();
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
        // a new process: no controller kept from an earlier test of this sandbox
        for (String name : new String[]{"Controllers.FacebookControllerNew.instance",
                "Controllers.TwitterController.twitterController", "Controllers.InstagramController.instance",
                "org.greenrobot.eventbus.EventBus.defaultInstance"}) {
            Field field = Class.forName(name.substring(0, name.lastIndexOf('.')))
                    .getDeclaredField(name.substring(name.lastIndexOf('.') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        Utils.setIsLoginRequested(false);
        Utils.setCurrentDeepLink(null);
        Plus.currentPerson = null;
        Edges.googleToken = null;
        // a phone grants the network permission on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    /** The hosts' address, e.g. "https://localhost:40123/". */
    public static String base() {
        return base;
    }

    /** What the host answers to a request line, e.g. answer("GET /v3.2/me", "{...}"). */
    public static void answer(String requestLine, String body) {
        ANSWERS.put(requestLine, body);
    }

    /** The requests whose line starts with the given text. */
    public static List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (REQUESTS) {
            for (String request : REQUESTS) {
                if (request.startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** Runs the app (tasks, looper and its clock, its own threads) until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            App.settle();
            Thread.sleep(20);
            // the app's delayed posts come due as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there; the hosts had " + REQUESTS);
        }
    }

    /**
     * The Facebook sign-in that {@code from} started last, as the SDK runs it (its FacebookActivity and
     * web dialog); the sign-in page answers with a token for the user id; the result goes back.
     */
    public static void facebookSignIn(Activity from, String userId) throws Exception {
        facebookSignIn(from, userId, "email,public_profile");
    }

    /** The same for the last sign-in {@code from} started, granting these permissions. */
    public static void facebookSignIn(Activity from, String userId, String scopes) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            started = next.intent.getComponent() != null
                    && FacebookActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next : started;
        }
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        Activity facebook = controller.setup().get();
        String signed = Base64.encodeToString(("{\"user_id\":\"" + userId + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Dialog signIn = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            signIn = dialog instanceof WebDialog && dialog.isShowing() ? dialog : signIn;
        }
        redirect((WebView) find(signIn.getWindow().getDecorView(), WebView.class, 0), "fbconnect://success#access_token=FB-" + userId
                + "&expires_in=5183999&signed_request=sig." + signed + "&granted_scopes=" + scopes + "&denied_scopes=");
        shadowOf(from).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        App.settle();
    }

    /**
     * Twitter's answers for a sign-in of this user: tokens, then the user; after the sign-in page,
     * the test gives the callback with {@link #twitterSignIn()}.
     */
    public static void twitterAnswers(long userId, String screenName) {
        answer("POST /twitter/oauth/request_token", "oauth_token=RT1&oauth_token_secret=RS1&oauth_callback_confirmed=true");
        answer("POST /twitter/oauth/access_token", "oauth_token=" + userId + "-AT1&oauth_token_secret=AS1&user_id=" + userId
                + "&screen_name=" + screenName);
        String user = "{\"id\":" + userId + ",\"id_str\":\"" + userId + "\",\"screen_name\":\"" + screenName + "\","
                + "\"profile_image_url\":\"https://example.com/" + screenName + ".png\"}";
        answer("GET /twitter/1.1/account/verify_credentials.json", user);
        answer("GET /twitter/1.1/users/show.json", user);
    }

    /** The Twitter sign-in page in the open dialog, once loaded, answers with its callback. */
    public static void twitterSignIn() throws Exception {
        WebView page = view(R.id.webView);
        until(() -> shadowOf(page).getLastLoadedUrl() != null);
        redirect(page, "oauth://SOLNOVEL?oauth_token=RT1&oauth_verifier=V1");
    }

    /** The page in the web view goes to the url, e.g. a sign-in page's answer. */
    public static void redirect(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        App.settle();
    }

    /** The shown view with this id, on any window of the app (screens, dialogs, overlays). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(name), View.class, id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type, int id) {
        if (type.isInstance(view) && (id == 0 || view.getId() == id && view.isShown())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen of this class that {@code from} started (the intents before it are passed over). */
    public static Activity started(Activity from, Class<? extends Activity> type) throws Exception {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return App.open(intent);
            }
        }
        return null;
    }

    /** The server's answer ("message") to a GET of the end point with the app's saved access token. */
    public static JsonObject ask(String endPoint) throws Exception {
        return App.ask("GET", endPoint).getAsJsonObject("message");
    }

    /** The id of the user's account of this type ("1" Facebook ... "4" Instagram) on the server. */
    public static String linked(String type) throws Exception {
        for (JsonElement account : ask("settings").getAsJsonArray("connected_accounts")) {
            if (type.equals(account.getAsJsonObject().get("type").getAsString())) {
                return account.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body = read(exchange.getRequestBody());
        if (body.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        // a web server reads "//me/feed" as "/me/feed"
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().replaceAll("/+", "/");
        synchronized (REQUESTS) {
            REQUESTS.add(line + " " + exchange.getRequestURI().getRawQuery() + " " + new String(body, StandardCharsets.UTF_8));
        }
        String answer = ANSWERS.get(line);
        byte[] reply = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer != null && !answer.startsWith("{") && !answer.startsWith("[")
                ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
