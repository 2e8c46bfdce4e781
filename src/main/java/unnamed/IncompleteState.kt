/*
 * The state of a Completion that has not completed yet.
 */
package unnamed

object IncompleteState
