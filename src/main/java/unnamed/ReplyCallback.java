/*
 * Receives the reply to a binary channel message; null when there is no answer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
