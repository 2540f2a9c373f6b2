/*
 * Static helpers that callers use without an instance. The dialog helpers are built on
 * MaterialDialog builders, and both OK/Cancel variants share one private builder; the link helpers
 * go through getUrlSpannable, and both bitmap colour helpers go through tintBitmap. Three static
 * fields keep state between calls: the typeface cache that getTypeface fills lazily, the last
 * progress dialog, and the last coach-mark bitmap. That bitmap stays in memory until
 * recycleCoachmarkBackground is called once the coach mark is gone. Helpers that create views,
 * toasts or dialogs have to run on the main thread.
 */
package solnovel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solnovel.R;
import com.solnovel.revamp.view.TextViewExpandableAnimation;

import java.util.EnumMap;
import java.util.Map;

import models.MediaFile;

import ui.dialogs.RateAppDialog;
import ui.dialogs.SaveFileDialog;
import ui.dialogs.WebViewDialog;

import utils.Constants;

/**
 * Shared UI helpers: toasts, snackbars, alert and progress dialogs, fonts, keyboard, links in
 * question texts and the coach-mark background.
 */
public class UIUtils {

    /**
     * The last dialog opened by showProgressDialog, so callers can avoid stacking a second one.
     */
    private static ProgressDialog globalProgressDialog;

    /**
     * The last background drawn by drawCoachmarkGlow, freed by recycleCoachmarkBackground.
     */
    private static Bitmap coachmarkBackground;

