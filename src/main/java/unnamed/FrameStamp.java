/*
 * Holds a frame type code and a timestamp, taken from the first eight bytes peeked from a media
 * input: an int, then an unsigned int.
 */
package unnamed;

public final class FrameStamp {
    public final int type;
    public final long timestamp;

    /**
     * The timestamp comes first here, the reverse of the unchecked constructor.
     */
    public FrameStamp(long timestamp, int type) {
        XmlParserHelper.checkArgument(timestamp >= 0);
        this.type = type;
        this.timestamp = timestamp;
    }

    // Skips the timestamp check.
    public FrameStamp(int type, long timestamp, boolean unchecked) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * scratch.data must hold eight bytes; the position is reset to 0 before reading.
     */
    public static FrameStamp read(MediaInput input, ParsableBytes scratch) {
        input.peek(scratch.data, 0, 8);
        scratch.setPosition(0);
        int type = scratch.readInt();
        long timestamp = scratch.readUnsignedInt();
        return new FrameStamp(type, timestamp, false);
    }

    public boolean isSimpleType() {
        return type == 0 || type == 1;
    }
}
