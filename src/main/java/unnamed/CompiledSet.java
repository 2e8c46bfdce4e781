/*
 * Contents of the compiled file: its stamp, the block hashes (primary) and the allow hashes
 * (secondary), each strictly increasing.
 */
package unnamed;

public final class CompiledSet {
    public final long stamp;
    public final long[] primary;
    public final long[] secondary;

    public CompiledSet(long stamp, long[] primary, long[] secondary) {
        this.stamp = stamp;
        this.primary = primary;
        this.secondary = secondary;
    }
}
