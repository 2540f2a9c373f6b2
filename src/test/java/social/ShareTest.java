/*
 * Robolectric tests of sharing a mission's tasks on Facebook and Twitter, with helpers that
 * InstagramTest calls as well. A test reaches a task page through a chain: facebookUser or an
 * email sign-in gives the main screen, missionDetails opens mission 105 by its link,
 * startSocialMission answers the screener and opens the task list, and openTask returns the page
 * fragment. The host's answers are set before the sign-in or redirect that makes the app send
 * those requests. The tests then wait with Hosts.until and check the recorded requests, the answer
 * savedAnswer reads from the local database, and the account the server lists.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovel.App;
import com.solnovel.AppTestRunner;
import com.solnovel.R;

import Controllers.TasksController;

import database.DatabaseController;

import models.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import solnovel.utils.NavigationManager;
import ui.activity.MainActivity;
import ui.activity.TasksListActivity;
import ui.dialogs.ScreenerMultiChoiceQuestionDialog;
import ui.dialogs.SocialShareDialog;
import ui.fragments.TasksFragment;

/**
 * Same runner and shadows as InstagramTest, so the helpers here behave the same when that class
 * calls them.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {Edges.GraphConnection.class, Edges.Gallery.class, Edges.GoogleToken.class})
public class ShareTest {

    /** The social mission's (105) details, opened as its link opens them. */
    static Activity missionDetails(Activity main) throws Exception {
        doing.Doing.install("com.instagram.android"); // a rule of this mission asks for Instagram
        return App.open(NavigationManager.getDeepLinkIntent(main, "solnovel://mission?id=105"));
    }

    /** Starts (or resumes) the mission from its details, as a Facebook user, and opens its tasks. */
    static Activity startSocialMission(Activity details) throws Exception {
        App.click(details, R.id.btnStartMission);
        // getShownDialogs also keeps dialogs already closed, so only a showing screener counts,
        // and the last one found wins.
        Dialog screener = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            screener = dialog instanceof ScreenerMultiChoiceQuestionDialog && dialog.isShowing() ? dialog : screener;
        }
        // a mission the user started before (in an earlier test of this sandbox) resumes without it
        if (screener != null) {
            ViewGroup choices = screener.findViewById(R.id.rgQuestionChoices);
            for (int i = 0; i < choices.getChildCount(); i++) {
                // Only the choice labelled Facebook is tapped; the loop carries on past it, so two
                // choices with that label would both be tapped.
                if (((TextView) choices.getChildAt(i)).getText().toString().equals("Facebook")) {
                    choices.getChildAt(i).performClick();
                }
            }
            screener.findViewById(R.id.ivSubmit).performClick();
            App.settle();
        }
        // Hosts.started passes over intents of other screens and returns null when none opens the
        // task list.
        Activity tasks = Hosts.started(details, TasksListActivity.class);
        RecyclerView list = tasks.findViewById(R.id.rvTasks);
        // The adapter can be empty when the screen starts; the wait polls until it holds at least
        // one task.
        Hosts.until(() -> list.getAdapter().getItemCount() > 0);
        return tasks;
    }

    /** Starts the app and signs in with Facebook as the seed's Facebook user (10001); the main screen. */
    static Activity facebookUser() throws Exception {
        // Hosts, then the app server, then the launch screen, whose next screen is the login.
        Hosts.start();
        App.server();
        Activity login = App.next(App.launch());
        // The profile the SDK asks for after sign-in; its id 10001 matches the user id that the
        // sign-in token carries below.
        Hosts.answer("GET /v3.2/me", "{\"id\":\"10001\",\"name\":\"Faisal Social\",\"email\":\"fb.user@solnovel.test\"}");
        App.click(login, R.id.tvFBLogin);
        // Runs the SDK's own sign-in activity and hands its result back to the login screen; the
        // main screen is then picked from what login started.
        Hosts.facebookSignIn(login, "10001");
        return Hosts.started(login, MainActivity.class);
    }

    static Activity socialMissionTasks(Activity main) throws Exception {
        return startSocialMission(missionDetails(main));
    }

    /** Taps the task in the list and returns its page. */
    static Fragment openTask(Activity tasks, String question) throws Exception {
        RecyclerView list = tasks.findViewById(R.id.rvTasks);
        for (Task task : ((TasksListActivity) tasks).getTasks()) {
            if (task.getQuestion().equals(question)) {
                // A RecyclerView only has children for rows in view, so scrolling to the task's
                // index makes its row a child the next loop can find.
                list.scrollToPosition(((TasksListActivity) tasks).getTasks().indexOf(task));
            }
        }
        App.settle();
        // Rows are matched by their shown name, since after scrolling the first child need not be
        // the first task.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvTaskName)).getText().toString().equals(question)) {
                list.getChildAt(i).performClick();
            }
        }
        App.settle();
        // The page is the child of the tasks fragment that is visible to the user and whose
        // SelectedTask argument has this question; any other child, including one for the same
        // task that is off screen, is passed over.
        for (Fragment fragment : ((FragmentActivity) tasks).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TasksFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page.isMenuVisible() && page.getUserVisibleHint()
                            && ((Task) page.getArguments().get("SelectedTask")).getQuestion().equals(question)) {
                        return page;
                    }
                }
            }
        }
        throw new AssertionError("no page for " + question);
    }

    /** Visits the website task's page and opens its Facebook share; the task's page. */
    static View shareWebsite(Activity tasks) throws Exception {
        // The web data row opens a dialog that is dismissed at once to get back to the page; the
        // share row then opens the share dialog.
        View page = openTask(tasks, "Visit and share our page.").getView();
        page.findViewById(R.id.rlShareWebdata).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        App.settle();
        page.findViewById(R.id.rlShareTask).performClick();
        App.settle();
        return page;
    }

    /** The last shown dialog of this type that is still showing. */
    static Dialog shown(Class<? extends Dialog> type) {
        // Keeps the last match in shown order, so the newest showing dialog of the type wins; null
        // when none shows.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) && dialog.isShowing() ? dialog : found;
        }
        return found;
    }

    static void post(Dialog share, String text) {
        ((EditText) share.findViewById(R.id.etSocailPost)).setText(text);
        share.findViewById(R.id.tvPost).performClick();
        App.settle();
    }

    /** Saves the task's page and returns the answer the app stored for the task. */
    static String savedAnswer(Activity tasks, View page, String taskId) {
        // Reads the first answer stored for this task id under the user mission of the mission
        // started last; the tests check it by substring, as its format is the app's.
        page.findViewById(R.id.btnSave).performClick();
        App.settle();
        return DatabaseController.getInstance(tasks).getUserAnswers(taskId, TasksController.getMissionStartDetails().getUserMissionId())
                .get(0).getOptionsIdOrValue();
    }

    @Test
    public void sharingATaskOnFacebookSavesThePostIdAsTheAnswer() throws Exception {
        Activity tasks = socialMissionTasks(facebookUser());
        View page = shareWebsite(tasks);
        Dialog share = shown(SocialShareDialog.class);
        post(share, "Great coffee #CostaUAE");
        // The feed answer and the privacy lookup of the new post id must be set before the sign-in
        // result reaches the app.
        Hosts.answer("POST /v3.2/me/feed", "{\"id\":\"10001_555\"}");
        // A post visible to friends is kept; the next test answers with a post visible only to the
        // user.
        Hosts.answer("GET /v3.2/10001_555", "{\"id\":\"10001_555\",\"privacy\":{\"value\":\"ALL_FRIENDS\"}}");
        // posting asks for the publish permission first, then posts
        Hosts.facebookSignIn(tasks, "10001", "email,public_profile,user_photos,publish_actions");
        // The dialog closes once the post has gone through.
        Hosts.until(() -> !share.isShowing());
        String post = Hosts.requests("POST /v3.2/me/feed").get(0);
        // The body is form-encoded, so the hash sign shows as %23 and the link's colon and slashes
        // as %3A and %2F.
        assertTrue(post, post.contains("message=Great+coffee+%23CostaUAE") && post.contains("link=https%3A%2F%2Fwww.costa.ae"));
        String answer = savedAnswer(tasks, page, "1057");
        assertTrue(answer, answer.contains("10001_555"));
    }

    @Test
    public void aFacebookPostNeedsTheTaskHashtagsAndAPrivatePostCancelledIsDeleted() throws Exception {
        Activity tasks = socialMissionTasks(facebookUser());
        View page = shareWebsite(tasks);
        Dialog share = shown(SocialShareDialog.class);
        post(share, "Great coffee");
        // A text without the task's hashtag does not post: an alert with the hashtags message
        // shows instead, and its negative button leaves the share dialog open for another try.
        AlertDialog ask = (AlertDialog) shown(AlertDialog.class);
        assertEquals(tasks.getString(R.string.fb_post_hashtags_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertTrue(share.isShowing());

        post(share, "Great coffee #CostaUAE");
        Hosts.answer("POST /v3.2/me/feed", "{\"id\":\"10001_556\"}");
        // This post comes back visible only to the user, which makes the app ask; the delete
        // answer is there for the cancel that follows.
        Hosts.answer("GET /v3.2/10001_556", "{\"id\":\"10001_556\",\"privacy\":{\"value\":\"SELF\"}}");
        Hosts.answer("DELETE /v3.2/10001_556", "{\"success\":true}");
        Hosts.facebookSignIn(tasks, "10001", "email,public_profile,user_photos,publish_actions");
        String onlyMe = tasks.getString(R.string.fb_post_privacy_message);
        // The wait checks the message, not only that an alert shows, so it holds out for the
        // privacy alert itself.
        Hosts.until(() -> shown(AlertDialog.class) != null && onlyMe.equals(shadowOf((AlertDialog) shown(AlertDialog.class)).getMessage().toString()));
        ((AlertDialog) shown(AlertDialog.class)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling sends exactly one delete for the post; the share dialog is then closed and
        // save stays disabled, so no answer is kept.
        Hosts.until(() -> Hosts.requests("DELETE /v3.2/10001_556").size() == 1);
        assertFalse(share.isShowing());
        assertFalse(page.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void retweetingATaskAfterSigningInToTwitterSavesTheRetweetAsTheAnswer() throws Exception {
        Hosts.start();
        App.server();
        // Signed in by email, so the Twitter account is only linked during the task.
        Activity tasks = socialMissionTasks(App.signIn(App.EMAIL, App.PASSWORD));
        View page = openTask(tasks, "Retweet our tweet.").getView();
        // Token and user answers for user 30002; twitterSignIn later gives the callback with the
        // request token RT1 from these answers.
        Hosts.twitterAnswers(30002, "demo_tw");
        // The retweet path names tweet 1, and the answer's id 990001 is what the stored answer
        // must carry as post_id.
        Hosts.answer("POST /twitter/1.1/statuses/retweet/1.json", "{\"id\":990001,\"id_str\":\"990001\",\"text\":\"RT Coffee time!\","
                + "\"retweeted\":false,\"user\":{\"id\":30002,\"screen_name\":\"demo_tw\"}}");
        page.findViewById(R.id.rlShareTask).performClick();
        // Waits for the sign-in page to load in the dialog, then gives the callback.
        Hosts.twitterSignIn();
        Hosts.until(() -> page.findViewById(R.id.btnSave).isEnabled());
        String answer = savedAnswer(tasks, page, "1054");
        assertTrue(answer, answer.contains("\"post_id\":\"990001\""));
        assertEquals("30002", Hosts.linked("twitter"));
    }
}
