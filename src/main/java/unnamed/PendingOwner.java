/*
 * Owner of a queue of pending tasks; PlatformBridge.flushPending runs them.
 */
package unnamed;

import java.util.ArrayDeque;

public final class PendingOwner {
    public final Queue queue = new Queue();

    public static final class Queue {
        private final ArrayDeque<Runnable> pending = new ArrayDeque<>();

        public synchronized void add(Runnable task) {
            pending.add(task);
        }

        /** Runs the queued tasks in order, including any queued while flushing. */
        public void flush() {
            Runnable task;
            while ((task = poll()) != null) {
                task.run();
            }
        }

        private synchronized Runnable poll() {
            return pending.poll();
        }
    }
}
