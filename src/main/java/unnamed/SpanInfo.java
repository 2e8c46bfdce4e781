/*
 * A span over the text range [start, end) with its kind.
 */
package unnamed;

public class SpanInfo {
    public final SpanType type;
    public final int start;
    public final int end;

    public SpanInfo(SpanType type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
