/*
 * How many host rules a filter list gave to the block side and to the allow side.
 */
package unnamed;

public final class BlocklistCounts {
    public int blocked;
    public int allowed;
}
