/*
 * Shows one image, taken from the "ImageUrl" argument, in a zoomable TouchImageView built in code
 * rather than inflated, and sends a local "dialog_expand" broadcast on the first tap. When the
 * arguments set ViewPhotosDialog.IS_BITMAP to true, the image arrives through a Target that places
 * the bitmap and only logs failure and preparation; otherwise the loader fills the view directly.
 */
package ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import manager.PicassoManager;

import ui.custom.TouchImageView;
import ui.dialogs.ViewPhotosDialog;

import utils.CoreUtils;

public class ViewPhotosFragment extends Fragment {

    TouchImageView imageView;
    Target targetSelectedImage;
    private boolean isBitmap;
    /**
     * A field rather than a local, so once it turns false a rebuilt view of the same fragment
     * instance sends no further broadcast.
     */
    private boolean isFirstClick = true;

    public ViewPhotosFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        imageView = new TouchImageView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without the key, isBitmap keeps its earlier value, false on a fresh instance, so the
        // image loads straight into the view.
        if (args != null && args.containsKey(ViewPhotosDialog.IS_BITMAP))
            isBitmap = args.getBoolean(ViewPhotosDialog.IS_BITMAP);
        // With no "ImageUrl" the view stays empty but is still returned and still answers the
        // first tap.
        if (args != null && args.containsKey("ImageUrl")) {

            if (isBitmap) {
                targetSelectedImage = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        CoreUtils.printLog("picasso", "The image was not obtained");

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                        CoreUtils.printLog("picasso", "Getting ready to get the image");
                    }
                };
                // Picasso holds a Target only weakly, so storing it as the view's tag keeps it
                // alive until the bitmap arrives; the load then reads it back from the tag.
                imageView.setTag(targetSelectedImage);
                PicassoManager.getInstance().load(args.getString("ImageUrl")).into((Target) imageView.getTag());
            } else {
                PicassoManager.getInstance().load(args.getString("ImageUrl")).into(imageView);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFirstClick) {
                    isFirstClick = false;
                    Intent intent = new Intent("dialog_expand");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        return imageView;
    }

}
