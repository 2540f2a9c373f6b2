package event;

import android.content.Context;

import models.User;

/**
 * Posted after a social sign-in, so the subscriber can save the signed-in user and open the next
 * screen with the given context.
 */
public class SocialLogInEvent {

    private Context context;

    private User user;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
