/*
 * Protobuf writer over a byte stream: writeTag puts a field's tag, (field << 3) | wireType, into
 * output as a varint (seven bits a byte, lowest first, high bit set on all but the last).
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class CodedWriter {
    public final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public void writeTag(int field, int wireType) {
        int value = field << 3 | wireType;
        while ((value & ~0x7f) != 0) {
            output.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
        output.write(value);
    }
}
