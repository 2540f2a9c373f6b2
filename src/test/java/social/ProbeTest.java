package social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ui.activity.MissionDetailsActivity;

@RunWith(AppTestRunner.class)
@Config(shadows = {Edges.GraphConnection.class, Edges.GoogleToken.class})
public class ProbeTest {
    static void dump(android.view.View v, String p) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(p + v.getClass().getSimpleName() + " " + id + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), p + "  ");
    }
    @Test
    public void probe() throws Exception {
        Hosts.start();
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        System.out.println("main " + main);
        Activity details = App.open(solnovel.utils.NavigationManager.getDeepLinkIntent(main, "solnovel://mission?id=105"));
        App.click(details, R.id.btnStartMission);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        android.view.ViewGroup group = d.findViewById(R.id.rgQuestionChoices);
        for (int i = 0; i < group.getChildCount(); i++) if (((android.widget.TextView) group.getChildAt(i)).getText().toString().equals("Facebook")) group.getChildAt(i).performClick();
        d.findViewById(R.id.ivSubmit).performClick();
        App.settle();
        Activity tasks = Hosts.started(details, ui.activity.TasksListActivity.class);
        android.support.v7.widget.RecyclerView rv = tasks.findViewById(R.id.rvTasks);
        Hosts.until(() -> rv.getAdapter().getItemCount() > 0);
        System.out.println("rv items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        dump(tasks.getWindow().getDecorView(), "");
    }
}
