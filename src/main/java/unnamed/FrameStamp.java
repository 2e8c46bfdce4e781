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
    public FrameStamp(long j, int i) {
        XmlParserHelper.checkArgument(j >= 0);
        this.type = i;
        this.timestamp = j;
    }

    // Skips the timestamp check.
    public FrameStamp(int i, long j, boolean unchecked) {
        this.type = i;
        this.timestamp = j;
    }

    /**
     * scratch.data must hold eight bytes; the position is reset to 0 before reading.
     */
    public static FrameStamp read(MediaInput input, ParsableBytes scratch) {
        input.peek(scratch.data, 0, 8);
        scratch.setPosition(0);
        int i = scratch.readInt();
        long timestamp = scratch.readUnsignedInt();
        return new FrameStamp(i, timestamp, false);
    }

    public boolean isSimpleType() {
        int i = this.type;
        return i == 0 || i == 1;
    }
}
