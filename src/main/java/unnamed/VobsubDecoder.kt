/*
 * Bundles unrelated components behind one class: the constructor used sets kind and fills the four
 * untyped slots, and each method casts those slots back to the types its constructor stored, so a
 * method only works on an instance built by the matching constructor. parse decodes bitmap
 * subtitle data and hands the cues to a CueSink. For kind 8 the data is made of sections carrying
 * their own palette; for the other kinds it is SPU packets whose palette and plane size come from
 * an IDX header read at construction. Other kinds pick weighted endpoints while respecting timed
 * exclusions, track added and active fragments, cache models under a lock, and reload a store once
 * behind a completion. The file-based kind writes and reads a checksummed binary file of two long
 * arrays, replacing files through a temporary file and a rename.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioTrack
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.Pair
import com.google.common.collect.ImmutableList
import com.google.common.collect.Iterables
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Properties
import java.util.Random
import java.util.zip.Inflater
import kotlinx.coroutines.Job

/**
 * Several small components that share four untyped slots; [kind] tells which one an instance is.
 */
@Suppress("UNCHECKED_CAST")
class VobsubDecoder : SubtitleParser {

    /**
     * Set once by the constructor: 1 audio routing, 2 context, 3 endpoint selection, 4 reload, 5
     * compiled files, 6 fragment store, 7 frozen list with options, 8 section-based subtitle
     * parser, 9 item selection, 10 channel, 11 spannable text, 12 model store, 13 VobSub parser.
     * parse and cueReplacementBehavior branch on it.
     */
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    /**
     * In both parser kinds this stays null until the first parse call, which creates an Inflater,
     * stores it here and reuses it for later packets.
     */
    @JvmField
    var fourth: Any? = null

    /** VobSub parser, configured from the IDX header in the first initialization entry. */
    constructor(initializationData: List<*>) {
        // first is the input buffer, second receives inflated data and third holds the SpuState
        // reused for every packet; fourth is filled lazily with the Inflater by parse.
        kind = 13
        first = ParsableBytes()
        second = ParsableBytes()
        val state = SpuState()
        third = state
        // Only lines starting with "palette: " or "size: " are read; other lines are ignored. The
        // split accepts both LF and CRLF endings.
        val header = String(initializationData[0] as ByteArray, StandardCharsets.UTF_8).trim { it <= ' ' }
        for (line in header.split(Regex("\\r?\\n"))) {
            if (line.startsWith("palette: ")) {
                // Skips the nine characters of "palette: ". For example "palette: 000000, ff0000"
                // gives two entries, which parse to 0x000000 and 0xFF0000 after trimming.
                val values = line.substring(9).split(",")
                state.palette = IntArray(values.size)
                for (index in values.indices) {
                    val palette = state.palette
                    val value = values[index].trim { it <= ' ' }
                    var color: Int
                    try {
                        // A malformed entry becomes 0 instead of being dropped, so each later
                        // entry keeps the index given by its position in the line.
                        color = Integer.parseInt(value, 16)
                    } catch (e: RuntimeException) {
                        AppLog.warnWithError("VobsubParser", "Parsing color failed", e)
                        color = 0
                    }
                    palette[index] = color
                }
            } else if (line.startsWith("size: ")) {
                // "size: 720x480" yields ["720", "480"]; any other part count is logged and the
                // line is ignored.
                val dimensions = line.substring(6).trim { it <= ' ' }.split("x")
                if (dimensions.size != 2) {
                    AppLog.warn("VobsubParser", "Ignoring malformed IDX size line: '$line'")
                } else {
                    try {
                        // Width is stored before height is parsed, so a bad height leaves
                        // planeWidth set while hasPlane stays false, and parse then skips every
                        // packet as having no plane.
                        state.planeWidth = Integer.parseInt(dimensions[0])
                        state.planeHeight = Integer.parseInt(dimensions[1])
                        state.hasPlane = true
                    } catch (e: RuntimeException) {
                        AppLog.warnWithError("VobsubParser", "Parsing IDX failed", e)
                    }
                }
            }
        }
    }

    constructor(store: ModelStore, factory: ModelFactory?, extras: Extras) {
        // getModel reads first as the store, second as the factory and third as the base extras,
        // and synchronizes on the SyncToken in fourth.
        kind = 12
        first = store
        second = factory
        third = extras
        fourth = SyncToken(24)
    }

    constructor(directory: File?) {
        // second is the sources subdirectory, third the compiled file and fourth the state file,
        // all resolved against directory. The compiled file and its temporary copy sit directly in
        // directory.
        kind = 5
        first = directory
        second = File(directory, "sources")
        third = File(directory, "compiled.bin")
        fourth = File(directory, "state.properties")
    }

    constructor(kind: Int) {
        // Kind 3 keeps two exclusion maps in first and second (key to expiry time), cached
        // selections in third and the Random in fourth. Kind 6 keeps the added list, the active
        // map keyed by who, and saved bundles. Kind 8 keeps the two buffers and a PgsCueBuilder;
        // any other kind leaves all slots null.
        this.kind = kind
        when (kind) {
            3 -> {
                val random = Random()
                third = HashMap<Any?, Any?>()
                fourth = random
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
            }
            6 -> {
                first = ArrayList<Any?>()
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
            }
            8 -> {
                first = ParsableBytes()
                second = ParsableBytes()
                third = PgsCueBuilder()
            }
            else -> {}
        }
    }

    constructor(scope: ScopeHolder, target: CompletionTarget?, completionContext: CompletionContext?, owner: ChannelOwner?) {
        // The channel has capacity Int.MAX_VALUE. The completion hook is registered only when the
        // scope's context holds a job, and it receives this instance.
        kind = 10
        first = scope
        second = owner
        third = CoreUtils.newChannel(Int.MAX_VALUE, null, 6)
        fourth = EventRelay(5)
        val job = scope.context().lookup(ContextKeys.JOB) as Job?
        job?.invokeOnCompletion(CompletionHook(target, this, completionContext))
    }

