/*
 * Receives channel messages and sends binary messages by channel name.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ChannelMessageHandler {
    void onMessage(Object message, CallbackHandle handle);

    void setMessageHandler(String channel, BinaryHandler handler);

    void setMessageHandlerOnQueue(String channel, BinaryHandler handler, IntTag queue);

    void send(String channel, ByteBuffer message);

    void sendWithReply(String channel, ByteBuffer message, ReplyCallback callback);
}
