/*
 * Completion over a kotlinx CompletableDeferred, created with its parent by attachParent.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job

/** [active] asks for a completion that is pending from the start, as a CompletableDeferred is. */
class CompletionImpl(active: Boolean) : Completion {
    private lateinit var deferred: CompletableDeferred<Unit>

    override fun attachParent(parent: Job?) {
        deferred = CompletableDeferred(parent)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun state(): Any? =
        if (!deferred.isCompleted) IncompleteState else deferred.getCompletionExceptionOrNull() ?: deferred.getCompleted()

    override fun complete(value: Unit): Boolean = deferred.complete(value)
}
