/*
 * Keys and defaults for coroutine contexts: JOB finds a scope's TaskHandle; DEFAULT is the context
 * used when none is given.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ContextKeys {
    @JvmField
    val JOB: CoroutineContext.Key<TaskHandle> = TaskHandle

    @JvmField
    val DEFAULT: CoroutineContext = EmptyCoroutineContext
}
