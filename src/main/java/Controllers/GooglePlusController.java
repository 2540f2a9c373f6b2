/*
 * Signs a user in through the Google Play services Plus API and turns the signed-in profile into a
 * User. connect stores the email and starts the client. When the client reports a connection,
 * onConnected reads the current Person and a worker thread fetches an OAuth token for that email.
 * Results are posted to the Handler built in the constructor, so building the User, saving
 * settings and the linked account, and the SocialNetworkInterface callbacks run on the thread that
 * created the controller. The Activity is cast to SocialNetworkInterface, so it must implement it.
 */
package Controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import interfaces.SocialNetworkInterface;

import java.io.File;
import java.io.IOException;

import models.ConnectedAccount;
import models.Settings;
import models.User;

public class GooglePlusController implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

	/**
	 * Used both for connection-failure resolution and for the consent screen of a recoverable auth
	 * error, so the Activity's onActivityResult sees both under this one code.
	 */
	public static final int GOOGLE_PLUS_REQUEST_CODE = 2000;
	public static final int GOOGLE_PLUS_SHARE_REQUEST_CODE = 4000;

	GoogleApiClient googleApiClient;
	private Activity activity;
	private String email;
	private Handler handler;

	/**
	 * The Handler takes the calling thread's Looper, so the controller has to be built on a thread
	 * that has one, normally the main thread.
	 */
	public GooglePlusController(Activity activity) {
		googleApiClient = new GoogleApiClient.Builder(activity).addApi(Plus.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
				.addScope(new Scope("https://www.googleapis.com/auth/plus.me")).build();
		this.activity = activity;
		handler = new Handler();
	}

	/**
	 * The email must be stored before connecting, because onConnected reads it once the client is
	 * up.
	 */
	public void connect(String email) {
		this.email = email;
		googleApiClient.connect();
	}

	public void login() {
	}

	public void disconnect() {
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle paramBundle) {
		getGooglePlusUserProfile(email);
	}

	@Override
	public void onConnectionSuspended(int paramInt) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.v("", "");
		// A failure with a resolution is handed to the Activity, which gets the result under
		// GOOGLE_PLUS_REQUEST_CODE; without one, nothing further happens here.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, GOOGLE_PLUS_REQUEST_CODE);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution intent cannot be sent, the client simply tries to connect
				// again.
				googleApiClient.connect();
			}
		}
	}

	public void share(String shareText, File file) throws IOException, ActivityNotFoundException {
		try {
			Intent shareIntent = new PlusShare.Builder(activity).setText(shareText)
					.addStream(Uri.fromFile(file)).setType("image/*").getIntent();
			activity.startActivityForResult(shareIntent, GOOGLE_PLUS_SHARE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			throw e;
		}
	}

	public void getGooglePlusUserProfile(final String email) {
		// Read on the calling thread before the worker starts; a null Person later means no
		// callback is made at all.
		final Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// GoogleAuthUtil takes "oauth2:" followed by space-separated scopes; this list
					// also asks for profile email access.
					String scopes = "oauth2:https://www.googleapis.com/auth/plus.login"
							+ " https://www.googleapis.com/auth/plus.profile.emails.read";
					// getToken blocks on the network, which is why this runs on a separate thread.
					final String accessToken = GoogleAuthUtil.getToken(activity, email, scopes);

					// If either the person or the token is missing, neither onLogin nor
					// onException is called.
					if (person != null && accessToken != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								final User user = new User();
								user.setSocialAccessToken(accessToken);
								user.setSocialId(person.getId());
								user.setEmail(email);
								user.setUserType(User.UserType.GOOGLE_PLUS);
								// A gender value of 1 becomes "Female" and 0 becomes "Male"; any
								// other value leaves gender unset.
								if (person.getGender() == 1) {
									user.setGender("Female");
								} else if (person.getGender() == 0) {
									user.setGender("Male");
								}
								if (person.getBirthday() != null) {
									user.setBirthday(person.getBirthday());
								}
								// Raises the size parameter of the image URL, e.g.
								// "...photo.jpg?sz=50" becomes "...photo.jpg?sz=250"; a URL
								// without "sz=50" is kept as it is.
								user.setPicture(person.getImage().getUrl().replace("sz=50", "sz=250"));
								// Prefers the display name and falls back to the formatted full
								// name.
								if (person.getDisplayName() != null) {
									user.setSocialUserName(person.getDisplayName());
								} else {
									user.setSocialUserName(person.getName().getFormatted());
								}

								// The connected flag is saved before the linked account is stored
								// and before onLogin runs.
								saveConnectedSettings(true);

								ConnectedAccount account = new ConnectedAccount();
								account.setId(user.getSocialId());
								account.setName(user.getSocialUserName());
								account.setType("3");
								account.setToken(accessToken);
								UserController.saveLinkedAccount(activity, account);
								
								SocialNetworkInterface socialNetworkInterface = (SocialNetworkInterface) activity;
								socialNetworkInterface.onLogin(user);
							}
						});
					}
				} catch (UserRecoverableAuthException userRecoverableException) {
					// The consent screen is started from the worker thread; this run makes no
					// onLogin call, so sign-in has to be retried after the user returns.
					activity.startActivityForResult(userRecoverableException.getIntent(), GOOGLE_PLUS_REQUEST_CODE);
					userRecoverableException.printStackTrace();
				} catch (final IOException | GoogleAuthException e) {
					e.printStackTrace();
					// The caller hears of the failure on the main thread, as it hears of a login.
					handler.post(new Runnable() {
						@Override
						public void run() {
							((SocialNetworkInterface) activity).onException(e);
						}
					});
				}
			}
		}).start();
	}

	private void saveConnectedSettings(boolean isGooglePlusConnected) {
		Settings settings = SettingsController.getSettings(activity);
		settings.setIsGooglePlusConnected(isGooglePlusConnected);
		SettingsController.saveSettings(activity, settings);
	}

	@Override
	public void onResult(People.LoadPeopleResult arg0) {

	}

	/**
	 * True only once the client is fully connected, not while a connection is still in progress.
	 */
	public boolean isConnected() {
		return googleApiClient.isConnected() && !googleApiClient.isConnecting();
	}
}
