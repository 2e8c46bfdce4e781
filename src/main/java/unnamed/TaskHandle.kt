/*
 * A scope's kotlinx Job as a context element under ContextKeys.JOB; onCompletion registers a
 * handler that runs with the cause (null on normal completion) once the job completes.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job

class TaskHandle(@JvmField val job: Job) : AbstractCoroutineContextElement(TaskHandle) {
    companion object Key : CoroutineContext.Key<TaskHandle>

    fun onCompletion(handler: (Throwable?) -> Unit): DisposableHandle = job.invokeOnCompletion(handler)
}
