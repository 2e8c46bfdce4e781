/*
 * Static helpers for an ad-blocking tunnel and for media, byte and math work share this abstract
 * class. getAdBlocker builds a single manager on first use. startAdBlockSession stores that
 * manager's session counters, and buildStatusJson reads them back under the same lock.
 * parseFilterList turns filter-list and hosts-file lines into hashed hosts through addHostRule,
 * filling separate block and allow queues. The AAC readers and writers share the samplingRates and
 * channelConfigs tables. Other helpers read motion-photo XMP, read and write little-endian bytes
 * and zlib data, do overflow-aware long math, deep equality with a matching hash, coroutine
 * start-up and lock-free segment lookup.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import network.beldex.belnet.BelnetDaemon;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sun.misc.Unsafe;

public abstract class BelnetUtils {
    /**
     * Cached manager, assigned only inside the synchronized getAdBlocker, so every caller that
     * goes through that method gets the same instance.
     */
    public static AdBlockManager adBlockManager;
    public static TripleHolder currentHolder;
    /**
     * Indexed by the 4-bit sampling-frequency index; for example index 3 gives 48000 and index 4
     * gives 44100. It has 13 entries, so indices 13 and 14 have no rate, and readAacSamplingRate
     * rejects them.
     */
    public static final int[] samplingRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};
    /**
     * Indexed by the 4-bit channel configuration; each entry is a channel count, and -1 marks a
     * configuration with no count, which makes parseAacConfig throw. For example index 2 gives 2
     * channels and index 7 gives 8.
     */
    public static final int[] channelConfigs = {0, 1, 2, 3, 4, 5, 6, 8, -1, -1, -1, 7, 8, -1, 8, -1};
    /**
     * Sentinel compared by identity in findSegmentInternal; once a next link holds it, the walk
     * stops and returns it instead of a segment.
     */
    public static final MarkerSymbol CLOSED = new MarkerSymbol("CLOSED", 5);
    public static final TripleHolder EMPTY_HOLDER = new TripleHolder(null, null, null);
    public static final IndexedVariant VARIANT_2 = new IndexedVariant(2);
    public static final IndexedVariant VARIANT_3 = new IndexedVariant(3);
    public static final IndexedVariant VARIANT_0 = new IndexedVariant(0);
    public static final IndexedVariant VARIANT_1 = new IndexedVariant(1);
    public static final ClassNameMatcher LIST_VIEW_MATCHER = new ClassNameMatcher("android.widget.ListView");
    public static final ClassNameMatcher RADIO_GROUP_MATCHER = new ClassNameMatcher("android.widget.RadioGroup");
    public static final ClassNameMatcher MENU_ITEM_MATCHER = new ClassNameMatcher("android.view.MenuItem");
    public static final IndexedCallback DEFAULT_CALLBACK = new IndexedCallback(22);
    /**
     * The names are tried in array order and the first attribute present wins, so the plain prefix
     * takes precedence over the G-prefixed one.
     */
    public static final String[] MOTION_PHOTO_ATTRIBUTE_NAMES = {"Camera:MotionPhoto", "GCamera:MotionPhoto",
            "Camera:MicroVideo", "GCamera:MicroVideo"};
    public static final String[] PRESENTATION_TIMESTAMP_ATTRIBUTE_NAMES = {"Camera:MotionPhotoPresentationTimestampUs",
            "GCamera:MotionPhotoPresentationTimestampUs", "Camera:MicroVideoPresentationTimestampUs",
            "GCamera:MicroVideoPresentationTimestampUs"};
    public static final String[] MICRO_VIDEO_OFFSET_ATTRIBUTE_NAMES = {"Camera:MicroVideoOffset",
            "GCamera:MicroVideoOffset"};

    /**
     * Lazily creates the shared manager on first call and returns the cached one afterwards.
     * Holding the class lock keeps two threads from each building a manager.
     */
    public static synchronized AdBlockManager getAdBlocker(Context context) {
        AdBlockManager adBlocker = adBlockManager;
        if (adBlocker == null) {
            // Only the application context is kept, so a caller passing an Activity does not keep
            // it alive through the cached manager.
            Context appContext = context.getApplicationContext();
            SharedPreferences preferences = appContext.getSharedPreferences("belnet_lib", Context.MODE_PRIVATE);
            // Filter data lives in an "adblock" folder under the app's files directory, and
            // settings go to a private preferences file (mode 0).
            adBlocker = adBlockManager = new AdBlockManager(new File(appContext.getFilesDir(), "adblock"),
                    new SharedPrefsStore(preferences), new IndexedCallback(16));
        }
        return adBlocker;
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null for a null context or when the chain ends in a context that is neither an
     * Activity nor a wrapper.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Maps a primitive class to its boxed counterpart (int to Integer, void to Void) and returns
     * any other class unchanged, so the result can be used in instance checks on boxed values.
     */
    public static final Class toWrapperClass(ClassRef classRef) {
        Class type = classRef.javaClass;
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return type;
    }

    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int position) {
        // Rounded-corner data exists only from API 31; older devices, and displays reporting no
        // corner at the requested position, give null.
        if (Build.VERSION.SDK_INT >= 31) {
            RoundedCorner roundedCorner = display.getRoundedCorner(position);
            if (roundedCorner != null) {
                int cornerPosition = roundedCorner.getPosition();
                int positionValue;
                // Only positions 0 to 3 are accepted. Any other value is reported as invalid and
                // yields null rather than an info object.
                switch (cornerPosition) {
                    case 0:
                        positionValue = 0;
                        break;
                    case 1:
                        positionValue = 1;
                        break;
                    case 2:
                        positionValue = 2;
                        break;
                    case 3:
                        positionValue = 3;
                        break;
                    default:
                        Checks.reportInvalid(StringFormat.withPrefix(cornerPosition, "Invalid position: "));
                        return null;
                }

                // The radius and center are copied straight from the platform corner, so the
                // result carries the platform's pixel values and coordinates.
                int radius = roundedCorner.getRadius();
                Point center = roundedCorner.getCenter();
                return new RoundedCornerInfo(positionValue, radius, center);
            }
        }

        return null;
    }

    /**
     * Reads the 4-bit frequency index and turns it into a rate in Hz. For example bits 0100 give
     * index 4 and 44100 from the table.
     */
    public static int readAacSamplingRate(ParsableBits bitArray) throws ParserException {
        int samplingFrequencyIndex = bitArray.readBits(4);
        // Index 15 is the escape value: the rate follows as an explicit 24-bit number, which needs
        // at least 24 bits left in the reader.
        if (samplingFrequencyIndex == 15) {
            if (bitArray.bitsLeft() >= 24) {
                return bitArray.readBits(24);
            } else {
                throw ParserException.malformed(null, "AAC header insufficient data");
            }
        } else if (samplingFrequencyIndex < 13) {
            return samplingRates[samplingFrequencyIndex];
        } else {
            throw ParserException.malformed(null, "AAC header wrong Sampling Frequency Index");
        }
    }

    /**
     * Passes the exception to every registered handler in turn. A handler that itself throws has
     * its error reported to the current thread's uncaught-exception handler, wrapped so that the
     * original exception rides along as suppressed. After all handlers run, the original exception
     * is always passed to the uncaught-exception handler too.
     */
    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        for (ExceptionHandler handler : ExceptionHandlers.handlers) {
            try {
                handler.handleException(exception);
            } catch (Throwable handlerError) {
                Throwable reported;
                // If the handler rethrew the very same exception, it is reported as is, since
                // adding it as suppressed to a wrapper around itself would be circular.
                if (exception == handlerError) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception",
                            handlerError);
                    NetUtils.addSuppressed(reported, exception);
                }
                Thread thread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = thread.getUncaughtExceptionHandler();
                try {
                    uncaughtExceptionHandler.uncaughtException(thread, reported);
                } catch (Throwable ignored) {
                }
            }
        }
        // Attaches a diagnostic exception describing the coroutine context before the final
        // report. Any failure while doing so is ignored so that the report still happens.
        try {
            NetUtils.addSuppressed(exception, new ContextDiagnosticException(context));
        } catch (Throwable ignored) {
        }
        // Failures inside the uncaught-exception handler are swallowed so that reporting can never
        // throw back into the coroutine machinery.
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = thread.getUncaughtExceptionHandler();
        try {
            uncaughtExceptionHandler.uncaughtException(thread, exception);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isUpperAsciiLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    /**
     * Returns an immutable one-element list; adding to it or removing from it throws.
     */
    public static List singletonListOf(Object obj) {
        return Collections.singletonList(obj);
    }

    /**
     * Maps the whole content behind a content URI into memory, read-only. It returns null when the
     * resolver gives no descriptor or when opening, sizing or mapping throws an IOException,
     * including a missing file.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // Both the descriptor and the stream are closed on exit; the mapped buffer stays usable
        // afterwards because a Java file mapping does not depend on the channel that created it.
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                // The mapping covers offset 0 through the channel size at call time, so a
                // zero-length file yields an empty buffer rather than null.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads filter rules line by line and adds each usable host through addHostRule: exception
     * rules go to allow and all others to block. It returns how many hosts went to each side.
     * Adblock-style "||host^" rules and hosts-file or bare-domain lines are understood; cosmetic
     * rules, regexes, path patterns and rules with options other than "important" are skipped.
     */
    public static BlocklistCounts parseFilterList(BufferedReader reader, LongCollector block, LongCollector allow)
            throws IOException {
        BlocklistCounts total = new BlocklistCounts();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return total;
            }
            // Lines longer than 1024 characters are skipped unparsed, which bounds the work spent
            // on any single line.
            if (line.length() > 1024) {
                continue;
            }
            String rule = line.trim();
            if (rule.isEmpty()) {
                continue;
            }
            char firstChar = rule.charAt(0);
            // comments, section headers and cosmetic rules carry no host to block
            if (firstChar == '#' || firstChar == '!' || firstChar == '[' || rule.contains("##")
                    || rule.contains("#@#") || rule.contains("#?#") || rule.contains("#$#") || rule.contains("#%#")) {
                continue;
            }
            boolean exception;
            // An "@@" prefix marks an exception rule; it is stripped so the rest parses like a
            // normal rule, and the host goes to the allow queue.
            if (rule.startsWith("@@")) {
                rule = rule.substring(2);
                exception = true;
            } else {
                exception = false;
            }
            // Domain-anchored rule. The host ends at the first '^' or, failing that, at the first
            // '$'. For example "||ads.example.com^$important" gives host "ads.example.com" and
            // rest "^$important".
            if (rule.startsWith("||")) {
                String body = rule.substring(2);
                int end = body.length();
                int caretIdx = body.indexOf('^');
                int split = body.indexOf('$');
                if (caretIdx >= 0) {
                    end = caretIdx;
                } else if (split >= 0) {
                    end = split;
                }
                // If the '$' comes after the chosen end (or there is none), the split moves back
                // to the end, so an option list placed after '^' stays in rest instead of becoming
                // part of the host.
                if (split < 0 || split >= end) {
                    split = end;
                }
                String host = body.substring(0, split);
                String rest = body.substring(split);
                // One '^' and then one '|' are removed from the front of rest. After that, rest
                // must be empty or a "$" option list. So "^|" is still a plain rule, while
                // "^/path" is not kept.
                if (rest.startsWith("^")) {
                    rest = rest.substring(1);
                }
                if (rest.startsWith("|")) {
                    rest = rest.substring(1);
                }
                // only plain host rules, optionally marked "important", are kept
                boolean keep = rest.isEmpty();
                // Every comma-separated option must be exactly "important". For example
                // "$important" keeps the rule, while "$third-party" or "$important,script" drops
                // the host to null.
                if (!keep && rest.startsWith("$")) {
                    keep = true;
                    for (String option : rest.substring(1).split(",")) {
                        if (!option.trim().equals("important")) {
                            keep = false;
                            break;
                        }
                    }
                }
                if (keep) {
                    // A leading "*." wildcard is stripped, so "||*.example.com^" adds
                    // "example.com".
                    if (host.startsWith("*.")) {
                        host = host.substring(2);
                    }
                } else {
                    host = null;
                }
                addHostRule(host, exception, block, allow, total);
                continue;
            }
            // Past the "||" branch, exception rules and lines starting with '|' or '/' or
            // containing '$' or '^' are URL or regex patterns that name no single host, so they
            // are skipped.
            if (exception || firstChar == '|' || firstChar == '/' || rule.indexOf('$') >= 0
                    || rule.indexOf('^') >= 0) {
                continue;
            }
            // Anything after a '#' is an inline comment and is cut off before the line is split
            // into tokens.
            int hashIdx = rule.indexOf('#');
            if (hashIdx >= 0) {
                rule = rule.substring(0, hashIdx).trim();
            }
            if (rule.isEmpty()) {
                continue;
            }
            // Tokens are split on runs of whitespace. Two or more tokens are read as hosts-file
            // lines; a single token is read as a bare domain.
            String[] parts = rule.split("\\s+");
            if (parts.length >= 2) {
                String address = parts[0];
                // hosts-file line: an IPv6 address or a dotted IPv4 address followed by host names
                boolean isAddress = true;
                if (address.indexOf(':') < 0) {
                    int dots = 0;
                    for (int index = 0; index < address.length(); index++) {
                        char ch = address.charAt(index);
                        if (ch == '.') {
                            dots++;
                        } else if (ch < '0' || ch > '9') {
                            isAddress = false;
                            break;
                        }
                    }
                    // A first token that fails the address test is not treated as an address. With
                    // two or more tokens no later branch applies, so nothing is added for such a
                    // line.
                    if (dots != 3) {
                        isAddress = false;
                    }
                }
                if (isAddress) {
                    switch (address) {
                        case "::":
                        case "::0":
                        case "::1":
                        case "0.0.0.0":
                        case "127.0.0.1":
                        case "0:0:0:0:0:0:0:0":
                        case "0:0:0:0:0:0:0:1":
                            for (int index = 1; index < parts.length; index++) {
                                String domain = parts[index];
                                if (domain.startsWith("*.")) {
                                    domain = domain.substring(2);
                                } else if (domain.startsWith(".")) {
                                    domain = domain.substring(1);
                                }
                                addHostRule(domain, false, block, allow, total);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every line whose first token is an address ends here, whether or not it was
                    // a sink address, so its names are never read as a bare domain.
                    continue;
                }
            }
            // A single bare token is taken as a domain to block, with a leading "*." or "."
            // removed first.
            if (parts.length == 1) {
                String domain = parts[0];
                if (domain.startsWith("*.")) {
                    domain = domain.substring(2);
                } else if (domain.startsWith(".")) {
                    domain = domain.substring(1);
                }
                addHostRule(domain, false, block, allow, total);
            }
        }
    }

    /**
     * Reads an AAC AudioSpecificConfig from the bit reader and returns the sample rate, an
     * "mp4a.40.N" codecs string and the channel count. When drop is true, the GA-specific fields
     * that follow are also checked. Unsupported object types or epConfig values throw, and any
     * thrown error, checked ones included, is passed on unchanged through sneakyThrow.
     */
    public static AudioConfig parseAacConfig(ParsableBits bitArray, boolean drop) {
        try {
            int audioObjectType = bitArray.readBits(5);
            // Object type 31 is an escape: the real type is 32 plus the next 6 bits. For example
            // 31 followed by 001010 gives 42.
            if (audioObjectType == 31) {
                audioObjectType = bitArray.readBits(6) + 32;
            }
            int sampleRate = readAacSamplingRate(bitArray);
            int channelConfig = bitArray.readBits(4);
            // The codecs string is built from the first object type read, before any extension
            // below replaces it; for example type 2 gives "mp4a.40.2".
            String codecs = StringFormat.withPrefix(audioObjectType, "mp4a.40.");
            // Types 5 and 29 carry an extension sampling rate and an inner object type. The later
            // rate replaces the first one, and for inner type 22 a new channel configuration is
            // read as well.
            if (audioObjectType == 5 || audioObjectType == 29) {
                sampleRate = readAacSamplingRate(bitArray);
                audioObjectType = bitArray.readBits(5);
                if (audioObjectType == 31) {
                    audioObjectType = bitArray.readBits(6) + 32;
                }
                if (audioObjectType == 22) {
                    channelConfig = bitArray.readBits(4);
                }
            }
            // The check runs only when drop is true. Object types 1-4, 6, 7, 17 and 19-23 pass;
            // any other type throws as unsupported before more bits are read.
            if (drop) {
                if (!((audioObjectType == 1
                        || audioObjectType == 2
                        || audioObjectType == 3
                        || audioObjectType == 4
                        || audioObjectType == 6
                        || audioObjectType == 7
                        || audioObjectType == 17) || (19 <= audioObjectType && audioObjectType < 24))) {
                    throw ParserException.unsupported("Unsupported audio object type: " + audioObjectType);
                }
                // The first bit read here is only warned about when set. When the second bit is
                // set, the 14 bits after it are skipped to reach the dependsOnCoreCoder flag.
                if (bitArray.readBit()) {
                    AppLog.warn("AacUtil", "Unexpected frameLengthFlag = 1");
                }
                if (bitArray.readBit()) {
                    bitArray.skipBits(14);
                }
                boolean dependsOnCoreCoder = bitArray.readBit();
                // Channel configuration 0 is rejected with UnsupportedOperationException in this
                // branch; without drop it maps to 0 channels in the table.
                if (channelConfig == 0) {
                    throw new UnsupportedOperationException();
                }
                if (audioObjectType == 6 || audioObjectType == 20) {
                    bitArray.skipBits(3);
                }
                if (dependsOnCoreCoder) {
                    if (audioObjectType == 22) {
                        bitArray.skipBits(16);
                    }
                    if (audioObjectType == 17 || audioObjectType == 19 || audioObjectType == 20
                            || audioObjectType == 23) {
                        bitArray.skipBits(3);
                    }
                    bitArray.skipBits(1);
                }
                // For object types 17 and 19-23 a 2-bit epConfig follows; values 2 and 3 are
                // rejected and 0 or 1 are accepted.
                if (audioObjectType == 17 || audioObjectType == 19 || audioObjectType == 20 || audioObjectType == 21
                        || audioObjectType == 22 || audioObjectType == 23) {
                    int epConfig = bitArray.readBits(2);
                    if (epConfig == 2 || epConfig == 3) {
                        throw ParserException.unsupported("Unsupported epConfig: " + epConfig);
                    }
                }
            }
            // The table lookup gives the channel count. A -1 entry, such as configuration 8,
            // throws malformed; a value of 16 or more would fall outside the table.
            int channelCount = channelConfigs[channelConfig];
            if (channelCount != -1) {
                return new AudioConfig(sampleRate, codecs, channelCount);
            }
            throw ParserException.malformed(null, null);
        } catch (Throwable thrown) {
            // Every throwable, including checked parser exceptions, is rethrown unchanged even
            // though this method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads motion-photo XMP and returns the presentation timestamp together with the list of
     * container items, or null when the photo is not marked as a motion photo or no items are
     * found. Parsing goes on until the closing x:xmpmeta tag, and a later directory or description
     * replaces items found earlier.
     */
    public static MotionPhotoDescription parseMotionPhoto(String xmp) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xmp));
        parser.next();
        // The first event after the document start must be the x:xmpmeta start tag, otherwise the
        // input is rejected as malformed.
        if (!XmlParserHelper.isStartTag(parser, "x:xmpmeta")) {
            throw ParserException.malformed(null, "Couldn't find xmp metadata");
        }
        AbstractCollection items = ImmutableList.of();
        // This value stands for "no timestamp": it stays when no timestamp attribute is present,
        // and an explicit -1 is turned into it below.
        long presentationTimestampUs = -9223372036854775807L;
        do {
            parser.next();
            if (XmlParserHelper.isStartTag(parser, "rdf:Description")) {
                String motionPhoto = null;
                // Takes the first motion-photo flag found among the four attribute names; the loop
                // stops as soon as one is present.
                for (int index = 0; index < 4 && motionPhoto == null; index++) {
                    motionPhoto = XmlParserHelper.getAttributeValue(parser, MOTION_PHOTO_ATTRIBUTE_NAMES[index]);
                }
                // A missing flag or any value other than 1 ends parsing with null. A non-numeric
                // value throws NumberFormatException from parseInt.
                if (motionPhoto == null || Integer.parseInt(motionPhoto) != 1) {
                    return null;
                }
                // Reset for every description, so a timestamp from an earlier description does not
                // carry over.
                presentationTimestampUs = -9223372036854775807L;
                for (int index = 0; index < 4; index++) {
                    String timestamp = XmlParserHelper.getAttributeValue(parser,
                            PRESENTATION_TIMESTAMP_ATTRIBUTE_NAMES[index]);
                    if (timestamp != null) {
                        presentationTimestampUs = Long.parseLong(timestamp);
                        // An explicit -1 is stored as the no-timestamp value rather than as a
                        // negative time.
                        if (presentationTimestampUs == -1L) {
                            presentationTimestampUs = -9223372036854775807L;
                        }
                        break;
                    }
                }
                // Without a micro-video offset the description yields no items. With one, it
                // yields a JPEG item and an MP4 item whose first field is the offset. For example
                // offset 123456 gives (0, 0, image/jpeg) and (123456, 0, video/mp4).
                items = ImmutableList.of();
                for (int index = 0; index < 2; index++) {
                    String offset = XmlParserHelper.getAttributeValue(parser, MICRO_VIDEO_OFFSET_ATTRIBUTE_NAMES[index]);
                    if (offset != null) {
                        long videoOffset = Long.parseLong(offset);
                        items = ImmutableList.of(new ContainerItem(0L, 0L, "image/jpeg"),
                                new ContainerItem(videoOffset, 0L, "video/mp4"));
                        break;
                    }
                }
            } else if (XmlParserHelper.isStartTag(parser, "Container:Directory")) {
                // A directory replaces any items taken from a description; the two tag spellings
                // differ only in the prefix used for item tags and attributes.
                items = parseDirectory(parser, "Container", "Item");
            } else if (XmlParserHelper.isStartTag(parser, "GContainer:Directory")) {
                items = parseDirectory(parser, "GContainer", "GContainerItem");
            }
        } while (!XmlParserHelper.isEndTag(parser, "x:xmpmeta"));
        // Null is returned unless some description or directory produced at least one item.
        if (!items.isEmpty()) {
            return new MotionPhotoDescription(presentationTimestampUs, items);
        }
        return null;
    }

    /**
     * Collects one item per "<prefix>:Item" start tag until the matching Directory end tag. Length
     * and padding default to 0 when absent, and a non-numeric value throws NumberFormatException.
     */
    public static ImmutableList parseDirectory(XmlPullParser parser, String containerPrefix, String itemPrefix)
            throws IOException, XmlPullParserException {
        ImmutableList.Builder builder = ImmutableList.builder();
        String itemTag = containerPrefix.concat(":Item");
        String directoryTag = containerPrefix.concat(":Directory");
        do {
            parser.next();
            if (XmlParserHelper.isStartTag(parser, itemTag)) {
                String mimeAttribute = itemPrefix.concat(":Mime");
                String semanticAttribute = itemPrefix.concat(":Semantic");
                String lengthAttribute = itemPrefix.concat(":Length");
                String paddingAttribute = itemPrefix.concat(":Padding");
                String mime = XmlParserHelper.getAttributeValue(parser, mimeAttribute);
                String semantic = XmlParserHelper.getAttributeValue(parser, semanticAttribute);
                String length = XmlParserHelper.getAttributeValue(parser, lengthAttribute);
                String padding = XmlParserHelper.getAttributeValue(parser, paddingAttribute);
                // An item missing either its mime or its semantic attribute makes the whole
                // directory yield the empty list, discarding items already collected.
                if (mime == null || semantic == null) {
                    return ImmutableList.of();
                }
                long lengthValue = length != null ? Long.parseLong(length) : 0L;
                long paddingValue = padding != null ? Long.parseLong(padding) : 0L;
                builder.add(new ContainerItem(lengthValue, paddingValue, mime));
            }
        } while (!XmlParserHelper.isEndTag(parser, directoryTag));
        return builder.build();
    }

    /**
     * Reads exactly count bytes, calling read repeatedly because a single read may return fewer
     * bytes than asked.
     */
    public static byte[] readBytes(InputStream stream, int count) throws IOException {
        byte[] data = new byte[count];
        int read;
        for (int offset = 0; offset < count; offset += read) {
            read = stream.read(data, offset, count - offset);
            // Ending the stream early is reported through IoErrors.endOfStream with the requested
            // count; the null return follows that call.
            if (read < 0) {
                IoErrors.endOfStream(StringFormat.withPrefix(count, "Not enough bytes to read: "));
                return null;
            }
        }
        return data;
    }

    /**
     * Inflates a zlib stream of known compressed and uncompressed sizes into a new array of
     * exactly uncompressedSize bytes. It reads in chunks of at most 2048 bytes and throws
     * IllegalStateException on early end of stream, corrupt data, a read count other than
     * compressedSize or an unfinished inflater.
     */
    public static byte[] readCompressed(FileInputStream stream, int compressedSize, int uncompressedSize)
            throws IOException {
        Inflater inflater = new Inflater();
        byte[] result;
        try {
            result = new byte[uncompressedSize];
            byte[] chunk = new byte[2048];
            int totalBytesRead = 0;
            int totalBytesInflated = 0;
            // The loop stops once the inflater reports finished, asks for a preset dictionary, or
            // all compressed bytes have been read.
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedSize) {
                int read = stream.read(chunk, 0, Math.min(chunk.length, compressedSize - totalBytesRead));
                if (read < 0) {
                    String message = "Invalid zip data. Stream ended after " + totalBytesRead + " bytes. Expected "
                            + compressedSize + " bytes";
                    throw new IllegalStateException(message);
                }
                // Each chunk becomes the inflater input and is inflated into the result, starting
                // at the running output count, with at most the space left.
                inflater.setInput(chunk, 0, read);
                int remaining = uncompressedSize - totalBytesInflated;
                try {
                    totalBytesInflated += inflater.inflate(result, totalBytesInflated, remaining);
                    totalBytesRead += read;
                } catch (DataFormatException e) {
                    String message = e.getMessage();
                    throw new IllegalStateException(message);
                }
            }
            // Reads stop at compressedSize, so bytes after the block stay in the stream; for
            // example compressedSize 5000 is read as 2048 + 2048 + 904.
            if (totalBytesRead != compressedSize) {
                String message = "Didn't read enough bytes during decompression. expected=" + compressedSize
                        + " actual=" + totalBytesRead;
                throw new IllegalStateException(message);
            }
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
        } finally {
            // The inflater holds native memory, so it is ended in every case, success or failure.
            inflater.end();
        }
        return result;
    }

    /**
     * Puts count bytes together little-endian into a long. For example bytes 0x34, 0x12 with count
     * 2 give 0x1234, which is 4660.
     */
    public static long readLittleEndian(InputStream stream, int count) throws IOException {
        byte[] data = readBytes(stream, count);
        long value = 0L;
        for (int index = 0; index < count; index++) {
            // Each byte is masked to 0-255 before shifting, so a byte like 0xFF adds 255 rather
            // than sign-extending; count should be at most 8.
            value += (long) (data[index] & 0xff) << index * 8;
        }
        return value;
    }

    /**
     * Multiplies two longs, returning Long.MAX_VALUE or Long.MIN_VALUE instead of a wrapped result
     * when the true product lies outside the long range.
     */
    public static long saturatedMultiply(long a, long b) {
        // Leading zeros of the value plus leading zeros of its complement measure how few
        // significant bits it has; summed over both factors, a total above 65 guarantees the
        // product fits.
        int leadingZerosA = Long.numberOfLeadingZeros(a) + Long.numberOfLeadingZeros(~a);
        int leadingZeros = Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b) + leadingZerosA;
        // At 65 or below the product may overflow, so the saturated result is prepared first.
        if (leadingZeros <= 65) {
            // MAX_VALUE when the signs agree; when they differ, the added 1 wraps it to MIN_VALUE.
            // For example saturatedMultiply(Long.MAX_VALUE, -2) gives Long.MIN_VALUE.
            long saturated = ((a ^ b) >>> 63) + Long.MAX_VALUE;
            // Below 64 the product always overflows. At 64 or 65 it is computed and checked by
            // dividing back. A negative factor times MIN_VALUE is excluded, because that division
            // could itself overflow.
            if (leadingZeros >= 64 && (b != Long.MIN_VALUE || a >= 0)) {
                long product = a * b;
                if (a == 0 || product / a == b) {
                    return product;
                }
            }
            return saturated;
        }
        // A total above 65 means the factors together have fewer than 63 significant bits, so
        // plain multiplication cannot overflow.
        return a * b;
    }

    /**
     * Creates a coroutine from the two-argument block, intercepts it with its dispatcher and
     * resumes it with Unit in cancellable mode. If start-up throws, the completion is resumed with
     * the failure and the failure is then rethrown.
     */
    public static final void startCoroutineCancellable(Function2 block, Continuation receiver,
            Continuation completion) {
        try {
            try {
                Continuation continuation = IntrinsicsKt.intercepted(
                        IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
                DispatchedHelpers.resumeCancellableWith(Unit.INSTANCE, continuation);
            } catch (Throwable e) {
                Throwable failure = e;
                // A WrappedFailure is unwrapped, so the completion and the caller see the inner
                // exception rather than the wrapper.
                if (failure instanceof WrappedFailure) {
                    failure = ((WrappedFailure) failure).wrapped;
                }
                // The completion learns of the failure before it is rethrown, so anything waiting
                // on it is not left hanging.
                completion.resumeWith(new Result.Failure(failure));
                throw failure;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Puts a packet relay between the tunnel and a local socket pair so DNS can be filtered. It
     * returns a session holding the detached descriptor number, its /proc path, the tunnel, the
     * local socket end, the relay and the manager. It returns null, leaving the tunnel unfiltered,
     * when the pair cannot be created or set up.
     */
    public static AdBlockSession startAdBlockSession(BelnetDaemon daemon, ParcelFileDescriptor tunnel) {
        AdBlockManager manager = getAdBlocker(daemon);
        FileDescriptor[] pair = new FileDescriptor[2];
        FileDescriptor fd0 = new FileDescriptor();
        pair[0] = fd0;
        FileDescriptor fd1 = new FileDescriptor();
        pair[1] = fd1;

        try {
            // SEQPACKET keeps packet boundaries, so each read on one end yields exactly one packet
            // written on the other.
            Os.socketpair(OsConstants.AF_UNIX, OsConstants.SOCK_SEQPACKET, 0, fd0, fd1);
        } catch (Exception e) {
            Log.w("BelnetAdBlocker", "socketpair failed, running without the Ad Blocker: " + e);
            return null;
        }

        int trProxyFd;
        String path;
        try {
            for (FileDescriptor fd : pair) {
                // Both ends get their send and receive buffers set before either is handed on.
                SocketOptions.setSendBuffer(fd);
                SocketOptions.setReceiveBuffer(fd);
            }
            // A duplicate of the far end is detached to a raw descriptor number that the session
            // carries; the original far end is then closed, so only that number refers to it.
            trProxyFd = ParcelFileDescriptor.dup(fd1).detachFd();
            Os.close(fd1);
            // The /proc/self/fd link gives a path for the detached descriptor, which the returned
            // session carries.
            path = Os.readlink("/proc/self/fd/" + trProxyFd);
        } catch (ErrnoException | IOException e) {
            Log.w("BelnetAdBlocker", "relay setup failed, running without the Ad Blocker: " + e);
            // On setup failure both ends are closed if still valid. Close errors are ignored
            // because the method already returns null.
            try {
                if (fd0.valid()) {
                    Os.close(fd0);
                }
            } catch (ErrnoException ignored) {
            }

            try {
                if (fd1.valid()) {
                    Os.close(fd1);
                }
            } catch (ErrnoException ignored) {
            }
            return null;
        }

        SessionCounters counters;
        // The counters are installed under the manager's lock, the same lock buildStatusJson takes
        // to read them.
        synchronized (manager) {
            counters = manager.session = new SessionCounters(manager.statsListener);
        }

        // The tunnel and the local end are wrapped with different boolean flags; the relay copies
        // packets between them and updates the counters.
        FileDescriptorWrapper tunnelWrapper = new FileDescriptorWrapper(tunnel.getFileDescriptor(), false);
        FileDescriptorWrapper relayWrapper = new FileDescriptorWrapper(fd0, true);
        AdBlockRelay relay = new AdBlockRelay(tunnelWrapper, relayWrapper, counters, new IndexedCallback(17));
        // The started flag, set under the relay's lock, makes sure each direction gets only one
        // thread.
        synchronized (relay) {
            if (!relay.started) {
                relay.started = true;
                relay.upThread = new Thread(new RelayTask(relay, 0), "belnet-adblock-up");
                relay.downThread = new Thread(new RelayTask(relay, 1), "belnet-adblock-down");
                // Daemon threads do not keep the process alive if the relay is never stopped.
                relay.upThread.setDaemon(true);
                relay.downThread.setDaemon(true);
                relay.upThread.start();
                relay.downThread.start();
                Log.i("BelnetAdBlocker", "Ad Blocker relay started");
            }
        }
        return new AdBlockSession(trProxyFd, path, tunnel, fd0, relay, manager);
    }

    /**
     * Builds a single JSON object describing the ad blocker: flags, session counters, list state,
     * per-source download progress, and the device's private-DNS mode and whether it is active.
     * Values are read from the shared manager; only the session counters are read under its lock.
     */
    public static String buildStatusJson(Context context) {
        AdBlockManager manager = getAdBlocker(context);
        StringBuilder extra = new StringBuilder();
        String privateDns;
        // Private DNS settings exist only from API 28; older versions report "off". If reading the
        // setting throws, the mode is left null.
        if (Build.VERSION.SDK_INT < 28) {
            privateDns = "off";
        } else {
            privateDns = null;
            try {
                privateDns = Settings.Global.getString(context.getContentResolver(), "private_dns_mode");
            } catch (RuntimeException ignored) {
            }
        }
        // The private-DNS fields are built into a separate buffer first and appended just before
        // the closing brace.
        AdBlockManager.appendJson(extra, "privateDnsMode", privateDns);
        extra.append(',');
        boolean privateDnsActive;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network;
                LinkProperties lp;
                // Active only when there is a connectivity service, an active network and link
                // properties reporting private DNS as active; any missing piece or
                // RuntimeException gives false.
                privateDnsActive = cm != null && (network = cm.getActiveNetwork()) != null
                        && (lp = cm.getLinkProperties(network)) != null && lp.isPrivateDnsActive();
            } catch (RuntimeException ignored) {
                privateDnsActive = false;
            }
        } else {
            privateDnsActive = false;
        }
        AdBlockManager.appendJson(extra, "privateDnsActive", privateDnsActive);
        String extraJson = extra.toString();

        boolean sessionActive;
        long queries;
        long blocked;
        long encryptedDnsRefused;
        // The three counters are read under the lock, so they come from the same installed
        // session; without a session all three are 0.
        synchronized (manager) {
            SessionCounters session = manager.session;
            sessionActive = session != null;
            if (session != null) {
                queries = session.queries.get();
                blocked = session.blocked.get();
                encryptedDnsRefused = session.encryptedDnsRefused.get();
            } else {
                queries = 0L;
                blocked = 0L;
                encryptedDnsRefused = 0L;
            }
        }

        FilterRules rules = manager.rules;
        StringBuilder json = new StringBuilder(512);
        json.append('{');
        AdBlockManager.appendJson(json, "enabled", manager.enabled);
        json.append(',');
        AdBlockManager.appendJson(json, "sessionActive", sessionActive);
        json.append(',');
        // Filtering, and protection of the system DNS, are both reported only when the blocker is
        // enabled and a session is running.
        AdBlockManager.appendJson(json, "filteringActive", manager.enabled && sessionActive);
        json.append(',');
        AdBlockManager.appendJson(json, "systemDnsProtected", manager.enabled && sessionActive);
        json.append(',');
        AdBlockManager.appendJson(json, "domains", rules.blockHashes.length);
        json.append(',');
        AdBlockManager.appendJson(json, "usingBuiltinList", manager.usingBuiltinList);
        json.append(',');
        AdBlockManager.appendJson(json, "loaded", manager.loaded);
        json.append(',');
        // Updating counts only while the updating flag is set and the update has at least one
        // list; otherwise the progress fields below report 0.
        AdBlockManager.appendJson(json, "updating", manager.updating.get() && manager.updateTotal > 0);
        json.append(',');
        // The built-in list reports 0 here; otherwise the later of the rule set's own time and the
        // manager's list time is used.
        AdBlockManager.appendJson(json, "listsUpdatedAt",
                manager.usingBuiltinList ? 0L : Math.max(rules.updatedAt, manager.listsUpdatedAt));
        json.append(',');
        AdBlockManager.appendJson(json, "lastCheckAt", manager.lastCheckAt);
        json.append(',');
        AdBlockManager.appendJson(json, "lastError", manager.lastError);
        json.append(',');
        AdBlockManager.appendJson(json, "sessionQueries", queries);
        json.append(',');
        AdBlockManager.appendJson(json, "sessionBlocked", blocked);
        json.append(',');
        AdBlockManager.appendJson(json, "sessionEncryptedDnsRefused", encryptedDnsRefused);
        json.append(',');
        boolean updating = manager.updating.get() && manager.updateTotal > 0;
        int currentIndex = manager.updateIndex;
        boolean[] selected = manager.updateSelected;
        AdBlockManager.appendJson(json, "updateDone", updating ? manager.updateDone : 0);
        json.append(',');
        AdBlockManager.appendJson(json, "updateTotal", updating ? manager.updateTotal : 0);
        json.append(',');
        json.append("\"sources\":[");
        List sources = manager.sources;
        for (int index = 0; index < sources.size(); index++) {
            FilterSource source = (FilterSource) sources.get(index);
            if (index > 0) {
                json.append(',');
            }
            json.append('{');
            AdBlockManager.appendJson(json, "id", source.id);
            json.append(',');
            AdBlockManager.appendJson(json, "name", source.name);
            json.append(',');
            AdBlockManager.appendJson(json, "site", source.site);
            json.append(',');
            // A source counts as selected only if its index lies within the selection array and is
            // true there, so a short array leaves later sources unselected.
            boolean isSelected = index < selected.length && selected[index];
            int percent = -1;
            String state;
            // Only the selected source at the current index is "downloading", with a percent when
            // the total size is known.
            if (updating && isSelected && index == currentIndex) {
                long totalBytes = manager.downloadTotalBytes;
                if (totalBytes > 0L) {
                    // Percent is downloaded times 100 divided by total, capped at 100; for example
                    // 512 of 2048 bytes gives 25. It stays -1 when the total is unknown.
                    percent = (int) Math.min(100L, manager.downloadedBytes * 100L / totalBytes);
                }
                state = "downloading";
            } else {
                // Selected sources after the current index are "waiting"; all others have a null
                // state.
                state = updating && isSelected && index > currentIndex ? "waiting" : null;
            }
            AdBlockManager.appendJson(json, "state", state);
            json.append(',');
            AdBlockManager.appendJson(json, "percent", percent);
            json.append(',');
            AdBlockManager.appendJson(json, "status", source.status);
            json.append(',');
            AdBlockManager.appendJson(json, "rules", source.ruleCount);
            json.append(',');
            AdBlockManager.appendJson(json, "fetchedAt", source.updatedAt);
            json.append(',');
            AdBlockManager.appendJson(json, "error", source.error);
            json.append('}');
        }
        json.append(']');
        // The private-DNS fields are added after the sources array.
        if (!extraJson.isEmpty()) {
            json.append(',');
            json.append(extraJson);
        }
        return json.append('}').toString();
    }

    /**
     * Lowercases ASCII letters only and leaves every other character, including non-ASCII letters,
     * unchanged. When there is no uppercase ASCII letter, the same string instance is returned
     * without copying.
     */
    public static String toLowerCaseAscii(String str) {
        int length = str.length();
        int i = 0;
        while (true) {
            // The scan finds the first uppercase letter, so the copy and conversion begin there;
            // -1 marks "nothing to change".
            if (i >= length) {
                i = -1;
                break;
            } else if (isUpperAsciiLetter(str.charAt(i))) {
                break;
            } else {
                i++;
            }
        }

        if (i == -1) {
            return str;
        }
        char[] charArray = str.toCharArray();
        while (i < length) {
            char c = charArray[i];
            if (isUpperAsciiLetter(c)) {
                // Flipping bit 0x20 changes the case of an ASCII letter; for example 'A' (65)
                // becomes 97, which is 'a'.
                charArray[i] = (char) (c ^ ' ');
            }
            i++;
        }
        return String.valueOf(charArray);
    }

    /**
     * Same scheme as toLowerCaseAscii in the other direction: only 'a'-'z' are changed, and the
     * original instance is returned when none occur.
     */
    public static String toUpperCaseAscii(String str) {
        int length = str.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                i = -1;
                break;
            } else if (str.charAt(i) >= 'a' && str.charAt(i) <= 'z') {
                break;
            } else {
                i++;
            }
        }
        if (i == -1) {
            return str;
        }
        char[] charArray = str.toCharArray();
        while (i < length) {
            char c = charArray[i];
            if (c >= 'a' && c <= 'z') {
                charArray[i] = (char) (c ^ ' ');
            }
            i++;
        }
        return String.valueOf(charArray);
    }

    /**
     * Depth-first search of the view tree in pre-order: a view is tested before its children and
     * the search stops at the first match. A null view gives false.
     */
    public static boolean findView(View view, ViewMatcher matcher) {
        if (view == null) {
            return false;
        }
        if (matcher.matches(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findView(group.getChildAt(i), matcher)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the lowest count bytes of value, least significant first, in one write call.
     */
    public static void writeLittleEndian(OutputStream stream, long value, int count) throws IOException {
        byte[] data = new byte[count];
        for (int index = 0; index < count; index++) {
            // For example value 0x1234 with count 2 writes 0x34 then 0x12; count should be at most
            // 8.
            data[index] = (byte) (value >> index * 8 & 0xffL);
        }
        stream.write(data);
    }

    public static void writeShortLittleEndian(ByteArrayOutputStream stream, int value) throws IOException {
        writeLittleEndian(stream, value, 2);
    }

    /**
     * Normalizes a host and adds its hash to the allow or block queue, counting it on the matching
     * side of the tally. Names that are empty after normalization, local-only names and
     * reverse-lookup zones are dropped without counting.
     */
    public static void addHostRule(String raw, boolean isWhitelist, LongCollector block, LongCollector allow,
            BlocklistCounts tally) {
        String host;
        if ((host = NetUtils.normalizeHost(raw)) != null) {
            // These exact local names are skipped.
            switch (host) {
                case "ip6-localhost.localdomain":
                case "local.localdomain":
                case "localhost.localdomain":
                    return;
            }

            // Suffix checks drop whole local and reverse-DNS domains; for example "printer.lan"
            // and "1.0.0.10.in-addr.arpa" are skipped.
            if (host.endsWith(".local") || host.endsWith(".localhost") || host.endsWith(".lan") || host.endsWith(".home.arpa") || host.endsWith(".in-addr.arpa") || host.endsWith(".ip6.arpa")) {
                return;
            }

            // Only the hash goes into the queue, so matching later depends on hashing names the
            // same way; adding the same host twice adds and counts it twice.
            long h = NetUtils.hashHost(host);
            if (isWhitelist) {
                allow.add(h);
                tally.allowed++;
            } else {
                block.add(h);
                tally.blocked++;
            }
        }
    }

    /**
     * Undoes only the mirroring part of an EXIF orientation by flipping the bitmap around its
     * center, and never rotates. A null bitmap is returned as null.
     */
    public static Bitmap applyExifMirroring(Bitmap bitmap, int orientation) {
        if (bitmap != null) {
            switch (orientation) {
                // These orientations involve no mirroring, so the bitmap is returned unchanged.
                case 1:
                case 3:
                case 6:
                case 8:
                    break;
                case 2:
                case 4:
                case 5:
                case 7: {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    // Orientations 2 and 7 flip left-right (x scale -1); 4 and 5 flip top-bottom
                    // (y scale -1).
                    if (orientation == 2 || orientation == 7) {
                        matrix.setScale(-1.0F, 1.0F, width / 2.0F, height / 2.0F);
                    } else if (orientation == 4 || orientation == 5) {
                        matrix.setScale(1.0F, -1.0F, width / 2.0F, height / 2.0F);
                    } else {
                        return bitmap;
                    }
                    Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    // The source is recycled only when a new bitmap was created; if createBitmap
                    // returned the same object it must stay usable.
                    if (transformed != bitmap) {
                        bitmap.recycle();
                    }
                    return transformed;
                }
                // Unknown orientation values are logged and the bitmap is returned unchanged.
                default:
                    Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation);
                    return bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Builds a 2-byte AAC config for object type 2 from a rate and a channel count, looking up
     * their table indices. For example 44100 Hz stereo gives index 4 and configuration 2.
     */
    public static byte[] makeAudioSpecificConfig(int sampleRate, int numChannels) {
        int selectedSampleRateIndex = -1;
        // Each loop keeps the last index whose table entry equals the value.
        for (int i = 0; i < samplingRates.length; i++) {
            if (sampleRate == samplingRates[i]) {
                selectedSampleRateIndex = i;
            }
        }

        int selectedChannelConfig = -1;
        for (int i = 0; i < channelConfigs.length; i++) {
            if (numChannels == channelConfigs[i]) {
                selectedChannelConfig = i;
            }
        }

        if (selectedSampleRateIndex == -1 || selectedChannelConfig == -1) {
            Checks.reportInvalid(StringFormat.join("Invalid sample rate or number of channels: ", sampleRate, ", ", numChannels));
            return null;
        } else {
            // The object type is fixed at 2 in this path.
            return packAudioSpecificConfig(2, selectedSampleRateIndex, selectedChannelConfig);
        }
    }

    /**
     * Packs a 5-bit object type, a 4-bit frequency index and a 4-bit channel configuration into
     * two bytes, with the last 3 bits zero.
     */
    public static byte[] packAudioSpecificConfig(int objectType, int samplingFrequencyIndex, int channelConfig) {
        byte[] data = new byte[2];
        // The first byte holds the object type in its top five bits and the top three bits of the
        // frequency index below it. For example type 2 with index 4 gives 16 | 2 = 0x12.
        data[0] = (byte) ((objectType << 3 & 248) | (samplingFrequencyIndex >> 1 & 7));
        // The second byte holds the index's low bit in bit 7 and the channel configuration in bits
        // 6-3; for example index 4 and configuration 2 give 0 | 16 = 0x10.
        data[1] = (byte) ((samplingFrequencyIndex << 7 & 128) | (channelConfig << 3 & 120));
        return data;
    }

    /**
     * Builds a box of exactly the computed length: size, a fixed type word, a header word, the
     * system UUID, an optional key-id list and a length-prefixed data block.
     */
    public static byte[] buildPsshBox(UUID uuid, UUID[] keyIds, byte[] data) {
        // 32 is the fixed part: 4 bytes each for size, type word and header word, 16 for the UUID,
        // and 4 for the data length. For example no key ids and 10 data bytes give 42.
        int length = 32;
        if (data != null) {
            length = 32 + data.length;
        }
        // A key-id list adds a 4-byte count plus 16 bytes per id, so two ids add 36.
        if (keyIds != null) {
            length += (keyIds.length * 16) + 4;
        }
        ByteBuffer box = ByteBuffer.allocate(length);
        box.putInt(length);
        box.putInt(1886614376);
        // The header word is nonzero only when key ids are included.
        box.putInt(keyIds != null ? 16777216 : 0);
        box.putLong(uuid.getMostSignificantBits());
        box.putLong(uuid.getLeastSignificantBits());
        if (keyIds != null) {
            box.putInt(keyIds.length);
            for (UUID keyId : keyIds) {
                box.putLong(keyId.getMostSignificantBits());
                box.putLong(keyId.getLeastSignificantBits());
            }
        }
        // A null or empty data array is written as a zero length with no bytes.
        if (data == null || data.length == 0) {
            box.putInt(0);
        } else {
            box.putInt(data.length);
            box.put(data);
        }
        return box.array();
    }

    /**
     * Reads the activity's full window bounds in pixels and the display density, then passes
     * width, height and density to the listener's delegate. A context with no activity does
     * nothing, inverted bounds are reported as failures, and any throwable is passed on unchanged.
     */
    public static void updateDisplayMetrics(Context context, DisplayMetricsListener listener) {
        try {
            Context activity = findActivity(context);
            if (activity != null) {
                int sdk = Build.VERSION.SDK_INT;
                Rect bounds;
                // From API 30 the maximum window metrics give the bounds; earlier versions use the
                // display's real size with origin 0,0.
                if (sdk >= 30) {
                    bounds = activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
                } else {
                    Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getRealSize(point);
                    bounds = new Rect(0, 0, point.x, point.y);
                }
                InsetsSnapshot insets;
                if (sdk >= 30) {
                    if (sdk < 30) {
                        throw new Exception("Incompatible SDK version");
                    }
                    insets = InsetsProvider30.INSTANCE.currentInsets(activity);
                } else {
                    insets = (sdk >= 36 ? new InsetsBuilderApi36()
                            : sdk >= 35 ? new InsetsBuilderApi35()
                            : sdk >= 34 ? new InsetsBuilderApi34()
                            : sdk >= 31 ? new InsetsBuilderApi31()
                            : sdk >= 30 ? new InsetsBuilderApi30()
                            : sdk >= 29 ? new InsetsBuilderApi29() : new InsetsBuilderBase()).build();
                }
                int left = bounds.left;
                int top = bounds.top;
                int right = bounds.right;
                int bottom = bounds.bottom;
                // The bounds must not be inverted; for example Rect(0, 0, 1080, 2400) passes and
                // gives width 1080 and height 2400.
                if (left <= right) {
                    if (top <= bottom) {
                        float width = new Rect(left, top, right, bottom).width();
                        float height = new Rect(left, top, right, bottom).height();
                        // Density comes from the passed context's resources, not the activity's.
                        float density = context.getResources().getDisplayMetrics().density;
                        listener.delegate.updateDisplayMetrics(0, width, height, density);
                        return;
                    }
                    // An inverted rectangle is reported with both values instead of passing a
                    // negative size on.
                    Checks.reportFailure(StringFormat.join("top must be less than or equal to bottom, top: ", top,
                            ", bottom: ", bottom));
                    return;
                }
                Checks.reportFailure(StringFormat.join("Left must be less than or equal to right, left: ", left,
                        ", right: ", right));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Throws IllegalArgumentException naming the argument and its value; for example gcd(-4, 6)
     * fails with "a (-4) must be >= 0".
     */
    public static void checkNonNegative(long value, String name) {
        if (value < 0L) {
            throw new IllegalArgumentException(new StringBuilder(name).append(" (").append(value)
                    .append(") must be >= 0").toString());
        }
    }

    /**
     * Thrown by divide when UNNECESSARY rounding is asked for but the division leaves a remainder.
     */
    public static void checkRoundingUnnecessary(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }

    /**
     * Compresses the data at level 1, which favors speed over size, and returns the zlib bytes.
     */
    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Closing the stream finishes the compressed data before the bytes are read out.
        try (DeflaterOutputStream deflaterStream = new DeflaterOutputStream(output, deflater)) {
            deflaterStream.write(data);
        } finally {
            // A deflater supplied from outside is not ended by the stream, so it is ended here to
            // free its native memory.
            deflater.end();
        }
        return output.toByteArray();
    }

    /**
     * Copies the input stream into the file, overwriting it, and returns true only when the whole
     * copy succeeds. An IOException is logged and gives false; the input stream is not closed
     * here.
     */
    public static boolean copyToFile(File dataFile, FileInputStream inputStream) {
        // Disk writes are allowed for this thread for the length of the copy, and the old policy
        // is put back in the finally block, even on failure.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        boolean success = false;

        try {
            FileOutputStream outputStream = new FileOutputStream(dataFile, false);
            out = outputStream;
            byte[] buffer = new byte[1024];

            int cb;
            // Copies in 1024-byte blocks until read returns -1.
            while((cb = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, cb);
            }

            success = true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
        } finally {
            if (out != null) {
                // A failure to close the output is ignored and does not change the result.
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

            StrictMode.setThreadPolicy(old);
        }

        return success;
    }

    public static CompositeSpec createSpec(SpecPart first, SpecPart second, SpecBound start, SpecBound end) {
        return new CompositeSpec(first, second, start, end);
    }

    /**
     * Structural equality: primitive arrays, object arrays, lists and maps are compared by
     * content, recursing into elements. Doubles and floats, boxed or in arrays, treat NaN as equal
     * to NaN and +0 as equal to -0. Everything else falls back to equals.
     */
    public static boolean deepEquals(Object obj, Object obj2) {
        if (obj == obj2) {
            return true;
        }
        if (obj == null || obj2 == null) {
            return false;
        }
        // Both arguments must be the same kind of array; a byte[] against an int[] ends up in the
        // plain equals fallback and gives false.
        if ((obj instanceof byte[]) && (obj2 instanceof byte[])) {
            return Arrays.equals((byte[]) obj, (byte[]) obj2);
        }
        if ((obj instanceof int[]) && (obj2 instanceof int[])) {
            return Arrays.equals((int[]) obj, (int[]) obj2);
        }
        if ((obj instanceof long[]) && (obj2 instanceof long[])) {
            return Arrays.equals((long[]) obj, (long[]) obj2);
        }
        if (!(obj instanceof double[]) || !(obj2 instanceof double[])) {
            if (!(obj instanceof float[]) || !(obj2 instanceof float[])) {
                if (!(obj instanceof Object[]) || !(obj2 instanceof Object[])) {
                    if (!(obj instanceof List) || !(obj2 instanceof List)) {
                        if (!(obj instanceof Map) || !(obj2 instanceof Map)) {
                            return ((obj instanceof Double) && (obj2 instanceof Double)) ? doubleEquals(((Number) obj).doubleValue(), ((Number) obj2).doubleValue()) : ((obj instanceof Float) && (obj2 instanceof Float)) ? floatEquals(((Number) obj).floatValue(), ((Number) obj2).floatValue()) : obj.equals(obj2);
                        }
                        // Maps must have the same size; each entry's key is then searched for in
                        // the other map with deepEquals, which costs one scan of the other map per
                        // entry.
                        Map map = (Map) obj;
                        if (map.size() != ((Map) obj2).size()) {
                            return false;
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            Object key = entry.getKey();
                            // values are compared against the first entry whose key matches
                            Map.Entry match = null;
                            for (Map.Entry entry2 : (Set<Map.Entry>) ((Map) obj2).entrySet()) {
                                if (deepEquals(key, entry2.getKey())) {
                                    match = entry2;
                                    break;
                                }
                            }
                            if (match == null || !deepEquals(entry.getValue(), match.getValue())) {
                                return false;
                            }
                        }
                        return true;
                    }
                    // Lists of equal size are compared pairwise in iteration order.
                    List list = (List) obj;
                    if (list.size() != ((List) obj2).size()) {
                        return false;
                    }
                    Iterator itList = list.iterator();
                    Iterator itList2 = ((List) obj2).iterator();
                    while (itList.hasNext() && itList2.hasNext()) {
                        if (!deepEquals(itList.next(), itList2.next())) {
                            return false;
                        }
                    }
                    return true;
                }
                Object[] o1 = (Object[]) obj;
                if (o1.length != ((Object[]) obj2).length) {
                    return false;
                }
                for (int i = 0; i < o1.length; i++) {
                    if (!deepEquals(o1[i], ((Object[]) obj2)[i])) {
                        return false;
                    }
                }
                return true;
            }
            // Float arrays use floatEquals element by element, so [NaN] equals [NaN] even though
            // NaN == NaN is false.
            float[] f = (float[]) obj;
            if (f.length != ((float[]) obj2).length) {
                return false;
            }
            for (int i3 = 0; i3 < f.length; i3++) {
                if (!floatEquals(f[i3], ((float[]) obj2)[i3])) {
                    return false;
                }
            }
            return true;
        }
        double[] d = (double[]) obj;
        if (d.length != ((double[]) obj2).length) {
            return false;
        }
        for (int i2 = 0; i2 < d.length; i2++) {
            if (!doubleEquals(d[i2], ((double[]) obj2)[i2])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hash that agrees with deepEquals: content-based for arrays, lists and maps, with -0.0 folded
     * to 0.0 so that values deepEquals treats as equal hash the same. Null hashes to 0.
     */
    public static int deepHashCode(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof byte[]) {
            return Arrays.hashCode((byte[]) obj);
        }
        if (obj instanceof int[]) {
            return Arrays.hashCode((int[]) obj);
        }
        if (obj instanceof long[]) {
            return Arrays.hashCode((long[]) obj);
        }
        if (obj instanceof double[]) {
            int hashCode = 1;
            for (double d : (double[]) obj) {
                // A -0.0 element compares equal to 0.0 and is hashed as 0.0; doubleToLongBits also
                // gives every NaN the same bits.
                hashCode = (hashCode * 31) + ((int) (Double.doubleToLongBits(d == 0.0d ? 0.0d : d) ^ (Double.doubleToLongBits(d == 0.0d ? 0.0d : d) >>> 32)));
            }
            return hashCode;
        }
        if (obj instanceof float[]) {
            int hashCode2 = 1;
            for (float f : (float[]) obj) {
                hashCode2 = (hashCode2 * 31) + Float.floatToIntBits(f == 0.0f ? 0.0f : f);
            }
            return hashCode2;
        }
        if (obj instanceof Object[]) {
            int hashCode3 = 1;
            for (Object obj2 : (Object[]) obj) {
                hashCode3 = (hashCode3 * 31) + deepHashCode(obj2);
            }
            return hashCode3;
        }
        if (obj instanceof List) {
            int hashCode4 = 1;
            Iterator it = ((List) obj).iterator();
            while (it.hasNext()) {
                hashCode4 = (hashCode4 * 31) + deepHashCode(it.next());
            }
            return hashCode4;
        }
        // Entry hashes are summed, so the result does not depend on the map's iteration order.
        if (obj instanceof Map) {
            int hashCode5 = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                hashCode5 += (deepHashCode(entry.getKey()) * 31) ^ deepHashCode(entry.getValue());
            }
            return hashCode5;
        }
        // Boxed doubles and floats get the same zero folding as array elements, so Double 0.0 and
        // -0.0 hash alike.
        if (obj instanceof Double) {
            double dDoubleValue = ((Number) obj).doubleValue();
            long jDoubleToLongBits = Double.doubleToLongBits(dDoubleValue != 0.0d ? dDoubleValue : 0.0d);
            return (int) (jDoubleToLongBits ^ (jDoubleToLongBits >>> 32));
        }
        if (!(obj instanceof Float)) {
            return obj.hashCode();
        }
        float fValue = ((Number) obj).floatValue();
        return Float.floatToIntBits(fValue != 0.0f ? fValue : 0.0f);
    }

    public static long divide(long dividend, long divisor, RoundingMode mode) {
        // null check on the rounding mode
        mode.getClass();
        // Java division truncates toward zero, so the quotient is the DOWN result; the branches
        // below decide whether to move it one step away from zero.
        long quotient = dividend / divisor;
        long remainder = dividend - divisor * quotient;
        if (remainder == 0L) {
            return quotient;
        }
        // -1 or +1, the sign of the exact quotient
        int sign = (int) ((dividend ^ divisor) >> 63) | 1;
        switch (mode) {
            // The remainder is nonzero here, so asking for no rounding always throws.
            case UNNECESSARY:
                checkRoundingUnnecessary(remainder == 0L);
                return quotient;
            case DOWN:
                return quotient;
            case FLOOR:
                // FLOOR moves the quotient only for negative results; for example -7 / 2 truncates
                // to -3 and becomes -4.
                if (sign < 0) {
                    break;
                }
                return quotient;
            case UP:
                break;
            case CEILING:
                if (sign > 0) {
                    break;
                }
                return quotient;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN: {
                long absRemainder = Math.abs(remainder);
                // The sign of this value compares the remainder with half the divisor without
                // overflowing; for example 7 / 2 leaves remainder 1 against divisor 2, giving 0,
                // an exact tie.
                long cmpRemToHalfDivisor = absRemainder - (Math.abs(divisor) - absRemainder);
                if (cmpRemToHalfDivisor == 0L) {
                    // On a tie, HALF_DOWN keeps the quotient, HALF_UP rounds away from zero, and
                    // HALF_EVEN rounds only an odd quotient: 7 / 2 gives 3, which is odd, so the
                    // result is 4.
                    if (mode != RoundingMode.HALF_UP && (mode != RoundingMode.HALF_EVEN || (1L & quotient) == 0L)) {
                        return quotient;
                    }
                    break;
                }
                if (cmpRemToHalfDivisor > 0L) {
                    break;
                }
                return quotient;
            }
            default:
                IoErrors.unreachable();
                return 0L;
        }
        // Adding the sign moves the quotient one step away from zero, which is the round-up
        // direction for either sign.
        return quotient + sign;
    }

    /**
     * Equal when numerically equal, which already covers +0 against -0, or when both are NaN,
     * unlike ==.
     */
    public static boolean doubleEquals(double a, double b) {
        return (a == 0.0d ? 0.0d : a) == (b == 0.0d ? 0.0d : b) || (Double.isNaN(a) && Double.isNaN(b));
    }

    /**
     * Compares two strings ignoring case for ASCII letters only; other characters must match
     * exactly. Strings of different lengths are never equal.
     */
    public static boolean equalsIgnoreCaseAscii(String str1, String str2) {
        int length = str1.length();
        if (str1 == str2) {
            return true;
        }
        if (length != str2.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char lc1 = str1.charAt(i);
            char lc2 = str2.charAt(i);
            if (lc1 != lc2) {
                // Or-ing in 0x20 and subtracting 'a' maps both cases of a letter to 0-25, so 'A'
                // and 'a' both give 0. For other characters the char result wraps to a large value
                // or lands at 26 or more, so a differing non-letter always fails.
                char uc1 = (char) ((lc1 | ' ') - 97);
                if (uc1 >= 26 || uc1 != (char) ((lc2 | ' ') - 97)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks a lock-free chain of segments from start and returns the first segment whose id is at
     * least the target and that is not removed. It returns CLOSED when the chain has been closed,
     * and creates and links new segments when the chain ends before the target id.
     */
    public static final Object findSegmentInternal(ListSegment start, long id, Function2 createNewSegment) {
        while (true) {
            ListSegment current = start;
            while (true) {
                // A removed segment is passed over even if its id is high enough.
                if (current.id >= id && !current.isRemoved()) {
                    return current;
                }
                Object next = UnsafeAccess.UNSAFE.getObjectVolatile(current, LinkedNode.NEXT_OFFSET);
                MarkerSymbol closed = CLOSED;
                // A closed link stops the search; callers must check for CLOSED before using the
                // result as a segment.
                if (next == closed) {
                    return closed;
                }
                // When a successor exists, the outer loop starts again from it.
                start = (ListSegment) next;
                if (start != null) {
                    break;
                }
                // append a new segment, retrying while the next link is still unset
                ListSegment newSegment = (ListSegment) createNewSegment.invoke(current.id + 1L, current);
                // The new segment's id is one more than its predecessor's. The compare-and-swap
                // installs it only if the link is still empty; if another thread filled the link
                // first, the retry loop stops and the walk goes on from the link that thread
                // installed.
                Unsafe unsafe;
                long offset;
                do {
                    unsafe = UnsafeAccess.UNSAFE;
                    offset = LinkedNode.NEXT_OFFSET;
                    if (unsafe.compareAndSwapObject(current, offset, null, newSegment)) {
                        // If current was marked removed before it had a successor, remove is
                        // called again now that one exists.
                        if (current.isRemoved()) {
                            current.remove();
                        }
                        current = newSegment;
                        break;
                    }
                } while (unsafe.getObjectVolatile(current, offset) == null);
            }
        }
    }

    /**
     * Float counterpart of doubleEquals: NaN equals NaN, and +0 equals -0.
     */
    public static boolean floatEquals(float a, float b) {
        return (a == 0.0f ? 0.0f : a) == (b == 0.0f ? 0.0f : b) || (Float.isNaN(a) && Float.isNaN(b));
    }

    /**
     * Greatest common divisor of two non-negative longs, using the binary method with no division.
     * gcd(0, b) is b, so gcd(0, 0) is 0.
     */
    public static long gcd(long a, long b) {
        checkNonNegative(a, "a");
        checkNonNegative(b, "b");
        if (a == 0L) {
            return b;
        }
        if (b == 0L) {
            return a;
        }
        // Common factors of two are taken out first and restored by the shift at the end; for
        // example 12 is 3 shifted by 2 and 18 is 9 shifted by 1.
        int aTwos = Long.numberOfTrailingZeros(a);
        long oddA = a >> aTwos;
        int bTwos = Long.numberOfTrailingZeros(b);
        long minDelta;
        long absDelta;
        // binary GCD on the odd parts
        for (long oddB = b >> bTwos; oddA != oddB; oddB += minDelta, oddA = absDelta >> Long.numberOfTrailingZeros(absDelta)) {
            // Each step keeps the smaller odd part and replaces the other with the difference made
            // odd again. For 3 and 9 the difference 6 becomes 3, the parts match, and 3 shifted by
            // min(2, 1) gives 6.
            long delta = oddA - oddB;
            minDelta = delta >> 63 & delta;
            absDelta = delta - minDelta - minDelta;
        }
        // The loop ends only when both odd parts are equal, which leaves the odd part of the
        // answer.
        return oddA << Math.min(aTwos, bTwos);
    }

    public abstract View findViewById(int id);

    public abstract boolean hasView();

    /**
     * Throws any throwable, checked ones included, without declaring it. The type parameter is
     * erased, so the cast never fails, and callers write "throw sneakyThrow(e)" so the compiler
     * sees every path ending. It never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
