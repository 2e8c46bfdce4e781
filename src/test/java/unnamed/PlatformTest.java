/*
 * Platform and channel handlers under Robolectric: channel calls and messages, the messenger, image
 * decoding, display and view helpers, file helpers, ASCII case helpers and spannable text.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.*;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.view.*;
import android.view.accessibility.*;
import android.widget.*;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Drives PlatformBridge and BelnetUtils under Robolectric, with Android services set up through
 * shadows. Channel calls report through sink, and accessibility message replies go through
 * handle(); both append to the shared answers list. channel() puts the view in a parent that
 * appends every event it is asked to send to sent. JUnit makes a new instance for each test, so
 * both lists start empty every time, and branches clears answers itself between its parts. The
 * remaining tests call helpers directly and check the returned bitmaps, views, files and strings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private final List<AccessibilityEvent> sent = new ArrayList<>();

    /**
     * A not-implemented call is recorded as a marker string, so it can sit in one list with real
     * results.
     */
    private final ResultSink sink = new ResultSink() {
        public void success(Object result) {
            answers.add(result);
        }

        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    private List<Object> check(ConnectivityManager cm, String method) {
        // The ConnectivityManager bridge is wrapped in a second bridge that handles the call. The
        // shared list comes back, so earlier answers in the same test are still in it.
        new PlatformBridge(new PlatformBridge(cm)).onMethodCall(new ChannelCall(method), sink);
        return answers;
    }

    /** An accessibility channel whose host view sits in a parent that records what it is asked to send. */
    private PlatformBridge channel(View view) {
        // A view hands the events it sends to its parent's requestSendAccessibilityEvent, so
        // overriding it here records them. Returning true reports them as sent.
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public boolean requestSendAccessibilityEvent(View child, AccessibilityEvent event) {
                sent.add(event);
                return true;
            }
        };
        parent.addView(view);
        return new PlatformBridge(new ChannelState(new io.flutter.view.a(new io.flutter.view.b(view))));
    }

    private CallbackHandle handle() {
        CallbackHandle handle = new CallbackHandle(7);
        // Every reply made through this handle lands in answers, next to sink's results.
        handle.replyTarget = answers::add;
        return handle;
    }

    /**
     * The data map always gets a message entry, even when text is null.
     */
    private static Map<String, Object> message(String type, Object nodeId, String text) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("nodeId", nodeId);
        HashMap<String, Object> data = new HashMap<>();
        data.put("message", text);
        map.put("data", data);
        return map;
    }

    @Test
    public void checkAnswersTransportNamesAndOtherMethodsAreNotImplemented() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the active network, which is the one check reports on.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        check(cm, "check");
        // Both answers are in the list: the first call gives the transport names and status gives
        // notImplemented. The transports are listed wifi first, although vpn was added first.
        assertEquals(List.of(List.of("wifi", "vpn"), "notImplemented"), check(cm, "status"));
    }

    @Test
    public void messagesReachTheViewAndAreAnswered() {
        // Accessibility is on; branches shows that with it off, a tap sends nothing.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabled(true);
        View view = new View(app);
        PlatformBridge bridge = channel(view);
        bridge.onMessage(message("tap", 5, null), handle());
        bridge.onMessage(message("focus", 6, null), handle());
        bridge.onMessage(message("longPress", 7, null), handle());
        bridge.onMessage(message("announce", null, "Saved"), handle());
        // Each of the four messages is answered once, and the announce reply is null.
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) {
            types[i] = sent.get(i).getEventType();
        }
        assertArrayEquals(new int[] {1, 8, 2, AccessibilityEvent.TYPE_ANNOUNCEMENT}, types);
        // The tap event targets virtual node 5, taken from nodeId, and carries the app's package
        // name.
        assertEquals(5, AccessibilityNodeInfo.getVirtualDescendantId(sent.get(0).getSourceNodeId()));
        assertEquals(app.getPackageName(), sent.get(0).getPackageName());
        // getText() is a list, so its toString wraps the one announced string in brackets.
        assertEquals("[Saved]", sent.get(3).getText().toString());
    }

    @Test
    public void messengerDeliversToTheChannelHandlerWithItsReply() {
        PlatformBridge messenger = new PlatformBridge(new MessengerBackend());
        List<String> log = new ArrayList<>();
        // The reply is the incoming int doubled, in a new 4-byte buffer.
        messenger.setMessageHandler("double", (msg, reply) -> reply.reply(ByteBuffer.allocate(4).putInt(0, msg.getInt(0) * 2)));
        // The handler is registered with an IntTag queue. The log shows it has run by the final
        // check, in send order.
        messenger.setMessageHandlerOnQueue("log", (msg, reply) -> log.add("log " + msg.getInt(0)), new IntTag(1));
        messenger.sendWithReply("double", ByteBuffer.allocate(4).putInt(0, 21), r -> log.add("reply " + r.getInt(0)));
        messenger.send("log", ByteBuffer.allocate(4).putInt(0, 3));
        messenger.setMessageHandler("double", null);
        // With the handler removed, the reply callback still fires, with null.
        messenger.sendWithReply("double", ByteBuffer.allocate(4), r -> log.add("reply " + r));
        assertEquals(List.of("reply 42", "log 3", "reply null"), log);
    }

    @Test
    public void decodeImageDecodesAPngAtItsSize() {
        // A solid red 3x2 bitmap encoded as PNG. Decoding with default options must keep its size,
        // and pixel (2, 1), the bottom-right one, must stay red.
        Bitmap src = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap got = new PlatformBridge().decodeImage(ByteBuffer.wrap(png.toByteArray()), new DecodeOptions());
        assertEquals(3, got.getWidth());
        assertEquals(2, got.getHeight());
        assertEquals(Color.RED, got.getPixel(2, 1));
    }

    @Test
    public void displayAndViewHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float[] metrics = new float[4];
        // The listener copies its four arguments in order into metrics for the assert below.
        BelnetUtils.updateDisplayMetrics(new ContextWrapper(activity), new DisplayMetricsListener((id, w, h, d) -> {
            metrics[0] = id;
            metrics[1] = w;
            metrics[2] = h;
            metrics[3] = d;
        }));
        assertArrayEquals(new float[] {0, 320, 470, 1}, metrics, 0f);

        Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        DisplayInfo info = new DisplayInfo();
        display.getDisplayInfo(info);
        info.roundedCorners = new RoundedCorners(new RoundedCorner[] {new RoundedCorner(0), new RoundedCorner(1, 40, 280, 40), new RoundedCorner(2), new RoundedCorner(3)});
        // changeDisplay on the DisplayManagerGlobal shadow installs the edited DisplayInfo, so the
        // same Display now reports the corners.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, display.getDisplayId()), ClassParameter.from(DisplayInfo.class, info));
        RoundedCornerInfo corner = BelnetUtils.getRoundedCornerInfo(display, 1);
        assertEquals(1, corner.position);
        assertEquals(40, corner.radius);
        assertEquals(new Point(280, 40), corner.center);
        // Corner 0 was built from its position alone, and the helper gives null for it.
        assertNull(BelnetUtils.getRoundedCornerInfo(display, 0));

        // Two wrapper layers are unwrapped down to the activity. A plain Application gives null.
        assertSame(activity, BelnetUtils.findActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(BelnetUtils.findActivity(app));

        FrameLayout root = new FrameLayout(app);
        LinearLayout row = new LinearLayout(app);
        root.addView(row);
        // An anonymous subclass, so the matcher must accept subclasses of ListView and not just
        // the exact class.
        row.addView(new ListView(app) { });
        // The list sits two levels below root, so findView searches the whole subtree.
        assertTrue(BelnetUtils.findView(root, BelnetUtils.LIST_VIEW_MATCHER));
        assertFalse(BelnetUtils.findView(root, BelnetUtils.RADIO_GROUP_MATCHER));
        // An interface counts among a view's supertypes; a name that can't be loaded matches nothing.
        assertTrue(BelnetUtils.findView(row, new ClassNameMatcher("android.view.ViewParent")));
        assertFalse(BelnetUtils.findView(root, new ClassNameMatcher("no.such.View")));
    }

    @Test
    public void exifMirroringFlipsLeftToRight() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // With orientation 2, the source bitmap is recycled, so callers must use only the returned
        // one.
        Bitmap flipped = BelnetUtils.applyExifMirroring(bitmap, 2);
        assertTrue(bitmap.isRecycled());
        // Robolectric's bitmaps keep the matrix they were made with rather than moved pixels.
        float[] corner = {0, 0};
        // Mapping (0, 0) through the creation matrix gives (2, 0): a left-right flip across the
        // 2-pixel width.
        shadowOf(flipped).getCreatedFromMatrix().mapPoints(corner);
        assertArrayEquals(new float[] {2, 0}, corner, 0f);
    }

    @Test
    public void mapFileAndCopyToFile() throws Exception {
        File source = new File(app.getFilesDir(), "source.bin");
        Files.write(source.toPath(), new byte[] {7, 8, 9});
        ByteBuffer mapped = BelnetUtils.mapFile(app, Uri.fromFile(source));
        // The mapped buffer covers exactly the file's three bytes.
        assertEquals(3, mapped.remaining());
        assertEquals(9, mapped.get(2));

        File target = new File(app.getFilesDir(), "target.bin");
        // The target starts longer than the source. Afterwards it holds exactly the three source
        // bytes, so none of its old trailing bytes survive.
        Files.write(target.toPath(), new byte[] {1, 1, 1, 1, 1});
        try (FileInputStream in = new FileInputStream(source)) {
            assertTrue(BelnetUtils.copyToFile(target, in));
        }
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void asciiCaseHelpers() {
        // Only ASCII letters change case; É is left as it is.
        assertEquals("\u00c9t\u00c9-ok", BelnetUtils.toLowerCaseAscii("\u00c9T\u00c9-OK"));
        String lower = "already lower";
        // A string with nothing to change comes back as the same instance, not a copy.
        assertSame(lower, BelnetUtils.toLowerCaseAscii(lower));
        assertEquals("ABC-1\u00e9", BelnetUtils.toUpperCaseAscii("aBc-1\u00e9"));
        assertTrue(BelnetUtils.equalsIgnoreCaseAscii("Host-1.Example", "hOST-1.eXAMPLE"));
        // '@' and '`' differ by the same bit as letter case pairs, but they are not letters, so
        // they do not match.
        assertFalse(BelnetUtils.equalsIgnoreCaseAscii("@", "`"));
        // Non-ASCII letters are compared exactly, so é and É differ.
        assertFalse(BelnetUtils.equalsIgnoreCaseAscii("\u00e9", "\u00c9"));
    }

    @Test
    public void toSpannableAddsRangeSpansAndTheWholeTextLanguage() {
        TextExtras extras = new TextExtras();
        // A verbatim span over 0-3 ("A12") and a French span over 4-11 ("bonjour").
        extras.add(new SpanInfo(SpanType.VERBATIM, 0, 3));
        extras.add(new LanguageSpanInfo(4, 11, "fr"));
        SpannableString text = new VobsubDecoder("A12 bonjour", null, "en-GB", extras).toSpannable();
        TtsSpan[] tts = text.getSpans(0, text.length(), TtsSpan.class);
        assertEquals(1, tts.length);
        assertEquals(TtsSpan.TYPE_VERBATIM, tts[0].getType());
        assertEquals(3, text.getSpanEnd(tts[0]));
        List<String> locales = new ArrayList<>();
        for (LocaleSpan span : text.getSpans(0, text.length(), LocaleSpan.class)) {
            locales.add(span.getLocale().toLanguageTag() + " " + text.getSpanStart(span) + "-" + text.getSpanEnd(span));
        }
        // The range spans come first, then an en-GB locale span over the whole text. The fr span
        // keeps its own range inside it.
        assertEquals(List.of("fr 4-11", "en-GB 0-11"), locales);
    }

    @Test
    public void branches() {
        // No active network answers ["none"].
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of(List.of("none")), check(cm, "check"));
        // Cleared so the answer counts below start from zero.
        answers.clear();

        // With accessibility off a tap sends no event, and on API 35 a tooltip sends none either;
        // both are answered. A message without "type" fails before any reply.
        PlatformBridge bridge = channel(new View(app));
        bridge.onMessage(message("tap", 5, null), handle());
        bridge.onMessage(message("tooltip", null, "Hint"), handle());
        assertTrue(sent.isEmpty());
        assertEquals(2, answers.size());
        assertThrows(NullPointerException.class, () -> bridge.onMessage(new HashMap<>(), handle()));
        assertEquals(2, answers.size());

        // An unknown EXIF orientation returns the same bitmap.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, BelnetUtils.applyExifMirroring(bitmap, 9));
    }
}
