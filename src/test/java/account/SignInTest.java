package account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solnovel.App;
import com.solnovel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import ui.activity.MainActivity;

@RunWith(AppTestRunner.class)
public class SignInTest {
    @Test
    public void signingInWithEmailAndPasswordOpensTheMainScreen() throws Exception {
        App.server();
        Activity screen = App.signIn(App.EMAIL, App.PASSWORD);
        assertEquals(MainActivity.class, screen.getClass());
    }
}
