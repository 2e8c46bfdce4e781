/*
 * Equality and hashing of plain values for value classes.
 */
package unnamed;

public final class ValueUtils {
    private ValueUtils() {
    }

    public static boolean booleansEqual(boolean a, boolean b) {
        return a == b;
    }

    public static int booleanHash(boolean value) {
        return Boolean.hashCode(value);
    }
}
