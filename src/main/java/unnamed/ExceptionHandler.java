/*
 * Told of every coroutine exception that reaches handleCoroutineException.
 */
package unnamed;

public interface ExceptionHandler {
    void handleException(Throwable exception);
}
