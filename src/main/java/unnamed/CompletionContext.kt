/*
 * Receives each message left in a VobsubDecoder kind 10 channel when its scope completes.
 */
package unnamed

fun interface CompletionContext {
    fun onUndelivered(message: Any?, cause: Throwable?)
}
