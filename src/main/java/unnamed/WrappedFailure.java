/*
 * Carries a failure of a coroutine dispatcher out of a resume; startCoroutineCancellable unwraps it.
 */
package unnamed;

public final class WrappedFailure extends RuntimeException {
    public final Throwable wrapped;

    public WrappedFailure(Throwable wrapped) {
        super(wrapped);
        this.wrapped = wrapped;
    }
}
