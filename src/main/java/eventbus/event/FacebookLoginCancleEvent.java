package eventbus.event;

/**
 * A simple event to send a cancelled login to post event subscriber.
 */
public class FacebookLoginCancleEvent{
    public String reason;

    /**
     * Carries the cancel reason as text; the constructor does not check it.
     */
    public FacebookLoginCancleEvent(String reason){
        this.reason = reason;
    }
}
