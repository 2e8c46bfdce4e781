/*
 * Filter list update over HTTP against a local server.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Context used by the manager and status JSON; the HTTP server runs on
 * real sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterUpdateTest {
    /**
     * Fixed clock in milliseconds passed as the refresh time; later tests add an hour (3_600_000)
     * or a day (86_400_000).
     */
    static final long NOW = 1_700_000_000_000L;
    /**
     * Sent as Last-Modified and expected back in If-Modified-Since on the next request.
     */
    static final String DATE = "Tue, 14 Nov 2023 22:13:20 GMT";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Served bodies by request path; a path not present gets 404.
     */
    final Map<String, String> bodies = new HashMap<>();
    /**
     * Copy-on-write because the server thread appends while the test thread reads and clears it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because tests set it while the server thread calls it between the two halves of a
     * body.
     */
    volatile Consumer<String> midway = path -> { };
    HttpServer server;
    AdBlockManager manager;
    VobsubDecoder store;
    PlatformBridge bridge;

    @Before
    public void setUp() throws Exception {
        // 404 for unknown paths, 304 for the ETag it gives, else the body sent in two halves
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String etag = ex.getRequestHeaders().getFirst("If-None-Match");
            requests.add(path + " " + etag + " " + ex.getRequestHeaders().getFirst("If-Modified-Since"));
            String body = bodies.get(path);
            // A body with matching ETag "v1" gets 304 whatever its contents; a missing body gets
            // 404 first.
            if (body == null || "\"v1\"".equals(etag)) {
                ex.sendResponseHeaders(body == null ? 404 : 304, -1);
            } else {
                byte[] data = body.getBytes();
                ex.getResponseHeaders().set("ETag", "\"v1\"");
                ex.getResponseHeaders().set("Last-Modified", DATE);
                ex.sendResponseHeaders(200, data.length);
                OutputStream out = ex.getResponseBody();
                // Sending half, flushing, then calling the hook lets a test observe the state
                // while the download is under way.
                out.write(data, 0, data.length / 2);
                out.flush();
                midway.accept(path);
                out.write(data, data.length / 2, data.length - data.length / 2);
            }
            ex.close();
        });
        server.start();
        // A fresh manager per test; the bridge wraps the manager's store so refreshes write into
        // the manager's directory.
        BelnetUtils.adBlockManager = null;
        manager = BelnetUtils.getAdBlocker(ctx);
        store = new VobsubDecoder(manager.dir);
        store.ensureSourcesDirectory();
        bridge = new PlatformBridge(store);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    FilterList list(String name, int minRules, String... paths) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The id is the name plus "-id" and the site is null; each path becomes a full URL on the
        // local server.
        return new FilterList(name + "-id", name, null, Arrays.stream(paths).map(base::concat).toList(), minRules);
    }

    FilterSource refresh(FilterList list, boolean force, long now) {
        // Each call gets a new result and a handle with one flag, so refreshes do not share
        // progress.
        return bridge.refreshOne(list, force, now, new RefreshResult(), new CallbackHandle(manager, new boolean[1]));
    }

    @Test
    public void updateDownloadsListThenBlocksHost() throws Exception {
        bodies.put("/a.txt", "||ads.one.test^\n0.0.0.0 track.one.test\n@@||ok.ads.one.test^\n");
        String[] during = new String[1];
        midway = path -> {
            // the status is taken once the client has read the first half
            for (long end = System.nanoTime() + 5_000_000_000L; manager.downloadedBytes == 0 && System.nanoTime() < end; ) {
                Thread.onSpinWait();
            }
            during[0] = BelnetUtils.buildStatusJson(ctx);
        };
        // A non-forced update of a list with no stored copy downloads it.
        assertEquals("updated", manager.updateLists(List.of(list("a", 1, "/a.txt")), false).results.get(0).status);
        assertTrue(new PlatformBridge(manager).matchesHost("x.ads.one.test"));
        String after = BelnetUtils.buildStatusJson(ctx);
        JSONObject d = new JSONObject(during[0]);
        JSONObject s = d.getJSONArray("sources").getJSONObject(0);
        // The snapshot taken midway shows the update running and the source downloading with a
        // percentage strictly between 0 and 100.
        assertTrue(d.getBoolean("updating") && s.getString("state").equals("downloading"));
        assertTrue(s.getInt("percent") > 0 && s.getInt("percent") < 100);
        JSONObject a = new JSONObject(after);
        assertFalse(a.getBoolean("updating") || a.getBoolean("usingBuiltinList"));
        // Two blocked domains and three rules: the exception counts as a rule but not as a domain.
        assertEquals(2, a.getInt("domains"));
        assertEquals(3, a.getJSONArray("sources").getJSONObject(0).getInt("rules"));
    }

    @Test
    public void notModifiedSendsValidatorsAndFailedUrlFallsThrough() {
        bodies.put("/a.txt", "a.test\nb.test\n");
        // The first URL returns 404, so the refresh falls through to the second.
        FilterList list = list("a", 1, "/missing.txt", "/a.txt");
        assertEquals("updated", refresh(list, false, NOW).status);
        requests.clear();
        // A forced refresh still sends the stored validators, and the 304 reply gives
        // not_modified.
        assertEquals("not_modified", refresh(list, true, NOW + 1).status);
        // validators go only to the URL the stored text came from
        assertEquals(List.of("/missing.txt null null", "/a.txt \"v1\" " + DATE), requests);
        bodies.clear();
        // With every URL now returning 404, the error names the last HTTP status.
        assertEquals("HTTP 404", refresh(list, true, NOW + 2).error);
    }

    @Test
    public void tooFewRulesRejectedAndFreshUnlessForced() {
        bodies.put("/a.txt", "a.test\nb.test\n");
        // Two valid rules fall below the list's minimum of 3, so the download is rejected.
        assertEquals("rejected: only 2 valid rules", refresh(list("strict", 3, "/a.txt"), false, NOW).error);
        FilterList list = list("a", 2, "/a.txt");
        assertEquals("updated", refresh(list, false, NOW).status);
        requests.clear();
        // One hour later a non-forced refresh reports fresh without any request.
        assertEquals("fresh", refresh(list, false, NOW + 3_600_000L).status);
        assertTrue(requests.isEmpty());
        // A day after the update the list is due again.
        assertTrue(bridge.shouldRefresh(list, false, NOW + 86_400_000L));
        // Forcing skips the freshness check; the server answers 304.
        assertEquals("not_modified", refresh(list, true, NOW + 3_600_000L).status);
    }

    @Test
    public void cancellationKeepsListsAlreadyDone() {
        bodies.put("/a.txt", "a.test\n");
        bodies.put("/b.txt", "b.test\n");
        FilterList first = list("a", 1, "/a.txt");
        FilterList second = list("b", 1, "/b.txt");
        CallbackHandle handle = new CallbackHandle(manager, new boolean[] {true, true});
        // Cancels once the second list's body is half sent, so the first list has already
        // finished.
        midway = path -> handle.cancelled = path.equals("/b.txt");
        RefreshResult result = bridge.refreshAll(new ArrayList<>(List.of(first, second)), false, NOW, handle);
        assertTrue(result.cancelled);
        // Only the first list has a result; it stays stored while the second list's text is never
        // written.
        assertEquals(1, result.results.size());
        assertTrue(store.sourceTextFile(first).isFile());
        assertFalse(store.sourceTextFile(second).exists());
    }
}
