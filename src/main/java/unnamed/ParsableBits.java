/*
 * Bit reader over a byte array, most significant bit first, from a start byte up to a limit byte.
 */
package unnamed;

public final class ParsableBits {
    private byte[] data;
    private int byteOffset;
    private int bitOffset;
    private int byteLimit;

    public ParsableBits() {
        this(new byte[0]);
    }

    public ParsableBits(byte[] data) {
        this.data = data;
        this.byteLimit = data.length;
    }

    /** Reads the reader's array from its current position up to its limit. */
    public void resetFrom(ParsableBytes bytes) {
        data = bytes.data;
        byteOffset = bytes.getPosition();
        bitOffset = 0;
        byteLimit = bytes.getLimit();
    }

    public int bitsLeft() {
        return (byteLimit - byteOffset) * 8 - bitOffset;
    }

    public boolean readBit() {
        boolean set = (data[byteOffset] & (0x80 >> bitOffset)) != 0;
        skipBits(1);
        return set;
    }

    /** Reads up to 32 bits as an int, the first bit read being the most significant. */
    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | (readBit() ? 1 : 0);
        }
        return value;
    }

    public void skipBits(int count) {
        int bits = bitOffset + count;
        byteOffset += bits / 8;
        bitOffset = bits % 8;
    }

    /** Moves to the start of the next byte unless already at a byte boundary. */
    public void byteAlign() {
        if (bitOffset != 0) {
            bitOffset = 0;
            byteOffset++;
        }
    }
}