    constructor(context: Context?) {
        kind = 2
        // Only the application context is kept. fourth is set only when context is null, so a
        // non-null fourth marks an instance built without a context.
        first = context?.applicationContext
        third = ContextKeys.DEFAULT
        if (context == null) {
            fourth = Placeholders.NO_CONTEXT
        }
    }

    constructor(items: List<Any>?, firstOption: OptionalValue?, secondOption: OptionalValue?, thirdOption: OptionalValue?) {
        kind = 7
        // A null items list becomes the shared empty ImmutableList; otherwise a frozen copy is
        // stored, so later changes to items do not reach first.
        val list: ImmutableList<*> = if (items != null) {
            ImmutableList.copyOf(items)
        } else {
            ImmutableList.of<Any>()
        }
        first = list
        second = firstOption
        third = secondOption
        fourth = thirdOption
    }

    constructor(store: Store?, filters: List<*>?) {
        kind = 4
        third = store
        // The completion is created and given a null parent before being stored. reloadIfPending
        // treats it as pending until the first successful reload.
        first = AsyncLock()
        val completion: Completion = CompletionImpl(true)
        completion.attachParent(null)
        second = completion
        fourth = filters?.toList()
    }

    constructor(audioTrack: AudioTrack, relay: EventRelay?) {
        kind = 1
        first = audioTrack
        second = relay
        // The handler is created before the listener is registered so routing callbacks are
        // delivered on it. The listener is kept in fourth with the track.
        val handler = MediaUtil.createHandler(null)
        third = handler
        val routingListener = RoutingListener(this)
        fourth = routingListener
        audioTrack.addOnRoutingChangedListener(routingListener, handler)
    }

    constructor(text: String?, tags: Array<String>?, language: String?, extras: TextExtras?) {
        // Text goes to first, language to second and tags to third; toSpannable reads second as a
        // language tag and third as a URL.
        kind = 11
        first = text
        third = tags
        second = language
        fourth = extras
    }

    constructor(group: ItemGroup, selected: BooleanArray?) {
        // The caller's selected array is kept as given. Two fresh arrays are sized to the group's
        // item count.
        kind = 9
        first = group
        second = selected
        val count = group.size
        third = BooleanArray(count)
        fourth = BooleanArray(count)
    }

    /** Picks an endpoint of the best available priority, weighted at random and remembered per group. */
    fun selectEndpoint(endpoints: List<*>): Endpoint? {
        // Endpoints are first filtered by timed exclusions, then sorted with SortComparator(1).
        // Only the leading run of equal priority competes, and the choice among it is cached in
        // third, keyed by that run's (location, weight) pairs.
        val selections = third as HashMap<Any?, Any?>
        val candidates = filterAvailable(endpoints)
        // With zero or one usable endpoint there is nothing to weigh: the single endpoint or null
        // is returned and nothing is cached.
        if (candidates.size < 2) {
            return Iterables.getFirst(candidates, null) as Endpoint?
        }
        Collections.sort(candidates, SortComparator(1))
        val key = ArrayList<Pair<*, *>>()
        var index = 0
        val priority = candidates[0].priority
        var position = 0
        while (position < candidates.size) {
            val endpoint = candidates[position]
            if (priority == endpoint.priority) {
                // The key is a list, so the same pairs in the same sorted order map to the same
                // cache entry across calls.
                key.add(Pair<Any?, Any?>(endpoint.location, endpoint.weight))
                position++
                continue
            }
            // Reached at the first endpoint of a different priority. If the leading run is a
            // single endpoint it is returned directly without caching. If every candidate shares
            // the priority, the loop ends without this check.
            if (key.size == 1) {
                return candidates[0]
            }
            break
        }
        val cached = selections[key] as Endpoint?
        if (cached == null) {
            val samePriority = candidates.subList(0, key.size)
            var totalWeight = 0
            for (i in samePriority.indices) {
                totalWeight += samePriority[i].weight
            }
            // Weighted draw: with weights 3 and 1 the total is 4, and target is 0..3. Targets 0, 1
            // and 2 fall below the first cumulative 3, so the first endpoint is picked; target 3
            // falls below the next cumulative 4, so the second is picked.
            val target = (fourth as Random).nextInt(totalWeight)
            var cumulative = 0
            var chosen: Endpoint
            while (true) {
                // Falls back to the last endpoint of the run if the loop passes every entry
                // without target dropping below the running sum.
                if (index >= samePriority.size) {
                    chosen = Iterables.getLast(samePriority) as Endpoint
                    break
                }
                chosen = samePriority[index]
                cumulative += chosen.weight
                if (target < cumulative) {
                    break
                }
                index++
            }
            // The pick is remembered, so later calls with the same leading run return the same
            // endpoint until the entry is removed from third.
            selections[key] = chosen
            return chosen
        }
        return cached
    }

    fun setSavedState(key: String?, bundle: Bundle?): Bundle? {
        // Returns the bundle previously stored under key; passing a null bundle removes the entry
        // and returns what it held.
        val bundles = third as HashMap<String?, Bundle?>
        if (bundle != null) {
            return bundles.put(key, bundle)
        }
        return bundles.remove(key)
    }

