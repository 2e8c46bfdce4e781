/*
 * Segment of a lock-free list, found by findSegmentInternal: ids grow by one along the chain. A
 * removed segment is unlinked from the chain once it has a successor; the tail stays linked until
 * one is appended.
 */
package unnamed;

public class ListSegment extends LinkedNode {
    public final long id;
    public volatile ListSegment prev;
    private volatile boolean removed;

    public ListSegment(long id, ListSegment prev) {
        this.id = id;
        this.prev = prev;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks this segment removed and links its live predecessor straight to its successor. */
    public void remove() {
        removed = true;
        Object after = next;
        if (!(after instanceof ListSegment)) {
            return;
        }
        ListSegment successor = (ListSegment) after;
        ListSegment before = prev;
        while (before != null && before.isRemoved()) {
            before = before.prev;
        }
        successor.prev = before;
        if (before != null) {
            before.next = successor;
        }
    }
}
