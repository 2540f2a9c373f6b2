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
        assertEquals(4, types.getChildCount());
        assertEquals("Survey", Spotter.text(types.getChildAt(1), R.id.tvFilterName));
        assertEquals(5, ((LinearLayout) filters.findViewById(R.id.llBrands)).getChildCount());

        Spotter.tap(types.getChildAt(1));
        Spotter.tap(filters.findViewById(R.id.tvApply));
        JsonObject saved = Spotter.server("GET", "missions", "0").getAsJsonObject("filters");
        assertEquals("2", saved.get("mission_type").getAsString());
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Coffee taste test", Spotter.text(Spotter.card(list, 5), R.id.tvMissionName));
        assertEquals("1", Spotter.text(main, R.id.tvFiltersCount));
    }

}
