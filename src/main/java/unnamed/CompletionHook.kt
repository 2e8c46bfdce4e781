/*
 * Runs when the job of a VobsubDecoder kind 10 scope completes: tells the target, closes the
 * decoder's channel (third) with the cause, and hands each message still in it to the completion
 * context as undelivered.
 */
package unnamed

import kotlinx.coroutines.channels.Channel

class CompletionHook(
    private val target: CompletionTarget?,
    private val decoder: VobsubDecoder,
    private val completionContext: CompletionContext?,
) : (Throwable?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cause: Throwable?) {
        target?.onComplete(cause)
        val channel = decoder.third as Channel<Any?>
        channel.close(cause)
        while (true) {
            val message = channel.tryReceive().getOrNull() ?: break
            completionContext?.onUndelivered(message, cause)
        }
    }
}
