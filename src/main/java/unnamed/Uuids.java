/*
 * DRM scheme identifiers.
 */
package unnamed;

import java.util.UUID;

public final class Uuids {
    /** The nil UUID: no particular DRM scheme. */
    public static final UUID DEFAULT = new UUID(0L, 0L);

    private Uuids() {
    }
}
