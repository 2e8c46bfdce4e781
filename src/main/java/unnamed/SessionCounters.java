/*
 * Counters of one DNS relay session: queries seen, queries answered as blocked, and encrypted-DNS
 * packets refused. The relay adds to them; buildStatusJson reads them.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class SessionCounters {
    public final AtomicLong queries = new AtomicLong();
    public final AtomicLong blocked = new AtomicLong();
    public final AtomicLong encryptedDnsRefused = new AtomicLong();
    /** The manager's stats listener, kept with the counters it listens to. */
    public final IndexedCallback listener;

    public SessionCounters(IndexedCallback listener) {
        this.listener = listener;
    }
}
