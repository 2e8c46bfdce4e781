/*
 * Big-endian byte reader over an array: reads advance position, and limit marks the end of the
 * valid data, which may be shorter than the array.
 */
package unnamed;

public final class ParsableBytes {
    public byte[] data;
    private int position;
    private int limit;

    public ParsableBytes() {
        this.data = new byte[0];
    }

    /** An array of the given size, all of it valid data. */
    public ParsableBytes(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    /** Reads the given array up to limit, from position 0. */
    public void setData(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Makes room for size bytes of valid data, reusing the array when it is big enough. */
    public void reset(int size) {
        if (data.length < size) {
            data = new byte[size];
        }
        limit = size;
        position = 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public void readBytes(byte[] destination, int offset, int count) {
        System.arraycopy(data, position, destination, offset, count);
        position += count;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedShort() << 8) | readUnsignedByte();
    }

    public int readInt() {
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }
}
