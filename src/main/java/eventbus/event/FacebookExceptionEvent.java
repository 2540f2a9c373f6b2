package eventbus.event;

import com.facebook.FacebookException;

/**
 * A simple event to send error to post event subscriber.
 */
public class FacebookExceptionEvent{
    /**
     * Set by the publisher; subscribers read it directly, as the field is public.
     */
    public FacebookException error;

    /**
     * Wraps a Facebook failure so that subscribers can receive it as an event.
     */
    public FacebookExceptionEvent(FacebookException error){
        this.error = error;
    }
}
