/*
 * Wraps two Twitter client libraries behind one shared instance: the Twitter Android SDK handles
 * activity-based sign-in and the e-mail lookup, and twitter4j handles the web OAuth flow, the
 * profile lookup, posting and retweeting. The web login takes two calls. login(WebView) fetches a
 * request token and shows its authentication page. onLogin then receives the callback URI, trades
 * the verifier for an access token on a background thread, fills a User and saves it through
 * UserController. The request and access tokens stay in fields between those calls, and logout
 * clears them. Before each request, the publish and retweet methods reload the token pair from the
 * stored Twitter user rather than using the in-memory access token.
 */
package Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import eventbus.event.GetUserProfileEvent;
import eventbus.event.LoginSuccessfulEvent;

import interfaces.OnTwitterUpdateStatusListener;
import interfaces.SocialNetworkInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import models.Settings;
import models.TaskData;
import models.User;

import org.greenrobot.eventbus.EventBus;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import utils.Constants;

/**
 * Class to communicate with Twitter api.
 */
public class TwitterController {
    public static final int TWITTER_REQUEST_CODE = 1000;
    /**
     * Single shared instance; getInstance creates it on the first call and returns the same object
     * from then on.
     */
    private static TwitterController twitterController;
    private TwitterCore twitterCore;
    private TwitterAuthClient twitterAuthClient;
    private Twitter twitter;
    private TwitterFactory factory;
    /**
     * Context from the first getInstance call, used for reading and writing settings and the
     * stored Twitter user.
     */
    private Context context;
    /**
     * Set by the first successful token exchange in either onLogin. While it is non-null, both
     * variants skip the exchange and reuse it, until logout clears it.
     */
    private AccessToken accessToken;
    /**
     * Fetched by login(WebView) and reused by later login calls until logout clears it. The token
     * exchange in onLogin depends on it.
     */
    private RequestToken requestToken;
    /**
     * Written only by the String-URL onLogin, and only while no access token exists. Its worker
     * thread reads it from here.
     */
    private String verifier;
    /**
     * Bound to the looper of the thread that built the instance. Work posted to it from worker
     * threads runs on that thread, for example the UI thread when the instance is first requested
     * from UI code.
     */
    protected Handler handler;

    /**
     * TwitterController constructor.
     * @param context The context
     */
    private TwitterController(Context context) {
        this.context = context;
        // Consumer credentials for the SDK side. twitter4j is configured separately in
        // getTwitterInstance, so the two pairs must be changed together.
        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        twitterCore = new TwitterCore(twitterAuthConfig);

        twitterAuthClient = new TwitterAuthClient();
        // Builds the twitter4j client once, here. retweet rebuilds it from the factory only if
        // setTwitter has set it to null.
        getTwitterInstance();
        handler = new Handler();
    }

    /**
     * Only the context passed on the first call is kept. Later calls return the existing instance
     * whatever context they pass.
     */
    public static TwitterController getInstance(Context context) {
        if (TwitterController.twitterController == null) {
            TwitterController.twitterController = new TwitterController(context);
        }

        return twitterController;
    }

    /**
     * Gets the twitter instance communicate with twitter api.
     *
     * @return The twitter.
     */
    public Twitter getTwitter() {
        return twitter;
    }

    /**
     * Set up twitter instance.
     *
     * @param twitter The twitter.
     */
    public void setTwitter(Twitter twitter) {
        // Replaces the client that every method uses. Only retweet rebuilds the client when it is
        // null.
        this.twitter = twitter;
    }

    /**
     * When class initialized, it creates an <code>TwitterFactory</code>.
     */
    private void getTwitterInstance() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

