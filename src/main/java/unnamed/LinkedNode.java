/*
 * Node of a lock-free singly linked chain: next is read and swapped through Unsafe at NEXT_OFFSET.
 * It holds the following node, null at the tail, or BelnetUtils.CLOSED once the chain is closed.
 */
package unnamed;

public class LinkedNode {
    public static final long NEXT_OFFSET;

    static {
        try {
            NEXT_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(LinkedNode.class.getDeclaredField("next"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public volatile Object next;
}
