/*
 * The store is closed for good with its cause; no state replaces it, so it has the highest version.
 */
package unnamed;

public final class FinalState extends DataState {
    public final Throwable cause;

    public FinalState(Throwable cause) {
        super(Integer.MAX_VALUE);
        this.cause = cause;
    }
}
