/*
 * Cues that a parser found in one piece of data, with their start time and duration in
 * microseconds (-9223372036854775807 when unknown).
 */
package unnamed;

import java.util.List;

public final class TimedCues {
    public final long startUs;
    public final long durationUs;
    public final List<?> cues;

    public TimedCues(long startUs, long durationUs, List<?> cues) {
        this.startUs = startUs;
        this.durationUs = durationUs;
        this.cues = cues;
    }
}
