/*
 * The rules in force: sorted block and allow host hashes, and when they were compiled.
 */
package unnamed;

public final class FilterRules {
    public final long[] blockHashes;
    public final long[] allowHashes;
    public final long updatedAt;

    public FilterRules(long[] blockHashes, long[] allowHashes, long updatedAt) {
        this.blockHashes = blockHashes;
        this.allowHashes = allowHashes;
        this.updatedAt = updatedAt;
    }
}
