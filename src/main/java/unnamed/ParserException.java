/*
 * Media data that cannot be parsed: either malformed, or well formed but using a feature that is
 * not supported.
 */
package unnamed;

import java.io.IOException;

public final class ParserException extends IOException {
    /** True for malformed content, false for content that is valid but unsupported. */
    public final boolean contentIsMalformed;

    private ParserException(String message, Throwable cause, boolean contentIsMalformed) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
    }

    public static ParserException malformed(Throwable cause, String message) {
        return new ParserException(message, cause, true);
    }

    public static ParserException unsupported(String message) {
        return new ParserException(message, null, false);
    }
}
