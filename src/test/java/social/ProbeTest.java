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
    @Test
    public void probe() throws Exception {
        Hosts.start();
        App.server();
        Activity main = App.signIn(App.EMAIL, App.PASSWORD);
        System.out.println("main " + main);
        Activity details = App.open(new Intent(main, MissionDetailsActivity.class).setData(Uri.parse("solnovel://mission?id=105")));
        System.out.println("details " + details + " start " + details.findViewById(R.id.btnStartMission).isShown());
        App.click(details, R.id.btnStartMission);
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        Intent next = shadowOf(details).peekNextStartedActivity();
        System.out.println("next " + next);
        Activity tasks = App.next(details);
        System.out.println("tasks " + tasks);
    }
}
