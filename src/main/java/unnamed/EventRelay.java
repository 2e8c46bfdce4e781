/*
 * Receives events, such as the device an audio track was routed to, and keeps the most recent
 * ones, up to its capacity.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class EventRelay {
    public final int capacity;
    private final ArrayList<Object> recent = new ArrayList<>();

    public EventRelay(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void send(Object event) {
        recent.add(event);
        if (recent.size() > capacity) {
            recent.remove(0);
        }
    }

    /** The kept events, oldest first. */
    public synchronized List<Object> recent() {
        return new ArrayList<>(recent);
    }
}
