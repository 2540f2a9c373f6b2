/*
 * Wraps the app's user-account server calls and the device-side storage of the signed-in user.
 * Each network method builds a URL with Urls.formatUrl, opens a connection through
 * ConnectionController, optionally writes a key=value&key=value body built by private helpers, and
 * parses the reply with Gson into an HttpResponse. On any exception the method instead returns an
 * HttpResponse whose result is "error" and whose data is null, after logging through
 * LoggingController. The preference methods read and write three private SharedPreferences files,
 * "User", "Settings" and "LinkedAccountsPrefs", whose key names must match between each save and
 * load pair. A static User field holds the user set by login or setUser, while a lazily created
 * singleton carries a UserSettings object.
 */
package Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpMethod;
import http.HttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import models.ConnectedAccount;
import models.LoginResponse;
import models.NearbyNotificationsResponse;
import models.Privacy;
import models.RequestParams;
import models.Terms;
import models.User;
import models.User.UserType;
import models.UserSettings;
import models.VerifyGeoLocationCountryResponse;

import utils.CoreUtils;
import utils.Urls;

//* Name : UserController
//* Description : this class perform all user related tasks
public class UserController  extends BaseController{
	

	/**
	 * Single shared instance, created lazily by getInstance and then kept for the life of the
	 * class.
	 */
	private static UserController instance;
	
	/**
	 * Static, so one User is shared by all callers independently of the singleton; login stores
	 * its argument here and getUser() returns it, null until it is first set.
	 */
	private static User user;
	
	/**
	 * Per-instance settings object; it starts as the new UserSettings made by the constructor and
	 * changes only through setUserSettings.
	 */
	private UserSettings userSettings;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private UserController(){
		userSettings=new UserSettings();
	}
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static UserController getInstance(){
		if(instance==null){
			instance=new UserController();
		}
		return instance;
	}
	
	//Method to logout the user
	public static HttpResponse<LoginResponse> signout(RequestParams requestParams){
		
		// Logs out with a GET that has no body; the caller's access token, endpoint, id and start
		// are all handed to Urls.formatUrl.
		HttpResponse<LoginResponse> loginHttpResponse;
		try {
			// Urls.latitude and Urls.longitude are shared static values, and every request in this
			// class except verifyGeoLocationCountry passes them to formatUrl.
			String url=Urls.formatUrl(requestParams.getApiKey(),Urls.latitude, Urls.longitude,requestParams.getEndPoint(),requestParams.getId(),requestParams.getAccessToken(),requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.GET);
			
			Gson gson=gsonBuilder.create();
			
			String response=ConnectionController.getResponse(httpsURLConnection);
			
			// Endpoint and raw reply are written to the verbose log before parsing, so a reply
			// that then fails in Gson is still visible there.
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			// The anonymous TypeToken subclass keeps the generic argument LoginResponse at
			// runtime, which Gson needs to build the typed data object inside HttpResponse instead
			// of a plain map.
			Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
		
			loginHttpResponse=gson.fromJson(response, type);
			
		} catch (Exception e) {
			
			// Only exceptions with a message are forwarded; the endpoint of the caller's
			// RequestParams is overwritten with "save_log" first, so a caller that reuses the same
			// object afterwards holds that endpoint.
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			// The fallback lets callers test getResult() for "error" instead of catching
			// exceptions; its data is null.
			loginHttpResponse=new HttpResponse<LoginResponse>();
			loginHttpResponse.setResult("error");
			loginHttpResponse.setData(null);
		}
		
		
		
		return loginHttpResponse;
	}
	
	// method to call the API with required parameters for logging in the user
		public static HttpResponse<LoginResponse> login(RequestParams requestParams,User user){
		
			HttpResponse<LoginResponse> loginHttpResponse;
			String urlParameters;
			
			try {
			
				// start is used as a flag here: -1 becomes 500 and any other value becomes 0, so
				// 20 becomes 0. The rewritten value is what formatUrl receives and what the
				// caller's object keeps afterwards.
				if(requestParams.getStart()==-1){
					requestParams.setStart(500);
				}else{
					requestParams.setStart(0);
				}
				
				// Unlike the other calls, the access-token argument is the fixed string "0"
				// instead of requestParams.getAccessToken().
				String url=Urls.formatUrl(requestParams.getApiKey(),Urls.latitude, Urls.longitude,requestParams.getEndPoint(),requestParams.getId(),"0",requestParams.getStart());
				
				HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
				
				// The body depends on the User's type; formatLoginParams gives the exact field
				// order.
				urlParameters=formatLoginParams(user);
				
				ConnectionController.writeRequestParams(httpsURLConnection, urlParameters);
				
				// The static user is set after the body is written and before the reply is read.
				// If reading or parsing then fails, it has still changed; if opening or writing
				// throws, it stays as it was.
				setUser(user);
				
				Gson gson=gsonBuilder.create();
				
				String response=ConnectionController.getResponse(httpsURLConnection);
			
				Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
				Log.v("SolnoVel",response);
				
				// Unlike signout and signup, the login reply is not passed to
				// CoreUtils.sendDataToCrashlytics.
				Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
			
				loginHttpResponse=gson.fromJson(response, type);
				
			} catch (Exception e) {
				if(e.getMessage()!=null){
					requestParams.setEndPoint("save_log");
					LoggingController.saveLog(requestParams, e.getMessage());
				}
				
				
				
				e.printStackTrace();
				
				loginHttpResponse=new HttpResponse<LoginResponse>();
				loginHttpResponse.setResult("error");
				loginHttpResponse.setData(null);
			}
			
			
			
			return loginHttpResponse;
		
	}
	
