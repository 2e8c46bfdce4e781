/*
 * Media helpers: zlib inflation of a packet in place of its raw bytes, clamping, and a handler
 * for callbacks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class MediaUtil {
    private MediaUtil() {
    }

    /**
     * When the bytes left in input start a zlib stream (0x78 header byte) that inflates
     * completely, puts the result in output (from position 0) and returns true; otherwise leaves
     * input to be read as it is and returns false.
     */
    public static boolean maybeInflate(ParsableBytes input, ParsableBytes output, Inflater inflater) {
        int available = input.bytesLeft();
        if (available <= 0 || (input.data[input.getPosition()] & 0xFF) != 0x78) {
            return false;
        }
        if (output.data.length < available * 2) {
            output.data = new byte[available * 2];
        }
        inflater.reset();
        inflater.setInput(input.data, input.getPosition(), available);
        try {
            int length = 0;
            while (true) {
                length += inflater.inflate(output.data, length, output.data.length - length);
                if (inflater.finished()) {
                    output.setData(output.data, length);
                    return true;
                }
                if (inflater.needsInput() || inflater.needsDictionary()) {
                    return false;
                }
                if (length == output.data.length) {
                    output.data = Arrays.copyOf(output.data, length * 2);
                }
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
    }

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /** A handler on the calling thread's looper, or on the main looper when the thread has none. */
    public static Handler createHandler(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }
}
