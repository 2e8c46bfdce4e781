/*
 * Holds a coroutine scope's context, whose elements are looked up by key: VobsubDecoder kind 10
 * finds the scope's kotlinx Job under ContextKeys.JOB.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ScopeHolder(private val coroutineContext: CoroutineContext) {
    fun context(): ContextView = ContextView(coroutineContext)

    class ContextView(private val context: CoroutineContext) {
        fun lookup(key: CoroutineContext.Key<*>): CoroutineContext.Element? = context[key]
    }
}
