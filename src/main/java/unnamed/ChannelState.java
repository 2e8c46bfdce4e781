/*
 * State of the accessibility message channel: the handler messages go to, or null when none is
 * set, in which case every message is answered at once with a null reply.
 */
package unnamed;

public final class ChannelState {
    public Object handler;

    public ChannelState(Object handler) {
        this.handler = handler;
    }
}
