/*
 * Reference to the current state, read and swapped through Unsafe at VALUE_OFFSET. A null state is
 * stored as KotlinHelpers.NULL.
 */
package unnamed;

public final class AtomicStateRef {
    public static final long VALUE_OFFSET;

    static {
        try {
            VALUE_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(AtomicStateRef.class.getDeclaredField("value"));
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private volatile Object value;

    public AtomicStateRef(Object initial) {
        value = initial == null ? KotlinHelpers.NULL : initial;
    }

    /** Writes update only if the reference still holds expect (compared by identity). */
    public boolean compareAndSet(Object expect, Object update) {
        return UnsafeAccess.UNSAFE.compareAndSwapObject(this, VALUE_OFFSET, expect, update);
    }
}
