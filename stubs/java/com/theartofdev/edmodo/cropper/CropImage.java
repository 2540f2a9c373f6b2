// Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper, in the fork the
// app uses, which adds a grid of cells to tap). It builds the intent for CropImageActivity and
// carries its result: the image Uri and the indices of the tapped cells.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code of a crop that failed; the result's getError() tells why. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "guidelines";
    static final String EXTRA_ASPECT_X = "aspectRatioX";
    static final String EXTRA_ASPECT_Y = "aspectRatioY";
    static final String EXTRA_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String EXTRA_COLUMNS = "columns";
    static final String EXTRA_ROWS = "rows";
    static final String EXTRA_ALLOW_CROP = "allowCrop";

    private CropImage() {
    }

    /** Starts a builder for cropping the image at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        private ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /** The grid drawn over the crop window, and tapped cell by cell when cropping is off. */
        public ActivityBuilder setColumnsRows(int columns, int rows) {
            intent.putExtra(EXTRA_COLUMNS, columns);
            intent.putExtra(EXTRA_ROWS, rows);
            return this;
        }

        /**
         * With true (the default) the user picks the crop window. With false the image is shown
         * whole and the user taps grid cells; the result then carries the same image Uri.
         */
        public ActivityBuilder setAllowCrop(boolean allowCrop) {
            intent.putExtra(EXTRA_ALLOW_CROP, allowCrop);
            return this;
        }

        /** Opens CropImageActivity; the result comes to fragment.onActivityResult. */
        public void start(Context context, Fragment fragment) {
            intent.setClass(context, CropImageActivity.class);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult implements Parcelable {
        private final Uri uri;
        private final Exception error;
        private final ArrayList<Integer> clickedRectsIndices;

        ActivityResult(Uri uri, Exception error, ArrayList<Integer> clickedRectsIndices) {
            this.uri = uri;
            this.error = error;
            this.clickedRectsIndices = clickedRectsIndices;
        }

        /** The cropped image, or the shown image when cropping was off. */
        public Uri getUri() {
            return uri;
        }

        /** Null on success. */
        public Exception getError() {
            return error;
        }

        /** Tapped cells in ascending order, counted row by row from 0 at the top left. */
        public ArrayList<Integer> getClickedRectsIndices() {
            return clickedRectsIndices;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
            dest.writeList(clickedRectsIndices);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public ActivityResult createFromParcel(Parcel in) {
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                Exception error = (Exception) in.readSerializable();
                ArrayList<Integer> indices = in.readArrayList(Integer.class.getClassLoader());
                return new ActivityResult(uri, error, indices);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
