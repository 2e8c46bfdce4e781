/*
 * Receives binary messages sent on a channel and answers each through its reply callback.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
