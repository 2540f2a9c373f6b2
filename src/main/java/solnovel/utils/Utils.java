/*
 * Static helpers used across the app's screens: a Play services check, builders for request
 * parameter objects, density unit conversion, date formatting and day counting, file copying, and
 * in-place image resizing, rotation and EXIF tagging. Many small flags live in four
 * SharedPreferences files: "User", "UtilsPrefs", "CoachmarkPrefs" and "Settings". Static fields
 * hold process-wide state such as the current activity, the current deep link and the mission-list
 * flags; they survive activity changes but go back to their initial values when the process
 * restarts. The network helpers saveLog, saveUserAnswerLog, submitTask and registerGCMDevice share
 * one path: check connectivity, read the stored device registration, build RequestParams through
 * initRequestParams, then run an async task. When the device is offline or has no registration
 * data, they do nothing. submitAllTasks passes each eligible task to submitTask, which encodes the
 * answer with formatTaskAnswer before sending it.
 */
package solnovel.utils;

import Controllers.ConnectionController;
import Controllers.DeviceController;
import Controllers.LocationController;
import Controllers.TasksController;
import Controllers.UserController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import asynctasks.RegisterGCMDeviceAsyncTask;
import asynctasks.SaveLogAsyncTask;
import asynctasks.SubmitMissionAsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solnovel.R;

import http.HttpMethod;
import http.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import models.ErrorResponse;
import models.Mission;
import models.MissionLocation;
import models.MissionParams;
import models.NotificationResponse;
import models.RegisterDeviceParams;
import models.RegisterDeviceResponse;
import models.RequestParams;
import models.Task;
import models.User;
import models.UserTaskAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.activity.BaseActivity;
import ui.dialogs.JoinedClubDialog;

import utils.Constants;

public class Utils {

    /**
     * Request code given to the Play services error dialog, so the activity gets the dialog's
     * outcome under this code in onActivityResult.
     */
    public static final int PLAY_SERVICE_REQUEST_CODE = 9000;

    /**
     * Plain static flag shared by every caller in the process; it is false until
     * setIsLoginRequested is called.
     */
    private static boolean loginRequested;

    /**
     * Holds the last activity passed to setCurrentActivity; it is null before the first call and
     * stays referenced until it is replaced.
     */
    private static BaseActivity currentActivity;

    private static boolean isFromMoreLocationsView;

    private static boolean isGettingMissionList;

    private static String currentDeepLink;

    private static boolean isMainRewardsViewPagerAdapter;

    /**
     * Starts as true, so a read made before any setter call asks for the mission list.
     */
    private static boolean requestMissionsList = true;

