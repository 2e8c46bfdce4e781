/*
 * Thrown when a value matches none of the kinds a branch expects.
 */
package unnamed;

public final class UnmatchedBranchError extends IllegalStateException {
    public UnmatchedBranchError() {
        super("value matches no branch");
    }
}
