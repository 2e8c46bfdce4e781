/*
 * Resuming a continuation in kotlinx's cancellable mode.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class DispatchedHelpers {
    private DispatchedHelpers() {
    }

    /**
     * Resumes with result (a kotlin.Result as Java sees it: the value, or a Result.Failure). An
     * intercepted continuation goes through its dispatcher, and if its job was cancelled before it
     * runs it resumes with the cancellation instead. A dispatcher that throws has its failure
     * carried out in a WrappedFailure.
     */
    @SuppressWarnings("unchecked")
    public static void resumeCancellableWith(Object result, Continuation<?> continuation) {
        try {
            DispatchedContinuationKt.resumeCancellableWith((Continuation<Object>) continuation, result);
        } catch (Throwable e) {
            // Kotlin throws DispatchException without declaring it, so Java cannot catch it by type.
            if (e instanceof DispatchException) {
                throw new WrappedFailure(e.getCause());
            }
            throw e;
        }
    }
}
