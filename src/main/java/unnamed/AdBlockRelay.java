/*
 * The DNS relay between the tunnel and the local end of the socket pair. Going up it reads each
 * tunnel packet and decides it with handleUpPacket: DNS queries (UDP to port 53) are counted, and
 * while the ad blocker is enabled a query for a blocked host is answered with NXDOMAIN straight
 * back into the tunnel, and encrypted DNS (port 853) is refused. Going down it copies packets
 * unchanged into the tunnel.
 */
package unnamed;

import android.system.ErrnoException;
import android.util.Log;
import java.io.InterruptedIOException;

public final class AdBlockRelay {
    /** What handleUpPacket gives for a refused packet: it goes nowhere. */
    public static final byte[] DROP = new byte[0];
    private static final int MAX_PACKET = 65535;
    private static final int TCP = 6;
    private static final int UDP = 17;

    public final FileDescriptorWrapper tunnel;
    public final FileDescriptorWrapper local;
    public final SessionCounters counters;
    /** IndexedCallback(17): gives the ad blocker while it is enabled. */
    public final IndexedCallback hook;
    public boolean started;
    public Thread upThread;
    public Thread downThread;
    private int tasksEnded;

    public AdBlockRelay(FileDescriptorWrapper tunnel, FileDescriptorWrapper local, SessionCounters counters,
            IndexedCallback hook) {
        this.tunnel = tunnel;
        this.local = local;
        this.counters = counters;
        this.hook = hook;
    }

    void runUp() {
        byte[] buffer = new byte[MAX_PACKET];
        try {
            int length;
            while ((length = tunnel.read(buffer)) > 0) {
                byte[] answer = handleUpPacket(buffer, length);
                if (answer == null) {
                    local.write(buffer, length);
                } else if (answer != DROP) {
                    tunnel.write(answer, answer.length);
                }
            }
        } catch (ErrnoException | InterruptedIOException e) {
            Log.w("BelnetAdBlocker", "relay up stopped: " + e);
        } finally {
            taskEnded();
        }
    }

    void runDown() {
        byte[] buffer = new byte[MAX_PACKET];
        try {
            int length;
            while ((length = local.read(buffer)) > 0) {
                tunnel.write(buffer, length);
            }
        } catch (ErrnoException | InterruptedIOException e) {
            Log.w("BelnetAdBlocker", "relay down stopped: " + e);
        } finally {
            taskEnded();
        }
    }

    /**
     * The first direction to stop shuts the relay's own end down, which ends the other direction
     * too (its read returns, or its next write fails); the last one closes it and clears the shared
     * manager's session while it is still this relay's.
     */
    private synchronized void taskEnded() {
        if (++tasksEnded == 1) {
            local.shutdown();
        } else {
            local.close();
            AdBlockManager manager = BelnetUtils.adBlockManager;
            if (manager != null) {
                synchronized (manager) {
                    if (manager.session == counters) {
                        manager.session = null;
                    }
                }
            }
        }
    }

