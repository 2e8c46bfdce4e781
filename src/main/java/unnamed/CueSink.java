/*
 * Receives the cues a subtitle parser produces; handed in by the caller of parse.
 */
package unnamed;

public interface CueSink {
    void accept(TimedCues cues);
}
