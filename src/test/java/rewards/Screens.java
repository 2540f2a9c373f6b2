package rewards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Steps through the rewards screens as a user does. */
final class Screens {
    /** A seed user with cash, a pending claim and twelve received ones. */
    static final String USER = "rewards@solnovel.test";

    private Screens() {
    }

    /** Runs what the screens post for a moment later (page switches, dialogs), then settles. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        App.settle();
    }

    /** Signs in and opens the rewards screen with the main screen's rewards button, past its tour. */
    static Activity rewards(String email) throws Exception {
        App.server();
        Activity main = App.signIn(email, App.PASSWORD);
        App.click(main, R.id.ivRewards);
        Activity rewards = App.next(main);
        later();
        if (rewards.findViewById(R.id.flCoachmark).getVisibility() == View.VISIBLE) {
            App.click(rewards, R.id.btnCoachmark);
        }
        return rewards;
    }

    /** The texts a view shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The child of a list that shows the text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not in " + texts(list));
    }

    /** Taps the row of a list or grid that shows the text. */
    static void tap(Activity activity, int id, String text) {
        AdapterView<?> list = activity.findViewById(id);
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        later();
    }

    /** The details screen of a reward, reached through its category and brand. */
    static Activity reward(Activity rewards, String category, String brand, String reward) throws Exception {
        tap(rewards, R.id.gvCategoriesIcons, category);
        tap(rewards, R.id.gvBrands, brand);
        tap(rewards, R.id.lvRewards, reward);
        return App.next(rewards);
    }

    /** The next screen started, past the system's permission requests; null when none. */
    static Intent started(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static Activity next(Activity from) throws Exception {
        return App.open(started(from));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        later();
        return dialog;
    }
}
