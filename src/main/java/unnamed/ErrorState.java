/*
 * A read that failed at a version; any state replaces it.
 */
package unnamed;

public final class ErrorState extends DataState {
    public final Throwable error;

    public ErrorState(Throwable error, int version) {
        super(version);
        this.error = error;
    }
}
