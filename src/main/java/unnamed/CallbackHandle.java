/*
 * Handle passed along a call: the owner and selection of a filter-list refresh with its
 * cancellation flag, the reply of a channel message, or a flow to collect, by kind.
 */
package unnamed;

import java.util.function.Consumer;
import kotlinx.coroutines.flow.Flow;

public final class CallbackHandle {
    public final int kind;
    public Object owner;
    public Object selected;
    public volatile boolean cancelled;
    /** Where the reply of a channel message goes; null when the sender wants none. */
    public Consumer<Object> replyTarget;

    public CallbackHandle(int kind) {
        this.kind = kind;
    }

    /** A filter-list refresh handle (kind 0): the AdBlockManager it reports to and its selection. */
    public CallbackHandle(Object owner, boolean[] selected) {
        this(0);
        this.owner = owner;
        this.selected = selected;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Answers a channel message: passes the reply to the sender's target, if there is one. */
    public void reply(Object message) {
        if (replyTarget != null) {
            replyTarget.accept(message);
        }
    }

    /**
     * Collects the kotlinx Flow held in owner into collector, as a suspend call: returns
     * COROUTINE_SUSPENDED, resuming resumeHandle later, or the result at once.
     */
    @SuppressWarnings("unchecked")
    public Object collect(CollectorAdapter collector, ResumeHandle resumeHandle) {
        return ((Flow<Object>) owner).collect(collector, resumeHandle);
    }
}
