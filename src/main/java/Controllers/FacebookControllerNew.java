/*
 * Wraps the Facebook SDK to log a user in, load their profile, and publish links, photos and
 * videos. Results go out as EventBus events rather than return values. Each login method starts
 * the SDK login screen from the stored activity and registers a callback on a fresh
 * CallbackManager, so the hosting activity has to forward its results through onActivityResult. A
 * successful login stores the token and user id in the "facebook" preferences and loads the
 * profile, which saves the user and the connected setting. Each publish method first stores its
 * arguments in fields. It then either publishes right away or requests publish_actions and replays
 * the publish from those fields.
 */
package Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import eventbus.event.FacebookExceptionEvent;
import eventbus.event.FacebookLoginCancleEvent;
import eventbus.event.GetUserProfileEvent;
import eventbus.event.LoginSuccessfulEvent;
import eventbus.event.PublishSuccessfulEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import models.Settings;
import models.User;
import models.facebbokdata.Permission;
import models.facebbokdata.Person;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CoreUtils;

public class FacebookControllerNew {
    /**
     * Shared instance that getInstance returns. The constructor also overwrites it, so the most
     * recently constructed controller is the shared one.
     */
    private static FacebookControllerNew instance = null;
    /**
     * Activity used to start login screens, read SharedPreferences and load settings. Callbacks
     * that run later read it too, so setActivity changes which activity they use.
     */
    private Activity activity;
    /**
     * These six fields hold the last arguments passed to a publish method. The callback in
     * requestPublishActionPermissionAndPublish reads them to replay the call once publish_actions
     * is granted, and every new publish call overwrites them.
     */
    Bitmap bitmapFile;
    File fileItem;
    String title;
    String caption;
    String hashtag;
    String link;
    LoginManager loginManager;
    /**
     * Every login or permission request replaces this with a new manager, so onActivityResult
     * forwards results only to the latest one.
     */
    CallbackManager callbackManager;
    Bundle dataParam;
    private boolean isPublish;
    Person.PersonLoader peopleObject;
    /**
     * Friends loader reached only through getSpotterFacebookFriends and setSpotterFacebookFriends;
     * nothing else in this class reads or writes it.
     */
    Person.PersonLoader people;

    /**
     * Type tag carried by PublishSuccessfulEvent and used to choose the replay in
     * requestPublishActionPermissionAndPublish; PHOTO and VIDEO play the same role.
     */
    public static final String LINK = "link";

    public static final String PHOTO = "photo";

    public static final String VIDEO = "video";
    public FacebookControllerNew(Activity activity) {
        this.activity = activity;
        // getInstance is static, so calling it through the still-null field is a static call and
        // does not throw.
        loginManager = loginManager.getInstance();
        instance=this;
    }

