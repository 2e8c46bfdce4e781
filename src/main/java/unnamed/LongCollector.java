/*
 * Growable collection of 64-bit host hashes; toArray gives them sorted with repeats removed, the
 * strictly increasing order the compiled file and matchesHost's binary searches need.
 */
package unnamed;

import java.util.Arrays;

public final class LongCollector {
    private long[] values;
    private int size;

    public LongCollector() {
        this(16, 1);
    }

    /** The second value is taken for the callers' signature and not used. */
    public LongCollector(int capacity, int unused) {
        values = new long[Math.max(capacity, 1)];
    }

    public void add(long value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public long[] toArray() {
        long[] sorted = Arrays.copyOf(values, size);
        Arrays.sort(sorted);
        int distinct = 0;
        for (int i = 0; i < sorted.length; i++) {
            if (i == 0 || sorted[i] != sorted[distinct - 1]) {
                sorted[distinct++] = sorted[i];
            }
        }
        return Arrays.copyOf(sorted, distinct);
    }
}