    /**
     * Null until setRuleMission is called; getRuleMission returns whatever was stored last,
     * including null.
     */
    private static Mission ruleMission;

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-recoverable error it also shows
     * the resolution dialog, but it still returns false, so callers must not treat false as
     * meaning the device is unsupported.
     */
    public static boolean isGooglePlayServiceAvailable(Activity activity) {
        boolean result;
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                GooglePlayServicesUtil.getErrorDialog(errorCode, activity, PLAY_SERVICE_REQUEST_CODE).show();
            } else {
                Log.v("Google Play Service", "Device Not supported");
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds a new RequestParams each call and copies every argument into it unchanged; the id is
     * not set here, so callers that need it set it afterwards, as saveLog and submitTask do.
     */
    public static RequestParams initRequestParams(String apiKey,String endPoint,int start,HttpMethod httpMethod,String accessToken){
        RequestParams requestParams= new RequestParams();
        requestParams.setApiKey(apiKey);
        requestParams.setEndPoint(endPoint);
        requestParams.setStart(start);
        requestParams.setAccessToken(accessToken);
        requestParams.setHttpMethod(httpMethod);

        return requestParams;
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column from the first
     * row. It assumes the query returns a cursor with at least one row. The finally block closes
     * the cursor even when reading the column throws.
     */
    public static String uriToPath( Context context,Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  projection, null, null, null);
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void makeToast(Context context,String msg){
        Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Converts dp to pixels by multiplying by the screen density, so 16 at density 2.0 gives 32.
     * With a null context the input comes back unchanged instead of failing.
     */
    public static float dbToPx(Context context, float db){
        float px=db;
        if(context!=null)
            px=db*context.getResources().getDisplayMetrics().density;
        return px;
    }

    /**
     * Inverse of dbToPx: 48 px at density 3.0 gives 16. Unlike dbToPx, it needs a non-null
     * context.
     */
    public static float pxToDb(Context context, float px){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (px / scale);
    }

    /**
     * Same pattern as initRequestParams, but for the mission-specific parameter type, with the
     * user mission id, id and operation filled in as well.
     */
    public static MissionParams initMissionParams(String apiKey,String endPoint,int start,HttpMethod httpMethod,String accessToken,int userMissionId,String id,String operation){
        MissionParams missionParams= new MissionParams();
        missionParams.setUserMissionId(userMissionId);
        missionParams.setHttpMethod(httpMethod);
        missionParams.setId(id);
        missionParams.setOperation(operation);
        missionParams.setAccessToken(accessToken);
        missionParams.setApiKey(apiKey);
        missionParams.setEndPoint(endPoint);
        missionParams.setStart(start);

        return missionParams;
    }

    /**
     * Compares the text after the last dot with "jpg", ignoring case, so "a.JPG" passes and
     * "a.jpeg" does not. With no dot, lastIndexOf gives -1, so the whole absolute path is compared
     * and the result is false.
     */
    public static boolean isJpg(File file){
        String lastSegmentURL =file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1);
        return lastSegmentURL.equalsIgnoreCase("jpg");
    }


    //password validation
    public static boolean isValidPassword(String password) {
        // Valid means at least 8 characters with at least one uppercase and one lowercase letter;
        // digits and symbols are neither needed nor counted. "Abcdefgh" passes and "abcdefgh1"
        // fails. The argument must not be null.
        boolean isValid = false;
        boolean foundUpperCase = false;
        boolean foundLowerCase = false;

        if(password.length() < 8) {
            isValid = false;
        } else {
            for (int i = 0; i< password.length(); i++) {
                Character c = password.charAt(i);

                // The found flags only skip setting a flag twice; the loop always scans the whole
                // string and does not stop early.
                if(Character.isUpperCase(c) && !foundUpperCase) {
                    foundUpperCase = true;
                }

                if(Character.isLowerCase(c) && !foundLowerCase) {
                    foundLowerCase = true;
                }
            }

            if(foundLowerCase && foundUpperCase) {
                isValid = true;
            }
        }

        return isValid;
    }

    public static boolean isLoginRequested() {
        return loginRequested;
    }

    public static void setIsLoginRequested(boolean requested) {
        loginRequested = requested;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp as "MMM dd, yyyy", with the month abbreviation
     * in the device's default locale. If parsing fails, including for null input, the original
     * string is returned as it is.
     */
    public static String formatDate(String date){
        String result;
        try {
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date newDate=formater.parse(date);
            SimpleDateFormat formater2 = new SimpleDateFormat("MMM dd, yyyy");
            result = formater2.format(newDate);
        } catch (Exception e) {
            result=date;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts days forward to the target, the same as passing isreverse = false.
     */
    public static int getDateDiffInDays(String targetDate) {
        return getDateDiffInDays(targetDate, false);
    }

    /**
     * Counts whole calendar days between today and the target, with both truncated to midnight so
     * the time of day is ignored. Forward mode steps today towards the target, so a target three
     * days ahead gives 3, while today or a past date gives 0. Reverse mode steps the target
     * towards today, counting days elapsed, so a future target gives 0. A null or unparseable
     * target returns 0. The loop runs once per day of difference.
     */
    public static int getDateDiffInDays(String targetDate, boolean isreverse) {
        int differenceInDays = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (targetDate != null) {
                Date d = formatter.parse(targetDate);
                Calendar sDate   = getDatePart(null);
                Calendar eDate =  getDatePart(d);
                if (isreverse) {
                    while (sDate.after(eDate)) {
                        eDate.add(Calendar.DATE, 1);
                        differenceInDays++;
                    }
                } else {
                    while (sDate.before(eDate)) {
                        sDate.add(Calendar.DATE, 1);
                        differenceInDays++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return differenceInDays;
    }

    /**
     * A null date means now. Clearing hour, minute, second and millisecond in the default time
     * zone makes before and after compare dates only.
     */
    private static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        if (date != null) {
            cal.setTime(date);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(BaseActivity currentActivity) {
        Utils.currentActivity = currentActivity;
    }

    /**
     * Copies the file in a single FileChannel transfer of the source's full size; the destination
     * is created or truncated first. The nested try blocks close the output before the input, and
     * they still close the input if opening the output fails.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        try {
            FileOutputStream outputStream = new FileOutputStream(destFile);
            try {
                FileChannel source = inputStream.getChannel();
                FileChannel destination = outputStream.getChannel();

                source.transferTo(0, source.size(), destination);
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Stream-based copy using a 1024-byte buffer; read returns -1 at end of file, which ends the
     * loop. It closes the streams in the same nested way as copyFile.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The rate-app flags live in the "User" file under their own keys. These two savers use
     * commit, a synchronous write, while saveShowRateNotThanks uses apply, which writes in the
     * background.
     */
    public static void saveShowRateApp(Context context, boolean value) {

        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ShowRateAppDialog", value);
        editor.commit();
    }

    public static void saveShowRateAppLater(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ShowRateAppDialogLater", value);
        editor.commit();
    }

    public static boolean getShowRateApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return preferences.getBoolean("ShowRateAppDialog", false);
    }

    /**
     * Reads the "RateApp" key, defaulting to false when it has never been written.
     */
    public static boolean getIsRatedApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return preferences.getBoolean("RateApp", false);
    }

    public static boolean getShowRateAppLater(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return preferences.getBoolean("ShowRateAppDialogLater", false);
    }

    public static boolean getShowRateNoThanks(Context context){
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getBoolean("RateNoThanks", false);
    }

    public static void saveShowRateNotThanks(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("RateNoThanks", value);
        editor.apply();
    }

    /**
     * Read-increment-write on "submitted_missions_count": a missing key counts as 0, so the first
     * call stores 1, and a stored 4 becomes 5.
     */
    public static void incrementSubmittedMissions(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        int count = preferences.getInt("submitted_missions_count", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("submitted_missions_count", ++ count);
        editor.commit();
    }

    /**
     * Expects "CurrentLocation" to hold "lat,long". It returns null when the key is missing or the
     * split does not give exactly two parts, so "12.5,44.1" yields latitude "12.5" and longitude
     * "44.1" while "1,2,3" yields null. The parts are stored as strings without any numeric check.
     */
    public static MissionLocation getCurrentLocationFromSharedPrefs(Context context) {

        MissionLocation missionLocation = null;

        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        String curr = preferences.getString("CurrentLocation", null);

        if (curr != null) {

            String[] latlong = curr.split(",");

            if (latlong.length == 2) {

                Log.v("SolnoVel", "Location From Prefs = " + curr);

                missionLocation = new MissionLocation();
                missionLocation.setLatitude(latlong[0]);
                missionLocation.setLongitude(latlong[1]);

            }
        }

        return missionLocation;
    }

    /**
     * Asks PackageManager for the package's info; NameNotFoundException is the signal that the
     * package is absent.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException unexpected) {
            return false;
        }
    }

    /**
     * Generic boolean store in "UtilsPrefs", shared with savePreference. A null context reads as
     * false, and a save with a null context is silently skipped.
     */
    public static boolean getPreferenceValue(Context context, String key) {
        boolean result = false;
        if(context!=null) {
            SharedPreferences sp = context.getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
            result = sp.getBoolean(key, false);
        }
        return result;
    }

    public static void savePreference(Context context, String key, boolean value) {
        if(context!=null){
            SharedPreferences sp = context.getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Shrinks photos in place. Only files over 1 MiB (1,048,576 bytes) are touched. Any exception,
     * including a decode that returns a null bitmap, is swallowed, and in every case the original
     * file is left as it was unless the replacement fully succeeds.
     */
    public static void compressImage(File file) throws Exception {
        Bitmap newImage;
        int height;
        int width;
        if (file.length() > 1024 * 1024) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                newImage = BitmapFactory.decodeFile(file.getAbsolutePath());

                // The output size is fixed at 800x600 for landscape or 600x800 otherwise, without
                // keeping the original aspect ratio; a square image takes the 600x800 branch.
                if (newImage.getWidth() > newImage.getHeight()) {
                    width = 800;
                    height = 600;
                } else {
                    height = 800;
                    width = 600;
                }
                newImage = Bitmap.createScaledBitmap(newImage, width, height, false);
                // The new JPEG goes to "<path>.tmp" first, so the original is overwritten only by
                // a rename after the bytes have been written successfully.
                File tempFile = new File(file.getAbsolutePath() + ".tmp");
                boolean replaced = false;
                try {
                    FileOutputStream out = new FileOutputStream(tempFile);
                    try {
                        replaced = newImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } finally {
                        out.close();
                    }
                    // The rename is tried only if compress reported success; a failed compress or
                    // rename leaves replaced false, and the finally block deletes the temp file.
                    replaced = replaced && tempFile.renameTo(file);
                } finally {
                    if (!replaced) {
                        tempFile.delete();
                    }
                }

                // Frees the scaled bitmap's pixel memory now, without waiting for garbage
                // collection.
                if (newImage != null && !newImage.isRecycled()) {
                    newImage.recycle();
                }
            } catch (Exception e) {
                // leave the original file untouched on failure
            }
        }

    }

    /**
     * Writes the given strings into the GPS latitude and longitude tags and a custom "chose_from"
     * attribute; saveAttributes rewrites the file and throws IOException if that fails.
     */
    public static void setImageTags(String path, String latitude, String longitude, String chooseFrom) throws IOException {
        ExifInterface ei = new ExifInterface(path);

        ei.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
        ei.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
        ei.setAttribute("chose_from", chooseFrom);

        ei.saveAttributes();
    }

    /**
     * Bakes the EXIF rotation into the pixels. Only the 90, 180 and 270 orientations are handled;
     * normal, flipped or missing orientation leaves the file untouched. A missing file is a no-op.
     */
    public static void getCorrectRotatedImage(File f) throws IOException {
        if (f.exists()) {
            Bitmap newImage;

            int angle = 0;

            ExifInterface ei = new ExifInterface(f.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;

                default:
                    break;
            }

            // Decodes at full size in RGB_565, rotates with a matrix using filtering, and then
            // overwrites the same file with JPEG quality 80.
            if(angle!=0) {
                Matrix mat = new Matrix();
                mat.postRotate(angle);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                newImage = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                Bitmap rotatedImage = Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(), newImage.getHeight(), mat, true);
                // Opening the output stream truncates f before compress runs, so the rotated
                // bitmap must already exist in memory at this point.
                FileOutputStream out = new FileOutputStream(f);
                try {
                    rotatedImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }

                // Both the decoded and the rotated bitmaps are recycled once the file is written,
                // because neither is used afterwards.
                if (newImage != null && !newImage.isRecycled()) {
                    newImage.recycle();
                }

                if (rotatedImage != null && !rotatedImage.isRecycled()) {
                    rotatedImage.recycle();
                }
            }
        }

    }

    /**
     * Each coachmark has its own boolean key in "CoachmarkPrefs"; unseen names and a null context
     * read as false.
     */
    public static boolean isCoachmarkDisplayed(Context context, String coachmarkName) {
        boolean result = false;
        if(context!=null) {
            SharedPreferences sp = context.getSharedPreferences("CoachmarkPrefs", Context.MODE_PRIVATE);
            result = sp.getBoolean(coachmarkName, false);
            result = sp.getBoolean(coachmarkName, false);
        }
        return result;
    }

    public static void setIsCoachmarkDisplayed(Context context, String coachmarkName, boolean isDisplayed) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("CoachmarkPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(coachmarkName, isDisplayed);
            editor.apply();
        }
    }

    /**
     * Process-wide flags with plain getters and setters; they default to false and have no
     * synchronization.
     */
    public static boolean getIsMoreLocationsView() {
        return isFromMoreLocationsView;
    }

    public static void setIsMoreLocationsView(boolean isMoreLocationsView) {
        isFromMoreLocationsView = isMoreLocationsView;
    }

    public static boolean getIsGettingMissionList() {
        return isGettingMissionList;
    }

    public static void setIsGettingMissionList(boolean value) {
        isGettingMissionList = value;
    }

    /**
     * The language string goes in "Settings" under "AppLanguage"; isAppLanguageArabic and
     * isAppLanguageBahasa compare it exactly and case-sensitively.
     */
    public static void saveAppLanguage(Context context, String language) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("AppLanguage", language);
            editor.apply();
        }
    }

    /**
     * Kept in the "User" file; the getter returns "" both when nothing is saved and when the
     * context is null.
     */
    public static void saveLastInstagramImageId(Context context, String imageId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("LastImageId", imageId);
            editor.apply();
        }
    }

    public static String getLastInstagramImageId(Context context) {
        String result = "";
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
            result = sp.getString("LastImageId", "");
        }
        return result;
    }

    /**
     * A missing value reads as "", so an unset language gives false here and in
     * isAppLanguageBahasa.
     */
    public static boolean isAppLanguageArabic(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            result = sp.getString("AppLanguage", "").equals("Arabic");
        }
        return result;
    }

    public static boolean isAppLanguageBahasa(Context context) {
        boolean result = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            result = sp.getString("AppLanguage", "").equals("Bahasa");
        }
        return result;
    }

