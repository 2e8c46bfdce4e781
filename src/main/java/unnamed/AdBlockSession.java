/*
 * A running DNS relay session: the far end of the socket pair as a detached descriptor number and
 * its /proc path, the tunnel, the relay's own end, the relay and the manager.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;

public final class AdBlockSession {
    public final int fd;
    public final String path;
    public final ParcelFileDescriptor tunnel;
    public final FileDescriptor localEnd;
    public final AdBlockRelay relay;
    public final AdBlockManager manager;

    public AdBlockSession(int fd, String path, ParcelFileDescriptor tunnel, FileDescriptor localEnd,
            AdBlockRelay relay, AdBlockManager manager) {
        this.fd = fd;
        this.path = path;
        this.tunnel = tunnel;
        this.localEnd = localEnd;
        this.relay = relay;
        this.manager = manager;
    }
}
