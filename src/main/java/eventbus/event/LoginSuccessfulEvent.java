package eventbus.event;

/**
 * A simple event to signal a successful login to post event subscriber.
 */
public class LoginSuccessfulEvent{
    /**
     * Carries no data; receiving the event is itself the success signal.
     */
    public LoginSuccessfulEvent(){
    }
}
