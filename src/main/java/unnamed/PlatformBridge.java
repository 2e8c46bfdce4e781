/*
 * Plays many unrelated roles through one untyped delegate field, which each method casts to the
 * type it needs: a versioned state holder, a filter-list refresher and host matcher, a merged
 * media period callback, Flutter channel handlers, a single-event subtitle source, a protobuf
 * group writer and an image decoder. The constructor used, or the selector passed to the int
 * constructor, fixes the delegate, so only the methods that match it may be called; any other call
 * fails on its cast. Filter refresh runs refreshAll, which calls refreshOne for each list and
 * reports progress into the AdBlockManager reached through the callback handle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class PlatformBridge implements MediaDrmSupport, FieldWriter, MethodHandler, ChannelMessageHandler, ImageDecoding, CacheProvider {
    /**
     * Its concrete type depends on the constructor; methods cast it without checking, so a
     * mismatch throws ClassCastException.
     */
    public Object delegate;
    /**
     * Fallback used when the descriptor-based factory cannot be loaded by reflection.
     */
    public static final BasicInfoFactory DEFAULT_FACTORY = new BasicInfoFactory(1);

    /**
     * Selectors 5, 8, 19, 20 and 27 pick a fixed delegate; any other value builds a composite
     * schema factory. For example, new PlatformBridge(19) starts an AtomicStateRef at
     * InitialState, which updateState and getCurrentState expect.
     */
    public PlatformBridge(int i) {
        switch (i) {
            case 5:
                this.delegate = new AtomicInteger(0);
                break;
            case 8:
                this.delegate = new CopyOnWriteArrayList<>();
                break;
            case 19:
                this.delegate = new AtomicStateRef(InitialState.INSTANCE);
                break;
            case 20:
                this.delegate = new Object();
                break;
            case 27:
                this.delegate = new LinkedHashMap(5, 1.0f, false);
                break;
            default:
                SchemaSupport schemaSupport = SchemaSupport.INSTANCE;
                SchemaInfoFactory infoFactory = null;
                try {
                    // Any failure here, such as the class being absent, is caught and replaced by
                    // DEFAULT_FACTORY, so construction never fails on it.
                    infoFactory = (SchemaInfoFactory) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
                } catch (Exception unused) {
                    infoFactory = DEFAULT_FACTORY;
                }
                CompositeInfoFactory compositeFactory = new CompositeInfoFactory();
                // The basic factory is placed first and the reflected or fallback factory second.
                compositeFactory.factories = new SchemaInfoFactory[]{BasicInfoFactory.INSTANCE, infoFactory};
                Charset charset = ProtoInternal.UTF_8;
                this.delegate = compositeFactory;
                break;
        }
    }

    public PlatformBridge(Object obj) {
        this.delegate = obj;
    }

    public PlatformBridge(BottomSheetBehavior bottomSheetBehavior) {
        this.delegate = bottomSheetBehavior;
        new SheetCallback(1, this);
    }

    public PlatformBridge() {
    }

    public static ResultData createEmptyResult(KotlinHelpers helpers) {
        new CallbackHandle(28);
        helpers.getClass();
        new HashMap<>();
        throw null;
    }

    /**
     * Labels each recognised transport of a network with the internet capability (12), in a fixed
     * order. For example, Wi-Fi plus a VPN gives ["wifi", "vpn"]; null capabilities give ["none"].
     */
    public static ArrayList getTransportNames(NetworkCapabilities networkCapabilities) {
        ArrayList arrayList = new ArrayList();
        if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
            if (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(5)) {
                arrayList.add("wifi");
            }
            if (networkCapabilities.hasTransport(3)) {
                arrayList.add("ethernet");
            }
            if (networkCapabilities.hasTransport(4)) {
                arrayList.add("vpn");
            }
            if (networkCapabilities.hasTransport(0)) {
                arrayList.add("mobile");
            }
            if (networkCapabilities.hasTransport(2)) {
                arrayList.add("bluetooth");
            }
            // The satellite transport is checked only on API 35 and later.
            if (Build.VERSION.SDK_INT >= 35 && networkCapabilities.hasTransport(10)) {
                arrayList.add("satellite");
            }
            // An internet-capable network with none of the transports above is reported as
            // "other".
            if (arrayList.isEmpty() && networkCapabilities.hasCapability(12)) {
                arrayList.add("other");
            }
            if (arrayList.isEmpty()) {
                arrayList.add("none");
            }
            return arrayList;
        }
        arrayList.add("none");
        return arrayList;
    }

    /**
     * Accepts ASCII digits, '#' (35) and '*' (42).
     */
    public static boolean isRuleChar(int c) {
        return ('0' <= c && c <= '9') || c == 35 || c == 42;
    }

    public void flushPending() {
        ((PendingOwner) this.delegate).queue.flush();
    }

    /**
     * Each child that finishes preparing decrements the counter, and only the call that brings it
     * to zero builds the list and notifies the callback, once.
     */
    public void rebuildSlots() {
        MergedPeriod mergedPeriod = (MergedPeriod) this.delegate;
        int i = mergedPeriod.pendingChildren - 1;
        mergedPeriod.pendingChildren = i;
        if (i > 0) {
            return;
        }
        ChildPeriod[] children = mergedPeriod.children;
        int i2 = 0;
        // The first pass counts all groups so the array is sized exactly; with children holding 2
        // and 3 groups it has 5 slots.
        for (ChildPeriod child : children) {
            child.assertPrepared();
            i2 += child.trackGroups.length;
        }
        TrackGroupInfo[] groups = new TrackGroupInfo[i2];
        ChildPeriod[] children2 = mergedPeriod.children;
        int i3 = 0;
        // Groups are copied in child order, so the first child's groups come first; in the example
        // above they fill slots 0 and 1.
        for (ChildPeriod child2 : children2) {
            child2.assertPrepared();
            int i4 = child2.trackGroups.length;
            for (int i5 = 0; i5 < i4; i5++) {
                child2.assertPrepared();
                groups[i3] = child2.trackGroups.get(i5);
                i3++;
            }
        }
        mergedPeriod.trackGroups = new TrackGroupList(groups);
        mergedPeriod.callback.onPrepared(mergedPeriod);
    }

    public void onAttach(AttachTarget target) {
    }

    /**
     * Lock-free update that retries until the compare-and-set succeeds, so a concurrent writer
     * between the read and the write forces another pass. A null newState throws
     * NullPointerException at once.
     */
    public void updateState(DataState newState) {
        newState.getClass();
        AtomicStateRef stateRef = (AtomicStateRef) this.delegate;
        ClosedState nullMarker;
        Object current;
        DataState next;
        do {
            // The reference stores a marker object in place of null.
            nullMarker = KotlinHelpers.NULL;
            current = UnsafeAccess.UNSAFE.getObjectVolatile(stateRef, AtomicStateRef.VALUE_OFFSET);
            if (current == nullMarker) {
                current = null;
            }
            DataState cached = (DataState) current;
            boolean b;
            // Error and initial states are always replaced. A value state is replaced only by a
            // strictly newer version: current version 3 and new version 2 keep version 3. A final
            // state is never replaced.
            if (cached instanceof ErrorState) {
                b = true;
            } else if (KotlinHelpers.areEqual(cached, InitialState.INSTANCE)) {
                b = true;
            } else if (cached instanceof ValueState) {
                b = ((ValueState) cached).version < newState.version;
            } else if (cached instanceof FinalState) {
                b = false;
            } else {
                // An unknown state is logged and the method returns without writing anything.
                if (!(cached instanceof UnexpectedState)) {
                    throw new UnmatchedBranchError();
                }
                AppLog.error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542");
                return;
            }
            // When the state is kept, the compare-and-set writes the same value back, which still
            // detects a concurrent change.
            next = b ? newState : cached;
        } while (!stateRef.compareAndSet(current == null ? nullMarker : current, next == null ? nullMarker : next));
    }

    /**
     * If preparing the store fails, every list is reported as failed with the same message and
     * nothing is fetched.
     */
    public RefreshResult refreshAll(ArrayList arrayList, boolean force, long now, CallbackHandle handle) {
        RefreshResult result = new RefreshResult();
        try {
            ((VobsubDecoder) this.delegate).ensureSourcesDirectory();
        } catch (IOException e) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                FilterSource filterSource = new FilterSource((FilterList) it.next());
                filterSource.status = "failed";
                filterSource.error = e.getMessage();
                result.results.add(filterSource);
            }
            return result;
        }
        int i = 0;
        while (i < arrayList.size()) {
            // Cancellation is checked before each list, so lists already refreshed keep their
            // results.
            if (handle.isCancelled()) {
                result.cancelled = true;
                break;
            }
            FilterList filterList = (FilterList) arrayList.get(i);
            ((AdBlockManager) handle.owner).downloadedBytes = 0L;
            ((AdBlockManager) handle.owner).downloadTotalBytes = -1L;
            ((AdBlockManager) handle.owner).updateIndex = i;
            FilterSource refreshOne;
            try {
                refreshOne = refreshOne(filterList, force, now, result, handle);
            } catch (CancelledException e) {
                result.cancelled = true;
                return result;
            }
            result.results.add(refreshOne);
            ArrayList arrayList2 = new ArrayList(((AdBlockManager) handle.owner).sources);
            // The owner's list is replaced only when the same index still holds the same id, so a
            // list changed meanwhile is left as it is. The copy is made unmodifiable before it is
            // published.
            if (i < arrayList2.size() && ((FilterSource) arrayList2.get(i)).id.equals(refreshOne.id)) {
                arrayList2.set(i, refreshOne);
                ((AdBlockManager) handle.owner).sources = Collections.unmodifiableList(arrayList2);
            }
            boolean[] selected = (boolean[]) handle.selected;
            // Only lists marked in the selection array increase the completed count.
            if (i < selected.length && selected[i]) {
                ((AdBlockManager) handle.owner).updateDone++;
            }
            i++;
        }
        return result;
    }

    /**
     * Returns a source whose status is "fresh", "not_modified", "updated" or "failed", and writes
     * the outcome into the list's properties file. IOExceptions are reported per URL.
     * CancelledException and other throwables escape unchanged.
     */
    public FilterSource refreshOne(FilterList filterList, boolean force, long now, RefreshResult result, CallbackHandle handle) {
        try {
            FilterSource filterSource = new FilterSource(filterList);
            VobsubDecoder vobsubDecoder = (VobsubDecoder) this.delegate;
            File propertiesFile = vobsubDecoder.sourcePropertiesFile(filterList);
            Properties loadProperties = VobsubDecoder.loadProperties(propertiesFile);
            File textFile = vobsubDecoder.sourceTextFile(filterList);
            boolean hasText = textFile.isFile() && textFile.length() > 0;
            long fetchedAt = VobsubDecoder.readLongProperty(loadProperties, "fetchedAt");
            filterSource.ruleCount = (int) VobsubDecoder.readLongProperty(loadProperties, "rules");
            filterSource.updatedAt = fetchedAt;
            // A list fetched less than a day ago is kept unless the refresh is forced.
            if (!force && hasText && now - fetchedAt < 86400000L && now >= fetchedAt) {
                filterSource.status = "fresh";
                return filterSource;
            }
            // Each list downloads into its own temporary file named after its id, inside the
            // decoder's second directory.
            File downloadFile = new File((File) vobsubDecoder.second, StringFormat.concat(new StringBuilder(), filterList.id, ".download"));
            String error = null;
            // URLs are tried in order and the first success returns. Each failure overwrites
            // error, so only the last failure is reported: a 404 followed by an exception reports
            // the exception.
            for (String url : (List<String>) filterList.urls) {
                Properties headers = new Properties();
                try {
                    // Validators are sent only when stored text exists and this URL is the one it
                    // was fetched from, since another URL's etag would not apply.
                    String etag = hasText && url.equals(loadProperties.getProperty("url")) ? loadProperties.getProperty("etag") : null;
                    String lastModified = hasText && url.equals(loadProperties.getProperty("url")) ? loadProperties.getProperty("lastModified") : null;
                    int status = HttpFetcher.download(url, etag, lastModified, downloadFile, headers, new ProgressCallback(15, handle));
                    // Checked after each download; the exception is rethrown past the generic
                    // catch below, and finally still deletes the temporary file.
                    if (handle.isCancelled()) {
                        throw new CancelledException();
                    }
                    // A 304 counts only when local text exists; without it the 304 falls through
                    // and is recorded as "HTTP 304".
                    if (status == 304 && hasText) {
                        loadProperties.setProperty("fetchedAt", Long.toString(now));
                        loadProperties.remove("error");
                        vobsubDecoder.storeProperties(propertiesFile, loadProperties);
                        filterSource.status = "not_modified";
                        filterSource.updatedAt = now;
                        return filterSource;
                    }
                    if (status != 200) {
                        error = "HTTP " + status;
                        continue;
                    }
                    BlocklistCounts readCueFile = VobsubDecoder.parseSource(downloadFile, new LongCollector(), new LongCollector());
                    // Too few rules reject the download and the next URL is tried. With minRules
                    // 100, 40 block rules plus 50 allow rules make 90 and are rejected.
                    if (readCueFile.blocked + readCueFile.allowed < filterList.minRules) {
                        error = "rejected: only " + (readCueFile.blocked + readCueFile.allowed) + " valid rules";
                        continue;
                    }
                    // The old text is replaced before the properties are saved, so the stored
                    // count and validators describe the new file.
                    VobsubDecoder.replaceFile(downloadFile, textFile);
                    loadProperties.setProperty("url", url);
                    loadProperties.setProperty("fetchedAt", Long.toString(now));
                    loadProperties.setProperty("rules", Integer.toString(readCueFile.blocked + readCueFile.allowed));
                    String property3 = headers.getProperty("etag");
                    // A missing or empty header removes the stored validator rather than keeping
                    // one from an older download.
                    if (property3 == null || property3.isEmpty()) {
                        loadProperties.remove("etag");
                    } else {
                        loadProperties.setProperty("etag", property3);
                    }
                    String property4 = headers.getProperty("lastModified");
                    if (property4 == null || property4.isEmpty()) {
                        loadProperties.remove("lastModified");
                    } else {
                        loadProperties.setProperty("lastModified", property4);
                    }
                    loadProperties.remove("error");
                    vobsubDecoder.storeProperties(propertiesFile, loadProperties);
                    filterSource.status = "updated";
                    filterSource.ruleCount = readCueFile.blocked + readCueFile.allowed;
                    filterSource.updatedAt = now;
                    result.changed = true;
                    return filterSource;
                } catch (CancelledException e) {
                    throw e;
                } catch (IOException | RuntimeException e) {
                    // The error reads as the exception's simple class name, plus ": " and its
                    // message when there is one.
                    error = e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage());
                } finally {
                    // Runs on every exit from the attempt, including returns and cancellation, so
                    // no partial download is left behind.
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                }
            }
            // Reached when every URL failed, or when there were none, which gives "unknown error".
            // The stored rule count and fetch time from the properties stay on the result.
            loadProperties.setProperty("error", error == null ? "unknown error" : error);
            loadProperties.setProperty("lastFailure", Long.toString(now));
            vobsubDecoder.storeProperties(propertiesFile, loadProperties);
            filterSource.status = "failed";
            filterSource.error = error;
            return filterSource;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes the message as a protobuf group: a start-group tag (wire type 3), the body, then an
     * end-group tag (wire type 4), all with the same field number.
     */
    public void writeField(int i, Object obj, FieldSchema schema) {
        CodedWriter writer = (CodedWriter) this.delegate;
        ProtoMessage message = (ProtoMessage) obj;
        writer.writeTag(i, 3);
        schema.writeTo(message, writer.output);
        writer.writeTag(i, 4);
    }

    /**
     * The child that asked is ignored; the request is always forwarded for the merged period as a
     * whole.
     */
    @Override
    public void onContinueLoadingRequested(LoadableComponent component) {
        ChildPeriod childPeriod = (ChildPeriod) component;
        MergedPeriod mergedPeriod = (MergedPeriod) this.delegate;
        mergedPeriod.callback.onContinueLoadingRequested(mergedPeriod);
    }

    @Override
    public void onMessage(Object obj, CallbackHandle handle) {
        io.flutter.view.a messageHandler = (io.flutter.view.a) ((ChannelState) this.delegate).handler;
        if (messageHandler == null) {
            handle.reply(null);
            return;
        }
        HashMap map = (HashMap) obj;
        String str = (String) map.get("type");
        HashMap map2 = (HashMap) map.get("data");
        // A message without a "type" entry throws NullPointerException here, before any reply.
        str.getClass();
        switch (str) {
            case "tap":
                Integer num2 = (Integer) map.get("nodeId");
                if (num2 != null) {
                    messageHandler.a.h(num2.intValue(), 1);
                }
                break;
            case "focus":
                Integer num3 = (Integer) map.get("nodeId");
                if (num3 != null) {
                    messageHandler.a.h(num3.intValue(), 8);
                }
                break;
            case "longPress":
                Integer num4 = (Integer) map.get("nodeId");
                if (num4 != null) {
                    messageHandler.a.h(num4.intValue(), 2);
                }
                break;
            case "tooltip":
                String str2 = (String) map2.get("message");
                if (str2 != null) {
                    io.flutter.view.b bridge = messageHandler.a;
                    // On API 28 and later a tooltip sends no event.
                    if (Build.VERSION.SDK_INT >= 28) {
                        break;
                    }
                    AccessibilityEvent event = bridge.e(0, 32);
                    event.getText().add(str2);
                    bridge.i(event);
                }
                break;
            case "announce":
                String str3 = (String) map2.get("message");
                if (str3 != null) {
                    // On API 36 and later a warning is logged, but the announcement is still made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        messageHandler.getClass();
                        Log.w("AccessibilityBridge", "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)");
                    }
                    messageHandler.a.a.announceForAccessibility(str3);
                }
                break;
            default:
                break;
        }
        handle.reply(null);
    }

    @Override
    public void setMessageHandler(String str, BinaryHandler handler) {
        ((MessengerBackend) this.delegate).setMessageHandlerOnQueue(str, handler, null);
    }

    @Override
    public int getNextEventTimeIndex(long j) {
        return j < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int i) {
        // Only index 0 exists, as getEventTimeCount returns 1.
        XmlParserHelper.checkArgument(i == 0);
        return 0L;
    }

    @Override
    public void setMessageHandlerOnQueue(String str, BinaryHandler handler, IntTag intTag) {
        ((MessengerBackend) this.delegate).setMessageHandlerOnQueue(str, handler, intTag);
    }

    @Override
    public void send(String str, ByteBuffer byteBuffer) {
        ((MessengerBackend) this.delegate).sendWithReply(str, byteBuffer, null);
    }

    @Override
    public void sendWithReply(String str, ByteBuffer byteBuffer, ReplyCallback callback) {
        ((MessengerBackend) this.delegate).sendWithReply(str, byteBuffer, callback);
    }

    @Override
    public List getCues(long j) {
        // At or after time 0 the whole delegate list is returned, so getCues(-5) is empty and
        // getCues(0) is the full list.
        return j >= 0 ? (List) this.delegate : Collections.emptyList();
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    public void onDetach(AttachTarget target) {
    }

    @Override
    public Object collect(ValueCollector collector, ResumeHandle resumeHandle) {
        Object outcome = ((CallbackHandle) this.delegate).collect(new CollectorAdapter(collector, 0), resumeHandle);
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : Unit.INSTANCE;
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        // Only "check" is answered; the delegate is another PlatformBridge whose own delegate is
        // the ConnectivityManager used for the active network.
        if ("check".equals(call.method)) {
            PlatformBridge platformBridge = (PlatformBridge) this.delegate;
            ConnectivityManager connectivityManager = (ConnectivityManager) platformBridge.delegate;
            ((ResultSink) result).success(getTransportNames(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
            return;
        }
        ((ResultSink) result).notImplemented();
    }

    public Bitmap decodeImage(ByteBuffer byteBuffer, DecodeOptions options) {
        ImageDecoder.Source createSource = ImageDecoder.createSource(byteBuffer);
        try {
            // On an IOException the failure is logged and null is returned instead of throwing.
            return ImageDecoder.decodeBitmap(createSource, new DecodeListener(this));
        } catch (IOException e) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e);
            return null;
        }
    }

    /**
     * Throws NullPointerException when drmData is null; otherwise always reports CryptoKind.NONE.
     */
    public CryptoKind buildInfo(TrackFormat format) {
        format.drmData.getClass();
        format.drmData.getClass();
        return CryptoKind.NONE;
    }

    public CacheHandle getCache() {
        return null;
    }

    public DataState getCurrentState() {
        AtomicStateRef stateRef = (AtomicStateRef) this.delegate;
        ClosedState nullMarker = KotlinHelpers.NULL;
        // Read with volatile semantics, like updateState; the stored marker is turned back into
        // null.
        Object value = UnsafeAccess.UNSAFE.getObjectVolatile(stateRef, AtomicStateRef.VALUE_OFFSET);
        if (value == nullMarker) {
            return null;
        }
        return (DataState) value;
    }

    public OwnerRef getOwner() {
        return (OwnerRef) this.delegate;
    }

    public UUID getUuid() {
        return Uuids.DEFAULT;
    }

    public int getVersion() {
        return 1;
    }

    /**
     * Blocks a host when any suffix with two or more labels is on the block list and no such
     * suffix is on the allow list, so one allow match overrides every block match. Both hash
     * arrays must be sorted for the binary searches. A null host, an empty block list or a host
     * with no dot gives false.
     */
    public boolean matchesHost(String str) {
        FilterRules filterRules = ((AdBlockManager) this.delegate).rules;
        long[] blocked = filterRules.blockHashes;
        if (str == null || blocked.length == 0) {
            return false;
        }
        int i = 1;
        // One hash per label count: "a.b.com" has two dots and so gets three suffix hashes.
        for (int i2 = 0; i2 < str.length(); i2++) {
            if (str.charAt(i2) == '.') {
                i++;
            }
        }
        // FNV-1a hashes of every domain suffix, built from the end of the host.
        long[] suffixHashes = new long[i];
        int length = str.length() - 1;
        int i3 = 0;
        long j = -3750763034362895579L;
        while (length >= 0) {
            char charAt = str.charAt(length);
            // Hashing runs right to left, and each dot stores the hash of the characters after it:
            // "com", then "b.com", then, after the loop, "a.b.com".
            if (charAt == '.') {
                suffixHashes[i3] = NetUtils.finalizeHash(j);
                i3++;
            }
            j = (j ^ charAt) * 1099511628211L;
            length--;
        }
        suffixHashes[i3] = NetUtils.finalizeHash(j);
        int i4 = i3 + 1;
        boolean z = false;
        // Starting at 1 skips the bare last label, so "com" alone never matches; for "a.b.com"
        // only "b.com" and "a.b.com" are checked.
        for (int i5 = 1; i5 < i4; i5++) {
            long j2 = suffixHashes[i5];
            long[] allowed = filterRules.allowHashes;
            if (allowed.length != 0 && Arrays.binarySearch(allowed, j2) >= 0) {
                return false;
            }
            if (!z && Arrays.binarySearch(blocked, j2) >= 0) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Applies the same freshness rule as refreshOne without downloading: false only when the
     * refresh is not forced, stored text exists and it was fetched less than a day ago, never in
     * the future.
     */
    public boolean shouldRefresh(FilterList filterList, boolean force, long now) {
        VobsubDecoder vobsubDecoder = (VobsubDecoder) this.delegate;
        if (!force) {
            File textFile = vobsubDecoder.sourceTextFile(filterList);
            if (textFile.isFile() && textFile.length() > 0) {
                long fetchedAt = VobsubDecoder.readLongProperty(VobsubDecoder.loadProperties(vobsubDecoder.sourcePropertiesFile(filterList)), "fetchedAt");
                if (now - fetchedAt < 86400000L && now >= fetchedAt) {
                    return false;
                }
            }
        }
        return true;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns; callers write throw sneakyThrow(...) so the compiler treats the branch as
        // ending.
        throw (T) thrown;
    }
}