    /**
     * Walks the string by code point, using charCount to step over surrogate pairs. It returns
     * false at the first code point in 0x0600 to 0x06FF or 0xFE70 to 0xFEFF and true otherwise, so
     * null, empty strings and other non-ASCII text such as "é" all give true.
     */
    public static boolean isAscii(String str){
        boolean result = true;
        if(str!=null) {
            for (int i = 0; i < str.length();) {
                int c = str.codePointAt(i);
                if (c >= 0x0600 && c <= 0x06FF || c >= 0xFE70 && c <= 0xFEFF) {
                    result = false;
                    break;
                }
                i += Character.charCount(c);
            }
        }
        return result;
    }

    /**
     * Plain static slot for the deep link now being handled; it is null until setCurrentDeepLink
     * is called.
     */
    public static String getCurrentDeepLink() {
        return currentDeepLink;
    }

    public static void setCurrentDeepLink(String currentDeepLink) {
        Utils.currentDeepLink = currentDeepLink;
    }

    /**
     * Builds a JSON object with "file_path" and, when they are non-null, "file_name" and
     * "choose_from". Note that the key is "choose_from" although the parameter is named choseFrom.
     * A JSONException yields "".
     */
    public static String userAnswerToJSON(String filePath, String fileName, String choseFrom) {
        String json = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("file_path", filePath);

            if (fileName != null)
                jsonObj.put("file_name", fileName);
            if (choseFrom != null)
                jsonObj.put("choose_from", choseFrom);

            json = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the stream line by line and joins the lines without separators, because readLine
     * strips line endings, so "a\nb" becomes "ab". It uses the default charset and closes the
     * stream. A null stream gives "".
     */
    public static String streamToString(InputStream is) throws IOException {
        String str = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } finally {
                is.close();
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Defaults to true through the field initializer, so only an explicit
     * setRequestMissionsList(false) turns requests off.
     */
    public static boolean getRequestMissionsList() {
        return requestMissionsList;
    }

    public static void setRequestMissionsList(boolean value) {
        requestMissionsList = value;
    }

    public static Mission getRuleMission() {
        return ruleMission;
    }

    public static void setRuleMission(Mission ruleMission) {
        Utils.ruleMission = ruleMission;
    }

    /**
     * Save opened deep link in server
     * @param context
     * @param deepLink
     */
    public static void saveLog(Context context, String deepLink,String notificationId) {
        // Sends only when online and device registration data is stored; otherwise the log is
        // dropped silently. A non-null notificationId switches the endpoint to
        // "notification_opened" and replaces the deep link payload with "notification_id=<id>".
        // The request id is the current mission id, and the response is ignored.
        if (ConnectionController.isInternetConnected(context)) {
            RegisterDeviceResponse deviceDataResponse= DeviceController.getRegisterDeviceData(context);
            if (deviceDataResponse!=null) {
                String apiKey = deviceDataResponse.getApiKey();
                String endPoint = "save_log";
                if (notificationId!=null) {
                    endPoint = "notification_opened";
                    deepLink="notification_id="+notificationId;
                }

                User user = UserController.getUser(context);
                RequestParams requestParams = Utils.initRequestParams(apiKey, endPoint, 0, HttpMethod.POST, user.getAccessToken());
                requestParams.setId(TasksController.getCurrentMissionId());
                SaveLogAsyncTask task = new SaveLogAsyncTask(context, null) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> saveLogResponse) {
                    }
                };
                task.execute(requestParams, deepLink);
            }
        }
    }