    /**
     * When a controller already exists, this returns it and ignores the argument; call setActivity
     * to bind it to a new screen.
     */
    public static FacebookControllerNew getInstance(Activity activity) {

        if (instance == null) {
            instance = new FacebookControllerNew(activity);
        }

        return instance;
    }
    /**
     * Returns the text after the last dot, so "/sdcard/clip.mp4" gives "mp4". With no dot,
     * lastIndexOf gives -1 and the substring starts at 0, so "clip" gives "clip". A null name
     * throws NullPointerException.
     */
    public static String getFileExt(final String fileName){
        return fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
    }
    /**
     * Set current view as activity, to show dailog and get the result of
     * activity
     *
     * @param activity
     */
    public FacebookControllerNew setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Login to facebook
     */
    public void login() {

        // Static accessor called through the field; it returns the SDK-wide login manager.
        LoginManager loginManagerRead = loginManager.getInstance();

        // Starts the login screen. The result comes back through the hosting activity's
        // onActivityResult, which must be forwarded to onActivityResult here.
        loginManagerRead.logInWithReadPermissions(
                activity,
                Arrays.asList("user_friends", "email", "public_profile", "user_photos", "user_friends")
        );

        // The callback is registered after the login screen starts. This order works because the
        // result is only delivered when the activity forwards it to this manager.
        callbackManager = CallbackManager.Factory.create();
        loginManagerRead.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken().toString();
                String userId = loginResult.getAccessToken().getUserId();
                // commit writes synchronously, so isLogin sees the token as soon as this returns.
                SharedPreferences.Editor editor = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit();
                editor.putString("accesstoken", accessToken);
                editor.putString("userid", userId);
                editor.commit();
                // login() posts no success event itself; subscribers hear of success only when
                // getProfile finishes parsing the profile.
                getProfile();
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported with the same event type that the share callbacks
                // use for a cancelled share.
                EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));

            }

            @Override
            public void onError(FacebookException e) {
                EventBus.getDefault().post(new FacebookExceptionEvent(e));
            }
        });
    }

    /**
     * Same flow as login, but with permissions chosen by the caller and using the field's manager.
     * It also posts LoginSuccessfulEvent at once, before the profile request completes, so a
     * successful profile load posts a second one.
     */
    public void loginWithNewReadPermission(ArrayList<String> loginPermissions){

        loginManager.logInWithReadPermissions(
                activity,
                loginPermissions
        );

        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                String accessToken = loginResult.getAccessToken().getToken().toString();
                String userId = loginResult.getAccessToken().getUserId();
                SharedPreferences.Editor editor = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit();
                editor.putString("accesstoken", accessToken);
                editor.putString("userid", userId);
                editor.commit();
                getProfile();
                EventBus.getDefault().post(new LoginSuccessfulEvent());
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));


            }

            @Override
            public void onError(FacebookException e) {
                EventBus.getDefault().post(new FacebookExceptionEvent(e));

            }
        });
    }
    /**
     * Clears only the SDK session and leaves the stored "facebook" token in place. isLogin still
     * returns false afterwards because it also requires the SDK's current token.
     */
    public void logout() {
        loginManager.logOut();
    }

    /**
     * get the facebook profile
     */
    public void getProfile() {

         // Posts LoginSuccessfulEvent and then GetUserProfileEvent only when parsing succeeds. Any
         // exception, including a null response object, posts a FacebookExceptionEvent instead.
         GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                // The code below reads response.getJSONObject() rather than the jsonObject
                // argument.
                CoreUtils.printLog("profile",response.getRawResponse());
                JSONObject object=response.getJSONObject();
                User user=new User();
                try{
                    // Each optional field is copied only when present, so a missing email or
                    // birthday leaves that User field unset instead of throwing.
                    if(object.has("name")){
                        user.setName(object.getString("name"));
                    }
                    if(object.has("email")){
                    user.setEmail(object.getString("email"));
                    }
                    user.setSocialAccessToken(AccessToken.getCurrentAccessToken().getToken());
                    user.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                    if(object.has("id")){
                        user.setSocialId(object.getString("id"));}
                    if(object.has("gender")){
                        user.setGender(object.getString("gender"));}
                    if(object.has("birthday")){
                        user.setBirthday(object.getString("birthday"));
                    }
                    if(object.has("picture")){
                        // The picture URL sits under picture.data.url because the request asks for
                        // picture.type(large).
                        user.setFacebookProfileImage(object.getJSONObject("picture").getJSONObject("data").getString("url"));
                    }
                    if(object.has("name")){
                        user.setSocialUserName(object.getString("name"));
                    }
                    user.setUserType(User.UserType.FACEBOOK);
                    // getExpires returns a Date, so the expiry is stored in Date's default
                    // toString text.
                    user.setSocialAccessTokenExpiry(AccessToken.getCurrentAccessToken().getExpires().toString());

                        // Settings and user data are saved before the events are posted, so
                        // subscribers that read stored data see the new values.
                        saveConnectedSettings(true);
                        UserController.saveFacebookData(activity, user, AccessToken.getCurrentAccessToken().getToken());
                    EventBus.getDefault().post(new LoginSuccessfulEvent());EventBus.getDefault().post(new GetUserProfileEvent(user));
                }catch(Exception e){
                    EventBus.getDefault().post(new FacebookExceptionEvent(new FacebookException(e)));
                }
            }
        });

        Bundle parameters = new Bundle();
        // A listed field the user has not granted is simply absent from the response, which the
        // has checks above allow for.
        parameters.putString("fields", "id,name,email,link,gender,birthday,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * return true if logined and false if not
     */
    public boolean isLogin() {
        // Requires both the token stored by a login callback and a live SDK token; an empty stored
        // string counts as logged out.
        String token=activity.getSharedPreferences("facebook",Context.MODE_PRIVATE).getString("accesstoken",null);
        return (token!=null && !token.isEmpty() && AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * get list of spotter facebook friends
     */
    public Person.PersonLoader getSpotterFacebookFriends(){
        return people;
    }

    /**
     * Set list of spotter facebook friends
     */
    public void setSpotterFacebookFriends(Person.PersonLoader data){
        people = data;
    }

    /**
     * Post the link with the hashtag as message to the user's feed
     *
     * @param hashtag
     * @param link    link
     */
    public void shareLink(String hashtag, String link) {
        // Arguments are stored first so a permission grant can replay this call. When the user is
        // not logged in, only login runs, and its callback loads the profile without resuming the
        // share, so nothing is posted until shareLink is called again.
        isPublish=true;
        this.hashtag = hashtag;
        this.link = link;
        if (!isLogin()) {
            login();
        } else {

            if (isPermissionAllowed("publish_actions")) {
                isPublish=false;
                // If the hashtag or the link is null, nothing is sent and no event is posted.
                if (hashtag != null && link != null) {

                    Bundle params = new Bundle();
                    params.putString("message", hashtag);
                    params.putString("link", link);
                    // Posts straight to the feed through the Graph API and sends the hashtag as
                    // the message text. publishLink instead goes through ShareApi.
                    GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            if (graphResponse != null && graphResponse.getJSONObject() != null && graphResponse.getJSONObject().has("id")) {

                                try {
                                    // The new post id is wrapped in Sharer.Result so subscribers
                                    // get the same event shape that ShareApi results produce.
                                    EventBus.getDefault().post(new PublishSuccessfulEvent(new Sharer.Result(graphResponse.getJSONObject().getString("id")), LINK));
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    if (graphResponse != null && graphResponse.getError() != null) {
                                        // The request error object itself is posted, so
                                        // subscribers must listen for that type rather than
                                        // FacebookExceptionEvent.
                                        EventBus.getDefault().post(graphResponse.getError());
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                    graphRequest.executeAsync();
                }

            } else {
                requestPublishActionPermissionAndPublish(LINK);

            }

        }
    }

    /**
     * Publish photo on facebook if there is no permission for publish then it
     * will request for publish action and publish capture photo in the bitmap
     *
     * @param bitmap Capture photo in bitmap format
     * @param caption
     */
    public void publishPhoto(Bitmap bitmap, String caption) {
        isPublish=true;
        this.bitmapFile = bitmap;
        this.caption = caption;
        if (!isLogin()) {
            login();
        } else {
            if (isPermissionAllowed("publish_actions")) {
                isPublish=false;
                if (bitmapFile != null) {
                    // The caption may be null.
                    SharePhoto image = new SharePhoto.Builder().setBitmap(bitmapFile).setCaption(caption).setUserGenerated(true).build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(image).build();
                    // ShareApi.share posts directly without a share dialog, which is why
                    // publish_actions is checked before this call.
                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            EventBus.getDefault().post(new PublishSuccessfulEvent(result, PHOTO));
                        }

                        @Override
                        public void onCancel() {
                            EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));
                        }

                        @Override
                        public void onError(FacebookException e) {
                            EventBus.getDefault().post(new FacebookExceptionEvent(e));
                        }
                    });

                }
            } else {
                requestPublishActionPermissionAndPublish(PHOTO);
            }

        }
    }

    /**
     * Fetches the id and privacy fields of a published object by its id.
     */
    private void getPostPrivacy(String publishId) {
        Bundle mParams = new Bundle();
        mParams.putString("fields", "id,privacy");

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + publishId,
                mParams,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // getJSONObject("privacy") throws JSONException when the key is
                            // missing, and the catch below handles it, so a response without
                            // privacy ends there.
                            if (response != null && response.getJSONObject() != null && response.getJSONObject().getJSONObject("privacy") != null) {

                                String privacySetting = response.getJSONObject().getJSONObject("privacy").getString("value");

                                if (!TextUtils.isEmpty(privacySetting)) {
                                    // A "SELF" value and any other value both end the callback
                                    // without storing or posting anything.
                                    if (privacySetting.equalsIgnoreCase("SELF")) {
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }

                    }
                }
        ).executeAsync();
    }

    /**
     * Upload Video on facebook if there is no permission for publish then it
     * will request for publish action and publish capture video
     *
     * @param videoFile
     * @param title
     * @param caption
     */
    public void uploadVideo(File videoFile, String title, String caption) {
        isPublish=true;
        this.fileItem = videoFile;
        this.title = title;
        this.caption = caption;
        if (!isLogin()) {
            login();
        } else {
            if (isPermissionAllowed("publish_actions")) {
                isPublish=false;
                if (fileItem != null) {
                    // The whole file is read into memory. A read failure is posted as a
                    // FacebookExceptionEvent and nothing is uploaded.
                    byte[] data = null;

                    try {
                        data = readBytes(fileItem.getPath());
                    } catch (Exception e) {
                        EventBus.getDefault().post(new FacebookExceptionEvent(new FacebookException(e)));
                        return;
                    }
                    Bundle params = new Bundle();
                    // The attachment key is built from the extension: for "/x/clip.mp4" the bytes
                    // go under "video.mp4", and "source" names that same key. Only the caption is
                    // sent, as description; the title is stored only for a replay.
                    params.putByteArray("video."+getFileExt(fileItem.getPath()), data);
                    params.putString("source", "video."+getFileExt(fileItem.getPath()));
                    params.putString("description", caption);
                    GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/videos", params, HttpMethod.POST, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            if (graphResponse != null && graphResponse.getJSONObject() != null && graphResponse.getJSONObject().has("id")) {

                                try {
                                    EventBus.getDefault().post(new PublishSuccessfulEvent(new Sharer.Result(graphResponse.getJSONObject().getString("id")), VIDEO));
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    if (graphResponse != null && graphResponse.getError() != null) {
                                        EventBus.getDefault().post(graphResponse.getError());
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                    graphRequest.executeAsync();
                }
            } else {
                // Once permission is granted, the replay calls uploadVideo again with the stored
                // file, title and caption.
                requestPublishActionPermissionAndPublish(VIDEO);
            }

        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1, and the finally block closes the stream even
     * when a read throws. A missing path throws FileNotFoundException from the constructor, before
     * the loop starts.
     */
    public byte[] readBytes(String path) throws IOException {
        InputStream inputStream = new FileInputStream(path);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Video publish on facebook if there is no permission for publish then it
     * will request for publish action and publish capture video
     *
     * @param videoFile
     * @param title
     * @param caption
     */

    public void publishVideo(File videoFile, String title, String caption) {
        // Shares through ShareApi using the file's local URI instead of uploading bytes. When
        // permission must be requested, the VIDEO replay goes through uploadVideo, not back into
        // this method.
        isPublish=true;
        this.fileItem = videoFile;
        this.title = title;
        this.caption = caption;
        if (!isLogin()) {
            login();
        } else {
            if (isPermissionAllowed("publish_actions")) {
                isPublish=false;
                if (fileItem != null) {
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(fileItem))
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setContentTitle(title)
                            .setContentDescription(caption)
                            .setVideo(video)
                            .build();
                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            EventBus.getDefault().post(new PublishSuccessfulEvent(result, VIDEO));
                        }

                        @Override
                        public void onCancel() {
                            EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));
                        }

                        @Override
                        public void onError(FacebookException e) {
                            EventBus.getDefault().post(new FacebookExceptionEvent(e));
                        }
                    });
                }
            } else {
                requestPublishActionPermissionAndPublish(VIDEO);

            }

        }
    }

    /**
     * Share the link with the hashtag through the share API
     *
     * @param hashtag
     * @param link    link
     */
    public void publishLink(String hashtag, String link) {
        // When permission must be requested, the LINK replay calls shareLink, so that path posts
        // to the feed rather than through ShareApi.
        isPublish=true;
        this.hashtag = hashtag;
        this.link = link;
        if (!isLogin()) {
            login();
        } else {

            if (isPermissionAllowed("publish_actions")) {
                isPublish=false;
                if (hashtag != null && link != null) {
                    // Attaches the hashtag as a ShareHashtag, whereas shareLink sends it as
                    // message text.
                    ShareHashtag sharedhashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))
                            .setShareHashtag(sharedhashtag)
                            .build();

                    ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            EventBus.getDefault().post(new PublishSuccessfulEvent(result, LINK));
                        }

                        @Override
                        public void onCancel() {
                            EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));
                        }

                        @Override
                        public void onError(FacebookException e) {
                            EventBus.getDefault().post(new FacebookExceptionEvent(e));
                        }
                    });
                }

            } else {
                requestPublishActionPermissionAndPublish(LINK);

            }

        }
    }


    /**
     * Check permission is allowed or not
     *
     * @param permission
     */
    public boolean isPermissionAllowed(String permission) {
        // Compares case-insensitively against the permissions granted to the current token; with
        // no token the answer is false.
        if (AccessToken.getCurrentAccessToken() != null) {
            Set<String> grantedPermissions = AccessToken.getCurrentAccessToken()
                    .getPermissions();

            for (String string : grantedPermissions) {
                if (string.equalsIgnoreCase(permission)) {
                    return true;
                }
            }
            return false;

        } else {
            return false;
        }
    }

    /**
     * Requests publish_actions for a pending publish and, on success, replays the publish matching
     * type from the stored fields.
     */
    public void requestPublishActionPermissionAndPublish(String type) {
        LoginManager loginManagerPublish = loginManager.getInstance();
        // When user_photos is missing, a read login and a publish login start back to back, before
        // the callback below is registered.
        if(!isPermissionAllowed(Permission.USER_PHOTOS.getValue())){
            loginManagerPublish.logInWithReadPermissions(activity, Arrays.asList("user_photos"));
            loginManagerPublish.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        }else{
            loginManagerPublish.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        }
        callbackManager= CallbackManager.Factory.create();
        loginManagerPublish.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                 // A switch on a String compares with equals. A type matching none of the three
                 // cases does nothing, and a null type throws NullPointerException. The replay
                 // reads the stored fields, so a publish call made in between changes what gets
                 // posted.
                 switch (type){
                     case PHOTO:
                         publishPhoto(bitmapFile, caption);
                         break;
                     case VIDEO:
                         uploadVideo(fileItem, title, caption);
                         break;
                     case LINK:
                         shareLink(hashtag, link);
                         break;
                 }
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));
            }

            @Override
            public void onError(FacebookException e) {
                EventBus.getDefault().post(new FacebookExceptionEvent(e));
            }
        });

    }

    /**
     * Requests the same permissions with no pending publish. On success it stores the token and
     * posts LoginSuccessfulEvent, without loading the profile.
     */
    public void requestPublishActionPermission() {
        LoginManager loginManager = this.loginManager.getInstance();

            // Here callbackManager is created before the login starts, the reverse of the order
            // used in the other login methods.
            callbackManager = CallbackManager.Factory.create();

        if(!isPermissionAllowed(Permission.USER_PHOTOS.getValue())){
            loginManager.logInWithReadPermissions(activity, Arrays.asList("user_photos"));
            loginManager.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        }else{
            loginManager.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
        }
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken().toString();
                String userId = loginResult.getAccessToken().getUserId();
                SharedPreferences.Editor editor = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit();
                editor.putString("accesstoken", accessToken);
                editor.putString("userid", userId);
                editor.commit();
                EventBus.getDefault().post(new LoginSuccessfulEvent());
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new FacebookLoginCancleEvent("cancle"));
            }

            @Override
            public void onError(FacebookException error) {
                EventBus.getDefault().post(new FacebookExceptionEvent(error));
            }
        });

    }

    /**
     * Loads the stored Settings, changes only the Facebook-connected flag, and saves them back
     * through SettingsController.
     */
    private void saveConnectedSettings(boolean isConnected) {
        Settings settings = SettingsController.getSettings(activity);
        settings.setIsFacebookConnected(isConnected);
        SettingsController.saveSettings(activity, settings);
    }

    /**
     * The hosting activity must call this from its own onActivityResult, or no login callback ever
     * runs. Before any login, callbackManager is null and the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
