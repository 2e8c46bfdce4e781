/*
 * The registered coroutine exception handlers, in registration order.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExceptionHandlers {
    public static final List<ExceptionHandler> handlers = new CopyOnWriteArrayList<>();

    private ExceptionHandlers() {
    }
}
