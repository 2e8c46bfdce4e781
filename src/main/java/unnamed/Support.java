/*
 * Span kind lookup for toSpannable: the ordinal of a span type (0 verbatim, 1 language).
 */
package unnamed;

public final class Support {
    private Support() {
    }

    public static int ordinalOf(SpanType type) {
        return type.ordinal();
    }
}
