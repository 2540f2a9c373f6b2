package eventbus.event;

import models.User;

/**
 * A simple event to send the user profile to post event subscriber.
 */
public class GetUserProfileEvent{
    public User user;

    /**
     * Delivers a fetched user profile to subscribers of this event type.
     */
    public GetUserProfileEvent(User user){
        this.user = user;
    }
}
