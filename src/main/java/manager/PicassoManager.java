/*
 * Lazily builds and hands out one shared Picasso image loader bound to the application instance,
 * with an LRU memory cache sized from that context. Once built, every later call returns the same
 * instance.
 */
package manager;

import android.net.Uri;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.solnovel.SolnoVelApp;

import utils.CoreUtils;

public class PicassoManager {
    /**
     * Passed to loggingEnabled, so Picasso's internal request logging stays off while this is
     * false.
     */
    private static final boolean DEBUG_LOGS = false;
    private static Picasso picassoInstance;

    public static Picasso getInstance() {
        // Built on the first call only, so the application instance must already exist by then.
        if (picassoInstance == null) {
            // instantiate picasso (and debug mode if it is needed)
            picassoInstance = new Picasso.Builder(SolnoVelApp.getInstance())
                    .memoryCache(new LruCache(SolnoVelApp.getInstance()))
                    .loggingEnabled(DEBUG_LOGS).listener(new Picasso.Listener() {

                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            // Failed loads are not rethrown; only the exception message is logged
                            // under the "image" tag.
                            CoreUtils.printLog("image",exception.getMessage());
                        }
                    }).build();
        }

        return picassoInstance;
    }
}
