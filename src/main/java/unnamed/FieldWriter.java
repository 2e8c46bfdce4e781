/*
 * Writes one message field as a protobuf group.
 */
package unnamed;

public interface FieldWriter {
    void writeField(int fieldNumber, Object message, FieldSchema schema);
}
