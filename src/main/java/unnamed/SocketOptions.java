/*
 * Buffer sizes for the relay's socket pair, large enough to hold a burst of tunnel packets.
 */
package unnamed;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import java.io.FileDescriptor;

public final class SocketOptions {
    /** Asked of the kernel, which caps it at its own maximum. */
    static final int BUFFER_BYTES = 1 << 20;

    private SocketOptions() {
    }

    public static void setSendBuffer(FileDescriptor fd) throws ErrnoException {
        Os.setsockoptInt(fd, OsConstants.SOL_SOCKET, OsConstants.SO_SNDBUF, BUFFER_BYTES);
    }

    public static void setReceiveBuffer(FileDescriptor fd) throws ErrnoException {
        Os.setsockoptInt(fd, OsConstants.SOL_SOCKET, OsConstants.SO_RCVBUF, BUFFER_BYTES);
    }
}