        Configuration configuration = builder.build();
        // The factory is kept so retweet can create a new client with the same consumer
        // configuration.
        factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();
    }

    public void logout() {
        // Clearing the client token and both fields makes the next login(WebView) fetch a new
        // request token and the next onLogin perform a new exchange.
        twitter.setOAuthAccessToken(null);
        accessToken = null;
        requestToken = null;
        // Drops WebView cookies so the authentication page asks for credentials again instead of
        // reusing the earlier web session.
        CookieManager.getInstance().removeAllCookie();
        saveConnectedSettings(false);
    }

    /**
     * Login to twitter.
     */
    public void login(final WebView webView) throws twitter4j.TwitterException {
        try {
            if (requestToken == null) {
                // The page redirects to this callback URI after approval, and both onLogin
                // variants match the same prefix. A second login call reuses the cached token
                // without contacting the server.
                requestToken = twitter.getOAuthRequestToken("oauth://SOLNOVEL");
            }

            // WebView must be touched on the thread it belongs to, so loading goes through the
            // handler. If fetching the token fails, nothing loads and the exception goes on to the
            // caller.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(requestToken.getAuthenticationURL());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Java's precise rethrow lets this catch-all rethrow while the method declares only
            // twitter4j.TwitterException. Runtime exceptions pass through unchanged.
            throw e;
        }
    }

    public void login(final Activity activity) {
        twitterCore.logIn(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    /**
     * Hands the activity result to the SDK auth client so a pending SDK authorization can finish.
     * The hosting activity has to call this from its own onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the redirect when it arrives as an Intent. It acts only on a data URI with the
     * callback prefix and an oauth_token parameter; anything else returns with no callback. On
     * success, socialNetworkInterface.onLogin runs through the handler. Exceptions reach
     * onException directly on the worker thread.
     */
    public void onLogin(final SocialNetworkInterface socialNetworkInterface, Intent intent) throws twitter4j.TwitterException {
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith("oauth://SOLNOVEL")) {
            if (uri.getQueryParameter("oauth_token") != null) {

                // This local value shadows the verifier field. Unlike the String variant, this
                // path does not store it.
                final String verifier = uri.getQueryParameter("oauth_verifier");

                // twitter4j calls block on the network, so the exchange and the profile lookup run
                // on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (accessToken == null) {
                                // Needs the requestToken fetched by login(WebView). It runs only
                                // while no access token exists, so a repeated callback reuses the
                                // first result.
                                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                            }

                            final User user = new User();

                            if (accessToken != null) {
                                twitter.setOAuthAccessToken(accessToken);
                                // Copies the pair into shared static fields, which getEmail later
                                // reads to build its SDK session.
                                Constants.TWITTER_ACCESS_TOKEN = accessToken.getToken();
                                Constants.TWITTER_ACCESS_TOKEN_SECRET = accessToken.getTokenSecret();

                                // getId resolves the authenticated account's id from the access
                                // token, and showUser then loads that account's profile.
                                twitter4j.User twitterUserDetails = twitter.showUser(twitter.getId());

                                fromTwitterUserToUser(user, twitterUserDetails);

                                UserController.saveTwitterData(context, user);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        socialNetworkInterface.onLogin(user);
                                    }
                                });
                            }
                        } catch (twitter4j.TwitterException e) {
                            e.printStackTrace();
                            socialNetworkInterface.onException(e);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Builds an SDK session from the token pair that onLogin left in Constants, so it gives a
     * valid session only after a successful onLogin. On success it stores the e-mail on the given
     * user, saves it and calls onLogin through the handler. Failure calls onException without the
     * handler.
     */
    public void getEmail(long userId, String username, final User user, final SocialNetworkInterface socialNetworkInterface) {
        TwitterAuthClient authClient = new TwitterAuthClient();

        TwitterAuthToken authToken = new TwitterAuthToken(Constants.TWITTER_ACCESS_TOKEN,
                Constants.TWITTER_ACCESS_TOKEN_SECRET
        );

        TwitterSession twitterSession = new TwitterSession(authToken, userId, username);
        // Makes this session the SDK's active one, replacing whatever session was active before.
        TwitterCore.getInstance().getSessionManager().setActiveSession(twitterSession);

        authClient.requestEmail(twitterSession, new Callback<String>() {
            @Override
            public void success(Result<String> result) {

                Log.v("Twitter Email", "Twitter Email " + result.data);
                // result.data holds the e-mail address returned for the session.
                user.setEmail(result.data);

                UserController.saveTwitterData(context, user);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        socialNetworkInterface.onLogin(user);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Log.v("Twitter Email", exception.getMessage());
                socialNetworkInterface.onException(exception);
            }
        });
    }

    public void getFollowerList() {

    }

    /**
     * Screen name goes to both name and social user name, and the profile image URL to both
     * picture fields. Token, secret and id come from the accessToken field, so this must run only
     * after accessToken is set. For example, user id 12345 is stored as the social id "12345".
     */
    public void fromTwitterUserToUser(User user, twitter4j.User twitterUserDetails) {
        Log.v("Twitter", twitterUserDetails.getScreenName());
        user.setName(twitterUserDetails.getScreenName());
        String profileImageUrl = twitterUserDetails.getProfileImageURL();

        user.setPicture(profileImageUrl);
        user.setTwitterProfileImage(profileImageUrl);

        user.setUserType(User.UserType.TWITTER);
        user.setSocialAccessToken(accessToken.getToken());
        user.setTwitterAccessToken(accessToken.getToken());
        user.setTwitterAccessTokenSecret(accessToken.getTokenSecret());
        user.setSocialId(String.valueOf(accessToken.getUserId()));
        user.setSocialUserName(twitterUserDetails.getScreenName());
    }

    /**
     * Handles the callback url reached in the webview after login.
     */
    public void onLogin(final SocialNetworkInterface socialNetworkInterface, String url) throws twitter4j.TwitterException {
        // Handles the callback URL seen inside the WebView. Unlike the Intent variant, it keeps
        // the verifier in a field, marks Twitter connected in settings, and reports success
        // through EventBus. socialNetworkInterface receives only exceptions.
        Uri uri = Uri.parse(url);
        if (uri != null && uri.toString().startsWith("oauth://SOLNOVEL")) {
            if (uri.getQueryParameter("oauth_token") != null) {

                if (accessToken == null) {
                    // Stored only while no access token exists, so a repeated callback does not
                    // overwrite the verifier used by the first exchange.
                    verifier = uri.getQueryParameter("oauth_verifier");
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (accessToken == null) {
                                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                            }

                            final User user = new User();

                            if (accessToken != null) {
                                Constants.TWITTER_ACCESS_TOKEN = accessToken.getToken();
                                Constants.TWITTER_ACCESS_TOKEN_SECRET = accessToken.getTokenSecret();

                                // Saved before the profile lookup, so a failing showUser still
                                // leaves settings marked as connected.
                                saveConnectedSettings(true);
                                twitter4j.User twitterUserDetails = twitter.showUser(twitter.getId());

                                fromTwitterUserToUser(user, twitterUserDetails);

                                UserController.saveTwitterData(context, user);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Notify subscribers of the login
                                        EventBus.getDefault().post(new LoginSuccessfulEvent());
                                        EventBus.getDefault().post(new GetUserProfileEvent(user));
                                    }
                                });
                            }
                        } catch (twitter4j.TwitterException e) {
                            e.printStackTrace();
                            socialNetworkInterface.onException(e);
                        }
                    }
                }).start();
            }
        }
    }

    private void saveConnectedSettings(boolean isTwitterConnected) {
        // Read-modify-write of the stored Settings, so other saved fields keep their values.
        Settings settings = SettingsController.getSettings(context);
        settings.setIsTwitterConnected(isTwitterConnected);
        SettingsController.saveSettings(context, settings);
    }

    /**
     * Post feed to twitter.
     */
    public void publish(final String feed, final OnTwitterUpdateStatusListener onTwitterUpdateStatusListener) {
        // Posts a text-only status on a new thread. The listener is called on that worker thread,
        // not through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    User twitterUser = UserController.getTwitterData(context);
                    // The pair comes from the stored user on every call, because logout sets the
                    // client token to null and the in-memory token may be absent.
                    twitter.setOAuthAccessToken(new AccessToken(twitterUser.getTwitterAccessToken(),
                            twitterUser.getTwitterAccessTokenSecret()));

                    Status status = twitter.updateStatus(feed);
                    onTwitterUpdateStatusListener.onSuccess(status);
                } catch (twitter4j.TwitterException e) {
                    e.printStackTrace();
                    // Passes only twitter4j's API error text, which can be null when the failure
                    // is not an API error reply.
                    onTwitterUpdateStatusListener.onFail(e.getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Post feed to twitter.
     */
    public void publish(final String message, final File[] file, final OnTwitterUpdateStatusListener onTwitterUpdateStatusListener) {
        // Same flow as the text-only publish, plus one attached file. This variant does not print
        // the stack trace on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    User twitterUser = UserController.getTwitterData(context);
                    twitter.setOAuthAccessToken(new AccessToken(twitterUser.getTwitterAccessToken(),
                            twitterUser.getTwitterAccessTokenSecret()));

                    StatusUpdate status = new StatusUpdate(message);
                    // Only the first array element is attached. Further files are ignored, and an
                    // empty array throws before anything is posted.
                    status.setMedia(file[0]);
                    Status response = twitter.updateStatus(status);
                    onTwitterUpdateStatusListener.onSuccess(response);
                } catch (twitter4j.TwitterException e) {
                    onTwitterUpdateStatusListener.onFail(e.getErrorMessage());
                }
            }
        }).start();
    }

    /**
     * Downloads the image at getProfilePic and posts it with getPostText as one status, on a new
     * thread. The listener is called on that worker thread.
     */
    public void publish(final TaskData feedUpdate, final OnTwitterUpdateStatusListener onTwitterUpdateStatusListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL url = new URL(feedUpdate.getProfilePic());
                    // If the connection cannot be opened, the IOException goes to the outer catch
                    // and nothing is posted or closed.
                    InputStream is = new BufferedInputStream(url.openConnection().getInputStream());
                    try {
                        StatusUpdate statusUpdate = new StatusUpdate(feedUpdate.getPostText());

                        // twitter4j reads the stream while updateStatus runs, so the stream is
                        // closed only in the finally block after the post.
                        statusUpdate.setMedia("image", is);

                        User twitterUser = UserController.getTwitterData(context);
                        twitter.setOAuthAccessToken(new AccessToken(twitterUser.getTwitterAccessToken(),
                                twitterUser.getTwitterAccessTokenSecret()));
                        Status status = twitter.updateStatus(statusUpdate);
                        onTwitterUpdateStatusListener.onSuccess(status);
                    } finally {
                        try {
                            is.close();
                        } catch (IOException closeException) {
                            // A close failure is only printed, so it does not replace the post's
                            // outcome.
                            closeException.printStackTrace();
                        }
                    }
                } catch (twitter4j.TwitterException | IOException e) {
                    // Later checks take priority. A TwitterException with message "x" and API
                    // error text "Status is a duplicate." reports the latter, and with neither
                    // value the fallback text is used.
                    String message = "Something seems to have gone wrong. Please try again.";

                    if (e.getMessage() != null) {
                        message = e.getMessage();
                    }

                    if (e instanceof twitter4j.TwitterException && ((twitter4j.TwitterException)e).getErrorMessage() != null) {
                        message = ((twitter4j.TwitterException)e).getErrorMessage();
                    }

                    e.printStackTrace();

                    onTwitterUpdateStatusListener.onFail(message);
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and blocks on the network. Returns null when there is no stored
     * Twitter user or its token or secret is null. Otherwise it returns the retweet status. id
     * must be a decimal number, because Long.valueOf throws NumberFormatException for any other
     * text.
     */
    public Status retweet(String id) throws twitter4j.TwitterException, IllegalStateException {
        Status status = null;
        User twitterUser = UserController.getTwitterData(context);

        if (twitter == null) {
            twitter = factory.getInstance();
        }

        if (twitterUser != null &&
                twitterUser.getTwitterAccessToken() != null &&
                twitterUser.getTwitterAccessTokenSecret() != null) {
            twitter.setOAuthAccessToken(new AccessToken(twitterUser.getTwitterAccessToken(),
                    twitterUser.getTwitterAccessTokenSecret()));

            status = twitter.retweetStatus(Long.valueOf(id));
        }

        return status;
    }
}
