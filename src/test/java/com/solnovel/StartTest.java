/*
 * Checks that a fresh launch against the server replacement reaches the login screen, and that
 * tapping the email entry there starts the email sign-in screen.
 */
package com.solnovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.EmailLoginSignupActivity;
import ui.activity.LoginActivity;

@RunWith(AppTestRunner.class)
public class StartTest {
    @Test
    public void aNewInstallStartsAtTheLoginScreenWhoseEmailLinkOpensSignIn() throws Exception {
        App.server();
        // App.next gives the screen the launch opened; a new install has no session, so it is the
        // login screen.
        Activity screen = App.next(App.launch());
        assertEquals(LoginActivity.class, screen.getClass());

        screen.findViewById(R.id.tvEmailAddressText).performClick();
        assertEquals(EmailLoginSignupActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
