/*
 * Thrown failures that name the object at fault after the message.
 */
package unnamed;

public final class Failures {
    private Failures() {
    }

    public static void illegalState(Object obj, String message) {
        throw new IllegalStateException(message + obj);
    }
}
