/*
 * Host name normalization and hashing for the ad blocker, and exception helpers.
 */
package unnamed;

import java.util.Locale;

public final class NetUtils {
    private NetUtils() {
    }

    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (target != suppressed) {
            target.addSuppressed(suppressed);
        }
    }

    /**
     * Lower-cases the name and drops one trailing dot. Gives null for what is no host name the
     * blocker can match: empty labels, a label over 63 characters, characters other than letters,
     * digits, '-' and '_', a single label, or an all-digit last label (an IPv4 address).
     */
    public static String normalizeHost(String raw) {
        if (raw == null) {
            return null;
        }
        String host = raw.trim().toLowerCase(Locale.ROOT);
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        if (host.isEmpty() || host.length() > 253 || host.indexOf('.') < 0) {
            return null;
        }
        int labelStart = 0;
        boolean digitsOnly = true;
        // The end of the name closes the last label like a dot does.
        for (int i = 0; i <= host.length(); i++) {
            char ch = i < host.length() ? host.charAt(i) : '.';
            if (ch == '.') {
                if (i == labelStart || i - labelStart > 63) {
                    return null;
                }
                labelStart = i + 1;
                if (i < host.length()) {
                    digitsOnly = true;
                }
            } else if ((ch >= 'a' && ch <= 'z') || ch == '-' || ch == '_') {
                digitsOnly = false;
            } else if (ch < '0' || ch > '9') {
                return null;
            }
        }
        return digitsOnly ? null : host;
    }

    /**
     * FNV-1a 64 over the characters from the last to the first, then finalizeHash: the value
     * matchesHost computes for the whole host.
     */
    public static long hashHost(String host) {
        long hash = -3750763034362895579L;
        for (int i = host.length() - 1; i >= 0; i--) {
            hash = (hash ^ host.charAt(i)) * 1099511628211L;
        }
        return finalizeHash(hash);
    }

    /** The 64-bit finalizer of MurmurHash3, so every input bit reaches every output bit. */
    public static long finalizeHash(long hash) {
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        return hash ^ (hash >>> 33);
    }
}
