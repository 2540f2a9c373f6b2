/*
 * Carries out an Instagram OAuth authorization-code login and reads recent media. login loads the
 * authorize page into a WebView. The caller then passes the redirected URL to onLogin, which takes
 * the code from it, POSTs it to the token endpoint on a worker thread and parses the JSON into a
 * User. On the handler's thread that User is saved through UserController and handed to onLogin.
 * recentMedia uses the stored id and token to fetch the three newest items for a listener. One
 * instance per process keeps the first Context it was given.
 */
package Controllers;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;

import interfaces.OnInstagramRecentMediaListener;
import interfaces.SocialNetworkInterface;

import java.io.IOException;
import java.lang.reflect.Type;

import javax.net.ssl.HttpsURLConnection;

import models.InstagramRecentMedia;
import models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramController {

	private static InstagramController instance;
	/**
	 * Instagram's address is a setting: the system property "instagram.baseUrl" (ending in "/").
	 */
	String apiURLString = System.getProperty("instagram.baseUrl", "https://api.instagram.com/");
	/**
	 * The base URL is read when the instance is created, so a property set after that has no
	 * effect on these URLs.
	 */
	String authURLString = apiURLString + "oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://redirect.example&response_type=code&display=touch&scope=likes+comments+relationships";
	String tokenURLString = apiURLString + "oauth/access_token?client_id=YOUR_INSTAGRAM_CLIENT_ID&client_secret=YOUR_INSTAGRAM_CLIENT_SECRET&redirect_uri=http://redirect.example&grant_type=authorization_code";
	private final Context context;
	/**
	 * Bound to the Looper of the thread that first called getInstance; only onLogin's success path
	 * is posted through it.
	 */
	protected Handler handler;

	private InstagramController(Context context) {
		this.context = context;
		handler = new Handler();
	}

	/**
	 * The first caller's Context is kept for the life of the process; later arguments are ignored.
	 */
	public static InstagramController getInstance(Context context) {
		if (instance == null) {
			instance = new InstagramController(context);
		}
		return instance;
	}

	public void logout() {
	}

	public void login(WebView instagramWebView) {
		instagramWebView.loadUrl(authURLString);
	}

	public void onLogin(final SocialNetworkInterface socialNetworkInterface, String url) {
		final String code = url.substring(url.lastIndexOf("=") + 1, url.length());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = getAccessTokenResponse(code);
					// A null response, or one whose token is empty, ends the thread with no
					// callback.
					if (result != null) {
						final User user = parseUser(result);
						if (user != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									UserController.saveInstagramData(context, user);
									socialNetworkInterface.onLogin(user);
								}
							});
						}
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					// Unlike onLogin, onException is called directly on the worker thread.
					socialNetworkInterface.onException(e);
				}
			}
		}).start();
	}

	/**
	 * Returns null when "access_token" is missing or empty; a missing "user" object throws
	 * JSONException even when a token is present.
	 */
	private User parseUser(String resultJson) throws JSONException {
		User user = null;
		JSONObject result = new JSONObject(resultJson);
		String access_token = result.optString("access_token");
		if (!access_token.isEmpty()) {
			user = new User();
			user.setInstagramkAccessToken(access_token);
		}
		JSONObject jsonUser = result.getJSONObject("user");
		if (user != null && jsonUser != null) {
			String id = jsonUser.optString("id");
			String username = jsonUser.optString("username");
			String fullname = jsonUser.optString("full_name");
			String profilePicture = jsonUser.optString("profile_picture");

			user.setInstagramId(id);
			user.setInstagramName(username);
			user.setName(fullname);
			// The username is stored both as the Instagram name and as the social user name, while
			// full_name becomes the general name.
			user.setSocialUserName(username);
			user.setInstagramProfileImage(profilePicture);
			user.setUserType(User.UserType.INSTAGRAM);
		}
		return user;
	}

	/**
	 * Sends the code as a form-encoded POST body and returns the raw response text for parseUser.
	 */
	private String getAccessTokenResponse(String code) throws IOException {
		HttpsURLConnection urlConnection = ConnectionController.openConnection(tokenURLString,
				HttpMethod.POST);

		String params = "client_id=YOUR_INSTAGRAM_CLIENT_ID&client_secret=YOUR_INSTAGRAM_CLIENT_SECRET&grant_type=authorization_code&redirect_uri=http://redirect.example&code="
				+ code;

		ConnectionController.writeRequestParams(urlConnection, params);

		return ConnectionController.getResponse(urlConnection);
	}

	public void recentMedia(final User user, final OnInstagramRecentMediaListener listener)
			throws IOException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// count=3 asks only for the three most recent items.
					final String url = apiURLString + "v1/users/" + user.getInstagramId() + "/media/recent/?access_token="
							+ user.getInstagramkAccessToken() + "&count=3";
					HttpsURLConnection urlConnection = ConnectionController.openConnection(url,
							HttpMethod.GET);

					String response = ConnectionController.getResponse(urlConnection);

					Type type = new TypeToken<InstagramRecentMedia>() {
					}.getType();
					Gson gson = new Gson();

					final InstagramRecentMedia result = (InstagramRecentMedia) gson.fromJson(
							response, type);

					// The listener is called on the worker thread, both here and in onException.
					listener.onFinished(result);
				} catch (IOException e) {
					e.printStackTrace();
					listener.onException(e);
				}
			}
		}).start();

	}

	/**
	 * True only when stored Instagram data exists and its access token is non-null and non-empty.
	 */
	public boolean isLoggedIn(Context applicationContext) {
		return UserController.getInstagramData(applicationContext) != null
				&& UserController.getInstagramData(applicationContext).getInstagramkAccessToken() != null
				&& !UserController.getInstagramData(applicationContext).getInstagramkAccessToken().isEmpty();
	}

}
