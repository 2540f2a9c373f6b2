/*
 * Checks the profile screens: the dashboard, editing the bio with its pickers and picture, a
 * server error on a taken e-mail, and the help centre. Users come from Spotters, which also reads
 * the saved profile back from the server so each change is checked where it is stored. pick drives
 * the app's own list dialog through its radio buttons and OK button. CloudPhotos is a content
 * provider answering every query with one row of a file name and size and no path on the phone,
 * which the library-picture test registers under cloud.photos.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.freshdesk.hotline.Hotline;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ui.activity.ProfileMeActivity;

@RunWith(AppTestRunner.class)
public class ProfileTest {
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the named item in the open list dialog and confirms it. */
    private static void pick(String value) {
        // Works on the latest dialog, so it must be called right after the tap that opened the
        // list.
        Dialog list = ShadowDialog.getLatestDialog();
        RadioGroup items = (RadioGroup) list.findViewById(R.id.rgSuggestions);
        // There is no break: every button whose text matches is clicked, and children that are not
        // buttons are skipped.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof CompoundButton
                    && ((CompoundButton) items.getChildAt(i)).getText().toString().equals(value)) {
                items.getChildAt(i).performClick();
            }
        }
        // OK is pressed whether or not a value matched.
        list.findViewById(R.id.btnOk).performClick();
        App.settle();
    }

    /** A photo app whose pictures are files in the cloud: it tells their name and size, no path on the phone. */
    public static class CloudPhotos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only name and size columns exist, so nothing in the cursor gives a path to a file on
            // the device.
            MatrixCursor photo = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The same single row answers every query, whatever the uri or projection asked for.
            photo.addRow(new Object[]{"beach.jpg", 2048});
            return photo;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void dashboardShowsTheUsersProfile() throws Exception {
        Activity me = Spotters.profile(Spotters.signedIn());
        assertEquals(ProfileMeActivity.class, me.getClass());
        assertEquals("Sam Tester", text(me, R.id.tvName));
        assertEquals("0", text(me, R.id.tvTotalPoints));
        assertEquals(Spotters.mine("me").get("bio_percentage").getAsString(), text(me, R.id.tvBioPercentageLabel));
    }

    @Test
    public void bioEditSavesDetailsAndPicture() throws Exception {
        // Camera and storage are granted up front so the picture steps do not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.ivBioIcon);
        Activity bio = App.next(me);
        App.type(bio, R.id.etFirstName, "Dana");
        App.click(bio, R.id.etResidence);
        pick("Bahrain");
        App.click(bio, R.id.etDOB);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the saved date at 744 is 1990-05-14.
        picker.updateDate(1990, 4, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.click(bio, R.id.ivUserPic);
        // Item 0 of the picture choices leads to the camera, which takePhoto answers; the other
        // test picks item 1, the library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Spotters.takePhoto(bio);
        App.click(bio, R.id.ivUpdateBIO);
        Activity after = App.next(bio);
        assertEquals(ProfileMeActivity.class, after.getClass());
        assertEquals("Your BIO is saved.", text(after, R.id.tvToastNotification));
        JsonObject saved = Spotters.mine("bio");
        assertEquals("Dana", saved.get("first_name").getAsString());
        assertEquals("1990-05-14", saved.get("date_of_birth").getAsString());
        assertEquals("2", saved.getAsJsonObject("country").get("saved").getAsString());
        assertTrue(saved.get("picture").getAsString().contains("img/user_"));
    }

    @Test
    public void aPictureFromTheLibraryWithoutAFilePathShowsTheGeneralError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the provider under the authority cloud.photos, the one the content uri at 760
        // names.
        Robolectric.buildContentProvider(CloudPhotos.class).create("cloud.photos");
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.ivBioIcon);
        Activity bio = App.next(me);
        App.click(bio, R.id.ivUserPic);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent library = shadowOf(bio).getNextStartedActivityForResult().intent;
        // The result goes straight to the bio screen as if the library had returned photo 7 from
        // that provider.
        shadowOf(bio).receiveResult(library, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.photos/7")));
        App.settle();
        // The screen must stay open and show the general error toast rather than save a picture it
        // has no file for.
        assertFalse(bio.isFinishing());
        assertEquals(bio.getString(R.string.general_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bioShowsTheServersErrorAndKeepsTheDetails() throws Exception {
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.ivBioIcon);
        Activity bio = App.next(me);
        // App.EMAIL already belongs to another account, as the expected error message says.
        App.type(bio, R.id.etMail, App.EMAIL);
        App.click(bio, R.id.ivUpdateBIO);
        assertEquals("An account with this e-mail address already exists.", text(bio, R.id.tvToastNotification));
        // The server must still hold the user's own address, so the failed save changed nothing.
        assertTrue(Spotters.mine("bio").get("email").getAsString().startsWith("sam"));
    }

    @Test
    public void helpCentreOpensTheFaqsForTheUser() throws Exception {
        Activity me = Spotters.profile(Spotters.signedIn());
        App.click(me, R.id.rlHelpCenter);
        // Tapping the help centre hands the signed-in user's e-mail to Hotline, and exactly one
        // log line under the Hotline tag is expected.
        assertEquals(Spotters.mine("bio").get("email").getAsString(),
                Hotline.getInstance(me).getUser().getEmail());
        assertEquals(1, ShadowLog.getLogsForTag("Hotline").size());
    }
}
