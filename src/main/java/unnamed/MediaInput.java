/*
 * A media source that can be read ahead without consuming it; handed in by the caller.
 */
package unnamed;

public interface MediaInput {
    /** Copies the next length bytes into target at offset, leaving the read position unchanged. */
    void peek(byte[] target, int offset, int length);
}
