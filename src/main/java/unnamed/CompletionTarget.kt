/*
 * Told when the scope of a VobsubDecoder kind 10 completes, with the cause (null when normal).
 */
package unnamed

fun interface CompletionTarget {
    fun onComplete(cause: Throwable?)
}
