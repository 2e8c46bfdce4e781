/*
 * The marker stored in place of null, and null-safe equality.
 */
package unnamed;

public final class KotlinHelpers {
    public static final ClosedState NULL = new MarkerSymbol("NULL", 0);

    private KotlinHelpers() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
