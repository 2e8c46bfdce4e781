/*
 * Plain stand-in for the engine side of a binary messenger: keeps one handler per channel and
 * delivers each message sent on a channel to the handler set there, on the sending thread, passing
 * the handler's reply on to the sender's callback. A channel with no handler answers null.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessengerBackend {
    private final Map<String, BinaryHandler> handlers = new ConcurrentHashMap<>();

    /** A null handler clears the channel. The queue tag is accepted; delivery stays on the sending thread. */
    public void setMessageHandlerOnQueue(String channel, BinaryHandler handler, IntTag queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A null callback means the sender wants no reply, so the handler's answer is dropped. */
    public void sendWithReply(String channel, ByteBuffer message, ReplyCallback callback) {
        ReplyCallback reply = callback != null ? callback : answer -> { };
        BinaryHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        handler.onMessage(message, reply);
    }
}
