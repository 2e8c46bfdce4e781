/*
 * Reports a bad argument or state by throwing IllegalArgumentException with the message.
 */
package unnamed;

public final class Checks {
    private Checks() {
    }

    public static void reportInvalid(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportFailure(String message) {
        throw new IllegalArgumentException(message);
    }
}
