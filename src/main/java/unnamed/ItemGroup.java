/*
 * A group of selectable items; size is how many it holds.
 */
package unnamed;

public final class ItemGroup {
    public final int size;

    public ItemGroup(int size) {
        this.size = size;
    }
}