    @Throws(IOException::class)
    fun writeCompiled(compiled: CompiledSet) {
        // mkdirs on the sources subdirectory also creates its parent, the directory in first where
        // the temporary file is written.
        ensureSourcesDirectory()
        val temp = File(first as File?, "compiled.bin.tmp")
        // Layout: magic, version, stamp, primary count, secondary count, primary longs, secondary
        // longs, then the checksum. readCompiled reads the fields in exactly this order.
        DataOutputStream(BufferedOutputStream(FileOutputStream(temp), 65536)).use { stream ->
            val primary = compiled.primary
            val secondary = compiled.secondary
            stream.writeInt(COMPILED_MAGIC)
            stream.writeInt(COMPILED_VERSION)
            stream.writeLong(compiled.stamp)
            stream.writeInt(primary.size)
            stream.writeInt(secondary.size)
            val length = primary.size
            var checksum = 0L
            for (i in 0 until length) {
                val value = primary[i]
                stream.writeLong(value)
                // Rolling checksum over every value, wrapping on overflow: for values 2 then 5 it
                // goes 0*31+2 = 2, then 2*31+5 = 67.
                checksum = checksum * 31L + value
            }
            for (value in secondary) {
                stream.writeLong(value)
                checksum = checksum * 31L + value
            }
            stream.writeLong(checksum)
        }
        // Runs after the use block has closed and flushed the stream, so the rename moves a
        // complete file over the compiled file in third.
        replaceFile(temp, third as File)
    }

    /** Writes the properties through a temporary file; failures are ignored. */
    fun storeProperties(file: File, properties: Properties) {
        try {
            // The temporary file is file's path plus ".tmp". An IOException at any step leaves the
            // existing file as it was; other exceptions still propagate.
            ensureSourcesDirectory()
            val temp = File(file.path + ".tmp")
            FileOutputStream(temp).use { stream ->
                properties.store(stream, null)
            }
            replaceFile(temp, file)
        } catch (e: IOException) {
            return
        }
    }

    fun addFragment(fragment: FragmentNode) {
        // Membership is checked outside the lock, and only the add is synchronized, matching the
        // snapshot copy in addedFragments. A duplicate is passed to Failures.illegalState and the
        // list is left unchanged.
        val added = first as ArrayList<FragmentNode>
        if (!added.contains(fragment)) {
            synchronized(added) {
                added.add(fragment)
            }
            fragment.added = true
            return
        }
        Failures.illegalState(fragment, "Fragment already added: ")
    }

    fun filterAvailable(endpoints: List<*>): ArrayList<Endpoint> {
        // first maps locations and second maps priorities to expiry times on the elapsedRealtime
        // clock. Expired entries are pruned before filtering, so an exclusion lapses once its time
        // is reached.
        val now = SystemClock.elapsedRealtime()
        val excludedLocations = first as HashMap<Any?, Any?>
        removeExpired(now, excludedLocations)
        val excludedPriorities = second as HashMap<Any?, Any?>
        removeExpired(now, excludedPriorities)
        val available = ArrayList<Endpoint>()
        for (i in endpoints.indices) {
            val endpoint = endpoints[i] as Endpoint
            // An endpoint is kept only if neither its location nor its priority is still excluded.
            // Input order is preserved.
            if (!excludedLocations.containsKey(endpoint.location) && !excludedPriorities.containsKey(endpoint.priority)) {
                available.add(endpoint)
            }
        }
        return available
    }

    fun toSpannable(): SpannableString? {
        // Returns null when no text was given. Otherwise spans cover each listed range first, then
        // a URL span and a locale span cover the whole text.
        val plainText = first as String? ?: return null
        val text = SpannableString(plainText)
        val spans = fourth as List<SpanInfo>?
        if (spans != null) {
            for (span in spans) {
                // Ordinal 0 marks a range to be spoken verbatim, and ordinal 1 a range in another
                // language whose span is read as a LanguageSpanInfo. Other span types are skipped.
                val type = Support.ordinalOf(span.type)
                if (type != 0) {
                    if (type != 1) {
                        continue
                    }
                    val locale = Locale.forLanguageTag((span as LanguageSpanInfo).languageTag)
                    text.setSpan(LocaleSpan(locale), span.start, span.end, 0)
                    continue
                }
                text.setSpan(TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(), span.start, span.end, 0)
            }
        }
        val url = third as String?
        if (url != null && !url.isEmpty()) {
            text.setSpan(URLSpan(url), 0, plainText.length, 0)
        }
        val language = second as String?
        if (language != null && !language.isEmpty()) {
            val locale = Locale.forLanguageTag(language)
            text.setSpan(LocaleSpan(locale), 0, plainText.length, 0)
        }
        return text
    }

    /** Parses every existing source file; the built-in primary values are used only when no source contributed. */
    fun compileSources(sources: ArrayList<*>, stamp: Long): CompileOutcome {
        // Values from all source text files are collected into two LongCollectors. The result's
        // loadedSources counts only sources that contributed at least one value.
        val primary = LongCollector(262144, 1)
        val secondary = LongCollector(1024, 1)
        val outcome = CompileOutcome(0)
        val size = sources.size
        var i = 0
        while (i < size) {
            val source = sources[i]
            i++
            val file = sourceTextFile(source as FilterList)
            // Sources whose text file is missing are skipped silently, and so are sources whose
            // parse throws an IOException.
            if (!file.isFile) {
                continue
            }
            try {
                val stats = parseSource(file, primary, secondary)
                if (stats.blocked + stats.allowed > 0) {
                    outcome.loadedSources++
                }
            } catch (e: IOException) {
            }
        }
        // Built-in primary values are used only when no source yielded anything. The built-in
        // secondary values are appended in every case.
        if (outcome.loadedSources == 0) {
            val defaults = CoreUtils.decodeLongs(CoreUtils.DEFAULT_PRIMARY)
            for (value in defaults) {
                primary.add(value)
            }
        }
        val defaults = CoreUtils.decodeLongs(CoreUtils.DEFAULT_SECONDARY)
        for (value in defaults) {
            secondary.add(value)
        }
        val primaryValues = primary.toArray()
        val secondaryValues = secondary.toArray()
        // The given stamp is stored with the arrays so writeCompiled can persist it; the outcome's
        // other fields are left as CompileOutcome(0) made them.
        outcome.compiled = CompiledSet(stamp, primaryValues, secondaryValues)
        return outcome
    }