    /**
     * Decides one packet going up from the tunnel: null passes it on unchanged, DROP refuses it,
     * and any other array is the answer to write back into the tunnel instead.
     */
    public byte[] handleUpPacket(byte[] packet, int length) {
        if (length < 1) {
            return null;
        }
        int version = (packet[0] & 0xff) >>> 4;
        int ipLength;
        int protocol;
        if (version == 4 && length >= 20) {
            ipLength = (packet[0] & 0x0f) * 4;
            // A fragment's transport header is not where it is read here, so fragments pass.
            if ((u16(packet, 6) & 0x3fff) != 0) {
                return null;
            }
            protocol = packet[9] & 0xff;
        } else if (version == 6 && length >= 40) {
            ipLength = 40;
            protocol = packet[6] & 0xff;
        } else {
            return null;
        }
        if ((protocol != TCP && protocol != UDP) || length < ipLength + 8) {
            return null;
        }
        int port = u16(packet, ipLength + 2);
        AdBlockManager manager = hook.enabledAdBlocker();
        if (port == 853 && manager != null) {
            counters.encryptedDnsRefused.incrementAndGet();
            return DROP;
        }
        int dns = ipLength + 8;
        // A query: UDP to port 53, a whole DNS header, QR clear and at least one question.
        if (protocol != UDP || port != 53 || length < dns + 12 || (packet[dns + 2] & 0x80) != 0
                || u16(packet, dns + 4) == 0) {
            return null;
        }
        counters.queries.incrementAndGet();
        if (manager == null) {
            return null;
        }
        // The first question's name, label by label up to the root; a compressed or cut-off name
        // passes.
        StringBuilder name = new StringBuilder();
        int at = dns + 12;
        while (at < length && packet[at] != 0) {
            int labelLength = packet[at] & 0xff;
            if (labelLength > 63 || at + 1 + labelLength >= length) {
                return null;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            for (int i = 1; i <= labelLength; i++) {
                name.append((char) (packet[at + i] & 0xff));
            }
            at += 1 + labelLength;
        }
        int questionEnd = at + 5; // the root label, QTYPE and QCLASS
        if (questionEnd > length) {
            return null;
        }
        String host = NetUtils.normalizeHost(name.toString());
        if (host == null || !new PlatformBridge(manager).matchesHost(host)) {
            return null;
        }
        counters.blocked.incrementAndGet();
        return nxdomain(packet, version, ipLength, dns, questionEnd);
    }

    /** The NXDOMAIN answer to a query, from the server it was sent to, back to its sender. */
    private static byte[] nxdomain(byte[] query, int version, int ipLength, int dns, int questionEnd) {
        int headerLength = version == 4 ? 20 : 40;
        int addressAt = version == 4 ? 12 : 8;
        int addressLength = version == 4 ? 4 : 16;
        int udpLength = 8 + questionEnd - dns;
        byte[] answer = new byte[headerLength + udpLength];
        if (version == 4) {
            answer[0] = 0x45;
            put16(answer, 2, answer.length);
            answer[8] = 64; // TTL
            answer[9] = UDP;
        } else {
            answer[0] = 0x60;
            put16(answer, 4, udpLength);
            answer[6] = UDP;
            answer[7] = 64; // hop limit
        }
        System.arraycopy(query, addressAt + addressLength, answer, addressAt, addressLength);
        System.arraycopy(query, addressAt, answer, addressAt + addressLength, addressLength);
        int udp = headerLength;
        put16(answer, udp, 53);
        System.arraycopy(query, ipLength, answer, udp + 2, 2);
        put16(answer, udp + 4, udpLength);
        int out = udp + 8;
        // Same id; QR set, opcode and RD as asked, RA set, RCODE 3; one question echoed, no records.
        answer[out] = query[dns];
        answer[out + 1] = query[dns + 1];
        answer[out + 2] = (byte) (0x80 | (query[dns + 2] & 0x79));
        answer[out + 3] = (byte) 0x83;
        put16(answer, out + 4, 1);
        System.arraycopy(query, dns + 12, answer, out + 12, questionEnd - dns - 12);
        if (version == 4) {
            put16(answer, 10, checksum(answer, 0, 20, 0));
        }
        // The UDP checksum covers the pseudo header (both addresses, protocol, UDP length) too;
        // a computed 0 is sent as 0xffff, since 0 means none (not allowed over IPv6).
        int pseudo = sum(answer, addressAt, 2 * addressLength, UDP + udpLength);
        int udpChecksum = checksum(answer, udp, udpLength, pseudo);
        put16(answer, udp + 6, udpChecksum == 0 ? 0xffff : udpChecksum);
        return answer;
    }

    private static int sum(byte[] data, int offset, int length, int start) {
        int sum = start;
        for (int i = 0; i + 1 < length; i += 2) {
            sum += u16(data, offset + i);
        }
        if ((length & 1) != 0) {
            sum += (data[offset + length - 1] & 0xff) << 8;
        }
        return sum;
    }

    private static int checksum(byte[] data, int offset, int length, int start) {
        int sum = sum(data, offset, length, start);
        while ((sum >>> 16) != 0) {
            sum = (sum & 0xffff) + (sum >>> 16);
        }
        return ~sum & 0xffff;
    }

    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }

    private static void put16(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 8);
        data[offset + 1] = (byte) value;
    }
}
