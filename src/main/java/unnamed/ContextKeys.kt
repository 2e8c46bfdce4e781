/*
 * Keys and defaults for coroutine contexts: JOB finds a scope's kotlinx Job; DEFAULT is the context
 * used when none is given.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job

object ContextKeys {
    @JvmField
    val JOB: CoroutineContext.Key<Job> = Job

    @JvmField
    val DEFAULT: CoroutineContext = EmptyCoroutineContext
}