	// method to format the login params according to server requirement
	private static String formatLoginParams(User user){
		
		// Builds the login body as key=value pairs joined by '&', with the social fields first
		// when the type has them.
		StringBuilder stringBuilder;
		// Numeric login_type sent to the server: FACEBOOK 1, TWITTER 2, GOOGLE_PLUS 3, EMAIL 0.
		// Any other type, such as INSTAGRAM, keeps the default 0 and writes no social fields.
		int loginType=0;
		
		stringBuilder=new StringBuilder();
		
		if(user.getUserType()==UserType.FACEBOOK){
			loginType=1;
			formatSocialParams(user, stringBuilder);
		}else if(user.getUserType()==UserType.TWITTER){
			loginType=2;
			formatSocialParams(user, stringBuilder);
		}
		else if(user.getUserType()==UserType.GOOGLE_PLUS){
			loginType=3;
			formatSocialParams(user, stringBuilder);
		}
		else if(user.getUserType()==UserType.EMAIL){
			loginType=0;
		}
		
		// appends additional params according to login type and social type provided
		if(user.getUserType()!=UserType.EMAIL){
			// formatSocialParams ends without a separator, so one '&' is added before login_type
			// for every non-EMAIL type; for a type outside the four handled ones the body
			// therefore begins with "&login_type=0".
			stringBuilder.append("&");
		}
			stringBuilder.append("login_type").append("=").append(loginType);
		
		if(user.getEmail()!=null && !user.getEmail().isEmpty()){
			stringBuilder.append("&").append("email").append("=").append(encode(user.getEmail()));		
		}
	
		if(user.getUserType()==UserType.EMAIL){
			stringBuilder.append("&").append("password").append("=").append(encode(user.getPassword()))
			.append("&").append("first_name").append("=").append(encode(user.getFirstName()))
			.append("&").append("last_name").append("=").append(encode(user.getLastName()));
		}
		// force and merge are always appended as the getters return them, without encode.
		stringBuilder.append("&").append("force").append("=").append(user.getForce());
		stringBuilder.append("&").append("merge").append("=").append(user.getMerge());
		
		// referral_code is added only when it is non-null and is not passed through encode.
		if(user.getReferralCode()!=null){
			stringBuilder.append("&").append("referral_code").append("=").append(user.getReferralCode());
		}
		
		return stringBuilder.toString();
		
	}
	