    suspend fun reload() {
        // When filters are present the load runs as a FilteredLoadTask on the store's runner;
        // otherwise store.load(false) is called directly. The snapshot is published to the store's
        // sink in both cases.
        val store = third as Store
        val snapshot: DataState
        val filters = fourth as List<*>?
        if (filters != null && !filters.isEmpty()) {
            val runner = store.runner()
            snapshot = runner.run(FilteredLoadTask(store, this, null)) as DataState
        } else {
            snapshot = store.load(false) as DataState
        }
        store.sink.updateState(snapshot)
    }

    @Throws(IOException::class)
    fun ensureSourcesDirectory() {
        // Throws only when the directory is missing and cannot be created. An existing directory
        // is accepted without further checks.
        val directory = second as File
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("cannot create $directory")
        }
    }

    fun findActive(who: String?): FragmentNode? {
        // Returns null both for an unknown who and for an entry that makeInactive has set to null.
        val holder = (second as HashMap<String?, FragmentStateHolder?>)[who]
        if (holder != null) {
            return holder.fragment
        }
        return null
    }

    fun findFragmentByWho(who: String): FragmentNode? {
        // Depth-first search: each active fragment is compared by who, and on a mismatch its child
        // host's store is searched recursively before moving on.
        for (holder in (second as HashMap<String?, FragmentStateHolder?>).values) {
            if (holder != null) {
                val candidate = holder.fragment
                val found = if (who != candidate.who) {
                    candidate.childHost.store.findFragmentByWho(who)
                } else {
                    candidate
                }
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    fun activeStateHolders(): ArrayList<FragmentStateHolder> {
        // Skips the null entries left by makeInactive, unlike activeFragments.
        val holders = ArrayList<FragmentStateHolder>()
        for (holder in (second as HashMap<String?, FragmentStateHolder?>).values) {
            if (holder != null) {
                holders.add(holder)
            }
        }
        return holders
    }

    fun activeFragments(): ArrayList<FragmentNode?> {
        val fragments = ArrayList<FragmentNode?>()
        // Keeps one slot per map entry: null entries left by makeInactive appear as null
        // fragments.
        for (holder in (second as HashMap<String?, FragmentStateHolder?>).values) {
            if (holder != null) {
                fragments.add(holder.fragment)
                continue
            }
            fragments.add(null)
        }
        return fragments
    }

    fun addedFragments(): List<*> {
        // The empty check is done without the lock, then a copy is taken under the same lock
        // addFragment uses, so callers never hold the live list.
        val added = first as ArrayList<FragmentNode>
        if (added.isEmpty()) {
            return Collections.EMPTY_LIST
        }
        synchronized(added) {
            return ArrayList(added)
        }
    }

    override fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, output: CueSink) {
        when (kind) {
            8 -> {
                // Section-based decoding: colors and bitmapData in the builder gather a palette, a
                // bitmap and a position across sections. A section of type 128 turns them into a
                // cue and resets them.
                val cueBuilder = third as PgsCueBuilder
                val colors = cueBuilder.colors
                val bitmapData = cueBuilder.bitmapData
                val inflated = second as ParsableBytes
                val buffer = first as ParsableBytes
                // The buffer limit is set to offset + length and reading starts at offset, so
                // bytes before offset are never read.
                buffer.setData(data, offset + length)
                buffer.setPosition(offset)
                var inflater = fourth as Inflater?
                if (inflater == null) {
                    inflater = Inflater()
                    fourth = inflater
                }
                // When maybeInflate reports success, the buffer is repointed at the inflated bytes
                // and parsing continues on those.
                if (MediaUtil.maybeInflate(buffer, inflated, inflater)) {
                    buffer.setData(inflated.data, inflated.limit)
                }
                // Builder state from an earlier call is cleared, so every call starts with no
                // plane, bitmap or palette.
                cueBuilder.planeWidth = 0
                cueBuilder.planeHeight = 0
                cueBuilder.bitmapX = 0
                cueBuilder.bitmapY = 0
                cueBuilder.bitmapWidth = 0
                cueBuilder.bitmapHeight = 0
                bitmapData.reset(0)
                cueBuilder.colorsSet = false
                val cues = ArrayList<SubtitleCue>()
                // Each section header is 1 type byte plus a 2-byte length, so fewer than 3
                // remaining bytes ends the loop.
                while (buffer.bytesLeft() >= 3) {
                    val limit = buffer.limit
                    val sectionType = buffer.readUnsignedByte()
                    val sectionLength = buffer.readUnsignedShort()
                    val nextSectionPosition = buffer.position + sectionLength
                    var cue: SubtitleCue?
                    if (nextSectionPosition > limit) {
                        buffer.setPosition(limit)
                        cue = null
                    } else {
                        if (sectionType != 128) {
                            when (sectionType) {
                                // Palette: YCrCb entries converted to ARGB.
                                20 -> if (sectionLength % 5 == 2) {
                                    // Two leading bytes are skipped and each entry takes 5 bytes,
                                    // so the length must leave remainder 2. For example, length 12
                                    // gives 12 % 5 = 2 and 12 / 5 = 2 entries.
                                    buffer.skipBytes(2)
                                    // Clearing first means colors not listed in this section
                                    // become 0, fully transparent.
                                    Arrays.fill(colors, 0)
                                    val entryCount = sectionLength / 5
                                    for (entry in 0 until entryCount) {
                                        val id = buffer.readUnsignedByte()
                                        val y = buffer.readUnsignedByte()
                                        val cr = buffer.readUnsignedByte()
                                        val cb = buffer.readUnsignedByte()
                                        val alpha = buffer.readUnsignedByte()
                                        val luma = y.toDouble()
                                        val crOffset = (cr - 128).toDouble()
                                        val cbOffset = (cb - 128).toDouble()
                                        // YCrCb to RGB, each channel clamped to 0..255, with alpha
                                        // in the top byte. For example y=128, cr=128, cb=128 gives
                                        // zero offsets, so R=G=B=128 and the color is alpha<<24 |
                                        // 0x808080.
                                        val upper = (alpha shl 24) or
                                                (MediaUtil.constrainValue((1.402 * crOffset + luma).toInt(), 0, 255) shl 16) or
                                                (MediaUtil.constrainValue((luma - 0.34414 * cbOffset - crOffset * 0.71414).toInt(), 0, 255) shl 8)
                                        colors[id] = MediaUtil.constrainValue((cbOffset * 1.772 + luma).toInt(), 0, 255) or upper
                                    }
                                    cueBuilder.colorsSet = true
                                }
                                // Bitmap: the first fragment carries the dimensions and total size.
                                21 -> run section@{
                                    if (sectionLength < 4) {
                                        return@section
                                    }
                                    // Three bytes are skipped, then the top bit of the next byte
                                    // marks the first fragment of a bitmap.
                                    buffer.skipBytes(3)
                                    val isFirstFragment = (0x80 and buffer.readUnsignedByte()) != 0
                                    var remaining = sectionLength - 4
                                    if (isFirstFragment) {
                                        if (remaining < 7) {
                                            return@section
                                        }
                                        // The 24-bit total length includes the 4 bytes of width
                                        // and height, hence the subtraction before bitmapData is
                                        // sized.
                                        var totalLength = buffer.readUnsignedInt24()
                                        if (totalLength < 4) {
                                            return@section
                                        }
                                        cueBuilder.bitmapWidth = buffer.readUnsignedShort()
                                        cueBuilder.bitmapHeight = buffer.readUnsignedShort()
                                        totalLength -= 4
                                        bitmapData.reset(totalLength)
                                        // A first fragment spends 11 bytes on headers: 4 common, 3
                                        // for the length and 4 for the dimensions.
                                        remaining = sectionLength - 11
                                    }
                                    val position = bitmapData.position
                                    val bitmapLimit = bitmapData.limit
                                    if (position < bitmapLimit && remaining > 0) {
                                        // Fragments are appended at bitmapData's position, never
                                        // past its limit. For example, total 200 reserves 196
                                        // bytes: a first section of length 100 copies 89 bytes,
                                        // and a following section of length 111 copies 107 bytes,
                                        // reaching the limit.
                                        val count = Math.min(remaining, bitmapLimit - position)
                                        buffer.readBytes(bitmapData.data, position, count)
                                        bitmapData.setPosition(position + count)
                                    }
                                }
                                // Presentation: plane size and bitmap position.
                                22 -> if (sectionLength >= 19) {
                                    // Presentation sections shorter than 19 bytes are ignored.
                                    // Otherwise the plane size is read, 11 bytes are skipped, and
                                    // the bitmap position is read.
                                    cueBuilder.planeWidth = buffer.readUnsignedShort()
                                    cueBuilder.planeHeight = buffer.readUnsignedShort()
                                    buffer.skipBytes(11)
                                    cueBuilder.bitmapX = buffer.readUnsignedShort()
                                    cueBuilder.bitmapY = buffer.readUnsignedShort()
                                }
                                else -> {}
                            }
                            cue = null
                        } else {
                            // A cue is built only when plane and bitmap sizes are non-zero, the
                            // bitmap data is complete (position equals limit) and a palette
                            // section was seen.
                            if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 && cueBuilder.bitmapWidth != 0 &&
                                cueBuilder.bitmapHeight != 0 && bitmapData.limit != 0 &&
                                bitmapData.position == bitmapData.limit && cueBuilder.colorsSet
                            ) {
                                // The position is rewound so decoding reads from the start of the
                                // gathered bitmap data.
                                bitmapData.setPosition(0)
                                val pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight
                                val argb = IntArray(pixelCount)
                                var index = 0
                                // Run-length decoding of palette indices.
                                while (index < pixelCount) {
                                    // A non-zero byte is a single pixel of that palette color.
                                    val colorIndex = bitmapData.readUnsignedByte()
                                    var next: Int
                                    if (colorIndex != 0) {
                                        next = index + 1
                                        argb[index] = colors[colorIndex]
                                    } else {
                                        // A zero byte introduces a run. A following zero byte is
                                        // consumed without writing a pixel.
                                        val switchBits = bitmapData.readUnsignedByte()
                                        if (switchBits == 0) {
                                            continue
                                        }
                                        // Bit 0x40 selects a 14-bit length that takes its low 8
                                        // bits from the next byte; otherwise the length is the low
                                        // 6 bits. For example 0x00 0x41 0x00 gives (1<<8)|0 = 256
                                        // pixels of colors[0].
                                        val runLength = if ((switchBits and 0x40) == 0) {
                                            switchBits and 0x3f
                                        } else {
                                            ((switchBits and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                        }
                                        // Bit 0x80 means the next byte names the run's color;
                                        // otherwise colors[0] is used. For example 0x00 0xC3 0x07
                                        // fills 3 pixels with colors[7].
                                        val color = if ((switchBits and 0x80) == 0) colors[0] else colors[bitmapData.readUnsignedByte()]
                                        // The run is clamped so it cannot write past the last
                                        // pixel.
                                        next = Math.min(runLength + index, pixelCount)
                                        Arrays.fill(argb, index, next, color)
                                    }
                                    index = next
                                }
                                val bitmap = Bitmap.createBitmap(argb, cueBuilder.bitmapWidth, cueBuilder.bitmapHeight, Bitmap.Config.ARGB_8888)
                                val bitmapX = cueBuilder.bitmapX.toFloat()
                                val planeWidth = cueBuilder.planeWidth.toFloat()
                                val bitmapY = cueBuilder.bitmapY.toFloat()
                                val planeHeight = cueBuilder.planeHeight.toFloat()
                                // Position and size are given as fractions of the plane. For
                                // example bitmapX 480 on a 1920-wide plane gives 0.25.
                                val widthFraction = cueBuilder.bitmapWidth / planeWidth
                                val heightFraction = cueBuilder.bitmapHeight / planeHeight
                                cue = SubtitleCue(null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0,
                                    Int.MIN_VALUE, -Float.MAX_VALUE, widthFraction, heightFraction, false, Color.BLACK, Int.MIN_VALUE, 0.0f, 0)
                            } else {
                                cue = null
                            }
                            // The builder is reset whether or not a cue was built, so leftover
                            // sections cannot combine with the next display set.
                            cueBuilder.planeWidth = 0
                            cueBuilder.planeHeight = 0
                            cueBuilder.bitmapX = 0
                            cueBuilder.bitmapY = 0
                            cueBuilder.bitmapWidth = 0
                            cueBuilder.bitmapHeight = 0
                            bitmapData.reset(0)
                            cueBuilder.colorsSet = false
                        }
                        // Every in-range section ends by jumping to its declared end, so unread or
                        // unknown bytes are skipped.
                        buffer.setPosition(nextSectionPosition)
                    }
                    if (cue != null) {
                        cues.add(cue)
                    }
                }
                // All cues found in this data are delivered together in one TimedCues.
                output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, cues))
            }
            else -> {
                // SPU decoding: the packet must start with its own size. A chain of control
                // sequences sets colors, alpha, area and field offsets, then the two interlaced
                // fields are decoded into one bitmap.
                val buffer = first as ParsableBytes
                buffer.setData(data, offset + length)
                buffer.setPosition(offset)
                val inflated = second as ParsableBytes
                val state = third as SpuState
                var inflater = fourth as Inflater?
                if (inflater == null) {
                    inflater = Inflater()
                    fourth = inflater
                }
                if (MediaUtil.maybeInflate(buffer, inflated, inflater)) {
                    buffer.setData(inflated.data, inflated.limit)
                }
                // Per-packet values are cleared; the palette and plane size from the header
                // persist across packets.
                state.hasColors = false
                state.area = null
                state.topFieldOffset = -1
                state.bottomFieldOffset = -1
                // Packets whose leading 2-byte size does not equal the remaining byte count
                // produce no cue.
                val packetBase = buffer.position
                val packetSize = buffer.bytesLeft()
                val cue: SubtitleCue?
                if (packetSize >= 2 && buffer.readUnsignedShort() == packetSize) {
                    if (state.palette == null) {
                        AppLog.warn("VobsubParser", "Skipping SPU (no palette)")
                    } else if (state.hasPlane) {
                        // packetStart is where the size field began; the offsets read from the
                        // packet are relative to it, starting with the one to the first control
                        // sequence.
                        val packetStart = buffer.position - 2
                        buffer.setPosition(buffer.readUnsignedShort() + packetStart)
                        // Follow the chain of control sequences until one points at itself, back or past the data.
                        while (true) {
                            // Each control sequence needs at least 4 header bytes: 2 skipped and 2
                            // holding the offset of the next sequence.
                            if (buffer.bytesLeft() < 4) {
                                break
                            }
                            val sequenceStart = buffer.position
                            buffer.skipBytes(2)
                            val nextSequence = buffer.readUnsignedShort() + packetStart
                            // The chain continues only when the next offset points past this
                            // sequence and lies before the limit; otherwise this sequence runs to
                            // the end of the data.
                            val hasNext = nextSequence > sequenceStart && nextSequence < buffer.limit
                            val sequenceEnd = if (hasNext) nextSequence else buffer.limit
                            var keepGoing = true
                            // Commands are read until the sequence ends or a command is not
                            // handled. Command 255, an unknown command or an incomplete operand
                            // all stop this sequence early.
                            while (buffer.position < sequenceEnd && keepGoing) {
                                val colors = state.colors
                                val command = buffer.readUnsignedByte()
                                var handled = false
                                // 255 ends the sequence.
                                if (command != 255) {
                                    when (command) {
                                        // These three commands take no operands and change nothing
                                        // in the state.
                                        0, 1, 2 -> handled = true
                                        3 -> if (buffer.bytesLeft() < 2) {
                                            AppLog.warn("VobsubParser", "Incomplete color command")
                                        } else {
                                            val high = buffer.readUnsignedByte()
                                            val low = buffer.readUnsignedByte()
                                            // Four nibbles index the IDX palette. The high nibble
                                            // of the first byte sets colors[3] and the low nibble
                                            // of the second byte sets colors[0].
                                            colors[3] = SpuState.paletteColor(high shr 4, state.palette)
                                            colors[2] = SpuState.paletteColor(high and 0xf, state.palette)
                                            colors[1] = SpuState.paletteColor(low shr 4, state.palette)
                                            colors[0] = SpuState.paletteColor(low and 0xf, state.palette)
                                            state.hasColors = true
                                            handled = true
                                        }
                                        4 -> if (buffer.bytesLeft() < 2) {
                                            AppLog.warn("VobsubParser", "Incomplete alpha command")
                                        } else if (!state.hasColors) {
                                            AppLog.warn("VobsubParser", "Ignoring alpha command before color command")
                                        } else {
                                            val high = buffer.readUnsignedByte()
                                            val low = buffer.readUnsignedByte()
                                            colors[3] = SpuState.withAlpha(colors[3], high shr 4)
                                            colors[2] = SpuState.withAlpha(colors[2], high and 0xf)
                                            colors[1] = SpuState.withAlpha(colors[1], low shr 4)
                                            colors[0] = SpuState.withAlpha(colors[0], low and 0xf)
                                            handled = true
                                        }
                                        5 -> if (buffer.bytesLeft() < 6) {
                                            AppLog.warn("VobsubParser", "Incomplete area command")
                                        } else {
                                            val b1 = buffer.readUnsignedByte()
                                            val b2 = buffer.readUnsignedByte()
                                            val b3 = buffer.readUnsignedByte()
                                            val b4 = buffer.readUnsignedByte()
                                            val b5 = buffer.readUnsignedByte()
                                            val b6 = buffer.readUnsignedByte()
                                            // Six bytes hold four 12-bit values. For example
                                            // b1=0x10, b2=0x02, b3=0xCF gives left (0x10<<4)|0 =
                                            // 256 and right ((2<<8)|0xCF)+1 = 720; top and bottom
                                            // come from b4..b6 the same way. The +1 makes the end
                                            // coordinates exclusive.
                                            state.area = Rect(
                                                (b1 shl 4) or (b2 shr 4),
                                                (b4 shl 4) or (b5 shr 4),
                                                (((b2 and 0xf) shl 8) or b3) + 1,
                                                (((b5 and 0xf) shl 8) or b6) + 1
                                            )
                                            handled = true
                                        }
                                        6 -> if (buffer.bytesLeft() < 4) {
                                            AppLog.warn("VobsubParser", "Incomplete offsets command")
                                        } else {
                                            // Byte positions of the top-field and bottom-field
                                            // pixel data; -1 marks an offset not yet given.
                                            state.topFieldOffset = buffer.readUnsignedShort()
                                            state.bottomFieldOffset = buffer.readUnsignedShort()
                                            handled = true
                                        }
                                        else -> StringFormat.warn("Unrecognized command: ", command, "VobsubParser")
                                    }
                                }
                                keepGoing = handled
                            }
                            // Reached when the chain ends; otherwise the buffer jumps to the next
                            // sequence, which lies further on in the packet.
                            if (!hasNext) {
                                break
                            }
                            buffer.setPosition(nextSequence)
                        }
                    } else {
                        AppLog.warn("VobsubParser", "Skipping SPU (no plane)")
                    }
                    // A cue needs the header palette and plane, a color command, an area of at
                    // least 2x2 and both field offsets. Otherwise the output list is empty.
                    if (state.palette != null && state.hasPlane && state.hasColors) {
                        val area = state.area
                        if (area != null && state.topFieldOffset != -1 && state.bottomFieldOffset != -1 &&
                            area.width() >= 2 && area.height() >= 2
                        ) {
                            val width = area.width()
                            val pixels = IntArray(area.height() * width)
                            val bits = ParsableBits()
                            // Each field is decoded from its own offset through a fresh bit
                            // reader, with the top flag telling decodeField which field it is
                            // filling in pixels.
                            buffer.setPosition(packetBase + state.topFieldOffset)
                            bits.resetFrom(buffer)
                            state.decodeField(bits, true, area, pixels)
                            buffer.setPosition(packetBase + state.bottomFieldOffset)
                            bits.resetFrom(buffer)
                            state.decodeField(bits, false, area, pixels)
                            val bitmap = Bitmap.createBitmap(pixels, area.width(), area.height(), Bitmap.Config.ARGB_8888)
                            // Placement is expressed as fractions of the IDX plane size. For
                            // example left 256 on a 720-wide plane gives about 0.356.
                            val left = area.left.toFloat() / state.planeWidth
                            val top = area.top.toFloat() / state.planeHeight
                            val widthFraction = area.width().toFloat() / state.planeWidth
                            val heightFraction = area.height().toFloat() / state.planeHeight
                            cue = SubtitleCue(null, null, null, bitmap, top, 0, 0, left, 0, Int.MIN_VALUE,
                                -Float.MAX_VALUE, widthFraction, heightFraction, false, Color.BLACK, Int.MIN_VALUE, 0.0f, 0)
                        } else {
                            cue = null
                        }
                    } else {
                        cue = null
                    }
                } else {
                    cue = null
                }
                // At most one cue is produced per packet; no cue gives the shared empty list.
                val cueList: ImmutableList<SubtitleCue> = if (cue != null) {
                    ImmutableList.of(cue)
                } else {
                    ImmutableList.of()
                }
                output.accept(TimedCues(-9223372036854775807L, 5000000L, cueList))
            }
        }
    }

    fun getModel(type: ModelType, key: String?): Model {
        // The whole lookup-or-create runs under the SyncToken lock, so two callers with the same
        // key get the same model.
        return synchronized(fourth as SyncToken) {
            val store = first as ModelStore
            var model = store.map.get(key) as Model?
            if (type.isInstance(model)) {
                val factory = second as ModelFactory
                if (factory is SavedStateModelFactory) {
                    val registry = factory.registry
                    if (registry != null) {
                        val lifecycle = factory.lifecycle
                        CoreUtils.attachHandle(model, lifecycle, registry)
                    }
                }
            } else {
                // The base extras are copied and given the key, so the extras stored in third are
                // never changed.
                val extras = MutableExtras(third as Extras)
                extras.map.put(ExtrasKeys.MODEL_KEY, key)
                val factory = second as ModelFactory
                // Each step falls back to the next creation method when the factory does not
                // implement the previous one, which shows up as AbstractMethodError.
                model = try {
                    factory.createFromType(type, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        factory.createWithExtras(type.modelClass, extras)
                    } catch (e2: AbstractMethodError) {
                        factory.createSimple(type.modelClass)
                    }
                }
                // The new model replaces any model stored under the key, including one of another
                // type, and the replaced model is cleared.
                val previous = (first as ModelStore).map.put(key, model) as Model?
                previous?.clear()
            }
            model as Model
        }
    }

    fun makeActive(holder: FragmentStateHolder) {
        val fragment = holder.fragment
        val who = fragment.who
        val active = second as HashMap<String?, FragmentStateHolder?>
        // An existing non-null holder wins and the call does nothing. A null entry left by
        // makeInactive is replaced.
        if (active[who] != null) {
            return
        }
        active[fragment.who] = holder
        if (FragmentHost.isLoggable(Log.VERBOSE)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun makeInactive(holder: FragmentStateHolder) {
        val active = second as HashMap<String?, FragmentStateHolder?>
        val fragment = holder.fragment
        // Retained fragments are first dropped from the RetainedFragments object stored in fourth.
        if (fragment.retained) {
            (fourth as RetainedFragments).removeRetained(fragment)
        }
        // Clears the entry only when it still holds this exact holder. The key stays in the map
        // with a null value, which activeFragments reports as a null slot.
        if (active[fragment.who] === holder && active.put(fragment.who, null) != null && FragmentHost.isLoggable(Log.VERBOSE)) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    fun sourcePropertiesFile(source: FilterList): File {
        // Files sit in the sources directory, named after the source; sourceTextFile below differs
        // only in the ".txt" suffix.
        return File(second as File?, StringFormat.concat(StringBuilder(), source.name, ".properties"))
    }

    fun sourceTextFile(source: FilterList): File {
        return File(second as File?, StringFormat.concat(StringBuilder(), source.name, ".txt"))
    }

    /** Reads the compiled file; returns null when it is missing, damaged or its arrays are not strictly increasing. */
    fun readCompiled(): CompiledSet? {
        // Mirrors the layout written by writeCompiled field for field. Any read or parse failure
        // also returns null.
        val file = third as File
        if (file.isFile) {
            try {
                DataInputStream(BufferedInputStream(FileInputStream(file), 65536)).use { stream ->
                    if (stream.readInt() == COMPILED_MAGIC) {
                        val version = stream.readInt()
                        if (version != COMPILED_VERSION) {
                            return null
                        }
                        val stamp = stream.readLong()
                        val primaryCount = stream.readInt()
                        val secondaryCount = stream.readInt()
                        // Counts outside 0..5000000 are rejected before any array is allocated.
                        if (primaryCount >= 0 && secondaryCount >= 0 && primaryCount <= 5000000 && secondaryCount <= 5000000) {
                            val primary = LongArray(primaryCount)
                            val secondary = LongArray(secondaryCount)
                            var checksum = 0L
                            for (i in 0 until primaryCount) {
                                primary[i] = stream.readLong()
                                checksum = checksum * 31L + primary[i]
                            }
                            for (i in 0 until secondaryCount) {
                                secondary[i] = stream.readLong()
                                checksum = checksum * 31L + secondary[i]
                            }
                            // The same rolling checksum as writeCompiled must match the stored
                            // value.
                            if (stream.readLong() != checksum) {
                                return null
                            }
                            // Both arrays must be strictly increasing; a repeated or falling value
                            // anywhere rejects the whole file.
                            var increasing = true
                            for (i in 1 until primaryCount) {
                                if (primary[i] <= primary[i - 1]) {
                                    increasing = false
                                    break
                                }
                            }
                            if (increasing) {
                                for (i in 1 until secondaryCount) {
                                    if (secondary[i] <= secondary[i - 1]) {
                                        increasing = false
                                        break
                                    }
                                }
                                if (increasing) {
                                    return CompiledSet(stamp, primary, secondary)
                                }
                            }
                        }
                    }
                    return null
                }
            } catch (e: IOException) {
                return null
            } catch (e: RuntimeException) {
                return null
            }
        }
        return null
    }

    override fun cueReplacementBehavior(): Int {
        // Returns 2 for every kind.
        return when (kind) {
            8 -> 2
            else -> 2
        }
    }

    /** Reloads once while the completion is still pending, then completes it. */
    suspend fun reloadIfPending() {
        // The first check skips the lock once the completion is done. The second check, under the
        // lock, lets only one caller reload.
        val pending: Completion = second as CompletionImpl
        if (pending.state() !is IncompleteState) {
            return
        }
        val lock = first as AsyncLock
        lock.lock()
        try {
            if (pending.state() is IncompleteState) {
                // If reload throws, the lock is still released and the completion stays pending,
                // so the next call tries again.
                reload()
                pending.complete(Unit)
            }
        } finally {
            lock.unlock(null)
        }
    }

    companion object {
        /** "BLOB" in ASCII. */
        private const val COMPILED_MAGIC = 1112424770
        /**
         * readCompiled rejects files carrying any other version.
         */
        private const val COMPILED_VERSION = 1

        @JvmStatic
        fun readLongProperty(properties: Properties, key: String): Long {
            return try {
                // A missing key reads as "0". Blank or non-numeric values are caught and also give
                // 0.
                properties.getProperty(key, 0L.toString()).trim { it <= ' ' }.toLong()
            } catch (e: NumberFormatException) {
                0L
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parseSource(file: File, primary: LongCollector?, secondary: LongCollector?): BlocklistCounts {
            // Text is read as UTF-8 through a 64 KiB buffer, and the reader is closed once
            // parseFilterList returns or throws.
            BufferedReader(InputStreamReader(FileInputStream(file), StandardCharsets.UTF_8), 65536).use { reader ->
                return BelnetUtils.parseFilterList(reader, primary, secondary)
            }
        }

        @JvmStatic
        fun loadProperties(file: File): Properties {
            // Always returns a Properties object: empty for a missing file, and whatever it holds
            // when loading fails with an IOException or IllegalArgumentException.
            val properties = Properties()
            if (file.isFile) {
                try {
                    FileInputStream(file).use { stream ->
                        properties.load(stream)
                    }
                    return properties
                } catch (e: IOException) {
                    return properties
                } catch (e: IllegalArgumentException) {
                    return properties
                }
            }
            return properties
        }

        /** Drops every entry whose expiry time is not after [now]. */
        @JvmStatic
        fun removeExpired(now: Long, map: HashMap<Any?, Any?>) {
            // Expired keys are gathered first and removed afterwards, so the map is not modified
            // while its entries are iterated. Values must be Long.
            val expired = ArrayList<Any?>()
            for (entry in map.entries) {
                if ((entry.value as Long) <= now) {
                    expired.add(entry.key)
                }
            }
            for (i in expired.indices) {
                map.remove(expired[i])
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun replaceFile(source: File, target: File) {
            // The plain rename is tried first. On failure an existing target is deleted and the
            // rename retried, and either failure is reported as an IOException.
            if (!source.renameTo(target)) {
                if (target.exists() && !target.delete()) {
                    throw IOException("cannot replace $target")
                }
                if (!source.renameTo(target)) {
                    throw IOException("cannot rename $source to $target")
                }
            }
        }
    }
}
