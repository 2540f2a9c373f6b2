package social;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;

import com.facebook.GraphRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Where the real SDKs meet what this JVM is not: the Facebook SDK's connection as Android's own
 * HttpURLConnection takes it, the phone's gallery, and the Google token that Play services would
 * hand out.
 */
public final class Edges {
    /** The Google account token Play services hands out (GoogleAuthUtil.getToken). */
    public static String googleToken;

    private Edges() {
    }

    /**
     * The SDK asks every connection for chunked streaming: Android's HttpURLConnection leaves that
     * out for a GET, the JDK's refuses the GET, so it is left out here.
     */
    @Implements(value = GraphRequest.class, isInAndroidSdk = false)
    public static class GraphConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK");
            return connection;
        }
    }

    /**
     * The gallery takes a photo (MediaStore.Images.Media.insertImage): the framework decodes it
     * with ImageDecoder, which needs native graphics, so the gallery's answer is given here.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            return new File(imagePath).exists() ? "content://media/external/images/media/1" : null;
        }
    }

    /** GoogleAuthUtil.getToken: Play services is not on this device, so the token is given here. */
    @Implements(className = "com.google.android.gms.auth.zzd", isInAndroidSdk = false)
    public static class GoogleToken {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws IOException {
            if (googleToken == null) {
                throw new IOException("no token");
            }
            return googleToken;
        }
    }
}