	/**
	 * Writes the social fields with no leading or trailing '&', and the caller adds the next
	 * separator. For TWITTER the output is
	 * social_user_id=ID&social_access_token=TOK&social_user_name=NAME&social_access_token_secret=SEC,
	 * then expiry, gender and dob when present, then &picture=URL. Only social_user_name and
	 * picture go through encode, so a null name or picture is sent as the text "null".
	 */
	private static void formatSocialParams(User user,StringBuilder stringBuilder){
		
		stringBuilder.append("social_user_id").append("=").append(user.getSocialId()).append("&")
					 .append("social_access_token").append("=").append(user.getSocialAccessToken()).append("&")
					 .append("social_user_name").append("=").append(encode(user.getSocialUserName()));
		if(user.getUserType()==UserType.TWITTER){
			stringBuilder.append("&").append("social_access_token_secret").append("=")
			  .append(user.getTwitterAccessTokenSecret());
		}
		// Expiry, gender and dob are each optional and are added only when non-null.
		if(user.getSocialAccessTokenExpiry()!=null){
			stringBuilder.append("&").append("social_access_token_expiry").append("=").append(user.getSocialAccessTokenExpiry());
		}
		if(user.getGender()!=null){
			stringBuilder.append("&").append("gender").append("=").append(user.getGender());
		}
		if(user.getBirthday()!=null){
			stringBuilder.append("&").append("dob").append("=").append(user.getBirthday());
		}
		stringBuilder.append("&").append("picture").append("=").append(encode(user.getPicture()));
	}
	
	
	//Method to register the user
	public static HttpResponse<LoginResponse> signup(RequestParams requestParams,User user){
		
		
	
		// Registration posts the fields from formatSignupParams using the caller's access token.
		// Unlike login, it leaves the static user untouched.
		HttpResponse<LoginResponse> signupHttpResponse;
		
		try {
			
			String url=Urls.formatUrl(requestParams.getApiKey(),Urls.latitude, Urls.longitude,requestParams.getEndPoint(),requestParams.getId(),requestParams.getAccessToken(),requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
			
			String formattedUrlParams=formatSignupParams(user);
			
			ConnectionController.writeRequestParams(httpsURLConnection, formattedUrlParams);
			
			Gson gson=gsonBuilder.create();
			
			String response=ConnectionController.getResponse(httpsURLConnection);
			
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			
			Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
		
			signupHttpResponse=gson.fromJson(response, type);
		} catch (Exception e) {
			
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			signupHttpResponse=new HttpResponse<LoginResponse>();
			signupHttpResponse.setResult("error");
			signupHttpResponse.setData(null);
		}
		
		
		return signupHttpResponse;
		
	}
	
	/**
	 * Always writes first_name, last_name, email and password in that order, each encoded, so a
	 * null field arrives as "null". referral_code follows only when non-null and is not encoded,
	 * for example first_name=FIRST&last_name=LAST&email=a%40b.c&password=p%26q.
	 */
	private static String formatSignupParams(User user) {
		
		StringBuilder stringBuilder=new StringBuilder();
		
		stringBuilder.append("first_name").append("=").append(encode(user.getFirstName())).append("&")
		.append("last_name").append("=").append(encode(user.getLastName())).append("&")
		.append("email").append("=").append(encode(user.getEmail())).append("&")
		.append("password").append("=").append(encode(user.getPassword()));
		
		if(user.getReferralCode()!=null){
			stringBuilder.append("&").append("referral_code").append("=").append(user.getReferralCode());
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * UTF-8 form encoding through URLEncoder, so "a b@c" becomes "a+b%40c". String.valueOf first
	 * turns null into the four letters "null". The catch returns the unencoded text.
	 */
	private static String encode(String value){
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	// Preference crud method
	
	public static String getUserEmail(Context context){
		
		// Reads the "email" key of the private "User" file, the same key that saveUser and
		// saveUserEmail write; returns null if it was never saved.
		SharedPreferences preferences= context.getSharedPreferences("User", Context.MODE_PRIVATE);
		
		return preferences.getString("email", null);
		
	}
	
	/**
	 * A null or empty argument leaves any stored email untouched, and commit still runs
	 * synchronously even when nothing changed.
	 */
	public static void saveUserEmail(Context context,String email){
		
		SharedPreferences sharedPreferences=context.getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		
		if(!TextUtils.isEmpty(email)){
			editor.putString("email", email);;
		}
	
		
		editor.commit();
	}
	
	/**
	 * Rebuilds the signed-in user from the "User" file written by saveUser. Key names, including
	 * the capitalised "Birthday", "Name" and "UserType", must stay identical on both sides.
	 */
	public static User getUser(Context context){
		
		// A new User is returned on every path, so with no stored "UserType" the caller gets an
		// empty User rather than null.
		User user=new User();
		
		
		SharedPreferences preferences= context.getSharedPreferences("User", Context.MODE_PRIVATE);
		
		
		String accessToken=preferences.getString("access_token", null);
		String birthday=preferences.getString("Birthday", null);
		String userId=preferences.getString("user_id", null);
		String email=preferences.getString("email", null);
		String phoneNo=preferences.getString("phoneNo", null);
		String name=preferences.getString("Name", null);
		String firstName=preferences.getString("first_name", null);
		String gender = preferences.getString("gender", null);
		String lastName=preferences.getString("last_name", null);
		String password=preferences.getString("password", null);
		String picture=preferences.getString("picture", null);
		String referralCode=preferences.getString("referral_code", null);
		String socialUserName=preferences.getString("social_user_name", null);
		String socialAccessToken=preferences.getString("social_access_token", null);

		// The "social_access_token_secret" key holds what saveUser takes from
		// getTwitterAccessTokenSecret, so it is restored through setTwitterAccessTokenSecret.
		String socialAccessTokenSecret=preferences.getString("social_access_token_secret", null);
		String socialId=preferences.getString("social_user_id", null);
		String socialAccessTokenExpiry=preferences.getString("social_access_token_expiry", null);
	
		
		String userType=preferences.getString("UserType", null);
		
		
		
		UserType userTypeEnum;
		
		// Fields are copied only when UserType was stored. UserType.valueOf expects the exact
		// constant name that saveUser writes with name(); any other text throws
		// IllegalArgumentException.
		if(userType!=null){
			userTypeEnum=UserType.valueOf(userType);
		
			user.setAccessToken(accessToken);
			user.setUserId(userId);
			user.setTwitterAccessTokenSecret(socialAccessTokenSecret);
			user.setUserType(userTypeEnum);
			
			user.setPicture(picture);
			user.setPassword(password);
			user.setName(name);
			user.setFirstName(firstName);
			user.setEmail(email);
			user.setPhoneNo(phoneNo);
			user.setBirthday(birthday);
			user.setGender(gender);
			user.setSocialAccessToken(socialAccessToken);
			user.setSocialUserName(socialUserName);
			user.setSocialId(socialId);
			user.setReferralCode(referralCode);
			user.setLastName(lastName);
			user.setSocialAccessTokenExpiry(socialAccessTokenExpiry);
			
		}
		

		return user;
	}
	
	/**
	 * Wipes the "User", "Settings" and "LinkedAccountsPrefs" files and the cache directory,
	 * keeping only the "AppLanguage" setting. The result is the synchronous commit result of the
	 * "User" file alone.
	 */
	public static boolean removeUser(Context context){
		
		SharedPreferences preferences= context.getSharedPreferences("User", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor=preferences.edit();
		
		SharedPreferences preferencesSetting = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		Editor settingsEditor = preferencesSetting.edit();
		
		// The language must be read before clear() below or it would be lost; "en" is used when
		// none was saved.
		String lang = preferencesSetting.getString("AppLanguage","en");
		
		SharedPreferences preferencesLinkedAccounts = context.getSharedPreferences("LinkedAccountsPrefs", Context.MODE_PRIVATE);
		Editor linkedAccountsEditor = preferencesLinkedAccounts.edit();
		
		// On an Editor, clear() empties what the file held before this edit, while puts made later
		// on the same editor survive. That is why AppLanguage can be put back after clearing.
		editor.clear();
		settingsEditor.clear();
		linkedAccountsEditor.clear();
		
		// apply() writes asynchronously; the second apply on settingsEditor then carries only the
		// restored AppLanguage.
		linkedAccountsEditor.apply();
		
		settingsEditor.apply();
		
		settingsEditor.putString("AppLanguage",lang);
		settingsEditor.apply();
		
		// commit() blocks until the "User" file is written, and the cache is deleted only after
		// that.
		boolean isRemoved=editor.commit();
		deleteCache(context);
		
		return isRemoved;
		
	}
	/**
	 * Deletes the app cache directory recursively; any exception is swallowed so removeUser still
	 * returns its commit result.
	 */
	private static void deleteCache(Context context) {
	    try {
	        File dir = context.getCacheDir();
	        if (dir != null && dir.isDirectory()) {
	            deleteDir(dir);
	        }
	    } catch (Exception e) { }
	}

	/**
	 * Depth-first: children are deleted before their parent because File.delete() fails on a
	 * non-empty directory, and the first failure stops the walk and returns false. The top
	 * directory itself is deleted last.
	 */
	private static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	/**
	 * Stores the user for a later getUser(Context) and marks the matching network flag in
	 * "Settings". Email, Name, user_id and phoneNo are written only when non-empty, so an update
	 * that lacks them keeps the old values.
	 */
	public static boolean saveUser(Context context,User user){
		
		SharedPreferences preferences= context.getSharedPreferences("User", Context.MODE_PRIVATE);
		
		SharedPreferences settingsPreferences= context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		
		Editor editor=preferences.edit();
		
		Editor settingsEditor = settingsPreferences.edit();
		
		// All other keys are overwritten every time. On Android, putString with null removes the
		// key, so a null field clears what was stored.
		editor.putString("access_token", user.getAccessToken());
		editor.putString("Birthday", user.getBirthday());
		
		if(!TextUtils.isEmpty(user.getEmail())){
			editor.putString("email", user.getEmail());;
		}
	
		if(!TextUtils.isEmpty(user.getName())){
			editor.putString("Name", user.getName());
		}
		
		
		
		if(!TextUtils.isEmpty(user.getUserId())){
			editor.putString("user_id", user.getUserId());
		}
	
		if(!TextUtils.isEmpty(user.getPhoneNo())){
			editor.putString("phoneNo", user.getPhoneNo());
		}
	
		
		editor.putString("first_name", user.getFirstName());
		editor.putString("gender", user.getGender());
		editor.putString("last_name", user.getLastName());
		// password is removed instead of stored, so getUser(Context) reads null for it after this
		// call.
		editor.remove("password");
		editor.putString("picture", user.getPicture());
		editor.putString("referral_code", user.getReferralCode());
		editor.putString("social_user_name", user.getSocialUserName());
		editor.putString("social_access_token", user.getSocialAccessToken());
		editor.putString("social_access_token_secret", user.getTwitterAccessTokenSecret());
		editor.putString("social_user_id", user.getSocialId());
		editor.putString("social_access_token_expiry", user.getSocialAccessTokenExpiry());
		// getUserType() must not be null here because name() is called on it; the stored name is
		// what getUser(Context) passes to UserType.valueOf.
		editor.putString("UserType", user.getUserType().name());
		
		
		
		
		// Exactly one flag is set to true for the four listed types, and none is ever cleared
		// here, so flags from earlier logins remain. EMAIL sets no flag.
		if(user.getUserType()==UserType.GOOGLE_PLUS){
			
			settingsEditor.putBoolean("googleConnected", true);
		}
		else if(user.getUserType()==UserType.TWITTER){
			
			
			settingsEditor.putBoolean("twitterConnected", true);
		}else if(user.getUserType()==UserType.FACEBOOK){
			

			settingsEditor.putBoolean("facebookConnected", true);
			
		}
		
		else if(user.getUserType()==UserType.INSTAGRAM){
			

			settingsEditor.putBoolean("instagramConnected", true);
			
		}
		
		// Settings are committed before the user file, and the return value reflects only the user
		// file.
		settingsEditor.commit();
		
		
		return editor.commit();
	}
	
	/**
	 * Empties "User" and "Settings" with synchronous commits. Unlike removeUser, it keeps
	 * LinkedAccountsPrefs and the cache and does not preserve AppLanguage.
	 */
	public static void clearUser(Context context){
		SharedPreferences preferences= context.getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences settingsPreferences= context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		Editor settingsEditor = settingsPreferences.edit();
		Editor editor=preferences.edit();
		editor.clear();
		settingsEditor.clear();
		editor.commit();
		settingsEditor.commit();
	}
	
	public UserSettings restoreUserSettings(Context context) {
		return null;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public void setUserSettings(UserSettings userSettings) {
		this.userSettings = userSettings;
	}

	/**
	 * Returns the static user set by login or setUser, null before either; it does not read
	 * preferences, unlike getUser(Context).
	 */
	public static User getUser() {
		return user;
	}

	public static void setUser(User user) {
		UserController.user = user;
	}
	
	// Method to send request to server for forgot password
	public static HttpResponse<LoginResponse> forgotPassword(RequestParams requestParams,User user){
		
		// Posts only the encoded email, for example email=a%40b.c; every other User field is
		// ignored.
		HttpResponse<LoginResponse> forgotHttpResponse;
		
		try {
			
			String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
			
			String urlParams="email="+encode(user.getEmail());
			
		
			
			ConnectionController.writeRequestParams(httpsURLConnection, urlParams);
			
			Gson gson=gsonBuilder.create();
			
			String response=ConnectionController.getResponse(httpsURLConnection);
			
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
		
			forgotHttpResponse=gson.fromJson(response, type);
		} catch (Exception e) {
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			forgotHttpResponse=new HttpResponse<LoginResponse>();
			forgotHttpResponse.setResult("error");
			forgotHttpResponse.setData(null);
		}
		
		
		return forgotHttpResponse;
	}
	
	

	//method to verify the password code recieved by the user
	public static HttpResponse<LoginResponse> verifyPasswordCode(RequestParams requestParams,User user){
		
		// password_code and user_id are concatenated as they are, without encode, for example
		// password_code=1234&user_id=42; a null value is sent as "null".
		HttpResponse<LoginResponse> verifyPasswordCodeHttpResponse;
		
		try {
			
			String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude, requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
			
			String urlParams="password_code="+user.getPasswordCode()+"&user_id="+user.getUserId();
			

			ConnectionController.writeRequestParams(httpsURLConnection, urlParams);
			
			Gson gson=gsonBuilder.create();
			
			String response=ConnectionController.getResponse(httpsURLConnection);
			
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
		
			verifyPasswordCodeHttpResponse=gson.fromJson(response, type);
		} catch (Exception e) {
			
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			verifyPasswordCodeHttpResponse=new HttpResponse<LoginResponse>();
			verifyPasswordCodeHttpResponse.setResult("error");
			verifyPasswordCodeHttpResponse.setData(null);
		}
		
		
		return verifyPasswordCodeHttpResponse;
	}
	
	
	// Method for updating user password
		public static HttpResponse<LoginResponse> updatePassword(RequestParams requestParams,User user){
			
			HttpResponse<LoginResponse> updatePasswordHttpResponse;
			
			try {
				
				String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
				
				HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
				
				// Only new_password goes through encode; password_code and user_id are sent raw,
				// as in verifyPasswordCode.
				String urlParams="new_password="+encode(user.getPassword())+"&"+
								 "password_code="+user.getPasswordCode()+"&user_id="+user.getUserId();
				
				
				ConnectionController.writeRequestParams(httpsURLConnection, urlParams);
				
				Gson gson=gsonBuilder.create();
				
				String response=ConnectionController.getResponse(httpsURLConnection);
				
				Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
				Log.v("SolnoVel",response);
				CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
				Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
			
				updatePasswordHttpResponse=gson.fromJson(response, type);
			} catch (Exception e) {
				
				if(e.getMessage()!=null){
					requestParams.setEndPoint("save_log");
					LoggingController.saveLog(requestParams, e.getMessage());
				}
				
				e.printStackTrace();
				updatePasswordHttpResponse=new HttpResponse<LoginResponse>();
				updatePasswordHttpResponse.setResult("error");
				updatePasswordHttpResponse.setData(null);
			}
			
			
			return updatePasswordHttpResponse;
		}
		
	//method for notifying the user
	public static HttpResponse<LoginResponse> notifyMe(RequestParams requestParams,User user){
		
		// Sends the same request as confirmEmail; the two differ only by the endpoint the caller
		// puts in requestParams.
		return getNotifyMeOrConfirmEmailResponse(requestParams, user);
	}
	
	//method for confirming the user email address
	public static HttpResponse<LoginResponse> confirmEmail(RequestParams requestParams,User user){
		
		return getNotifyMeOrConfirmEmailResponse(requestParams, user);
	}
	
	/**
	 * Shared POST for notifyMe and confirmEmail, with the body email=<encoded email> and the same
	 * "error" fallback as the other calls.
	 */
	private static HttpResponse<LoginResponse> getNotifyMeOrConfirmEmailResponse(RequestParams requestParams,User user){
		
		HttpResponse<LoginResponse> notifyMeOrConfirmEmailResponse;
		
		try {
			
			String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.POST);
			
			String urlParams="email="+encode(user.getEmail());

			
			ConnectionController.writeRequestParams(httpsURLConnection, urlParams);
			

			String response=ConnectionController.getResponse(httpsURLConnection);
			
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			Type type=new TypeToken<HttpResponse<LoginResponse>>() {}.getType();
		
			// A new Gson is built from the inherited gsonBuilder on each call, as in the other
			// methods.
			notifyMeOrConfirmEmailResponse=gsonBuilder.create().fromJson(response, type);
		} catch (Exception e) {
			
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			notifyMeOrConfirmEmailResponse=new HttpResponse<LoginResponse>();
			notifyMeOrConfirmEmailResponse.setResult("error");
			notifyMeOrConfirmEmailResponse.setData(null);
		}
		
		
		return notifyMeOrConfirmEmailResponse;
	}
	
	
public static HttpResponse<Terms> getTerms(RequestParams requestParams){
		
		HttpResponse<Terms> termsResponse;
		
		try {
			
			// A GET with no body whose reply data is parsed as Terms; otherwise it follows the
			// same flow as signout.
			String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
			
			HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.GET);
			
			
			String response=ConnectionController.getResponse(httpsURLConnection);
			
			Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
			Log.v("SolnoVel",response);
			CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
			Type type=new TypeToken<HttpResponse<Terms>>() {}.getType();
		
			termsResponse=gsonBuilder.create().fromJson(response, type);
		} catch (Exception e) {
			
			if(e.getMessage()!=null){
				requestParams.setEndPoint("save_log");
				LoggingController.saveLog(requestParams, e.getMessage());
			}
			
			e.printStackTrace();
			termsResponse=new HttpResponse<Terms>();
			termsResponse.setResult("error");
			termsResponse.setData(null);
		}
		
		
		return termsResponse;
	}
	

public static HttpResponse<Privacy> getPrivacyPolicy(RequestParams requestParams){
	
	HttpResponse<Privacy> privacyResponse;
	
	try {
		
		// Same flow as getTerms, with Privacy as the data type.
		String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
		
		HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.GET);
		
		
		String response=ConnectionController.getResponse(httpsURLConnection);
		
		Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
		Log.v("SolnoVel",response);
		CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
		Type type=new TypeToken<HttpResponse<Privacy>>() {}.getType();
	
		privacyResponse=gsonBuilder.create().fromJson(response, type);
	} catch (Exception e) {
		
		if(e.getMessage()!=null){
			requestParams.setEndPoint("save_log");
			LoggingController.saveLog(requestParams, e.getMessage());
		}
		
		e.printStackTrace();
		privacyResponse=new HttpResponse<Privacy>();
		privacyResponse.setResult("error");
		privacyResponse.setData(null);
	}
	
	
	return privacyResponse;
}


//Method to save the twitter information in Shared Preference(LinkedAccountsPrefs)

public static void saveTwitterData(Context context, User user) {
	
	// Stores the Twitter keys in "LinkedAccountsPrefs". ScreenName is taken from
	// getSocialUserName, and getTwitterData reads it back through setTwitterScreenName.
	SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor=sp.edit();
	
	editor.putString("twitter_access_token",user.getTwitterAccessToken());
	editor.putString("twitter_access_token_secret",user.getTwitterAccessTokenSecret());
	editor.putString("ScreenName",user.getSocialUserName());
	editor.putString("ProfileImage",user.getTwitterProfileImage());
	editor.putString("TwitterEmail",user.getTwitterEmail());
	// commit() writes synchronously, unlike saveInstagramData, which uses apply().
	editor.commit();
	
}

//Method to get the twitter information from Shared Preference(LinkedAccountsPrefs)
public static User getTwitterData(Context context) {
	
	// Returns null unless twitter_access_token is stored; saveTwitterData and saveLinkedAccount
	// with type "2" write it.
	User user = null;
	SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	
	if(sp.getString("twitter_access_token", null)!=null){
		user = new User();
	
		user.setTwitterAccessToken(sp.getString("twitter_access_token", null));
		user.setTwitterAccessTokenSecret(sp.getString("twitter_access_token_secret", null));
		user.setTwitterScreenName(sp.getString("ScreenName", null));
		user.setTwitterProfileImage(sp.getString("ProfileImage", null));
		user.setTwitterEmail(sp.getString("TwitterEmail",null));
		user.setTwitterScreenName(sp.getString("ScreenName", null));
	}

	return user;
	
}

//Method to save the Facebook information in Shared Preference(LinkedAccountsPrefs)

public static void saveFacebookData(Context context, User facebookProfile ,String accessToken) {
	
	SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor=sp.edit();
	
	// The token comes from the separate accessToken argument, not from the User. Because putString
	// with null removes the key, getFacebookData returns null afterwards if this token was null.
	editor.putString("facebook_access_token",accessToken);
	editor.putString("FacebookName",facebookProfile.getName());
	editor.putString("FacebookProfileImage",facebookProfile.getFacebookProfileImage());
	editor.putString("FacebookId",facebookProfile.getFacebookId());

	editor.commit();
	
}

//Method to save Instagram information in Shared Preference(LinkedAccountsPrefs)
public static void saveInstagramData(Context context, User user) {

    SharedPreferences sp = context.getSharedPreferences("LinkedAccountsPrefs", Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = sp.edit();

    editor.putString("INSTAGRAM_ACCESS_TOKEN", user.getInstagramkAccessToken());
    editor.putString("INSTAGRAM_NAME", user.getInstagramName());
    editor.putString("INSTAGRAM_PROFILE_IMAGE", user.getInstagramProfileImage());
    editor.putString("INSTAGRAM_ID", user.getInstagramId());

    // apply() returns before the write reaches disk, but reads through the same SharedPreferences
    // object see the new values at once.
    editor.apply();
}


//Method to get Instagram information from Shared Preference
public static User getInstagramData(Context context) {

    // Returns null unless INSTAGRAM_ACCESS_TOKEN is stored; saveInstagramData and
    // saveLinkedAccount with type "4" write it.
    User user = null;
    SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);

    if(sp.getString("INSTAGRAM_ACCESS_TOKEN", null)!=null){
        user = new User();

        user.setInstagramkAccessToken(sp.getString("INSTAGRAM_ACCESS_TOKEN", null));
        user.setInstagramName(sp.getString("INSTAGRAM_NAME", null));
        user.setInstagramId(sp.getString("INSTAGRAM_ID", null));
        user.setInstagramProfileImage(sp.getString("INSTAGRAM_PROFILE_IMAGE", null));

    }

    return user;

}


//Method to get the Facebook information from Shared Preference(LinkedAccountsPrefs)

public static User getFacebookData(Context context) {
	
	// Returns null unless facebook_access_token is stored. FacebookName, which saveFacebookData
	// writes from getName, is restored through setFacebookName.
	User user = null;
	SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	
	if(sp.getString("facebook_access_token", null)!=null){
		user = new User();
	
		user.setFacebookAccessToken(sp.getString("facebook_access_token", null));
		user.setFacebookName(sp.getString("FacebookName", null));
		user.setFacebookId(sp.getString("FacebookId", null));
		user.setFacebookProfileImage(sp.getString("FacebookProfileImage", null));
	}

	return user;
	
}


//Method to get the GooglePlus information from Shared Preference(LinkedAccountsPrefs)

public static User getGooglePlusData(Context context) {
	
	// saveLinkedAccount with type "3" writes these keys. The values go into the general setters
	// setAccessToken, setName, setSocialId and setSocialImage.
	User user = null;
	SharedPreferences sp=context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	
	if(sp.getString("google_plus_access_token", null)!=null){
		user = new User();
	
		user.setAccessToken(sp.getString("google_plus_access_token", null));
		user.setName(sp.getString("GooglePlusName", null));
		user.setSocialId(sp.getString("GooglePlusId", null));
		user.setSocialImage(sp.getString("GooglePlusProfileImage", null));
	}

	return user;
	
}

/**
 * Copies a linked account into "LinkedAccountsPrefs" keyed by its type string: "1" FACEBOOK, "2"
 * TWITTER and "3" GOOGLE_PLUS, matching the login_type numbers in formatLoginParams, plus "4" for
 * the Instagram keys. Putting the literal first in equals lets a null type fall through without an
 * exception.
 */
public static void saveLinkedAccount(Context context,ConnectedAccount connectedAccount){
	SharedPreferences sp = context.getSharedPreferences("LinkedAccountsPrefs",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sp.edit();
	
	// Twitter Linked Account
	if("2".equals(connectedAccount.getType())){
		// For type "2", only the token and secret are stored; ScreenName, ProfileImage and
		// TwitterEmail stay as saveTwitterData left them.
		editor.putString("twitter_access_token",connectedAccount.getToken());
		editor.putString("twitter_access_token_secret",connectedAccount.getSecret());
	}
	
	// Facebook Linked Account
	else if("1".equals(connectedAccount.getType())){
		editor.putString("facebook_access_token",connectedAccount.getToken());
	}
	
	// Google Plus Linked Account
	else if("3".equals(connectedAccount.getType())){
		editor.putString("GooglePlusName",connectedAccount.getName());
		editor.putString("google_plus_access_token",connectedAccount.getToken());
		editor.putString("GooglePlusId",connectedAccount.getId());
		editor.putString("GooglePlusProfileImage",connectedAccount.getImage());
		
	}

		// INSTAGRAM Linked Account
	else if("4".equals(connectedAccount.getType())){
		editor.putString("INSTAGRAM_ID", connectedAccount.getId());
		editor.putString("INSTAGRAM_ACCESS_TOKEN",connectedAccount.getToken());
		editor.putString("INSTAGRAM_NAME",connectedAccount.getName());
		editor.putString("INSTAGRAM_PROFILE_IMAGE",connectedAccount.getImage());

	}
	// social_user_id is written for every type, including unknown ones. This is the
	// linked-accounts file, separate from the "User" file where saveUser writes the same key name.
	editor.putString("social_user_id",connectedAccount.getId());
	
	editor.commit();

}

public static HttpResponse<NearbyNotificationsResponse> getNearbyNotification(RequestParams requestParams){
	
	HttpResponse<NearbyNotificationsResponse> nearbyNotificationResponse;
	
	try {
		
		// A GET for nearby notifications; its reply goes to
		// CoreUtils.sendNearbyNotificationsDataToCrashlytics instead of the sendDataToCrashlytics
		// used by the other methods.
		String url=Urls.formatUrl(requestParams.getApiKey(), Urls.latitude, Urls.longitude,requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
		
		HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.GET);
		
		
		String response=ConnectionController.getResponse(httpsURLConnection);
		
		Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
		Log.v("SolnoVel",response);
		
		CoreUtils.sendNearbyNotificationsDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
		
		Type type=new TypeToken<HttpResponse<NearbyNotificationsResponse>>() {}.getType();
	
		nearbyNotificationResponse=gsonBuilder.create().fromJson(response, type);
	} catch (Exception e) {
		
		if(e.getMessage()!=null){
			requestParams.setEndPoint("save_log");
			LoggingController.saveLog(requestParams, e.getMessage());
		}
		
		e.printStackTrace();
		nearbyNotificationResponse=new HttpResponse<NearbyNotificationsResponse>();
		nearbyNotificationResponse.setResult("error");
		nearbyNotificationResponse.setData(null);
	}
	
	
	return nearbyNotificationResponse;
}

//method to check whether the app is available in the country of the coordinates set on the params
public static HttpResponse<VerifyGeoLocationCountryResponse> verifyGeoLocationCountry(RequestParams requestParams){
	
	HttpResponse<VerifyGeoLocationCountryResponse> verifyGeoLocationCountryResponse;
	
	try {
		
		// Unlike every other request in this class, the coordinates come from requestParams rather
		// than the shared Urls.latitude and Urls.longitude, so the caller chooses the point whose
		// country is checked.
		String url=Urls.formatUrl(requestParams.getApiKey(), requestParams.getLatitude(), requestParams.getLongitude(),requestParams.getEndPoint(), requestParams.getId(), requestParams.getAccessToken(), requestParams.getStart());
		
		HttpsURLConnection httpsURLConnection=ConnectionController.openConnection(url,HttpMethod.GET);
		
		
		String response=ConnectionController.getResponse(httpsURLConnection);
		
		Log.v("SolnoVel",String.valueOf(requestParams.getEndPoint()));
		Log.v("SolnoVel",response);
		CoreUtils.sendDataToCrashlytics(String.valueOf(requestParams.getEndPoint()),"",response);
		Type type=new TypeToken<HttpResponse<VerifyGeoLocationCountryResponse>>() {}.getType();
	
		verifyGeoLocationCountryResponse=gsonBuilder.create().fromJson(response, type);
	} catch (Exception e) {
		
		if(e.getMessage()!=null){
			requestParams.setEndPoint("save_log");
			LoggingController.saveLog(requestParams, e.getMessage());
		}
		
		e.printStackTrace();
		verifyGeoLocationCountryResponse=new HttpResponse<VerifyGeoLocationCountryResponse>();
		verifyGeoLocationCountryResponse.setResult("error");
		verifyGeoLocationCountryResponse.setData(null);
	}
	
	
	return verifyGeoLocationCountryResponse;
}

}
