/*
 * Drives seeded missions through their task pages as a user would, using Doing's steps, then reads
 * what the server stored for the user's mission and checks each answer or upload. Each test signs
 * in anew through Doing.signIn, which resets the app's static state. Doing.save taps save and
 * returns the next page, so the expected answer keys run in the order the pages are filled.
 * Camera, recorder and picker results come back through Doing.answer, with files written where the
 * app reads them and Robolectric's metadata shadows describing them.
 */
package doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.FacebookException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import Controllers.TasksController;

import eu.branebex.labs.android.camview.ScannerLiveView;
import eventbus.event.FacebookExceptionEvent;
import models.TaskDetails;
import com.solnovel.revamp.fragment.TaskTakePhotoAndShareOnSocialRevampFragment;
import com.solnovel.revamp.fragment.TaskTakeVideoAndShareOnSocialRevampFragment;
import solnovel.utils.NavigationManager;
import ui.activity.TasksListActivity;
import utils.Urls;
import ui.fragments.tasks.TaskForcedRankingFragment;
import ui.fragments.tasks.TaskTakeInstagramPhotoFragment;
import ui.fragments.tasks.TaskViewShareSocialFragment;
import ui.fragments.tasks.TaskViewSocialShareFragment;
import ui.fragments.tasks.TaskViewWebsiteAndShareOnSocialFragment;
import ui.fragments.tasks.TaskViewYouTubeFragment;
import ui.dialogs.SubmitCompletedResultDialog;

