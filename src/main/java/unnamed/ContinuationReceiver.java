/*
 * Continuation that also accepts delivered values with a callback, delivery attempts returning a
 * ClosedState, and results.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ContinuationReceiver extends Continuation {
    void onDeliver(Object obj, DeliveryCallback callback);

    ClosedState onAttempt(Object obj, DeliveryCallback callback);

    void onResult(Object obj);
}
