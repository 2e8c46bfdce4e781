/*
 * The ad blocker's state: the rules in force (loaded from the compiled file, else the built-in
 * list), the enabled setting, the running DNS session's counters, and the progress and outcome of
 * filter-list updates, which updateLists runs and buildStatusJson reports.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields are volatile or atomic because the DNS relay threads, updateLists and status readers all
 * touch them without a common lock, with the exception of session, which is guarded by this
 * object's monitor.
 */
public final class AdBlockManager {
    public final File dir;
    public final IndexedCallback statsListener;
    public volatile FilterRules rules;
    public volatile boolean enabled;
    public volatile boolean usingBuiltinList;
    public volatile boolean loaded;
    /**
     * Guards updateLists so that only one update runs at a time; a second caller is turned away at
     * once instead of waiting.
     */
    public final AtomicBoolean updating = new AtomicBoolean();
    public volatile int updateTotal;
    public volatile int updateIndex;
    public volatile int updateDone;
    /**
     * One flag per list given to the latest updateLists call, true where that list was chosen for
     * refresh.
     */
    public volatile boolean[] updateSelected = new boolean[0];
    public volatile long downloadedBytes;
    public volatile long downloadTotalBytes = -1L;
    public volatile List<FilterSource> sources = Collections.emptyList();
    public volatile long lastCheckAt;
    public volatile String lastError;
    public volatile long listsUpdatedAt;
    /** The running DNS session's counters, installed and read under this object's lock. */
    public SessionCounters session;

    /**
     * When the compiled file cannot be read, the rules come from compiling an empty source list
     * with stamp 0, and usingBuiltinList records that case.
     */
    public AdBlockManager(File dir, SharedPrefsStore prefs, IndexedCallback statsListener) {
        this.dir = dir;
        this.statsListener = statsListener;
        this.enabled = prefs.isEnabled();
        VobsubDecoder store = new VobsubDecoder(dir);
        CompiledSet compiled = store.readCompiled();
        usingBuiltinList = compiled == null;
        if (compiled == null) {
            compiled = store.compileSources(new ArrayList<>(), 0L).compiled;
        }
        rules = new FilterRules(compiled.primary, compiled.secondary, compiled.stamp);
        loaded = true;
    }

    /**
     * Refreshes the lists (those due, or all when forced), then compiles them and installs the new
     * rules when a list's text changed. Returns null when another update is running.
     */
    public RefreshResult updateLists(List<FilterList> lists, boolean force) {
        // Claims the updating flag, or returns null if another update holds it.
        if (!updating.compareAndSet(false, true)) {
            return null;
        }
        try {
            long now = System.currentTimeMillis();
            VobsubDecoder store = new VobsubDecoder(dir);
            PlatformBridge bridge = new PlatformBridge(store);
            boolean[] selected = new boolean[lists.size()];
            List<FilterSource> initial = new ArrayList<>();
            int total = 0;
            for (int i = 0; i < lists.size(); i++) {
                selected[i] = bridge.shouldRefresh(lists.get(i), force, now);
                total += selected[i] ? 1 : 0;
                initial.add(new FilterSource(lists.get(i)));
            }
            // updateTotal is written last, so a reader that reads it first also sees the
            // selection, index, done count and sources reset here.
            updateSelected = selected;
            updateIndex = 0;
            updateDone = 0;
            sources = Collections.unmodifiableList(initial);
            updateTotal = total;
            // refreshAll gets a copy of the lists and a handle that carries this manager and the
            // selection.
            RefreshResult result = bridge.refreshAll(new ArrayList<>(lists), force, now,
                    new CallbackHandle(this, selected));
            // Only the first failed source is reported, as "name: error"; for example, with B
            // failing on "timeout" and then C failing too, the error is "B: timeout".
            String error = null;
            for (FilterSource source : result.results) {
                if (error == null && "failed".equals(source.status)) {
                    error = source.name + ": " + source.error;
                }
            }
            // When no list's text changed, the current rules stay as they are and no compile takes
            // place.
            if (result.changed) {
                try {
                    // If compiling or writing fails, the rules, usingBuiltinList and
                    // listsUpdatedAt keep their old values, and the compile message replaces any
                    // refresh error.
                    CompileOutcome outcome = store.compileSources(new ArrayList<>(lists), now);
                    store.writeCompiled(outcome.compiled);
                    rules = new FilterRules(outcome.compiled.primary, outcome.compiled.secondary, now);
                    // A compile in which no source gave any rule counts as falling back to the
                    // built-in list.
                    usingBuiltinList = outcome.loadedSources == 0;
                    listsUpdatedAt = now;
                } catch (IOException e) {
                    error = "compile failed: " + e.getMessage();
                }
            }
            // These are set after every completed run, so a clean run clears the previous error.
            // An exception from refreshAll skips them and propagates.
            lastCheckAt = now;
            lastError = error;
            return result;
        } finally {
            // Done in finally so that a thrown exception cannot leave every later update refused.
            updating.set(false);
        }
    }

    /**
     * Writes "key":value with no separating comma; a null value becomes a bare null, for example
     * "a":null.
     */
    public static void appendJson(StringBuilder json, String key, String value) {
        appendString(json, key);
        json.append(':');
        if (value == null) {
            json.append("null");
        } else {
            appendString(json, value);
        }
    }

    /**
     * Booleans and numbers are written unquoted, for example "n":5.
     */
    public static void appendJson(StringBuilder json, String key, boolean value) {
        appendString(json, key);
        json.append(':').append(value);
    }

    public static void appendJson(StringBuilder json, String key, int value) {
        appendString(json, key);
        json.append(':').append(value);
    }

    public static void appendJson(StringBuilder json, String key, long value) {
        appendString(json, key);
        json.append(':').append(value);
    }

    private static void appendString(StringBuilder json, String text) {
        json.append('"');
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"' || ch == '\\') {
                json.append('\\').append(ch);
            } else if (ch < 0x20) {
                json.append(String.format("\\u%04x", (int) ch));
            } else {
                json.append(ch);
            }
        }
        json.append('"');
    }
}
