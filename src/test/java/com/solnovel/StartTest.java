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
        Activity screen = AppStart.launch();
        assertEquals(LoginActivity.class, screen.getClass());

        screen.findViewById(R.id.tvEmailAddressText).performClick();
        assertEquals(EmailLoginSignupActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
