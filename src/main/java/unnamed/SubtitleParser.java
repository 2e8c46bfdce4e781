/*
 * Decodes subtitle data into cues delivered to a CueSink, and tells how its cues replace earlier
 * ones.
 */
package unnamed;

public interface SubtitleParser {
    void parse(byte[] data, int offset, int length, ParseOptions options, CueSink output);

    int cueReplacementBehavior();
}
