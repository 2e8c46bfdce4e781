/*
 * Writes the fields of a message, already encoded, to a protobuf byte stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public interface FieldSchema {
    void writeTo(ProtoMessage message, ByteArrayOutputStream output);
}
