/*
 * String building and formatted warnings shared by the parsers and checks.
 */
package unnamed;

import android.util.Log;

public final class StringFormat {
    private StringFormat() {
    }

    /**
     * Puts the prefix before the decimal value: withPrefix(42, "id=") gives "id=42".
     */
    public static String withPrefix(long value, String prefix) {
        return prefix + value;
    }

    /**
     * Appends to the caller's builder, so anything already in it stays at the front of the result,
     * and the builder still holds both strings afterwards.
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * Joins the four parts with no separators: join("w", 3, "x", 4) gives "w3x4".
     */
    public static String join(String first, int second, String third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * Logs at warning level under tag, with the message made of prefix followed by value.
     */
    public static void warn(String prefix, int value, String tag) {
        Log.w(tag, prefix + value);
    }
}