    /**
     * Keyed by style, so Typeface.create runs once per style. EnumMap is not synchronized, and the
     * check-then-put in getTypeface assumes a single thread.
     */
    private static final Map<TSTypeface, Typeface> typefaces = new EnumMap<>(TSTypeface.class);

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The int overload takes a string resource id, not a colour or number; an id that is not a
     * resource makes makeText throw Resources.NotFoundException.
     */
    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }

    /**
     * A toast in white text on the colour given as a colour resource (e.g. R.color.green_toast).
     */
    public static void showToast(Context context, String message, int colorResId) {
        TextView textView = new TextView(context);
        // The (int) cast drops any fraction of the float from Utils.dbToPx, and the same value is
        // used on all four sides.
        int padding = (int) Utils.dbToPx(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // getColor resolves an R.color id to an ARGB value, so passing a raw colour value here
        // instead of an id throws Resources.NotFoundException.
        textView.setBackgroundColor(context.getResources().getColor(colorResId));
        textView.setTypeface(getTypeface(context, TSTypeface.NEWS));
        textView.setText(message);

        // A custom view needs a Toast built with new and setView; makeText would use the standard
        // layout and ignore this TextView.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(textView);
        toast.show();
    }

    /**
     * The action only closes the snackbar.
     */
    public static void showSnackBar(Context context, View view, int messageResId, int actionResId) {
        // The click listener captures this reference, so it has to be final before setAction.
        final Snackbar snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(context.getResources().getColor(R.color.cyan));
        snackbar.setAction(actionResId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * An indeterminate spinner that back does not close; the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        // The arguments are no title, no message, indeterminate and not cancelable, so only a
        // dismiss() from code closes it. The static field is overwritten on every call, so an
        // earlier dialog that is still showing can no longer be reached through
        // getGlobalProgressDialog.
        globalProgressDialog = ProgressDialog.show(context, null, null, true, false);
        return globalProgressDialog;
    }

    /**
     * This is null before the first showProgressDialog, and it can hold a dialog that has already
     * been dismissed, since nothing clears the field; check isShowing before relying on it.
     */
    public static ProgressDialog getGlobalProgressDialog() {
        return globalProgressDialog;
    }

    /**
     * A message with one OK button that closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        // SimpleCallback only needs onPositive, which fits a dialog with a single button.
        showOkAlertDialog(context, title, message, new MaterialDialog.SimpleCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A message with one OK button; the callback decides what OK does.
     */
    public static MaterialDialog showOkAlertDialog(Context context, String title, String message,
                                                   MaterialDialog.SimpleCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.cyan)
                .callback(callback)
                .build();
        dialog.show();
        // The dialog is returned already showing, so the caller can keep it and dismiss it from
        // code.
        return dialog;
    }

    /**
     * OK and Cancel buttons.
     */
    public static MaterialDialog showOkCancelAlertDialog(Activity activity, String title, String message,
                                                         MaterialDialog.Callback callback) {
        // The labels come from the activity's string resources, so they follow the device
        // language.
        return okCancelAlertDialog(activity, activity.getString(R.string.ok), activity.getString(R.string.cancel),
                title, message, callback);
    }

    /**
     * Like the OK / Cancel dialog, with the button labels given.
     */
    public static void showOkCancelAlertDialog(Activity activity, String positiveText, String negativeText,
                                               String title, String message, MaterialDialog.Callback callback) {
        // The dialog from the shared builder is discarded here, so this variant gives the caller
        // no handle for closing it from code.
        okCancelAlertDialog(activity, positiveText, negativeText, title, message, callback);
    }

    /**
     * Shared by both OK/Cancel variants: the positive button is cyan, as in showOkAlertDialog, and
     * the negative one is grey. Both strings and colours are read through the activity.
     */
    private static MaterialDialog okCancelAlertDialog(Activity activity, String positiveText, String negativeText,
                                                      String title, String message, MaterialDialog.Callback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .positiveColorRes(R.color.cyan)
                .negativeColor(activity.getResources().getColor(R.color.gray_66666))
                .callback(callback)
                .build();
        dialog.show();
        return dialog;
    }

    /**
     * Explains why a permission is needed; OK opens the app's system settings, where it can be
     * granted.
     */
    public static void onPermissionShowRationale(final Activity activity, String message) {
        // The title is the task_spotting string. OK dismisses the dialog before opening settings,
        // so it is not still on screen when the user comes back.
        showOkCancelAlertDialog(activity, activity.getString(R.string.task_spotting), message, new MaterialDialog.Callback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                openAppSettingsScreen(activity);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void openAppSettingsScreen(Activity activity) {
        // Uri.fromParts builds a "package:" URI from this app's package name, which tells the
        // details screen which app to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Shows the rate-the-app prompt unless the screen is closing.
     */
    public static void handleRateApp(Activity activity) {
        // Showing a dialog on an activity that is finishing can throw BadTokenException, so the
        // prompt is skipped then.
        if (!activity.isFinishing()) {
            new RateAppDialog(activity).show();
        }
    }

    /**
     * Opens the dialog that names and saves a new photo or video of a media task. The task id is
     * taken from the media file.
     */
    public static void showSaveFileDialog(Activity activity, Fragment parentFragment,
                                          DialogInterface.OnDismissListener onDismissListener, String mediaTaskType,
                                          MediaFile mediaFile, String userMissionId, String filePath, String chooseFrom) {
        // Only the video and photo types add file data; any other type sends just MediaTaskType
        // and FilePath.
        Bundle args = new Bundle();
        args.putString("MediaTaskType", mediaTaskType);
        args.putString("FilePath", filePath);
        // The constant comes first in equals, so a null mediaTaskType falls past both branches
        // instead of throwing.
        if (Constants.TASK_TYPE_ID_VIDEO.equals(mediaTaskType)) {
            args.putSerializable("VideoFile", mediaFile.getMediaFile());
        } else if (Constants.TASK_TYPE_ID_PHOTO.equals(mediaTaskType)) {
            args.putSerializable("PhotoFile", mediaFile.getMediaFile());
            args.putString("FileName", mediaFile.getFileName());
            args.putString("ChooseFrom", chooseFrom);
            // The crop key is put only when there are indices, so otherwise it is absent from the
            // bundle rather than present with a null value.
            if (mediaFile.getCropIndices() != null) {
                args.putString("PHOTO_CROP_INDICES", mediaFile.getCropIndices());
            }
        }
        SaveFileDialog saveFileDialog = new SaveFileDialog(activity);
        saveFileDialog.setParentFragment(parentFragment);
        saveFileDialog.setUserMissionId(userMissionId);
        // mediaFile is read here whatever the task type, so it must be non-null even when neither
        // branch above ran.
        saveFileDialog.setTaskId(mediaFile.getTaskId());
        saveFileDialog.setOnDismissListener(onDismissListener);
        saveFileDialog.setArguments(args);
        saveFileDialog.show();
    }

    /**
     * No font files ship with the app, so each style maps to a system family of about the same
     * weight.
     */
    public static Typeface getTypeface(Context context, TSTypeface tsTypeface) {
        // On the first request for a style the Typeface is created and stored; later requests
        // return the stored one.
        Typeface typeface = typefaces.get(tsTypeface);
        if (typeface == null) {
            // Styles not listed, such as NEWS, which showToast uses, fall to the default plain
            // sans-serif.
            switch (tsTypeface) {
                case BLACK:
                    typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
                    break;
                case ULTRA:
                    typeface = Typeface.create("sans-serif-black", Typeface.BOLD);
                    break;
                case BOLD:
                // Each Arabic variant maps to the same system family as its Latin counterpart.
                case ARABIC_BOLD:
                    typeface = Typeface.create("sans-serif", Typeface.BOLD);
                    break;
                case MEDIUM:
                case ARABIC_MEDIUM:
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                    break;
                case THIN:
                    typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                    break;
                case BOOK:
                case ARABIC_LIGHT:
                    typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                    break;
                default:
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                    break;
            }
            typefaces.put(tsTypeface, typeface);
        }
        return typeface;
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT lets the
        // system decline when it judges that the user did not ask for the keyboard.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token of the EditText is used, so this hides the keyboard for its whole
        // window; flag 0 sets no restriction on hiding.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void setViewsEnabled(ViewGroup viewGroup, boolean enabled) {
        // The group is set before its children, and nested groups are set by the recursive call
        // itself, so every level down to the leaves gets the same state.
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewsEnabled((ViewGroup) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    /**
     * Shows the question with its web addresses as cyan links that open in the in-app web view.
     */
    public static void initQuestionUrlSpan(FragmentManager fragmentManager, TextView textView, String question) {
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links are drawn but
        // do not respond.
        textView.setText(getUrlSpannable(textView.getContext(), question));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same for the expandable question view, whose own setText keeps only plain text: the links
     * are set on its inner TextView afterwards.
     */
    public static void initQuestionUrlSpan(FragmentManager fragmentManager, TextViewExpandableAnimation textView, String question) {
        // setText fills the expandable view first; the inner TextView's text is then replaced with
        // the linked version of the same string.
        textView.setText(question);
        initQuestionUrlSpan(fragmentManager, textView.getTextView(), question);
    }

    public static void initDescriptionUrlSpan(FragmentManager fragmentManager, TextView textView, String description) {
        initQuestionUrlSpan(fragmentManager, textView, description);
    }

    /**
     * Linkify marks the web addresses with URLSpans, and each one is swapped for a ClickableSpan
     * over the same range, so a tap opens WebViewDialog instead of the default URL handler.
     */
    private static SpannableString getUrlSpannable(final Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        // Start and end are read before removeSpan, because once the span is removed getSpanStart
        // and getSpanEnd return -1.
        for (final URLSpan urlSpan : spannableString.getSpans(0, text.length(), URLSpan.class)) {
            int start = spannableString.getSpanStart(urlSpan);
            int end = spannableString.getSpanEnd(urlSpan);
            spannableString.removeSpan(urlSpan);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewDialog webViewDialog = new WebViewDialog(context);
                    Bundle bundle = new Bundle();
                    // getURL gives the address as Linkify stored it, which can include a scheme
                    // that Linkify added to an address written without one.
                    bundle.putString("Link", urlSpan.getURL());
                    webViewDialog.setArguments(bundle);
                    webViewDialog.show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super keeps ClickableSpan's underline, and only the colour is replaced with
                    // cyan.
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.cyan));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Shows server HTML in the web view, right to left for Arabic.
     */
    public static void showWebViewContent(Context context, WebView webView, String content) {
        // Only the language code "ar" selects rtl; every other language, including other
        // right-to-left ones, gets ltr.
        String direction = context.getResources().getConfiguration().locale.getLanguage().equals("ar") ? "rtl" : "ltr";
        // The content is placed unchanged inside the body. With a null base URL, relative links in
        // it have no base, and the UTF-8 encoding lets non-Latin text render.
        webView.loadDataWithBaseURL(null, "<html dir=\"" + direction + "\"><body>" + content + "</body></html>",
                "text/html", "UTF-8", null);
    }

    /**
     * A copy of the bitmap with every visible pixel in the colour given as hex, with or without
     * "#", e.g. "9a9a93".
     */
    public static Bitmap changeBitmapTintColor(Bitmap bitmap, String color) {
        // "#ff0000" is used as it is, and "ff0000" gets the prefix. Color.parseColor throws
        // IllegalArgumentException for text it cannot parse, and a null color throws at
        // startsWith.
        int tint = Color.parseColor(color.startsWith("#") ? color : "#" + color);
        return tintBitmap(bitmap, tint);
    }

    /**
     * A white copy of the icon; null stays null.
     */
    public static Bitmap changeBitmapToWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return tintBitmap(bitmap, Color.WHITE);
    }

    /**
     * SRC_IN keeps each source pixel's alpha and replaces its colour, so transparent areas stay
     * transparent and antialiased edges keep their partial alpha. The result is always ARGB_8888,
     * whatever the input's config, and the input bitmap is left unchanged.
     */
    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * A screen-sized dimmed background with a glowing clear oval over the target rectangle
     * (x, y, width, height), which the coach mark points at.
     */
    public static Bitmap drawCoachmarkGlow(Activity activity, int width, int height, int glowX, int glowY,
                                           int glowWidth, int glowHeight) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling the whole bitmap with translucent_black dims everything that lies outside the
        // target.
        canvas.drawColor(activity.getResources().getColor(R.color.translucent_black));

        // Width and height are added to x and y to get right and bottom; for example, x 100 and
        // width 50 give a span from 100 to 150.
        RectF glow = new RectF(glowX, glowY, glowX + glowWidth, glowY + glowHeight);
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setColor(Color.WHITE);
        // An OUTER blur draws only outside the shape's edge, so the white forms a soft halo around
        // the oval rather than filling it.
        glowPaint.setMaskFilter(new BlurMaskFilter(Utils.dbToPx(activity, 12), BlurMaskFilter.Blur.OUTER));
        canvas.drawOval(glow, glowPaint);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets the oval's pixels to fully transparent, which removes the dim layer there so
        // the target shows through inside the halo.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawOval(glow, clearPaint);

        // A later call overwrites this reference, so recycleCoachmarkBackground reaches only the
        // latest bitmap.
        coachmarkBackground = bitmap;
        return bitmap;
    }

    /**
     * Frees the last coach-mark background once the tour is over.
     */
    public static void recycleCoachmarkBackground() {
        // The isRecycled check lets the method be called more than once. The field is cleared in
        // every case, and the bitmap must not be drawn after this point, since drawing a recycled
        // bitmap throws.
        if (coachmarkBackground != null && !coachmarkBackground.isRecycled()) {
            coachmarkBackground.recycle();
        }
        coachmarkBackground = null;
    }
}
