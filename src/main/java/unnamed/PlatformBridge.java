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
import android.text.format.DateUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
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
    public PlatformBridge(int selector) {
        switch (selector) {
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
        ArrayList names = new ArrayList();
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                names.add("wifi");
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                names.add("ethernet");
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                names.add("vpn");
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                names.add("mobile");
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                names.add("bluetooth");
            }
            // The satellite transport is checked only on API 35 and later.
            if (Build.VERSION.SDK_INT >= 35 && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) {
                names.add("satellite");
            }
            // An internet-capable network with none of the transports above is reported as
            // "other".
            if (names.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                names.add("other");
            }
            if (names.isEmpty()) {
                names.add("none");
            }
            return names;
        }
        names.add("none");
        return names;
    }

    /**
     * Accepts ASCII digits, '#' and '*'.
     */
    public static boolean isRuleChar(int c) {
        return ('0' <= c && c <= '9') || c == '#' || c == '*';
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
        int pending = mergedPeriod.pendingChildren - 1;
        mergedPeriod.pendingChildren = pending;
        if (pending > 0) {
            return;
        }
        ChildPeriod[] children = mergedPeriod.children;
        int groupCount = 0;
        // The first pass counts all groups so the array is sized exactly; with children holding 2
        // and 3 groups it has 5 slots.
        for (ChildPeriod child : children) {
            child.assertPrepared();
            groupCount += child.trackGroups.length;
        }
        TrackGroupInfo[] groups = new TrackGroupInfo[groupCount];
        int slot = 0;
        // Groups are copied in child order, so the first child's groups come first; in the example
        // above they fill slots 0 and 1.
        for (ChildPeriod child : children) {
            child.assertPrepared();
            int childGroupCount = child.trackGroups.length;
            for (int index = 0; index < childGroupCount; index++) {
                child.assertPrepared();
                groups[slot] = child.trackGroups.get(index);
                slot++;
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
            boolean replace;
            // Error and initial states are always replaced. A value state is replaced only by a
            // strictly newer version: current version 3 and new version 2 keep version 3. A final
            // state is never replaced.
            if (cached instanceof ErrorState) {
                replace = true;
            } else if (KotlinHelpers.areEqual(cached, InitialState.INSTANCE)) {
                replace = true;
            } else if (cached instanceof ValueState) {
                replace = ((ValueState) cached).version < newState.version;
            } else if (cached instanceof FinalState) {
                replace = false;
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
            next = replace ? newState : cached;
        } while (!stateRef.compareAndSet(current == null ? nullMarker : current, next == null ? nullMarker : next));
    }

    /**
     * If preparing the store fails, every list is reported as failed with the same message and
     * nothing is fetched.
     */
    public RefreshResult refreshAll(ArrayList lists, boolean force, long now, CallbackHandle handle) {
        RefreshResult result = new RefreshResult();
        try {
            ((VobsubDecoder) this.delegate).ensureSourcesDirectory();
        } catch (IOException e) {
            Iterator it = lists.iterator();
            while (it.hasNext()) {
                FilterSource filterSource = new FilterSource((FilterList) it.next());
                filterSource.status = "failed";
                filterSource.error = e.getMessage();
                result.results.add(filterSource);
            }
            return result;
        }
        int i = 0;
        while (i < lists.size()) {
            // Cancellation is checked before each list, so lists already refreshed keep their
            // results.
            if (handle.isCancelled()) {
                result.cancelled = true;
                break;
            }
            FilterList filterList = (FilterList) lists.get(i);
            ((AdBlockManager) handle.owner).downloadedBytes = 0L;
            ((AdBlockManager) handle.owner).downloadTotalBytes = -1L;
            ((AdBlockManager) handle.owner).updateIndex = i;
            FilterSource source;
            try {
                source = refreshOne(filterList, force, now, result, handle);
            } catch (CancelledException e) {
                result.cancelled = true;
                return result;
            }
            result.results.add(source);
            ArrayList sources = new ArrayList(((AdBlockManager) handle.owner).sources);
            // The owner's list is replaced only when the same index still holds the same id, so a
            // list changed meanwhile is left as it is. The copy is made unmodifiable before it is
            // published.
            if (i < sources.size() && ((FilterSource) sources.get(i)).id.equals(source.id)) {
                sources.set(i, source);
                ((AdBlockManager) handle.owner).sources = Collections.unmodifiableList(sources);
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
            Properties properties = VobsubDecoder.loadProperties(propertiesFile);
            File textFile = vobsubDecoder.sourceTextFile(filterList);
            boolean hasText = textFile.isFile() && textFile.length() > 0;
            long fetchedAt = VobsubDecoder.readLongProperty(properties, "fetchedAt");
            filterSource.ruleCount = (int) VobsubDecoder.readLongProperty(properties, "rules");
            filterSource.updatedAt = fetchedAt;
            // A list fetched less than a day ago is kept unless the refresh is forced.
            if (!force && hasText && now - fetchedAt < DateUtils.DAY_IN_MILLIS && now >= fetchedAt) {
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
            for (String url : filterList.urls) {
                Properties headers = new Properties();
                try {
                    // Validators are sent only when stored text exists and this URL is the one it
                    // was fetched from, since another URL's etag would not apply.
                    String etag = hasText && url.equals(properties.getProperty("url")) ? properties.getProperty("etag") : null;
                    String lastModified = hasText && url.equals(properties.getProperty("url")) ? properties.getProperty("lastModified") : null;
                    int status = HttpFetcher.download(url, etag, lastModified, downloadFile, headers, new ProgressCallback(15, handle));
                    // Checked after each download; the exception is rethrown past the generic
                    // catch below, and finally still deletes the temporary file.
                    if (handle.isCancelled()) {
                        throw new CancelledException();
                    }
                    // A 304 counts only when local text exists; without it the 304 falls through
                    // and is recorded as "HTTP 304".
                    if (status == 304 && hasText) {
                        properties.setProperty("fetchedAt", Long.toString(now));
                        properties.remove("error");
                        vobsubDecoder.storeProperties(propertiesFile, properties);
                        filterSource.status = "not_modified";
                        filterSource.updatedAt = now;
                        return filterSource;
                    }
                    if (status != 200) {
                        error = "HTTP " + status;
                        continue;
                    }
                    BlocklistCounts counts = VobsubDecoder.parseSource(downloadFile, new LongCollector(), new LongCollector());
                    // Too few rules reject the download and the next URL is tried. With minRules
                    // 100, 40 block rules plus 50 allow rules make 90 and are rejected.
                    if (counts.blocked + counts.allowed < filterList.minRules) {
                        error = "rejected: only " + (counts.blocked + counts.allowed) + " valid rules";
                        continue;
                    }
                    // The old text is replaced before the properties are saved, so the stored
                    // count and validators describe the new file.
                    VobsubDecoder.replaceFile(downloadFile, textFile);
                    properties.setProperty("url", url);
                    properties.setProperty("fetchedAt", Long.toString(now));
                    properties.setProperty("rules", Integer.toString(counts.blocked + counts.allowed));
                    String newEtag = headers.getProperty("etag");
                    // A missing or empty header removes the stored validator rather than keeping
                    // one from an older download.
                    if (newEtag == null || newEtag.isEmpty()) {
                        properties.remove("etag");
                    } else {
                        properties.setProperty("etag", newEtag);
                    }
                    String newLastModified = headers.getProperty("lastModified");
                    if (newLastModified == null || newLastModified.isEmpty()) {
                        properties.remove("lastModified");
                    } else {
                        properties.setProperty("lastModified", newLastModified);
                    }
                    properties.remove("error");
                    vobsubDecoder.storeProperties(propertiesFile, properties);
                    filterSource.status = "updated";
                    filterSource.ruleCount = counts.blocked + counts.allowed;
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
            properties.setProperty("error", error == null ? "unknown error" : error);
            properties.setProperty("lastFailure", Long.toString(now));
            vobsubDecoder.storeProperties(propertiesFile, properties);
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
    public void writeField(int fieldNumber, Object obj, FieldSchema schema) {
        CodedWriter writer = (CodedWriter) this.delegate;
        ProtoMessage message = (ProtoMessage) obj;
        writer.writeTag(fieldNumber, 3);
        schema.writeTo(message, writer.output);
        writer.writeTag(fieldNumber, 4);
    }

    /**
     * The child that asked is ignored; the request is always forwarded for the merged period as a
     * whole.
     */
    @Override
    public void onContinueLoadingRequested(LoadableComponent component) {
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
        String type = (String) map.get("type");
        HashMap data = (HashMap) map.get("data");
        // A message without a "type" entry throws NullPointerException here, before any reply.
        type.getClass();
        switch (type) {
            case "tap":
                Integer tapNode = (Integer) map.get("nodeId");
                if (tapNode != null) {
                    messageHandler.a.h(tapNode.intValue(), AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
                break;
            case "focus":
                Integer focusNode = (Integer) map.get("nodeId");
                if (focusNode != null) {
                    messageHandler.a.h(focusNode.intValue(), AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                break;
            case "longPress":
                Integer longPressNode = (Integer) map.get("nodeId");
                if (longPressNode != null) {
                    messageHandler.a.h(longPressNode.intValue(), AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
                }
                break;
            case "tooltip":
                String tooltip = (String) data.get("message");
                if (tooltip != null) {
                    io.flutter.view.b bridge = messageHandler.a;
                    // On API 28 and later a tooltip sends no event.
                    if (Build.VERSION.SDK_INT >= 28) {
                        break;
                    }
                    AccessibilityEvent event = bridge.e(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    event.getText().add(tooltip);
                    bridge.i(event);
                }
                break;
            case "announce":
                String announcement = (String) data.get("message");
                if (announcement != null) {
                    // On API 36 and later a warning is logged, but the announcement is still made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge", "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)");
                    }
                    messageHandler.a.a.announceForAccessibility(announcement);
                }
                break;
            default:
                break;
        }
        handle.reply(null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryHandler handler) {
        ((MessengerBackend) this.delegate).setMessageHandlerOnQueue(channel, handler, null);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        // Only index 0 exists, as getEventTimeCount returns 1.
        XmlParserHelper.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public void setMessageHandlerOnQueue(String channel, BinaryHandler handler, IntTag intTag) {
        ((MessengerBackend) this.delegate).setMessageHandlerOnQueue(channel, handler, intTag);
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        ((MessengerBackend) this.delegate).sendWithReply(channel, message, null);
    }

    @Override
    public void sendWithReply(String channel, ByteBuffer message, ReplyCallback callback) {
        ((MessengerBackend) this.delegate).sendWithReply(channel, message, callback);
    }

    @Override
    public List getCues(long timeUs) {
        // At or after time 0 the whole delegate list is returned, so getCues(-5) is empty and
        // getCues(0) is the full list.
        return timeUs >= 0 ? (List) this.delegate : Collections.emptyList();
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
        ImageDecoder.Source source = ImageDecoder.createSource(byteBuffer);
        try {
            // On an IOException the failure is logged and null is returned instead of throwing.
            return ImageDecoder.decodeBitmap(source, new DecodeListener(this));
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
    public boolean matchesHost(String host) {
        FilterRules filterRules = ((AdBlockManager) this.delegate).rules;
        long[] blocked = filterRules.blockHashes;
        if (host == null || blocked.length == 0) {
            return false;
        }
        int labelCount = 1;
        // One hash per label count: "a.b.com" has two dots and so gets three suffix hashes.
        for (int index = 0; index < host.length(); index++) {
            if (host.charAt(index) == '.') {
                labelCount++;
            }
        }
        // FNV-1a hashes of every domain suffix, built from the end of the host.
        long[] suffixHashes = new long[labelCount];
        int position = host.length() - 1;
        int suffixCount = 0;
        long hash = -3750763034362895579L;
        while (position >= 0) {
            char c = host.charAt(position);
            // Hashing runs right to left, and each dot stores the hash of the characters after it:
            // "com", then "b.com", then, after the loop, "a.b.com".
            if (c == '.') {
                suffixHashes[suffixCount] = NetUtils.finalizeHash(hash);
                suffixCount++;
            }
            hash = (hash ^ c) * 1099511628211L;
            position--;
        }
        suffixHashes[suffixCount] = NetUtils.finalizeHash(hash);
        int hashCount = suffixCount + 1;
        boolean matched = false;
        // Starting at 1 skips the bare last label, so "com" alone never matches; for "a.b.com"
        // only "b.com" and "a.b.com" are checked.
        for (int index = 1; index < hashCount; index++) {
            long suffixHash = suffixHashes[index];
            long[] allowed = filterRules.allowHashes;
            if (allowed.length != 0 && Arrays.binarySearch(allowed, suffixHash) >= 0) {
                return false;
            }
            if (!matched && Arrays.binarySearch(blocked, suffixHash) >= 0) {
                matched = true;
            }
        }
        return matched;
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
                if (now - fetchedAt < DateUtils.DAY_IN_MILLIS && now >= fetchedAt) {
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