/** Job 23: each task type answered on its page, saved and sent with the mission. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class AnswerTasksTest {
    /** The next test starts as a new process of the app: without the GPS fix a test gave. */
    @After
    public void forgetTheFix() {
        // Urls keeps the coordinates in static fields that outlive a test in the same JVM; "0" is
        // the value Doing.newProcess also gives them.
        Urls.latitude = "0";
        Urls.longitude = "0";
    }

    @Test
    public void scaleTasksSaveTheValuesChosen() throws Exception {
        // The coffee mission's pages come in the order slider, rating with comment, happiness
        // meter, counter, price, date, ranking, which matches the answer keys 1021 to 1027.
        Activity details = Doing.details(Doing.signIn(), "Coffee taste test");
        App.click(details, R.id.btnStartMission);
        // Starting this mission first asks for a yes in a dialog; the tasks screen opens only
        // after that.
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        TasksListActivity tasks = (TasksListActivity) Doing.opened(details);

        Fragment page = Doing.task(tasks, "How hot was your coffee?");
        ((SeekBar) page.getView().findViewById(R.id.seekBar)).setProgress(7);
        // Slider progress 7 shows as 70, and 70 is also the value sent for 1021.
        assertEquals("70", text(page, R.id.tvSliderValue));
        page = Doing.save(tasks, page);
        ((RatingBar) page.getView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) page.getView().findViewById(R.id.etTaskText)).setText("Rich and smooth");
        page = Doing.save(tasks, page);
        // The third face of the meter is saved as "3".
        Doing.tap(page, R.id.ivHappinessMeter3);
        page = Doing.save(tasks, page);
        // Three taps on the increment button give the counter's answer "3".
        for (int i = 0; i < 3; i++) {
            Doing.tap(page, R.id.btnIncrement);
        }
        page = Doing.save(tasks, page);
        EditText price = page.getView().findViewById(R.id.etPrice);
        // After each of the first three digits, save must stay disabled: "1", "12", "125" are not
        // yet a full price.
        for (String digit : new String[]{"1", "2", "5"}) {
            price.getText().append(digit);
            assertFalse(page.getView().findViewById(R.id.btnSave).isEnabled());
        }
        // The fourth digit completes the price: typed 1, 2, 5, 0 shows as 12.50, so the digits
        // fill in with two decimals. Doing.save then checks that save is enabled.
        price.getText().append("0");
        assertEquals("12.50", price.getText().toString());
        page = Doing.save(tasks, page);
        Doing.tap(page, R.id.ivPickDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May. The button shows the month by
        // name, and the answer goes out with month 05.
        picker.updateDate(2024, 4, 3);
        Doing.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("May 03, 2024", text(page, R.id.btnSelectedDate));
        page = Doing.save(tasks, page);
        ((TaskForcedRankingFragment) page).drop(0, 2); // the first option dragged to the third place
        Doing.save(tasks, page);
        // With all seven pages saved, the list's progress shows full.
        assertEquals("100% done", text(tasks, R.id.tvTasksProgress));
        tasks.finish(); // the mission is left, resumed and its slider saved again
        tasks = Doing.start(details);
        // Saving the slider again without moving it keeps 70 for 1021.
        Doing.save(tasks, Doing.task(tasks, "How hot was your coffee?"));
        // Going back from the page to the list is needed before btnSubmitTasks can be tapped.
        tasks.onBackPressed();
        Doing.settle();

        // The store, media and poll missions each use their own mission ids, 103 and 104 below, so
        // answers are read per mission.
        JsonObject answers = submit(tasks, "102");
        assertEquals("70", answers.get("1021").getAsString());
        assertEquals("{\"comment\":\"Rich and smooth\",\"value\":\"4.0\"}", answers.get("1022").getAsString());
        assertEquals("3", answers.get("1023").getAsString());
        assertEquals("3", answers.get("1024").getAsString());
        assertEquals("12.50", answers.get("1025").getAsString());
        assertEquals("2024-05-03", answers.get("1026").getAsString());
        assertEquals("2,3,1", answers.get("1027").getAsString());
    }

    /**
     * The store mission's pages are location, timer, barcode, product choices, boxes and city
     * search, with keys 1031 to 1036.
     */
    @Test
    @Config(shadows = PlayServices.class)
    public void storeTasksSaveThePlaceTimeCodeAndChoices() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Store visit");
        App.click(details, R.id.btnStartMission);
        // This mission is started with a PIN typed on the dialog's digit buttons instead of a yes.
        Doing.pin("54321");
        TasksListActivity tasks = (TasksListActivity) Doing.opened(details);

        Fragment page = Doing.task(tasks, "Capture your location at the entrance.");
        // The simulated fix's coordinates are what the location answer holds, as
        // "25.1181,55.2006", next to the caption typed below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.1181);
        fix.setLongitude(55.2006);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) tasks.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The map is fetched before settling, so its ready callback has run by the time the info
        // window is clicked.
        GoogleMap map = map(page);
        Doing.settle();
        // Clicking the marker's info window asks for a name; that name becomes the answer's
        // caption.
        map.clickInfoWindow();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etLocationName)).setText("Main entrance");
        Doing.tap(name.findViewById(R.id.btnConfirm));
        page = Doing.save(tasks, page);

        // Start, a 300 ms wait, then the same button again stops the timer. The answer is checked
        // only against "0." followed by digits, since the exact time varies.
        Doing.tap(page, R.id.btnStart);
        Thread.sleep(300);
        Doing.tap(page, R.id.btnStart);
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.ivOpenScanner);
        ((ScannerLiveView) page.getView().findViewById(R.id.barcodeScannerView)).decode("6291041500213");
        Doing.settle();
        page = Doing.save(tasks, page);

        ListView products = page.getView().findViewById(R.id.lvTaskQuestionChoices);
        // Rows 0 and 2 are picked, and they are sent as the choice values "11,13".
        products.performItemClick(products.getChildAt(0), 0, 0);
        products.performItemClick(products.getChildAt(2), 2, 2);
        page = Doing.save(tasks, page);

        // The box view tapped here is saved as "5".
        Doing.tap(page, R.id.ivBox4);
        page = Doing.save(tasks, page);

        AutoCompleteTextView search = page.getView().findViewById(R.id.txt_search);
        // Focus and a settle after typing let the filter fill the list before the dropdown shows.
        // Completing with row 0 then picks Dubai, sent as its value "21".
        search.requestFocus();
        search.setText("Dub");
        Doing.settle();
        search.showDropDown();
        Doing.settle();
        search.setListSelection(0);
        search.performCompletion();
        assertEquals("Dubai", text(page, R.id.tvSelected));
        Doing.save(tasks, page);

        JsonObject answers = submit(tasks, "103");
        assertEquals("{\"caption\":\"Main entrance\",\"location\":\"25.1181,55.2006\"}", answers.get("1031").getAsString());
        assertTrue(answers.get("1032").getAsString().matches("0\\.\\d+"));
        assertEquals("6291041500213", answers.get("1033").getAsString());
        assertEquals("11,13", answers.get("1034").getAsString());
        assertEquals("5", answers.get("1035").getAsString());
        assertEquals("21", answers.get("1036").getAsString());
    }

    @Test
    public void mediaTasksSaveTheirFilesAndViews() throws Exception {
        // The media mission needs no confirmation or PIN before its tasks open.
        TasksListActivity tasks = Doing.start(Doing.details(Doing.signIn(), "Media mission"));

        Fragment page = Doing.task(tasks, "Read the script aloud.");
        Doing.tap(page, R.id.ivRecordAudio);
        // The audio path is read after the record tap, because Doing.newProcess leaves it null.
        // The 5000 ms duration shows as 00:00:05.
        ShadowMediaMetadataRetriever.addMetadata(TasksController.SOLNOVEL_AUDIO_PATH + "audio_file_1.mp3",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Each recorded take in the cache gets seven bytes, the size the upload for 1041 later
        // reports.
        for (File take : tasks.getCacheDir().listFiles((dir, file) -> file.startsWith("take"))) {
            Files.write(take.toPath(), new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC});
        }
        // Done asks for a file name, which the page then shows and the upload carries.
        Doing.tap(page, R.id.tvDone);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAudioFileName)).setText("script");
        Doing.tap(name.findViewById(R.id.btnOk));
        assertEquals("script", text(page, R.id.tvAudioFileName));
        assertEquals("00:00:05", text(page, R.id.tvAudioDuration));
        page = Doing.save(tasks, page);

        Doing.tap(page.getView().findViewById(R.id.gvMediaFiles).findViewById(R.id.btnAddVideoPhoto));
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage));
        String video = TasksController.SOLNOVEL_TEMP_VIDEO_PATH;
        // The 2048 bytes at the temp video path stand as the filmed video. Its metadata, and a
        // frame at 2,000,000 microseconds (2 s, half of the 4000 ms duration), let the app read
        // it.
        Files.write(new File(video).toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // A camera that writes to a given path returns no data intent, so null is passed with
        // RESULT_OK.
        Doing.answer(tasks, Doing.started(tasks), Activity.RESULT_OK, null);
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etAudioName)).setText("Lobby");
        Doing.tap(name.findViewById(R.id.btnSave));
        assertEquals("Lobby", text(page, R.id.tvVideoName));
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.btnAttachOther);
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage));
        // The picker intent is taken before the file is written, then opened as a real screen of
        // the app.
        Intent browse = Doing.started(tasks);
        // The 8-character header written here makes the 8 bytes the document upload reports.
        Files.write(new File(Environment.getExternalStorageDirectory(), "receipt.pdf").toPath(), "%PDF-1.4".getBytes());
        Activity browser = App.open(browse);
        ListView files = browser.findViewById(R.id.lvFiles);
        // Row 1 is clicked; the assertion after the result checks that it named receipt.pdf.
        files.performItemClick(files.getChildAt(1), 1, 1);
        Doing.answer(tasks, browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals("receipt.pdf", text(page, R.id.tvDocumentName));
        page = Doing.save(tasks, page);

        // Opening the shared web data and closing it is enough for this task to save "1" under
        // 1044.
        Doing.tap(page, R.id.rlShareWebdata);
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ivClose));
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.ivAppDownload);
        // The download task opens the store page of the app it names; its answer 1045 is "1".
        assertEquals("market://details?id=com.voxcinemas", Doing.started(tasks).getDataString());
        page = Doing.save(tasks, page);

        // Rating stays disabled until the photos have been viewed.
        assertFalse(page.getView().findViewById(R.id.ivRateUp).isEnabled());
        viewPhotos(page);
        Doing.tap(page, R.id.ivRateUp);
        page = Doing.save(tasks, page);

        // The video must be played to its end before a rating can be given; down is sent as "down"
        // for 1047.
        viewVideo(tasks, page);
        Doing.tap(page, R.id.ivRateDown);
        page = Doing.save(tasks, page);

        // Pages 1048 and 1049 only need the photos or the video viewed, and save "1".
        viewPhotos(page);
        page = Doing.save(tasks, page);

        viewVideo(tasks, page);
        page = Doing.save(tasks, page);

        // The YouTube player is the YouTube app's: without it the player offers to get it.
        Doing.tap(page, R.id.ivPlayYouTube);
        App.open(Doing.started(tasks));
        assertEquals("Get YouTube to play this video.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Without the video played, the YouTube page cannot be saved, so the mission is sent
        // incomplete.
        assertFalse(page.getView().findViewById(R.id.btnSave).isEnabled());

        Doing.submitWithReason(tasks, "No YouTube on my phone");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        // An incomplete mission submitted with a reason goes to in_review and keeps that reason.
        JsonObject mission = Doing.userMission("104");
        assertEquals("in_review", mission.get("status").getAsString());
        assertEquals("No YouTube on my phone", mission.get("incomplete_reason").getAsString());
        JsonObject answers = mission.getAsJsonObject("answers");
        assertEquals("1", answers.get("1044").getAsString());
        assertEquals("1", answers.get("1045").getAsString());
        assertEquals("up", answers.get("1046").getAsString());
        assertEquals("down", answers.get("1047").getAsString());
        assertEquals("1", answers.get("1048").getAsString());
        assertEquals("1", answers.get("1049").getAsString());
        JsonObject uploads = mission.getAsJsonObject("uploads");
        // Each upload entry names its file with its byte count, so the sizes written above are
        // what is matched.
        assertTrue(uploads.get("1041").toString(), uploads.get("1041").toString().contains("(7 bytes) script"));
        assertTrue(uploads.get("1042").toString(), uploads.get("1042").toString().contains("(2048 bytes) Lobby"));
        assertTrue(uploads.get("1043").toString(), uploads.get("1043").toString().contains("receipt.pdf (8 bytes)"));
    }

    @Test
    public void shareTasksOpenThePageOfTheirKind() throws Exception {
        TasksListActivity tasks = shareTheLove(Doing.signIn());

        // The nine share tasks come in this order, and some kinds share one page class.
        // slideForward moves one page on, without saving.
        Class<?>[] pages = {TaskTakePhotoAndShareOnSocialRevampFragment.class, TaskTakeVideoAndShareOnSocialRevampFragment.class,
                TaskViewSocialShareFragment.class, TaskViewSocialShareFragment.class, TaskViewShareSocialFragment.class,
                TaskViewShareSocialFragment.class, TaskViewWebsiteAndShareOnSocialFragment.class, TaskViewYouTubeFragment.class,
                TaskTakeInstagramPhotoFragment.class};
        Fragment page = Doing.task(tasks, "Take a photo of your cup and share it.");
        for (Class<?> kind : pages) {
            assertEquals(kind, page.getClass());
            tasks.slideForward();
            page = Doing.page(tasks);
        }
        // The retweet task uses a share-social page whose label names Twitter.
        assertEquals("Share on Twitter", text(Doing.task(tasks, "Retweet our tweet."), R.id.tvsharetext));
    }

    @Test
    public void aVideoFilmedOnOneOpenTasksScreenIsNotShownOnAnother() throws Exception {
        TasksListActivity first = shareTheLove(Doing.signIn());
        Fragment waiting = Doing.task(first, "Film your cup and share it.");
        // the mission's link (say from a notification) opens it again over the first screen
        TasksListActivity second = Doing.start(App.open(NavigationManager.getDeepLinkIntent(first, "solnovel://mission?id=105")));
        Fragment page = Doing.task(second, "Film your cup and share it.");
        takeVideo(second, page);
        // The panel shown after a video is filmed belongs to the screen that filmed it.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.linearLayoutAfterUpload).getVisibility());

        second.finish(); // back to the first screen
        // Pause and resume stand for the first screen coming back to the front once the second
        // finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        Doing.settle();
        // The page that waited on the first screen keeps its panel hidden, so the other screen's
        // video does not show there.
        assertEquals(View.GONE, waiting.getView().findViewById(R.id.linearLayoutAfterUpload).getVisibility());
    }

    @Test
    public void theUploadPanelComesBackWhenTheFacebookSignInFails() throws Exception {
        TasksListActivity tasks = shareTheLove(Doing.signIn());
        Fragment page = Doing.task(tasks, "Film your cup and share it.");
        takeVideo(tasks, page);
        View upload = page.getView().findViewById(R.id.relativeLayoutUploadtoInsta);
        Doing.tap(upload); // not signed in to Facebook: its sign-in starts
        // The panel stays disabled while the Facebook sign-in runs, so it cannot be tapped twice.
        assertFalse(upload.isEnabled());
        // as FacebookControllerNew reports a failed sign-in
        EventBus.getDefault().post(new FacebookExceptionEvent(new FacebookException("Facebook is not reachable.")));
        Doing.settle();
        assertTrue("the upload panel is enabled again", upload.isEnabled());
    }

    /** Starts the social mission, passing its screener; its tasks screen. */
    private static TasksListActivity shareTheLove(Activity main) throws Exception {
        Doing.install("com.instagram.android"); // a rule of this mission asks for Instagram
        Activity details = Doing.details(main, "Share the love");
        App.click(details, R.id.btnStartMission);
        // The screener shows its choices as check boxes inside a RadioGroup; checking the first
        // one answers it.
        RadioGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.rgQuestionChoices);
        ((CheckBox) choices.getChildAt(0)).setChecked(true);
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ivSubmit));
        // Submitting the screener opens the tasks screen straight from the details screen.
        return (TasksListActivity) Doing.opened(details);
    }

    /** Films a video with the camera on a video-and-share page. */
    private static void takeVideo(TasksListActivity tasks, Fragment page) throws Exception {
        Doing.tap(page, R.id.relativeLayoutAddPhotoData);
        // The storage option starts the camera intent; the video is written at the temp path
        // before that intent is answered.
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenPhoneStorage));
        Files.write(new File(TasksController.SOLNOVEL_TEMP_VIDEO_PATH).toPath(), new byte[2048]);
        Doing.answer(tasks, Doing.started(tasks), Activity.RESULT_OK, null);
    }

    /** Opens the first photo of a view-photos page, swipes to the second if there is one and closes it again. */
    private static void viewPhotos(Fragment page) throws InterruptedException {
        Doing.tap(page.getView().findViewById(R.id.gvPhotos).findViewById(R.id.ivPhotoThumbnail));
        // The photo viewer is the page's most recently added child fragment.
        Fragment viewer = page.getChildFragmentManager().getFragments().get(page.getChildFragmentManager().getFragments().size() - 1);
        ((ViewPager) viewer.getView().findViewById(R.id.vpViewImages)).setCurrentItem(1, false);
        Doing.tap(viewer.getView().findViewById(R.id.ivClose));
    }

    /** Plays the video of a view-videos page in the video screen, tapped once, to its end, then goes back. */
    private static void viewVideo(TasksListActivity tasks, Fragment page) throws Exception {
        Doing.tap(page, R.id.ivVideoPlay);
        Intent play = Doing.started(tasks);
        Activity player = App.open(play);
        Fragment video = ((FragmentActivity) player).getSupportFragmentManager().getFragments().get(0);
        // The video's URL is the first data value of the task passed in the extra, the same URL
        // the player screen loads.
        String url = ((TaskDetails) play.getSerializableExtra("TaskDataArray")).getData().get(0).getValue();
        // A 4000 ms duration with no preparation delay lets prepare() on this URL finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer decoder = new MediaPlayer();
        decoder.setDataSource(url);
        decoder.prepare();
        // The prepared listener the screen set on its VideoView is called by hand with the player
        // prepared above, which starts the screen's playing state.
        shadowOf((VideoView) video.getView().findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(decoder);
        Doing.settle();
        View close = player.findViewById(R.id.ivClose);
        // Playing moves the close control up out of view, so a negative translation means the
        // controls are hidden.
        assertTrue("playing hides the controls", close.getTranslationY() < 0);
        touch(video.getView().findViewById(R.id.videoView));
        assertEquals("a tap shows them", 0f, close.getTranslationY(), 0f);
        ((MediaPlayer.OnCompletionListener) video).onCompletion(decoder);
        Doing.tap(player.findViewById(R.id.ivClose));
        // The player screen's result is handed back to the tasks screen as its answer to the play
        // intent.
        Doing.answer(tasks, play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    /** A tap as the finger gives it: down, then up. */
    private static void touch(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, so the view takes them as one gesture; the up comes 80
        // ms later, at the same point (10, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        Doing.settle();
    }

    /** The map of a location page, once it is ready. */
    private static GoogleMap map(Fragment page) {
        // A one-element array holds the map the lambda sets, since a lambda cannot assign a local
        // variable.
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> ready[0] = map);
        // getMapAsync calls back through the main looper, so without this settle the map is still
        // null.
        App.settle();
        return ready[0];
    }

    /** Submits the answered mission from the tasks list; the answers the server took. */
    private static JsonObject submit(TasksListActivity tasks, String missionId) throws Exception {
        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        // The result dialog shows only after the server took the submission, so the answers can be
        // read from the account.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        return Doing.userMission(missionId).getAsJsonObject("answers");
    }

    private static String text(Fragment page, int id) {
        // Reads a text view of the page's own view tree, which the task pages' ids are looked up
        // in.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
