/*
 * Exercises the missions filter dialog on the main screen: choosing options, applying them, and
 * checking both the filters the server saved and the narrowed list. The second test also reopens
 * the dialog to see the saved choice restored. It then resets and applies again, so the list
 * returns to all ten items and the server reports no filters.
 */
package missions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FilterTest {

    @Test
    public void aMissionTypeChosenInTheFilterNarrowsTheList() throws Exception {
        Activity main = Spotter.signIn();
        RecyclerView list = Spotter.list(main);
        App.click(main, R.id.ivFilter);
        Dialog filters = Spotter.dialogWith(R.id.llMissionsTypes);
        LinearLayout types = filters.findViewById(R.id.llMissionsTypes);
        // Four mission-type rows, the second one named Survey. Tapping it and applying saves
        // mission_type "2" on the server.
        assertEquals(4, types.getChildCount());
        assertEquals("Survey", Spotter.text(types.getChildAt(1), R.id.tvFilterName));
        assertEquals(5, ((LinearLayout) filters.findViewById(R.id.llBrands)).getChildCount());

        Spotter.tap(types.getChildAt(1));
        Spotter.tap(filters.findViewById(R.id.tvApply));
        JsonObject saved = Spotter.server("GET", "missions", "0").getAsJsonObject("filters");
        assertEquals("2", saved.get("mission_type").getAsString());
        // Eight missions remain, and the filter count badge on the main screen shows 1.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Coffee taste test", Spotter.text(Spotter.card(list, 0), R.id.tvMissionName));
        assertEquals("1", Spotter.text(main, R.id.tvFiltersCount));
    }

    @Test
    public void theSavedFilterComesBackInTheDialogAndResetClearsIt() throws Exception {
        Activity main = Spotter.signIn();
        RecyclerView list = Spotter.list(main);
        App.click(main, R.id.ivFilter);
        Dialog filters = Spotter.dialogWith(R.id.etSearchKeyword);
        ((EditText) filters.findViewById(R.id.etSearchKeyword)).setText("coffee");
        Spotter.tap(filters.findViewById(R.id.btnRewards));
        Spotter.tap(filters.findViewById(R.id.tvApply));
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Coffee taste test", Spotter.text(Spotter.card(list, 0), R.id.tvMissionName));
        assertEquals("Coffee habits", Spotter.text(Spotter.card(list, 6), R.id.tvMissionName));
        assertEquals("Share the love", Spotter.text(Spotter.card(list, 7), R.id.tvMissionName));

        App.click(main, R.id.ivFilter);
        filters = Spotter.dialogWith(R.id.etSearchKeyword);
        assertEquals("coffee", Spotter.dialogText(R.id.etSearchKeyword));
        // The rewards button is shown in cyan while it is part of the saved filter.
        assertEquals(main.getResources().getColor(R.color.cyan), ((Button) filters.findViewById(R.id.btnRewards)).getCurrentTextColor());
        Spotter.tap(filters.findViewById(R.id.tvReset));
        Spotter.tap(filters.findViewById(R.id.tvApply));
        JsonObject saved = Spotter.server("GET", "missions", "0");
        // Reset and apply save a filter_count of 0 and a sort_by of "0", which brings back all ten
        // missions.
        assertEquals(0, saved.get("filter_count").getAsInt());
        assertEquals("0", saved.getAsJsonObject("filters").get("sort_by").getAsString());
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