    /**
     * Check if intent is from notifications then save deeplink to save log api
     * @param context
     * @param intent
     */
    public static void checkAndSaveLog(Context context, Intent intent) {
        // The "IsFromNotification" extra only has to be present, whatever its value; a "DeepLink"
        // extra must also be non-null, while "notification_id" may be absent, in which case
        // saveLog posts the deep link to "save_log".
        if (intent.getExtras()!=null && intent.getExtras().containsKey("IsFromNotification")) {
            String deepLink = intent.getExtras().getString("DeepLink");
            String notificationId=intent.getExtras().getString("notification_id");
            if (deepLink != null) {
                Utils.saveLog(context, deepLink,notificationId);
            }
        }
    }

    public static void saveUserAnswerLog(Context context, String taskId, String optionIdOrValue,String userMissionID) {
        // Same request path as saveLog and the same "save_log" endpoint, but the payload is a
        // UserTaskAnswer built from the task id, the answer and the user mission id. A null
        // context is a no-op.
        if (context != null && ConnectionController.isInternetConnected(context)) {
            RegisterDeviceResponse deviceDataResponse = DeviceController.getRegisterDeviceData(context);
            if (deviceDataResponse != null) {
                //prepare save log params
                UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
                userTaskAnswer.setUserMissionId(userMissionID);
                userTaskAnswer.setTaskId(taskId);
                userTaskAnswer.setOptionIdOrValue(optionIdOrValue);
                String apiKey = deviceDataResponse.getApiKey();
                String endPoint = "save_log";
                User user = UserController.getUser(context);
                RequestParams requestParams = Utils.initRequestParams(apiKey, endPoint, 0, HttpMethod.POST, user.getAccessToken());
                requestParams.setId(TasksController.getCurrentMissionId());
                SaveLogAsyncTask task = new SaveLogAsyncTask(context, null) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> errorResponseHttpResponse) {

                    }
                };
                task.execute(requestParams, userTaskAnswer);
            }
        }
    }

    public static boolean isBinaryTask(String typeId) {
        // The type id must be non-null. It matches the four binary constants or the literal "20".
        return typeId.equals(Constants.TASK_TYPE_ID_AUDIO)
                || typeId.equals(Constants.TASK_TYPE_ID_DOCUMENT)
                || typeId.equals(Constants.TASK_TYPE_ID_PHOTO)
                || typeId.equals(Constants.TASK_TYPE_ID_VIDEO)
                || typeId.equals("20");
    }

    /**
     * Share tasks of type photo, unless they are shared on Instagram
     */
    public static boolean isSharePhotoTask(Task currentTask) {
        // True for type "25" tasks whose details type is "photo", when the share list is null or
        // empty or its first entry differs from the compared name, ignoring case; only the first
        // entry is checked.
        return currentTask.getTypeId().equals("25") && currentTask.getDetails().getType().equals("photo") &&  (currentTask.getDetails().getShareOn()==null || currentTask.getDetails().getShareOn().size()<=0 || !currentTask.getDetails().getShareOn().get(0).equalsIgnoreCase("instagram"));
    }

    public static boolean isShareVideoTask(Task currentTask){
        // Type "25" with details type "video"; unlike isSharePhotoTask, there is no share-target
        // check.
        return currentTask.getTypeId().equals("25") && currentTask.getDetails().getType().equals("video");
    }

    public static void submitAllTasks(Context context, ArrayList<Task> tasks,String userMissionId) {
        for (Task task :
                tasks) {
            // Sends one request per task that has at least one answer and is neither binary nor a
            // share-photo task; only the first answer is sent. Share-video tasks are not excluded
            // here.
            if (task.getUserTaskAnswer().size() > 0 && !isBinaryTask(task.getTypeId()) && !isSharePhotoTask(task)) {
                submitTask(context, task, task.getUserTaskAnswer().get(0).getOptionsIdOrValue(), userMissionId);
            }
        }
    }

    public static void submitTask(Context context, final Task task, String answer,String userMissionId) {
        // The answer is encoded before the connectivity check, so it is built even when nothing is
        // sent.
        String params = formatTaskAnswer(task,answer,userMissionId);

        if(ConnectionController.isInternetConnected(context)){

            RegisterDeviceResponse deviceDataResponse= DeviceController.getRegisterDeviceData(context);
            if (deviceDataResponse!=null){
                String apiKey=deviceDataResponse.getApiKey();
                String endPoint= "submit_task";

                User user= UserController.getUser(context);
                final RequestParams requestParams= Utils.initRequestParams(apiKey, endPoint, 0, HttpMethod.POST, user.getAccessToken());
                requestParams.setId(TasksController.getCurrentMissionId());

                SubmitMissionAsyncTask task1 =new SubmitMissionAsyncTask(context, null) {
                    @Override
                    public void onResult(HttpResponse<NotificationResponse> missionSubmitHttpResponse) {

                        // A null response is ignored. On any result other than "success", a
                        // "popup" notification type opens JoinedClubDialog and a "toast" type
                        // shows a green toast; a "success" result shows nothing.
                        if(missionSubmitHttpResponse == null)
                            return ;

                        if (!missionSubmitHttpResponse.getResult().equals("success")) {
                            if(missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType()!=null && missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("popup")) {
                                JoinedClubDialog dialog = new JoinedClubDialog(context, missionSubmitHttpResponse.getData());
                                dialog.show();
                            } else if(missionSubmitHttpResponse.getData() != null && missionSubmitHttpResponse.getData().getNotificationType()!=null && missionSubmitHttpResponse.getData().getNotificationType().equalsIgnoreCase("toast")) {
                                UIUtils.showToast(context, missionSubmitHttpResponse.getData().getNotification().getMessage(), R.color.green_toast);
                            }

                        }
                    }
                };
                task1.execute(requestParams,params);
            }
        }
    }

    public static void updateSharedPref(Context context,String name,boolean value){
        // Writes into "Settings", the same file that holds "AppLanguage", so a name passed here
        // must not be "AppLanguage", whose value is read as a string.
        SharedPreferences sharedPref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }
    private static String formatTaskAnswer(Task task, String userAnswer, String userMissionId){
        // Builds a form body that starts with "user_mission_id=<id>"; userMissionId and the task
        // id are appended without encoding. The answer is wrapped in a one-item list, so the
        // single-answer branch is the one that runs.
        StringBuilder builder=new StringBuilder("user_mission_id="+userMissionId);
        ArrayList<UserTaskAnswer> userTaskAnswers = new ArrayList<>();
        UserTaskAnswer userTaskAnswer = new UserTaskAnswer();
        userTaskAnswer.setOptionIdOrValue(userAnswer);
        userTaskAnswers.add(userTaskAnswer);

        if (userTaskAnswers!=null && userTaskAnswers.size()==1) {
            if (task.getTypeId().equals(Constants.TASK_TYPE_ID_PRODUCT_AVAILABILITY)) {
                // Product-availability and forced-rating answers such as "[3,7]" are split on
                // commas, stripped of brackets and sent as repeated pairs; for task 12 this gives
                // "&tasks[12][]=3&tasks[12][]=7". Spaces after commas are kept, and values are not
                // URL-encoded.
                String[] mulChoicesArray= userTaskAnswers.get(0).getOptionsIdOrValue().split(",");
                for (String value:
                        mulChoicesArray) {
                    if(value.contains("[")){
                        value=value.replace("[","");
                    }

                    if(value.contains("]")){
                        value=value.replace("]","");
                    }

                    builder.append("&")
                            .append("tasks[").append(task.getId()).append("]")
                            .append("[]")
                            .append("=")
                            .append(value);
                }
            } else if(task.getTypeId().equals(Constants.TASK_TYPE_ID_FORCED_RATING)){
                String[] mulChoicesArray= userTaskAnswers.get(0).getOptionsIdOrValue().split(",");
                for (String value:
                        mulChoicesArray) {
                    if(value.contains("[")){
                        value=value.replace("[","");
                    }

                    if(value.contains("]")){
                        value=value.replace("]","");
                    }

                    builder.append("&")
                            .append("tasks[").append(task.getId()).append("]")
                            .append("[]")
                            .append("=")
                            .append(value);
                }
            } else if (task.getTypeId().equals(Constants.TASK_TYPE_ID_MULTIPLE_CHOICES)) {
                // Multiple-choice answers lose their brackets but stay comma-joined in a single
                // pair, so "[3,7]" for task 12 gives "&tasks[12]=3,7".
                String optionsIdOrValue= userTaskAnswers.get(0).getOptionsIdOrValue();
                if(optionsIdOrValue.contains("[")){
                    optionsIdOrValue=optionsIdOrValue.replace("[","");
                }

                if(optionsIdOrValue.contains("]")){
                    optionsIdOrValue=optionsIdOrValue.replace("]","");
                }

                builder.append("&")
                        .append("tasks[").append(task.getId()).append("]")
                        .append("=")
                        .append(optionsIdOrValue);
            } else {
                // Every other type sends the raw answer through Uri.encode, so "a b" becomes
                // "a%20b" and "&" cannot split the body.
                builder.append("&")
                        .append("tasks[").append(task.getId()).append("]")
                        .append("=")
                        .append(Uri.encode(userTaskAnswers.get(0).getOptionsIdOrValue()));
            }
        } else if (userTaskAnswers!=null && userTaskAnswers.size() > 1) {
            builder.append("&")
                    .append("tasks[").append(task.getId()).append("]")
                    .append("=");

            JSONArray jsonArray=new JSONArray();
            for (int i=0;i<userTaskAnswers.size();i++) {
                jsonArray.put(userTaskAnswers.get(i).getOptionsIdOrValue());
            }
            builder.append(jsonArray.toString());
        }
        return builder.toString();
    }

    public static void registerGCMDevice(Context context) {
        // Posts to "update_device" with the fixed access token "0", the location-services state as
        // 1 or 0, and the push-notification status fixed at 1. It requires connectivity and stored
        // registration data, and the response is ignored.
        if(ConnectionController.isInternetConnected(context)){
            RegisterDeviceResponse registerDeviceData = DeviceController.getRegisterDeviceData(context);
            if (registerDeviceData != null) {
                String endPoint = "update_device";
                RequestParams requestParams = initRequestParams(registerDeviceData.getApiKey(), endPoint, 0, HttpMethod.POST, "0");
                boolean isLocationServiceEnabled = LocationController.getInstance(context, false).isLocationServicesEnabled();
                RegisterDeviceParams registerDeviceParams = new RegisterDeviceParams();
                registerDeviceParams.setGcmSenderId("YOUR_GCM_SENDER_ID").setLocationServiceStatus(isLocationServiceEnabled ? 1 : 0).setPushNotificationStatus(1);
                RegisterGCMDeviceAsyncTask registerGCMDeviceTask = new RegisterGCMDeviceAsyncTask(context, null) {
                    @Override
                    public void onResult(HttpResponse<ErrorResponse> registerGCMDeviceResponse) {
                    }
                };
                registerGCMDeviceTask.execute(requestParams, registerDeviceParams);
            }
        }
    }

    public static void saveTwitterAccessToken(Context context, User user) {
        // Stores the user's social token secret and social user name in "User" with a synchronous
        // commit. Unlike most savers here, it has no null-context check.
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("social_access_token_secret",user.getTwitterAccessTokenSecret());
        edit.putString("social_user_name",user.getSocialUserName());

        edit.commit();
    }
}
