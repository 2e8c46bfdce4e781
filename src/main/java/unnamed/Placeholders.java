/*
 * Marker values that stand for something absent.
 */
package unnamed;

public final class Placeholders {
    /** Marks a component built without an Android context. */
    public static final ClosedState NO_CONTEXT = new MarkerSymbol("NO_CONTEXT", 1);

    private Placeholders() {
    }
}
