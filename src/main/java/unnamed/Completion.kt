/*
 * A one-time completion: state() is IncompleteState until complete is called.
 */
package unnamed

import kotlinx.coroutines.Job

interface Completion {
    /** Makes it a child of parent (none for null); called once, before any other member. */
    fun attachParent(parent: Job?)

    /** IncompleteState while pending; then the value it completed with, or the failure. */
    fun state(): Any?

    /** Completes it with value; false if it was already complete. */
    fun complete(value: Unit): Boolean
}
