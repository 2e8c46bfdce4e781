/*
 * The ad blocker's settings in the "belnet_lib" preferences file.
 */
package unnamed;

import android.content.SharedPreferences;

public final class SharedPrefsStore {
    public final SharedPreferences preferences;

    public SharedPrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Whether the user has turned the ad blocker on; off until then. */
    public boolean isEnabled() {
        return preferences.getBoolean("adblock_enabled", false);
    }
}
