// Stand-in for org.sufficientlysecure.htmltextview.HtmlHttpImageGetter (html-textview library): it
// downloads each <img> source in the background and shows it in the TextView once loaded.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * getDrawable hands back an empty placeholder at once and starts one AsyncTask per image. The task
 * holds the TextView only weakly, decodes the bitmap and scales it in the background, then on the
 * main thread copies its bounds into the placeholder and sets the text again. A failed download
 * leaves the placeholder empty.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        this.container = textView;
    }

    /** Returns an empty placeholder at once; the download fills it and re-lays out the text. */
    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();
        new ImageGetterAsyncTask(urlDrawable, container).execute(source);
        return urlDrawable;
    }

    private static class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        private final UrlDrawable urlDrawable;
        private final WeakReference<TextView> containerReference;

        ImageGetterAsyncTask(UrlDrawable urlDrawable, TextView container) {
            this.urlDrawable = urlDrawable;
            this.containerReference = new WeakReference<>(container);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            TextView container = containerReference.get();
            if (container == null) {
                return null;
            }
            try {
                InputStream is = new URL(params[0]).openStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap == null) {
                        return null;
                    }
                    Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
                    // Images wider than the text area are scaled down to fit it.
                    int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                    float scale = maxWidth > 0 && bitmap.getWidth() > maxWidth ? (float) maxWidth / bitmap.getWidth() : 1f;
                    drawable.setBounds(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                    return drawable;
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            TextView container = containerReference.get();
            if (result == null || container == null) {
                return;
            }
            urlDrawable.setBounds(result.getBounds());
            urlDrawable.drawable = result;
            // Setting the same text again makes the TextView measure the loaded image.
            container.setText(container.getText());
        }
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
