/*
 * Media: VobSub and PGS bitmap subtitles, WebVTT cue building, AAC configs, motion-photo
 * XMP, frame stamps, the merged media period, the single-event subtitle and the DRM stand-in, all
 * on data built here; then the rules they rest on.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.text.Layout;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Exercises the media parsers and helpers on byte arrays and XML built inline, then asserts on
 * decoded pixels, cue placement and parsed fields. Bitmap subtitle data goes through parse(),
 * which places it at offset 3 of a larger array and requires exactly one delivered batch. pixels()
 * and assertPlaced() then read the cue's bitmap and its geometry. spu(), bytes() and cat()
 * assemble packets from int arrays, so bytes can be written as unsigned values. The later tests
 * call BelnetUtils, FrameStamp, MergedPeriod and PlatformBridge directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Opaque ARGB red, green and blue, matching IDX palette entries 1, 2 and 3 with full alpha;
     * the expected pixel arrays are written in these.
     */
    static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF;
    /**
     * The single init entry given to VobsubDecoder: an 8x8 frame and a four-entry palette, with
     * mixed CRLF and LF line ends. The frame size is the denominator for the placement fractions
     * asserted below.
     */
    static final byte[] IDX = "size: 8x8\r\npalette: 000000, ff0000, 00ff00, 0000ff\n".getBytes(UTF_8);
    // Area x 2..5, y 4..7: commands 05 and 06 (fields at 4 and 7), then the end command.
    static final int[] AREA_AND_FIELDS = {5, 0x00, 0x20, 0x05, 0x00, 0x40, 0x07, 6, 0, 4, 0, 7, 0xFF};
    /**
     * Namespace declarations shared by both XML fixtures, so the Container: and Item: prefixes
     * resolve.
     */
    static final String NS = " xmlns:Container='c' xmlns:Item='i'";

    /** An SPU packet: size, control offset 9, the two fields' run codes, then the control bytes. */
    static byte[] spu(int... control) {
        // Bytes 0-1 hold the size, patched below, and bytes 2-3 the control offset 9. The head is
        // nine bytes long, so the control bytes start right after the five run-code bytes.
        int[] head = {0, 0, 0, 9, 0x9A, 0x00, 0x03, 0x13, 0x5E};
        byte[] packet = bytes(head, control);
        // Only the low size byte is written and the high byte stays 0, so a packet must stay under
        // 256 bytes.
        packet[1] = (byte) packet.length;
        return packet;
    }

    static byte[] bytes(int[]... parts) {
        // This is a fixed 256-byte buffer, so longer input throws BufferOverflowException. The
        // copy trims the result to the bytes actually written.
        ByteBuffer out = ByteBuffer.allocate(256);
        for (int[] part : parts) {
            for (int b : part) {
                // Each int is cut to its low byte, so callers can write 0xFF instead of a cast.
                out.put((byte) b);
            }
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    static int[] cat(int[] a, int... b) {
        int[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    /** Parses data and returns the one cue delivered, or null when the delivered list is empty. */
    static SubtitleCue parse(SubtitleParser parser, byte[] data) {
        // Keeps every batch handed to the callback, so the size check below catches both extra and
        // missing deliveries.
        List<TimedCues> got = new ArrayList<>();
        // Parsed from inside a larger array, so positions count from where the data starts.
        byte[] padded = new byte[data.length + 3];
        System.arraycopy(data, 0, padded, 3, data.length);
        // The data is read with offset 3 and its own length. A parser that ignored the offset
        // would read the three leading zeros and shift every field.
        parser.parse(padded, 3, data.length, new ParseOptions(), got::add);
        // Exactly one batch must arrive even when it holds no cue, which is how the invalid packet
        // in vobsubRules yields null.
        assertEquals(1, got.size());
        List<?> cues = got.get(0).cues;
        assertTrue(cues.size() <= 1);
        return cues.isEmpty() ? null : (SubtitleCue) cues.get(0);
    }

    static int[] pixels(SubtitleCue cue) {
        Bitmap bitmap = cue.bitmap;
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Rows are read with a stride equal to the width, so pixel (x, y) lands at index y * width
        // + x.
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    static void assertPlaced(SubtitleCue cue, float position, float line, float size, float height) {
        assertEquals(position, cue.position, 1e-6);
        assertEquals(line, cue.line, 1e-6);
        assertEquals(size, cue.size, 1e-6);
        assertEquals(height, cue.bitmapHeight, 1e-6);
    }

    /**
     * Decodes one packet raw, then again after zlib compression with Deflater. Both parses must
     * give the same 16 pixels, so the decoder accepts compressed packets as well as plain ones.
     */
    @Test
    public void vobsubPacketDecodesBothFields() {
        // Colors 3,2,1,0 = palette 3,2,1,0; alpha opaque but for color 0.
        byte[] packet = spu(cat(new int[] {0, 0, 0, 9, 3, 0x32, 0x10, 4, 0xFF, 0xF0}, AREA_AND_FIELDS));
        // There are 16 entries because the area x 2..5 by y 4..7 from AREA_AND_FIELDS is a 4x4
        // bitmap, compared row by row.
        int[] expected = {R, R, G, G, B, B, B, B, B, B, B, B, R, G, G, G};
        SubtitleCue cue = parse(new VobsubDecoder(Collections.singletonList(IDX)), packet);
        assertPlaced(cue, 0.25f, 0.5f, 0.5f, 0.5f);
        assertArrayEquals(expected, pixels(cue));
        Deflater deflater = new Deflater();
        deflater.setInput(packet);
        deflater.finish();
        byte[] zipped = new byte[200];
        // deflate returns the compressed length, so the copy trims the 200-byte scratch array to
        // the real output. The scratch array must be larger than the output, or the data is cut
        // short.
        zipped = Arrays.copyOf(zipped, deflater.deflate(zipped));
        assertArrayEquals(expected, pixels(parse(new VobsubDecoder(Collections.singletonList(IDX)), zipped)));
    }

    @Test
    public void vobsubRules() throws InterruptedException {
        VobsubDecoder parser = new VobsubDecoder(Collections.singletonList(IDX));
        // The same packet without the alpha command.
        byte[] packet = spu(cat(new int[] {0, 0, 0, 9, 3, 0x32, 0x10}, AREA_AND_FIELDS));
        // The declared size is now one less than the real byte count. For that packet the decoder
        // delivers a batch with no cue.
        packet[1]--;
        assertNull(parse(parser, packet));
        // An all-transparent alpha command ends the first sequence before any color command; the
        // second sequence sets colors, which stay opaque.
        packet = spu(cat(new int[] {0, 0, 0, 17, 4, 0, 0, 0xFF, 0, 0, 0, 17, 3, 0x32, 0x10}, AREA_AND_FIELDS));
        assertEquals(R, pixels(parse(parser, packet))[0]);
        // A second sequence that points back to the first ends the chain instead of looping.
        byte[] looped = spu(cat(new int[] {0, 0, 0, 17, 3, 0x32, 0x10, 0xFF, 0, 0, 0, 9}, AREA_AND_FIELDS));
        SubtitleCue[] got = new SubtitleCue[1];
        // Runs on a daemon thread with a 20-second join, so a looping parser fails the test
        // instead of hanging it. Daemon status lets the JVM exit even if the thread never ends.
        Thread worker = new Thread(() -> got[0] = parse(parser, looped));
        worker.setDaemon(true);
        worker.start();
        worker.join(20000);
        assertFalse("parse did not end", worker.isAlive());
        // got[0] is read only after isAlive() is false, and a finished join makes the worker's
        // write visible here.
        assertEquals(R, pixels(got[0])[0]);
    }

    @Test
    public void pgsDisplaySetInFragments() {
        // Each segment is a type byte, a two-byte length and that many payload bytes; for example
        // 0, 12 is followed by 12 bytes. The two segments of the same type carry the fragments,
        // and the last segment has length 0.
        byte[] set = bytes(
                new int[] {0x14, 0, 12, 0, 0, 1, 0xFF, 0x80, 0x80, 0xFF, 2, 0x80, 0x80, 0x80, 0xFF},
                new int[] {0x15, 0, 16, 0, 1, 0, 0x80, 0, 0, 15, 0, 4, 0, 2, 1, 1, 2, 2, 0},
                new int[] {0x15, 0, 10, 0, 1, 0, 0x40, 0, 0, 0x84, 1, 0, 0},
                new int[] {0x16, 0, 19, 0, 8, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1},
                new int[] {0x80, 0, 0});
        SubtitleCue cue = parse(new VobsubDecoder(8), set);
        assertPlaced(cue, 0.25f, 0.25f, 0.5f, 0.5f);
        int w = 0xFFFFFFFF, g = 0xFF808080;
        // Eight pixels, in the row-major order that pixels() returns.
        assertArrayEquals(new int[] {w, w, g, g, w, w, w, w}, pixels(cue));
    }

    @Test
    public void webvttCueBuilds() {
        // Only text, position, line type 0 and line are set. The asserts show what the builder
        // derives for everything else.
        WebvttCueBuilder builder = new WebvttCueBuilder();
        builder.text = "hi";
        builder.position = 0.3f;
        builder.lineType = 0;
        builder.line = 1.5f;
        CueSpec cue = builder.build();
        assertEquals("hi", cue.text);
        assertEquals(Layout.Alignment.ALIGN_CENTER, cue.alignment);
        assertEquals(1, cue.positionAnchor);
        // 0.6 is twice the 0.3 position: a box centred at 0.3 can reach only 0.3 to each side
        // before passing the left edge.
        assertEquals(0.6f, cue.size, 1e-6);
        // The delta is exact: the stored line must be 1.0, not the 1.5 that was set.
        assertEquals(1.0f, cue.line, 0);
    }

    @Test
    public void aacConfigRoundTrip() {
        // 44100 Hz and 2 channels give the two-byte config checked next. Parsing it back must
        // recover both values and the codec string.
        byte[] config = BelnetUtils.makeAudioSpecificConfig(44100, 2);
        assertArrayEquals(new byte[] {0x12, 0x10}, config);
        AudioConfig audio = BelnetUtils.parseAacConfig(new ParsableBits(config), true);
        assertEquals(44100, audio.sampleRate);
        assertEquals("mp4a.40.2", audio.codecs);
        assertEquals(2, audio.channelCount);
    }

    @Test
    public void aacRules() throws Exception {
        // Index 15, then 22000 in 24 bits; with too few bits left, or index 13, it throws.
        assertEquals(22000, BelnetUtils.readAacSamplingRate(new ParsableBits(bytes(new int[] {0xF0, 0x05, 0x5F, 0}))));
        assertThrows(ParserException.class, () -> BelnetUtils.readAacSamplingRate(new ParsableBits(bytes(new int[] {0xF0, 0x05}))));
        assertThrows(ParserException.class, () -> BelnetUtils.readAacSamplingRate(new ParsableBits(bytes(new int[] {0xD0}))));
        ParserException e = assertThrows(ParserException.class,
                () -> BelnetUtils.parseAacConfig(new ParsableBits(BelnetUtils.packAudioSpecificConfig(8, 4, 2)), true));
        assertEquals("Unsupported audio object type: 8", e.getMessage());
        // The failure is flagged as unsupported content, not malformed content.
        assertFalse(e.contentIsMalformed);
        // 44101 Hz is not an accepted rate, so building throws instead of returning a config.
        assertThrows(IllegalArgumentException.class, () -> BelnetUtils.makeAudioSpecificConfig(44101, 2));
    }

    @Test
    public void motionPhotoFromXmp() throws Exception {
        // Minimal XMP: a Description carrying the motion-photo flag and timestamp as attributes.
        // It holds a Directory whose Seq lists the still item first and then the video item.
        String xmp = "<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='r'>"
                + "<rdf:Description xmlns:GCamera='g' GCamera:MotionPhoto='1' GCamera:MotionPhotoPresentationTimestampUs='1500'>"
                + "<Container:Directory" + NS + "><rdf:Seq>"
                + "<rdf:li><Container:Item Item:Mime='image/jpeg' Item:Semantic='Primary' Item:Padding='8'/></rdf:li>"
                + "<rdf:li><Container:Item Item:Mime='video/mp4' Item:Semantic='MotionPhoto' Item:Length='4000'/></rdf:li>"
                + "</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>";
        MotionPhotoDescription photo = BelnetUtils.parseMotionPhoto(xmp);
        assertEquals(1500L, photo.presentationTimestampUs);
        assertEquals(2, photo.items.size());
        ContainerItem still = photo.items.get(0), video = photo.items.get(1);
        // Missing attributes read as 0: the still has no Length and the video has no Padding.
        assertEquals(Arrays.asList("image/jpeg", 0L, 8L), Arrays.asList(still.mime, still.length, still.padding));
        assertEquals(Arrays.asList("video/mp4", 4000L, 0L), Arrays.asList(video.mime, video.length, video.padding));
    }

    @Test
    public void directoryItemWithoutMimeGivesEmptyList() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<Container:Directory" + NS + "><Container:Item Item:Mime='image/jpeg' "
                + "Item:Semantic='Primary'/><Container:Item Item:Semantic='x'/></Container:Directory>"));
        // Moves from the document start onto the Directory start tag, where parseDirectory begins.
        parser.next();
        // The first item is complete, yet the one item without Item:Mime empties the whole result
        // instead of just being dropped.
        assertTrue(BelnetUtils.parseDirectory(parser, "Container", "Item").isEmpty());
    }

    @Test
    public void frameStampFromPeekedBytes() {
        byte[] source = {0, 0, 0, 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF0};
        // The peek lambda copies the requested length from the start of source into the target at
        // the given offset.
        FrameStamp stamp = FrameStamp.read((target, offset, length) -> System.arraycopy(source, 0, target, offset, length),
                new ParsableBytes(8));
        assertEquals(1, stamp.type);
        // The last four bytes come back as an unsigned value in a long; as a signed int they would
        // be negative.
        assertEquals(0xFFFFFFF0L, stamp.timestamp);
    }

    @Test
    public void mergedPeriodPreparesOnceAfterAllChildren() {
        List<String> events = new ArrayList<>();
        MergedPeriod.Callback callback = new MergedPeriod.Callback() {
            @Override
            public void onPrepared(MergedPeriod period) {
                events.add("prepared");
            }

            @Override
            public void onContinueLoadingRequested(MergedPeriod period) {
                events.add("continue");
            }
        };
        // Five distinct groups, so assertSame can check order across both children.
        TrackGroupInfo[] g = {new TrackGroupInfo(), new TrackGroupInfo(), new TrackGroupInfo(), new TrackGroupInfo(), new TrackGroupInfo()};
        ChildPeriod first = new ChildPeriod(), second = new ChildPeriod();
        first.trackGroups = new TrackGroupList(g[0], g[1]);
        second.trackGroups = new TrackGroupList(g[2], g[3], g[4]);
        MergedPeriod period = new MergedPeriod(callback, first, second);
        PlatformBridge bridge = new PlatformBridge(period);
        bridge.rebuildSlots();
        // After one rebuildSlots call, onPrepared has not fired yet.
        assertTrue(events.isEmpty());
        bridge.rebuildSlots();
        // The merged groups are the first child's two followed by the second child's three, in
        // order.
        assertEquals(5, period.trackGroups.length);
        for (int i = 0; i < 5; i++) {
            assertSame(g[i], period.trackGroups.get(i));
        }
        // A child's continue-loading request surfaces on the merged callback. The event log shows
        // onPrepared fired exactly once, before it.
        bridge.onContinueLoadingRequested(second);
        assertEquals(Arrays.asList("prepared", "continue"), events);
    }

    @Test
    public void singleEventSubtitleAndDrmStandIn() {
        List<String> cues = Collections.singletonList("cue");
        PlatformBridge bridge = new PlatformBridge(cues);
        assertSame(cues, bridge.getCues(0));
        // Cues exist only from the single event at time 0, so asking before it gives an empty
        // list.
        assertTrue(bridge.getCues(-1).isEmpty());
        assertEquals(1, bridge.getEventTimeCount());
        assertEquals(0L, bridge.getEventTime(0));
        // From -1 the next event is index 0; after index 0 there is none, reported as -1.
        assertEquals(Arrays.asList(0, -1), Arrays.asList(bridge.getNextEventTimeIndex(-1), bridge.getNextEventTimeIndex(0)));
        TrackFormat format = new TrackFormat();
        // Without drmData, buildInfo throws. With any drmData it returns CryptoKind.NONE.
        assertThrows(NullPointerException.class, () -> bridge.buildInfo(format));
        format.drmData = new byte[] {1};
        assertSame(CryptoKind.NONE, bridge.buildInfo(format));
        // Built from system id (1, 2), one key id (3, 4) and 10 data bytes. The total is 4 size +
        // 4 type + 4 version and flags + 16 system id + 4 key count + 16 key id + 4 data size + 10
        // data = 62.
        ByteBuffer box = ByteBuffer.wrap(BelnetUtils.buildPsshBox(new UUID(1, 2), new UUID[] {new UUID(3, 4)}, new byte[10]));
        assertEquals(Arrays.asList(62, 0x70737368, 0x01000000), Arrays.asList(box.getInt(), box.getInt(), box.getInt()));
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(box.getLong(), box.getLong()));
        // Offset 28 is the 12 header bytes plus the 16 system-id bytes, where the key count sits.
        // Offset 48 is 28 + 4 + 16, where the data size sits.
        assertEquals(1, box.getInt(28));
        assertEquals(10, box.getInt(48));
    }
}
