/*
 * The ad blocker's manager, list parsing, host matching, compiled file and status JSON.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the application Context whose shared preferences and files directory the
 * manager reads and writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so both collectors start empty; parse() feeds
     * blocked hosts to the first and exception hosts to the second.
     */
    final LongCollector block = new LongCollector();
    final LongCollector allow = new LongCollector();

    AdBlockManager manager() {
        // Clearing the cached static manager makes getAdBlocker build a new one, which rereads the
        // preferences and the compiled file on disk.
        BelnetUtils.adBlockManager = null;
        return BelnetUtils.getAdBlocker(ctx);
    }

    /**
     * Expected values are sorted because the collectors and compiled sets are compared as sorted
     * hash arrays.
     */
    static long[] hashes(String... hosts) {
        return Arrays.stream(hosts).mapToLong(NetUtils::hashHost).sorted().toArray();
    }

    BlocklistCounts parse(String text) throws Exception {
        return BelnetUtils.parseFilterList(new BufferedReader(new StringReader(text)), block, allow);
    }

    @Test
    public void getAdBlockerLoadsCompiledFileElseBuiltinList() throws Exception {
        // The flag is committed before the manager is built, so the new manager starts with
        // enabled set.
        ctx.getSharedPreferences("belnet_lib", 0).edit().putBoolean("adblock_enabled", true).commit();
        AdBlockManager m = manager();
        // With no compiled file on disk yet, the manager falls back to its built-in list, which
        // the test expects to cover this host.
        assertTrue(m.loaded && m.usingBuiltinList && m.enabled);
        assertTrue(new PlatformBridge(m).matchesHost("ad.doubleclick.net"));
        // A compiled set with stamp 7 is written into the manager's directory; the rebuilt manager
        // must then prefer it over the built-in list and report that stamp.
        new VobsubDecoder(m.dir).writeCompiled(new CompiledSet(7L, hashes("x.test"), new long[0]));
        m = manager();
        assertFalse(m.usingBuiltinList);
        assertEquals(7L, m.rules.updatedAt);
        assertTrue(new PlatformBridge(m).matchesHost("x.test"));
    }

    @Test
    public void parseFilterListReadsAdblockHostsAndBareLines() throws Exception {
        // The input mixes a "!" comment, a mixed-case rule, a "*." wildcard with an option, a
        // hosts line with two names and a trailing comment, a bare name with a trailing dot, that
        // same name again as a rule, and a "##" element rule.
        BlocklistCounts c = parse("! title\n||Ads.Example.com^\n||*.track.test^$important\n"
                + "0.0.0.0 one.test two.test # sink\nbare.test.\n||bare.test^\nexample.org##.banner\n");
        // Six counts the duplicated bare.test twice, while the collector yields only five distinct
        // lowercased hashes; the "##" line adds nothing.
        assertEquals(6, c.blocked);
        assertArrayEquals(hashes("ads.example.com", "track.test", "one.test", "two.test", "bare.test"), block.toArray());
    }

    @Test
    public void matchesHostBlocksSuffixesUnlessAllowed() {
        AdBlockManager m = manager();
        // Block set holds ads.test and allow set holds ok.ads.test, replacing whatever the manager
        // loaded.
        m.rules = new FilterRules(hashes("ads.test"), hashes("ok.ads.test"), 0L);
        PlatformBridge bridge = new PlatformBridge(m);
        // Subdomains at any depth match, allowed subtrees win over the block, and "bads.test"
        // shows matching stops at label boundaries rather than raw string suffixes.
        assertTrue(bridge.matchesHost("a.b.ads.test"));
        assertFalse(bridge.matchesHost("x.ok.ads.test"));
        assertFalse(bridge.matchesHost("bads.test"));
    }

    @Test
    public void compileWriteAndReadCompiledRoundTrip() throws Exception {
        VobsubDecoder store = new VobsubDecoder(new File(ctx.getFilesDir(), "c"));
        // Both lists need at least one rule; the second's text holds only a comment.
        FilterList one = new FilterList("1", "one", null, List.of(), 1);
        FilterList empty = new FilterList("2", "two", null, List.of(), 1);
        store.ensureSourcesDirectory();
        Files.writeString(store.sourceTextFile(one).toPath(), "||a.test^\n@@||b.a.test^\n");
        Files.writeString(store.sourceTextFile(empty).toPath(), "! none\n");
        CompileOutcome out = store.compileSources(new ArrayList<>(List.of(one, empty)), 42L);
        // Only one source counts as loaded, since the comment-only list yields no rules.
        assertEquals(1, out.loadedSources);
        assertArrayEquals(hashes("a.test"), out.compiled.primary);
        // Besides the exception b.a.test, the allow set carries two connectivity-check hosts that
        // neither source names, so compileSources adds them itself.
        assertArrayEquals(hashes("b.a.test", "connectivitycheck.gstatic.com", "clients3.google.com"), out.compiled.secondary);
        store.writeCompiled(out.compiled);
        // Reading back must return the stamp passed to compileSources and both arrays unchanged.
        CompiledSet back = store.readCompiled();
        assertEquals(42L, back.stamp);
        assertArrayEquals(out.compiled.primary, back.primary);
        assertArrayEquals(out.compiled.secondary, back.secondary);
    }

    @Test
    public void statusJsonParsesAndReportsState() throws Exception {
        AdBlockManager m = manager();
        // Setting a session makes the status report sessionActive and lets sessionBlocked read the
        // incremented counter.
        m.session = new SessionCounters(m.statsListener);
        m.session.blocked.incrementAndGet();
        // A name with quotes and a newline checks that the status JSON escapes it and parses back
        // to the same string.
        FilterSource s = new FilterSource(new FilterList("q", "Say \"hi\"\n", null, List.of(), 1));
        s.ruleCount = 5;
        m.sources = List.of(s);
        JSONObject j = new JSONObject(BelnetUtils.buildStatusJson(ctx));
        // domains reports the size of the current block set, here the built-in list.
        assertEquals(m.rules.blockHashes.length, j.getInt("domains"));
        assertTrue(j.getBoolean("usingBuiltinList") && j.getBoolean("loaded") && j.getBoolean("sessionActive"));
        assertEquals(1L, j.getLong("sessionBlocked"));
        JSONObject src = j.getJSONArray("sources").getJSONObject(0);
        assertEquals("Say \"hi\"\n", src.getString("name"));
        assertEquals(5, src.getInt("rules"));
        // A null site is written as JSON null, and privateDnsActive is present even though nothing
        // here sets it.
        assertTrue(src.isNull("site") && j.has("privateDnsActive"));
    }

    @Test
    public void parseRulesDropExceptionsOptionsSinksAndLocalNames() throws Exception {
        // Lines that must not block: an exception, a rule with an option, a hosts line pointing at
        // a LAN address, localhost names, .lan and .local names and a reverse-lookup name; only
        // kept.test survives.
        BlocklistCounts c = parse("@@||good.test^\n||third.test^$third-party\n192.168.1.1 lan.test\n"
                + "0.0.0.0 localhost localhost.localdomain\nprinter.lan\nbox.local\n1.0.0.10.in-addr.arpa\n||kept.test^\n");
        assertEquals(1, c.blocked);
        assertArrayEquals(hashes("kept.test"), block.toArray());
        // The exception still reaches the allow collector, though it is not counted in blocked.
        assertArrayEquals(hashes("good.test"), allow.toArray());
    }

    @Test
    public void damagedOrReorderedCompiledFileIsRefused() throws Exception {
        AdBlockManager m = manager();
        VobsubDecoder store = new VobsubDecoder(m.dir);
        File file = new File(m.dir, "compiled.bin");
        store.writeCompiled(new CompiledSet(1L, new long[] {1, 2}, new long[] {3}));
        byte[] data = Files.readAllBytes(file.toPath());
        // Flipping a single bit inside the written file must make readCompiled refuse the whole
        // file.
        data[30] ^= 1;
        Files.write(file.toPath(), data);
        assertNull(store.readCompiled());
        // A new manager then ignores the damaged file and falls back to the built-in list.
        assertTrue(manager().usingBuiltinList);
        // A primary array out of ascending order is written without complaint but refused on
        // reading.
        store.writeCompiled(new CompiledSet(1L, new long[] {2, 1}, new long[0]));
        assertNull(store.readCompiled());
    }
}
