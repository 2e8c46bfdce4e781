/*
 * Small components and helpers: endpoint selection with exclusions, the fragment store, the model
 * store, protobuf group fields, value classes, byte and math helpers, rounding and deep equality.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.SystemClock;
import java.io.*;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric's shadow clock drives the exclusion timeouts in the endpoint tests.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Two distinct Model types, used to replace one model with another under the same key.
     */
    public static class Counter extends Model {}
    public static class Other extends Model {}

    /**
     * By the tests' own notes the second argument is the priority and the third the weight.
     */
    private final Endpoint a = new Endpoint("a", 1, 0);
    private final Endpoint b = new Endpoint("b", 1, 5);
    private final Endpoint c = new Endpoint("c", 2, 1);

    /**
     * Builds a selector with one exclusion in first keyed by name and one in second keyed by
     * priority, each ending the given milliseconds after the shadow clock's current time.
     */
    @SuppressWarnings("unchecked")
    private VobsubDecoder endpoints(Object location, long locationMs, Object priority, long priorityMs) {
        VobsubDecoder d = new VobsubDecoder(3);
        long now = SystemClock.elapsedRealtime();
        ((Map<Object, Object>) d.first).put(location, now + locationMs);
        ((Map<Object, Object>) d.second).put(priority, now + priorityMs);
        return d;
    }

    @Test
    public void selectEndpointSkipsExcluded() {
        // Excludes b by name; priority 9 matches no endpoint.
        VobsubDecoder d = endpoints("b", 1000, 9, 1000);
        List<Endpoint> all = Arrays.asList(c, b, a);
        // Filtering keeps the input order of the endpoints that remain.
        assertEquals(Arrays.asList(c, a), d.filterAvailable(all));
        // "a" alone leads priority 1, so it is taken although its weight is 0.
        assertSame(a, d.selectEndpoint(all));
        // Excluding priority 1 removes both a and b, leaving c.
        assertSame(c, endpoints("x", 1000, 1, 1000).selectEndpoint(all));
    }

    @Test
    public void expiredExclusionLetsEndpointBack() {
        // b is excluded for 1000 ms and priority 1 for 500 ms.
        VobsubDecoder d = endpoints("b", 1000, 1, 500);
        List<Endpoint> all = Arrays.asList(c, b, a);
        assertSame(c, d.selectEndpoint(all));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // After 500 ms priority 1 is back while b is still excluded, so a is picked.
        assertSame(a, d.selectEndpoint(all));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(3, d.filterAvailable(all).size());
        // Weights a 0, b 5: the draw can only give b, and the pick is remembered.
        assertSame(b, d.selectEndpoint(all));
        // The draw is stored in third, one entry, and reused.
        assertEquals(1, ((Map<?, ?>) d.third).size());
        // Even from a shorter list the remembered pick b comes back.
        assertSame(b, d.selectEndpoint(Arrays.asList(a, b)));
    }

    @Test
    public void fragmentStore() {
        VobsubDecoder store = new FragmentHost().store;
        FragmentNode parent = new FragmentNode("p");
        FragmentNode child = new FragmentNode("c");
        // Marked retained so makeInactive must also remove it from the retained set.
        parent.retained = true;
        store.addFragment(parent);
        assertTrue(parent.added);
        assertEquals(Collections.singletonList(parent), store.addedFragments());
        FragmentStateHolder holder = new FragmentStateHolder(parent);
        store.makeActive(holder);
        // The child is activated in the parent's own child store; findFragmentByWho must look
        // through nested stores to reach it.
        parent.childHost.store.makeActive(new FragmentStateHolder(child));
        assertSame(parent, store.findActive("p"));
        assertSame(child, store.findFragmentByWho("c"));

        RetainedFragments retained = new RetainedFragments();
        retained.retained.put("p", parent);
        store.fourth = retained;
        // Deactivating removes the fragment from the retained set and from active lookups, leaving
        // a null slot in activeFragments but no state holder.
        store.makeInactive(holder);
        assertTrue(retained.retained.isEmpty());
        assertNull(store.findActive("p"));
        assertEquals(Collections.singletonList(null), store.activeFragments());
        assertTrue(store.activeStateHolders().isEmpty());

        Bundle saved = new Bundle();
        // setSavedState returns the bundle it replaces: none first, then the one stored before.
        assertNull(store.setSavedState("p", saved));
        assertSame(saved, store.setSavedState("p", null));
    }

    @Test
    public void duplicateFragmentIsRefused() {
        VobsubDecoder store = new VobsubDecoder(6);
        FragmentNode f = new FragmentNode("w");
        store.addFragment(f);
        // Adding the same fragment twice throws with its string form in the message, and the list
        // keeps one entry.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> store.addFragment(f));
        assertEquals("Fragment already added: " + f, e.getMessage());
        assertEquals(1, store.addedFragments().size());
    }

    @Test
    public void getModelCreatesKeepsAndReplaces() {
        ModelStore models = new ModelStore();
        Map<String, Bundle> registry = new HashMap<>();
        List<Model> lifecycle = new ArrayList<>();
        // The factory records the registry and lifecycle it attaches models to, so the test can
        // see where each model went.
        VobsubDecoder d = new VobsubDecoder(models, new SavedStateModelFactory(registry, lifecycle), new Extras());
        // The first request creates a Counter under key k and attaches its handle under the same
        // key.
        Model m = d.getModel(new ModelType(Counter.class), "k");
        assertTrue(m instanceof Counter);
        assertEquals("k", m.handleKey);
        assertSame(m.handle, registry.get("k"));
        assertEquals(Collections.singletonList(m), lifecycle);

        // A recreated owner with a new registry gets the same model, attached to the new registry.
        Map<String, Bundle> registry2 = new HashMap<>();
        List<Model> lifecycle2 = new ArrayList<>();
        // Same store, new factory: the existing instance is returned and attached to the new
        // registry and lifecycle.
        assertSame(m, new VobsubDecoder(models, new SavedStateModelFactory(registry2, lifecycle2), new Extras())
                .getModel(new ModelType(Counter.class), "k"));
        assertSame(m.handle, registry2.get("k"));
        assertEquals(Collections.singletonList(m), lifecycle2);

        // Default factory; the replaced model is cleared.
        Model o = new VobsubDecoder(models, new ModelFactory() {}, new Extras()).getModel(new ModelType(Other.class), "k");
        assertTrue(o instanceof Other);
        assertTrue(m.cleared);
        assertSame(o, models.map.get("k"));
    }

    @Test
    public void writeFieldWrapsBodyInGroupTags() {
        CodedWriter writer = new CodedWriter();
        // The schema writes a fixed two-byte body so only the surrounding tags vary.
        FieldSchema schema = (message, out) -> out.write(new byte[] {8, 1}, 0, 2);
        new PlatformBridge(writer).writeField(16, new ProtoMessage() {}, schema);
        // 16 << 3 | 3 = 131 and 16 << 3 | 4 = 132, each a two-byte varint.
        assertArrayEquals(new byte[] {(byte) 0x83, 1, 8, 1, (byte) 0x84, 1}, writer.output.toByteArray());
    }

    @Test
    public void valueClassesAndWrapperClasses() {
        // BrowserOptions compare by value, with matching hash codes.
        assertEquals(new BrowserOptions(true), new BrowserOptions(true));
        assertEquals(new BrowserOptions(true).hashCode(), new BrowserOptions(true).hashCode());
        assertNotEquals(new BrowserOptions(true), new BrowserOptions(false));
        // Primitive classes map to their wrapper; reference classes come back unchanged.
        assertEquals(Integer.class, BelnetUtils.toWrapperClass(new ClassRef(int.class)));
        assertEquals(String.class, BelnetUtils.toWrapperClass(new ClassRef(String.class)));
    }

    @Test
    public void byteAndMathHelpers() throws IOException {
        assertEquals(6, BelnetUtils.gcd(12, 18));
        // Negative input is refused with an exception.
        assertThrows(IllegalArgumentException.class, () -> BelnetUtils.gcd(-4, 6));
        // Long.MAX_VALUE * -2 saturates to Long.MIN_VALUE, and 2^32 * 2^31 = 2^63 saturates to
        // Long.MAX_VALUE; 3 * -4 fits exactly.
        assertEquals(Long.MIN_VALUE, BelnetUtils.saturatedMultiply(Long.MAX_VALUE, -2));
        assertEquals(Long.MAX_VALUE, BelnetUtils.saturatedMultiply(1L << 32, 1L << 31));
        assertEquals(-12, BelnetUtils.saturatedMultiply(3, -4));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three low bytes, least significant first: 0x56, 0x34, 0x12; the short 0xfffe then adds
        // 0xfe, 0xff.
        BelnetUtils.writeLittleEndian(out, 0x123456L, 3);
        BelnetUtils.writeShortLittleEndian(out, 0xfffe);
        assertArrayEquals(new byte[] {0x56, 0x34, 0x12, (byte) 0xfe, (byte) 0xff}, out.toByteArray());
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // Reads consume the stream in order; once all five bytes are used, reading one more throws
        // EOFException.
        assertEquals(0x123456L, BelnetUtils.readLittleEndian(in, 3));
        assertEquals(0xfffeL, BelnetUtils.readLittleEndian(in, 2));
        assertThrows(EOFException.class, () -> BelnetUtils.readBytes(in, 1));

        byte[] data = new byte[5000];
        // A short repeating pattern, values 0 to 6, so the data compresses.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        byte[] packed = BelnetUtils.deflate(data);
        File file = File.createTempFile("packed", ".z");
        // The block is followed by more of the file, which is left to be read next.
        java.nio.file.Files.write(file.toPath(), Arrays.copyOf(packed, packed.length + 4));
        try (FileInputStream f = new FileInputStream(file)) {
            // Exactly packed.length bytes are consumed and inflated to data.length bytes, leaving
            // the 4 trailing bytes unread.
            assertArrayEquals(data, BelnetUtils.readCompressed(f, packed.length, data.length));
            assertEquals(4, f.available());
        }
        try (FileInputStream f = new FileInputStream(file)) {
            // Claiming 5 more compressed bytes than the block's length, one past the 4 extra bytes
            // in the file, makes the read fail.
            assertThrows(IllegalStateException.class, () -> BelnetUtils.readCompressed(f, packed.length + 5, data.length));
        }
        file.delete();
    }

    @Test
    public void divideRoundsTiesByMode() {
        // Each row is dividend, divisor, then expected results for HALF_UP, HALF_DOWN and
        // HALF_EVEN: 3.5 gives 4, 3, 4; -3.5 gives -4, -3, -4; 2.5 gives 3, 2, 2.
        long[][] cases = {{7, 2, 4, 3, 4}, {-7, 2, -4, -3, -4}, {5, 2, 3, 2, 2}};
        for (long[] k : cases) {
            assertEquals(k[2], BelnetUtils.divide(k[0], k[1], RoundingMode.HALF_UP));
            assertEquals(k[3], BelnetUtils.divide(k[0], k[1], RoundingMode.HALF_DOWN));
            assertEquals(k[4], BelnetUtils.divide(k[0], k[1], RoundingMode.HALF_EVEN));
        }
        assertEquals(-4, BelnetUtils.divide(-7, 2, RoundingMode.FLOOR));
        assertEquals(-3, BelnetUtils.divide(-7, 2, RoundingMode.CEILING));
        // 7 / 2 is not exact, so UNNECESSARY throws.
        assertThrows(ArithmeticException.class, () -> BelnetUtils.divide(7, 2, RoundingMode.UNNECESSARY));
    }

    @Test
    public void deepEqualsTreatsNaNAndSignedZeroAsEqual() {
        // NaN with NaN and -0.0 with 0.0, as bare values, inside double and float arrays, and
        // nested in a map of lists.
        Object[][] pairs = {
            {Double.NaN, Double.NaN}, {-0.0, 0.0}, {new double[] {-0.0, Double.NaN}, new double[] {0.0, Double.NaN}},
            {new float[] {Float.NaN, -0.0f}, new float[] {Float.NaN, 0.0f}},
            {Collections.singletonMap("k", Arrays.asList(-0.0)), Collections.singletonMap("k", Arrays.asList(0.0))}};
        for (Object[] p : pairs) {
            assertTrue(BelnetUtils.deepEquals(p[0], p[1]));
            // Hash codes must agree wherever deepEquals does.
            assertEquals(BelnetUtils.deepHashCode(p[0]), BelnetUtils.deepHashCode(p[1]));
        }
        // 0.0 and the smallest positive double stay distinct.
        assertFalse(BelnetUtils.deepEquals(new double[] {0.0}, new double[] {Double.MIN_VALUE}));
        // Arrays of different element types are unequal even with the same values.
        assertFalse(BelnetUtils.deepEquals(new byte[] {1}, new int[] {1}));
    }
}
