/*
 * A protobuf message; its FieldSchema knows how to write its fields.
 */
package unnamed;

public interface ProtoMessage {
}
