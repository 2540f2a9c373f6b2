package eventbus.event;

import com.facebook.share.Sharer;

/**
 * A simple event to send a successful publish result to post event subscriber.
 */
public class PublishSuccessfulEvent{
    public Sharer.Result result;
    public String type;
    /**
     * Pairs the share result with a type label so subscribers can tell publishes apart.
     */
    public PublishSuccessfulEvent(Sharer.Result result, String type){
        this.result = result;
        this.type = type;
    }
}
