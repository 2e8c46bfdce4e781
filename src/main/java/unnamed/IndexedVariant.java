/*
 * One of a fixed set of variants, told apart by index.
 */
package unnamed;

public final class IndexedVariant {
    public final int index;

    public IndexedVariant(int index) {
        this.index = index;
    }
}
