/*
 * Signs a new user up and in through UserController, using an API key from registering the device
 * first. The wrong-password login checks that a refusal comes back as an "error" envelope whose
 * data holds a code and a message, not as an exception.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Controllers.DeviceController;
import Controllers.UserController;

import com.solnovel.App;
import com.solnovel.AppTestRunner;

import http.HttpMethod;
import http.HttpResponse;

import models.LoginResponse;
import models.RequestParams;
import models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import utils.Urls;

/**
 * The request path, the HTTPS connection and the reply envelope, through the app's own controllers
 * against the server replacement.
 */
@RunWith(AppTestRunner.class)
public class AccountRequestsTest {
    @Test
    public void aSignUpThenSignsInWithItsPasswordAndAWrongPasswordIsRefused() throws Exception {
        App.server();
        // Five path parts and the start index 20 become the URL path. The 4.9 segment is not among
        // the arguments, so formatUrl inserts it itself.
        assertEquals(Urls.getBaseUrl() + "api/k/4.9/25.2,55.3/missions/7/t/20",
                Urls.formatUrl("k", "25.2", "55.3", "missions", "7", "t", 20));
        // The device registration reply carries the API key that every later request needs.
        String apiKey = DeviceController.getInstance(RuntimeEnvironment.getApplication())
                .register(DeviceController.getDeviceData(RuntimeEnvironment.getApplication()))
                .getData().getApiKey();

        User user = new User();
        user.setFirstName("Sara");
        user.setLastName("Ali");
        user.setEmail("sara@solnovel.test");
        user.setPassword("Secret12");
        assertEquals("success", UserController.signup(params(apiKey, "sign_up"), user).getResult());

        // The login request differs by user type, so it is set before signing in with the same
        // email and password.
        user.setUserType(User.UserType.EMAIL);
        HttpResponse<LoginResponse> signIn = UserController.login(params(apiKey, "sign_in"), user);
        assertEquals("success", signIn.getResult());
        assertFalse(signIn.getData().getAccessToken().isEmpty());

        user.setPassword("Wrong123");
        HttpResponse<LoginResponse> refused = UserController.login(params(apiKey, "sign_in"), user);
        assertEquals("error", refused.getResult());
        // A refused login still gives a data object: code 403 and a non-empty message.
        assertEquals(403, refused.getData().getErrorCode());
        assertTrue(refused.getData().getErrorMessage().length() > 0);
    }

    /**
     * Each account request uses a POST from start index 0; only the key and the end point change.
     */
    private static RequestParams params(String apiKey, String endPoint) {
        RequestParams params = new RequestParams();
        params.setApiKey(apiKey);
        params.setEndPoint(endPoint);
        params.setStart(0);
        params.setHttpMethod(HttpMethod.POST);
        return params;
    }
}
