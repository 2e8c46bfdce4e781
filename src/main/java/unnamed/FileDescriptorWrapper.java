/*
 * A packet descriptor the DNS relay reads and writes: the tunnel, or the relay's own end of the
 * socket pair (owned true). Each read gives one packet. The relay's own end belongs to the relay,
 * which shuts it down and closes it when it stops; the tunnel belongs to its ParcelFileDescriptor
 * and is left open.
 */
package unnamed;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import java.io.FileDescriptor;
import java.io.InterruptedIOException;

public final class FileDescriptorWrapper {
    public final FileDescriptor fd;
    public final boolean owned;

    public FileDescriptorWrapper(FileDescriptor fd, boolean owned) {
        this.fd = fd;
        this.owned = owned;
    }

    /**
     * Reads one packet into buffer and gives its length, or -1 once the descriptor reports its end.
     * A non-blocking descriptor (a tunnel is one unless its builder says otherwise) is waited on.
     */
    public int read(byte[] buffer) throws ErrnoException, InterruptedIOException {
        while (true) {
            try {
                int length = Os.read(fd, buffer, 0, buffer.length);
                return length > 0 ? length : -1;
            } catch (ErrnoException e) {
                if (e.errno != OsConstants.EAGAIN) {
                    throw e;
                }
                await(OsConstants.POLLIN);
            }
        }
    }

    /** Writes one packet, waiting while a non-blocking descriptor is full. */
    public void write(byte[] packet, int length) throws ErrnoException, InterruptedIOException {
        while (true) {
            try {
                Os.write(fd, packet, 0, length);
                return;
            } catch (ErrnoException e) {
                if (e.errno != OsConstants.EAGAIN) {
                    throw e;
                }
                await(OsConstants.POLLOUT);
            }
        }
    }

    private void await(int events) throws ErrnoException {
        StructPollfd poll = new StructPollfd();
        poll.fd = fd;
        poll.events = (short) events;
        Os.poll(new StructPollfd[] {poll}, -1);
    }

    /** Ends the relay's own end: a read blocked on it returns, and the far end sees its end. */
    void shutdown() {
        if (owned) {
            try {
                Os.shutdown(fd, OsConstants.SHUT_RDWR);
            } catch (ErrnoException ignored) {
                // Already shut down by the far end.
            }
        }
    }

    void close() {
        if (owned) {
            try {
                Os.close(fd);
            } catch (ErrnoException ignored) {
                // Nothing is left to release.
            }
        }
    }
}
