/*
 * Logging helper over android.util.Log.
 */
package unnamed;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithError(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /**
     * Unlike the warn methods, this always logs under the fixed tag "AppLog" rather than one the
     * caller gives.
     */
    public static void error(String message) {
        Log.e("AppLog", message);
    }
}
