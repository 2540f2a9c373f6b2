package doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import eu.branebex.labs.android.camview.ScannerLiveView;
import ui.activity.TasksListActivity;
import ui.dialogs.SubmitCompletedResultDialog;

/** Job 23: each task type answered on its page, saved and sent with the mission. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Doing.PHONE)
public class AnswerTasksTest {
    @Test
    public void scaleTasksSaveTheValuesChosen() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Coffee taste test");
        App.click(details, R.id.btnStartMission);
        Doing.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        TasksListActivity tasks = (TasksListActivity) Doing.opened(details);

        Fragment page = Doing.task(tasks, "How hot was your coffee?");
        ((SeekBar) page.getView().findViewById(R.id.seekBar)).setProgress(7);
        assertEquals("70", text(page, R.id.tvSliderValue));
        page = Doing.save(tasks, page);
        ((RatingBar) page.getView().findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) page.getView().findViewById(R.id.etTaskText)).setText("Rich and smooth");
        page = Doing.save(tasks, page);
        Doing.tap(page, R.id.ivHappinessMeter3);
        page = Doing.save(tasks, page);
        for (int i = 0; i < 3; i++) {
            Doing.tap(page, R.id.btnIncrement);
        }
        page = Doing.save(tasks, page);
        EditText price = page.getView().findViewById(R.id.etPrice);
        for (String digit : new String[]{"1", "2", "5"}) {
            price.getText().append(digit);
            assertFalse(page.getView().findViewById(R.id.btnSave).isEnabled());
        }
        price.getText().append("0");
        assertEquals("12.50", price.getText().toString());
        page = Doing.save(tasks, page);
        Doing.tap(page, R.id.ivPickDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 3);
        Doing.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("May 03, 2024", text(page, R.id.btnSelectedDate));
        page = Doing.save(tasks, page);
        Doing.save(tasks, page);
        assertEquals("100% done", text(tasks, R.id.tvTasksProgress));

        JsonObject answers = submit(tasks, "102");
        assertEquals("70", answers.get("1021").getAsString());
        assertEquals("{\"comment\":\"Rich and smooth\",\"value\":\"4.0\"}", answers.get("1022").getAsString());
        assertEquals("3", answers.get("1023").getAsString());
        assertEquals("3", answers.get("1024").getAsString());
        assertEquals("12.50", answers.get("1025").getAsString());
        assertEquals("2024-05-03", answers.get("1026").getAsString());
        assertEquals("1,2,3", answers.get("1027").getAsString());
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void storeTasksSaveThePlaceTimeCodeAndChoices() throws Exception {
        Activity details = Doing.details(Doing.signIn(), "Store visit");
        App.click(details, R.id.btnStartMission);
        Doing.pin("54321");
        TasksListActivity tasks = (TasksListActivity) Doing.opened(details);

        Fragment page = Doing.task(tasks, "Capture your location at the entrance.");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.1181);
        fix.setLongitude(55.2006);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) tasks.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        GoogleMap map = map(page);
        Doing.settle();
        map.clickInfoWindow();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.etLocationName)).setText("Main entrance");
        Doing.tap(name.findViewById(R.id.btnConfirm));
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.btnStart);
        Thread.sleep(300);
        Doing.tap(page, R.id.btnStart);
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.ivOpenScanner);
        ((ScannerLiveView) page.getView().findViewById(R.id.barcodeScannerView)).decode("6291041500213");
        Doing.settle();
        page = Doing.save(tasks, page);

        ListView products = page.getView().findViewById(R.id.lvTaskQuestionChoices);
        products.performItemClick(products.getChildAt(0), 0, 0);
        products.performItemClick(products.getChildAt(2), 2, 2);
        page = Doing.save(tasks, page);

        Doing.tap(page, R.id.ivBox4);
        page = Doing.save(tasks, page);

        AutoCompleteTextView search = page.getView().findViewById(R.id.txt_search);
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

    /** The map of a location page, once it is ready. */
    private static GoogleMap map(Fragment page) {
        GoogleMap[] ready = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> ready[0] = map);
        App.settle();
        return ready[0];
    }

    /** Submits the answered mission from the tasks list; the answers the server took. */
    private static JsonObject submit(TasksListActivity tasks, String missionId) throws Exception {
        Doing.tap(tasks.findViewById(R.id.btnSubmitTasks));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitCompletedResultDialog);
        return Doing.userMission(missionId).getAsJsonObject("answers");
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
