/*
 * Names the coroutine context in which an exception was reported; added to it as suppressed.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ContextDiagnosticException extends RuntimeException {
    public final transient CoroutineContext context;

    public ContextDiagnosticException(CoroutineContext context) {
        super(String.valueOf(context));
        this.context = context;
    }
}
