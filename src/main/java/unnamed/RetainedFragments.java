/*
 * The fragments kept across recreation, by who.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;

public final class RetainedFragments {
    /**
     * Keyed by each fragment's who value, so removeRetained finds a fragment by that string rather
     * than by object identity.
     */
    public final HashMap<String, FragmentNode> retained = new HashMap<>();

    public void removeRetained(FragmentNode fragment) {
        // Logs only when something was actually held under the fragment's who and verbose logging
        // is on; an unknown fragment is ignored without a log.
        if (retained.remove(fragment.who) != null && FragmentHost.isLoggable(Log.VERBOSE)) {
            Log.v("FragmentManager", "Updating retained Fragments: Removed " + fragment);
        }
    }
}
