/*
 * Errors thrown by the byte readers and the exhaustive switches.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class IoErrors {
    private IoErrors() {
    }

    public static void endOfStream(String message) throws IOException {
        throw new EOFException(message);
    }

    public static void unreachable() {
        throw new AssertionError();
    }
}
