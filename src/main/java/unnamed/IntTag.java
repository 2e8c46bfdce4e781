/*
 * Names the task queue a channel's handler is meant to run on.
 */
package unnamed;

public final class IntTag {
    public final int value;

    public IntTag(int value) {
        this.value = value;
    }
}
