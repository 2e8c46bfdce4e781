/*
 * Names the coroutine context in which an exception was reported; added to it as suppressed. It
 * has no stack trace of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ContextDiagnosticException extends RuntimeException {
    public final transient CoroutineContext context;

    public ContextDiagnosticException(CoroutineContext context) {
        super(String.valueOf(context));
        this.context = context;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
