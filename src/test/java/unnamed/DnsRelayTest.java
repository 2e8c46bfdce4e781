/*
 * The DNS relay's decision on packets going up from the tunnel: NXDOMAIN answers to blocked
 * queries, pass-through, encrypted DNS refused, IPv6, and the counters in the status JSON.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the application Context that BelnetUtils.buildStatusJson reads the manager
 * from.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsRelayTest {
    private Context context;
    private AdBlockManager manager;
    private AdBlockRelay relay;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Dropping the cached manager gives each test a fresh one whose counters start at zero.
        BelnetUtils.adBlockManager = null;
        manager = BelnetUtils.getAdBlocker(context);
        manager.enabled = true;
        // One blocked host, no exceptions and stamp 0, so only ads.example.com and its subdomains
        // are answered.
        manager.rules = new FilterRules(new long[] {NetUtils.hashHost("ads.example.com")}, new long[0], 0L);
        // What startAdBlockSession does once its socket pair is set up.
        synchronized (manager) {
            manager.session = new SessionCounters(manager.statsListener);
        }
        // The wrapped descriptors are never opened, so tests call handleUpPacket directly, and
        // runUp and runDown fail on their first read.
        relay = new AdBlockRelay(new FileDescriptorWrapper(new FileDescriptor(), false),
                new FileDescriptorWrapper(new FileDescriptor(), true), manager.session, new IndexedCallback(17));
    }

    @Test
    public void blockedQueryIsAnsweredWithNxdomainAndCounted() throws Exception {
        // Mixed case in the name checks that matching ignores case; the id must come back
        // unchanged in the answer.
        byte[] query = packet(false, 17, 53, dnsQuery("Ads.Example.com", 0xBEEF));
        // A non-null result is the reply to send back into the tunnel; null means the packet goes
        // on unchanged.
        byte[] answer = relay.handleUpPacket(query, query.length);

        // 28 is the 20-byte IPv4 header plus the 8-byte UDP header.
        int dnsLength = query.length - 28;
        // The reply is exactly as long as the query: it echoes the question, adds no records and
        // keeps no additional data.
        assertEquals(28 + dnsLength, answer.length);
        assertEquals(0x45, answer[0]);
        assertEquals(answer.length, u16(answer, 2));
        assertEquals(17, answer[9]);
        // Summing a header that carries a correct checksum folds to 0xffff.
        assertEquals(0xffff, sum(answer, 0, 20, 0));
        assertArrayEquals(bytes(10, 0, 0, 1, 10, 0, 0, 2), Arrays.copyOfRange(answer, 12, 20));
        assertEquals(53, u16(answer, 20));
        assertEquals(40000, u16(answer, 22));
        assertEquals(8 + dnsLength, u16(answer, 24));
        // The UDP checksum covers a pseudo-header: the inner sum over both addresses (bytes 12 to
        // 20) starts from protocol 17 plus the UDP length 8 + dnsLength, and the outer sum over
        // the UDP header and DNS message must then fold to 0xffff.
        assertEquals(0xffff, sum(answer, 20, 8 + dnsLength, sum(answer, 12, 8, 17 + 8 + dnsLength)));
        // Same id, QR + RD, RA + NXDOMAIN, one question echoed, no records.
        assertArrayEquals(bytes(0xBE, 0xEF, 0x81, 0x83, 0, 1, 0, 0, 0, 0, 0, 0),
                Arrays.copyOfRange(answer, 28, 40));
        // Everything after the 12-byte DNS header, the question, is copied unchanged from the
        // query.
        assertArrayEquals(Arrays.copyOfRange(query, 40, query.length), Arrays.copyOfRange(answer, 40, answer.length));

        JSONObject status = new JSONObject(BelnetUtils.buildStatusJson(context));
        assertEquals(true, status.getBoolean("sessionActive"));
        assertEquals(true, status.getBoolean("filteringActive"));
        assertEquals(1, status.getLong("sessionQueries"));
        assertEquals(1, status.getLong("sessionBlocked"));
        assertEquals(0, status.getLong("sessionEncryptedDnsRefused"));
    }

    @Test
    public void allowedQueryAndOtherPacketsPassUnchanged() throws Exception {
        // The third packet names the blocked host but goes to port 5353, so it is not treated as a
        // DNS query.
        byte[] allowed = packet(false, 17, 53, dnsQuery("www.example.org", 7));
        byte[] web = packet(false, 6, 443, new byte[] {1, 2, 3});
        byte[] otherUdp = packet(false, 17, 5353, dnsQuery("ads.example.com", 8));
        for (byte[] p : new byte[][] {allowed, web, otherUdp}) {
            // The copy shows handleUpPacket leaves pass-through packets unmodified in place.
            byte[] copy = p.clone();
            assertNull(relay.handleUpPacket(p, p.length));
            assertArrayEquals(copy, p);
        }
        JSONObject status = new JSONObject(BelnetUtils.buildStatusJson(context));
        // Only the port-53 packet counts as a query; the TCP packet and the port-5353 packet are
        // not counted.
        assertEquals(1, status.getLong("sessionQueries"));
        assertEquals(0, status.getLong("sessionBlocked"));
    }

    @Test
    public void disabledManagerBlocksNothing() throws Exception {
        manager.enabled = false;
        byte[] blocked = packet(false, 17, 53, dnsQuery("ads.example.com", 9));
        // TCP to port 853 with an empty payload, a packet that is refused when filtering is on.
        byte[] dot = packet(false, 6, 853, new byte[0]);
        assertNull(relay.handleUpPacket(blocked, blocked.length));
        assertNull(relay.handleUpPacket(dot, dot.length));
        JSONObject status = new JSONObject(BelnetUtils.buildStatusJson(context));
        assertEquals(false, status.getBoolean("filteringActive"));
        // Queries are still counted while disabled, but nothing is blocked or refused.
        assertEquals(1, status.getLong("sessionQueries"));
        assertEquals(0, status.getLong("sessionBlocked"));
        assertEquals(0, status.getLong("sessionEncryptedDnsRefused"));
    }

    @Test
    public void encryptedDnsIsRefusedAndCounted() throws Exception {
        byte[] tcp = packet(false, 6, 853, new byte[0]);
        // UDP to port 853 over IPv6, refused as well as the TCP form.
        byte[] udp = packet(true, 17, 853, new byte[] {0});
        // DROP is compared by identity: it tells the caller to discard the packet instead of
        // passing or answering it.
        assertSame(AdBlockRelay.DROP, relay.handleUpPacket(tcp, tcp.length));
        assertSame(AdBlockRelay.DROP, relay.handleUpPacket(udp, udp.length));
        JSONObject status = new JSONObject(BelnetUtils.buildStatusJson(context));
        assertEquals(2, status.getLong("sessionEncryptedDnsRefused"));
        // Refused encrypted DNS packets do not count as queries.
        assertEquals(0, status.getLong("sessionQueries"));
    }

    @Test
    public void ipv6WorksLikeIpv4() throws Exception {
        byte[] allowed = packet(true, 17, 53, dnsQuery("example.org", 1));
        assertNull(relay.handleUpPacket(allowed, allowed.length));
        byte[] query = packet(true, 17, 53, dnsQuery("ads.example.com", 0x1234));
        byte[] answer = relay.handleUpPacket(query, query.length);

        // 40 is the IPv6 header; udpLength includes the 8-byte UDP header.
        int udpLength = query.length - 40;
        assertEquals(40 + udpLength, answer.length);
        assertEquals(0x60, answer[0]);
        // The IPv6 payload length excludes the fixed 40-byte header.
        assertEquals(udpLength, u16(answer, 4));
        assertEquals(17, answer[6]);
        // Bytes 8 to 24 hold the source and 24 to 40 the destination; the reply swaps them.
        assertArrayEquals(Arrays.copyOfRange(query, 24, 40), Arrays.copyOfRange(answer, 8, 24));
        assertArrayEquals(Arrays.copyOfRange(query, 8, 24), Arrays.copyOfRange(answer, 24, 40));
        assertEquals(53, u16(answer, 40));
        assertEquals(40000, u16(answer, 42));
        // The IPv6 pseudo-header sum covers both 16-byte addresses, 32 bytes, and starts from 17
        // plus the UDP length.
        assertEquals(0xffff, sum(answer, 40, udpLength, sum(answer, 8, 32, 17 + udpLength)));
        // The DNS header starts at 48, after 40 bytes of IPv6 and 8 of UDP.
        assertArrayEquals(bytes(0x12, 0x34, 0x81, 0x83, 0, 1), Arrays.copyOfRange(answer, 48, 54));
        JSONObject status = new JSONObject(BelnetUtils.buildStatusJson(context));
        // Both IPv6 queries count, the allowed one and the blocked one.
        assertEquals(2, status.getLong("sessionQueries"));
        assertEquals(1, status.getLong("sessionBlocked"));
    }

    @Test
    public void endedRelayClearsOnlyItsOwnSession() throws Exception {
        // Reading the wrappers' unopened descriptors fails, as when the tunnel has ended.
        relay.runUp();
        // Once both directions have ended, the status must no longer report an active session.
        relay.runDown();
        assertEquals(false, new JSONObject(BelnetUtils.buildStatusJson(context)).getBoolean("sessionActive"));

        SessionCounters newer = new SessionCounters(manager.statsListener);
        synchronized (manager) {
            // The session is swapped under the manager's lock, as setUp does, to stand for a later
            // session.
            manager.session = newer;
        }
        relay.runUp();
        relay.runDown();
        // The old relay ending again must leave the newer session in place rather than clearing
        // it.
        assertSame(newer, manager.session);
    }

    /** A packet from 10.0.0.2 (fd00::2) port 40000 to 10.0.0.1 (fd00::1). */
    private static byte[] packet(boolean v6, int protocol, int port, byte[] payload) {
        // Header sizes: IPv6 40, IPv4 20, UDP 8 and TCP 20 with no options.
        int ip = v6 ? 40 : 20;
        int transport = protocol == 17 ? 8 : 20;
        byte[] p = new byte[ip + transport + payload.length];
        if (v6) {
            p[0] = 0x60;
            // Payload length counts the transport header and payload, not the IPv6 header.
            put16(p, 4, transport + payload.length);
            p[6] = (byte) protocol;
            p[7] = 64;
            // Both addresses begin with 0xfd and end in 2 for the source and 1 for the
            // destination, giving fd00::2 to fd00::1.
            p[8] = p[24] = (byte) 0xfd;
            p[23] = 2;
            p[39] = 1;
        } else {
            p[0] = 0x45;
            // The IPv4 total length includes the header; the header checksum is left zero.
            put16(p, 2, p.length);
            p[8] = 64;
            p[9] = (byte) protocol;
            p[12] = p[16] = 10;
            p[15] = 2;
            p[19] = 1;
        }
        put16(p, ip, 40000);
        put16(p, ip + 2, port);
        if (protocol == 17) {
            // UDP length is its 8-byte header plus the payload.
            put16(p, ip + 4, 8 + payload.length);
        } else {
            // 0x50 sets the TCP data offset to 5 words, 20 bytes.
            p[ip + 12] = 0x50;
        }
        System.arraycopy(payload, 0, p, ip + transport, payload.length);
        return p;
    }

    /** A standard query with RD set, one A question and one (EDNS-like) additional count. */
    private static byte[] dnsQuery(String host, int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Id high and low byte, flags 0x01 then 0 (only RD set), then counts of 1 question, 0
        // answers, 0 authority and 1 additional record.
        out.writeBytes(bytes(id >> 8, id, 0x01, 0, 0, 1, 0, 0, 0, 0, 0, 1));
        // Each label is written as a length byte then its bytes, so "ads.example.com" becomes 3
        // ads 7 example 3 com; no compression is used.
        for (String label : host.split("\\.")) {
            out.write(label.length());
            out.writeBytes(label.getBytes());
        }
        // A zero byte ends the name, then type 1 (A) and class 1.
        out.writeBytes(bytes(0, 0, 1, 0, 1));
        return out.toByteArray();
    }

    /** Ones' complement sum of 16-bit words, folded: 0xffff over a span with a right checksum. */
    private static int sum(byte[] b, int offset, int length, int start) {
        // start lets a pseudo-header sum be fed in, as the UDP checks do.
        int s = start;
        for (int i = 0; i < length; i += 2) {
            // For an odd length the last byte is taken as the high byte, with zero as the low
            // byte.
            s += (b[offset + i] & 0xff) << 8 | (i + 1 < length ? b[offset + i + 1] & 0xff : 0);
        }
        while ((s >>> 16) != 0) {
            // Carries are folded back in, for example 0x1fffe becomes 0xfffe + 1 = 0xffff.
            s = (s & 0xffff) + (s >>> 16);
        }
        return s;
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xff) << 8 | (b[offset + 1] & 0xff);
    }

    private static void put16(byte[] b, int offset, int value) {
        // Big-endian, the order of network header fields.
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the low byte is kept, so values such as 0xBE can be passed as int.
            b[i] = (byte) values[i];
        }
        return b;
    }
}
