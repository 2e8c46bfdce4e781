/*
 * Hosts fragments: its store (a kind 6 VobsubDecoder) holds the added and active fragments.
 * isLoggable tells whether the "FragmentManager" tag logs at the given level.
 */
package unnamed;

import android.util.Log;

public final class FragmentHost {
    public final VobsubDecoder store = new VobsubDecoder(6);

    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
