/*
 * State, coroutines and stores: the state holder, kind 4 reload, kinds 1 and 10 hooks, coroutine
 * start and exception reporting, flow collect, segment search.
 */
package unnamed

import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Checks state publishing, store reload, listener relays, coroutine start and exception reporting,
 * flow collection, segment lookup and task flushing, on small in-memory or temp-file fixtures.
 * value() reads a bridge's current state as a value and version pair. It fails with a cast
 * exception when the state is not a ValueState. Suspending tests run inside runBlocking. The
 * routing test idles the main looper, so the posted listener runs before its check.
 */
@RunWith(RobolectricTestRunner::class)
class StateTest {
    private fun value(s: PlatformBridge) = (s.currentState as ValueState).let { it.value to it.version }

    /**
     * Only the directory is created; the file does not exist until a test writes it, which
     * failedReloadLeavesCompletionPending relies on.
     */
    private fun tempFile(): File = File(Files.createTempDirectory("store").toFile(), "data.txt")

    @Test
    fun updateStatePublishes() {
        val sink = PlatformBridge(19)
        assertSame(InitialState.INSTANCE, sink.currentState)
        sink.updateState(ValueState("a", 1))
        assertEquals("a" to 1, value(sink))
    }

    @Test
    fun reloadIfPendingFiltersAndPublishesOnce() = runBlocking {
        val file = tempFile().apply { writeText("hello") }
        val store = Store(file)
        var calls = 0
        // One filter that counts its calls and uppercases its input. Across two reloads it runs
        // once, so the second reload finds nothing pending.
        val decoder = VobsubDecoder(store, listOf({ s: String -> calls++; s.uppercase() }))
        decoder.reloadIfPending()
        decoder.reloadIfPending()
        assertEquals(1, calls)
        // The filtered text is published with version 1 and written back to the file.
        assertEquals("HELLO" to 1, value(store.sink))
        assertEquals("HELLO", file.readText())
    }

    @Test
    fun routingListenerHandsDeviceToRelay() {
        val track = AudioTrack.Builder().setAudioFormat(AudioFormat.Builder().setSampleRate(44100)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
            .setBufferSizeInBytes(4096).build()
        val relay = EventRelay(5)
        VobsubDecoder(track, relay)
        val device = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()
        ShadowAudioTrack.setRoutedDevice(device)
        // The routing change reaches the listener through the main looper, so idling it delivers
        // the device before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(device), relay.recent())
    }

    @Test
    fun jobCompletionClosesChannelAndHandsBackMessages() {
        val scope = CoroutineScope(Job())
        val events = mutableListOf<Any?>()
        // The two callbacks record the close cause, and each undelivered message paired with that
        // cause.
        val decoder = VobsubDecoder(ScopeHolder(scope.coroutineContext), { events += it }, { m, c -> events += m to c }, null)
        val channel = decoder.third as Channel<Any?>
        channel.trySend("m1")
        val cause = CancellationException("stop")
        // Cancelling the scope's job closes the channel. events gets the cause first, then the
        // pending m1 paired with it, and later sends see a closed channel.
        scope.cancel(cause)
        assertEquals(listOf<Any?>(cause, "m1" to cause), events)
        assertTrue(channel.trySend("late").isClosed)
    }

    /**
     * Keeps the last result, so tests can read it once start returns.
     */
    private class Recorder(override val context: CoroutineContext) : Continuation<Any?> {
        var result: Result<Any?>? = null
        override fun resumeWith(result: Result<Any?>) { this.result = result }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(context: CoroutineContext, ran: MutableList<String>): Recorder {
        val block: suspend (Any?) -> Any? = { ran += "ran"; "done" }
        val done = Recorder(context)
        // A suspend (Any?) -> Any? is also a Function2 that takes the argument and a continuation;
        // done fills both places.
        BelnetUtils.startCoroutineCancellable(block as Function2<Any?, Any?, Any?>, done, done)
        return done
    }

    @Test
    fun startCoroutineCancellableRunsCancelsAndReportsDispatcherFailure() {
        val ran = mutableListOf<String>()
        // With no dispatcher, the block runs at once and the result is set by the time start
        // returns.
        assertEquals("done", start(EmptyCoroutineContext, ran).result!!.getOrThrow())
        // With an already cancelled job, the block never runs (ran keeps one entry) and the
        // recorder gets a CancellationException.
        val cancelled = start(Job().apply { cancel() } + Dispatchers.Unconfined, ran)
        assertTrue(cancelled.result!!.exceptionOrNull() is CancellationException)
        assertEquals(listOf("ran"), ran)
        val broken = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("boom")
        }
        // When dispatch throws, the exception reaches the caller of start, not the recorder.
        val thrown = assertThrows(IllegalStateException::class.java) { start(broken, ran) }
        assertEquals("boom", thrown.message)
    }

    @Test
    fun handleCoroutineExceptionReportsToHandlersAndThread() {
        val seen = mutableListOf<Throwable>()
        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val saved = thread.uncaughtExceptionHandler
        val failing = ExceptionHandler { throw IllegalArgumentException("handler") }
        val recording = ExceptionHandler { seen += it }
        // The throwing handler comes first, and the recording handler still sees the error after
        // it.
        ExceptionHandlers.handlers += listOf(failing, recording)
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> uncaught += e }
        val error = RuntimeException("x")
        try {
            BelnetUtils.handleCoroutineException(Dispatchers.Unconfined, error)
        } finally {
            // Restores the thread handler and the shared handler list, so later tests see neither
            // change.
            thread.uncaughtExceptionHandler = saved
            ExceptionHandlers.handlers -= listOf(failing, recording)
        }
        assertEquals(listOf(error), seen)
        assertEquals(2, uncaught.size)
        // The failing handler's exception comes first, wrapped with cause message "handler" and
        // the original error suppressed. The error itself follows.
        assertEquals("handler", uncaught[0].cause!!.message)
        assertSame(error, uncaught[0].suppressed[0])
        assertSame(error, uncaught[1])
        // The error also gains a suppressed diagnostic that names the context's dispatcher.
        assertTrue(error.suppressed.any { it is ContextDiagnosticException && it.message == "Dispatchers.Unconfined" })
    }

    @Test
    fun collectPassesFlowValues() = runBlocking {
        val got = mutableListOf<Any?>()
        // The flow suspends once, through yield, between its two values.
        val handle = CallbackHandle(0).apply { owner = flow { emit(1); yield(); emit(2) } }
        val collector = object : ValueCollector { override suspend fun emit(value: Any?) { got += value } }
        // collect gets a wrapper around runBlocking's continuation, so whether it suspends or
        // returns at once, both values are gathered before the assert.
        suspendCoroutineUninterceptedOrReturn<Any?> { c ->
            PlatformBridge(handle).collect(collector, object : ResumeHandle {
                override val context = c.context
                override fun resumeWith(result: Result<Any>) = c.resumeWith(result)
            })
        }
        assertEquals(listOf<Any?>(1, 2), got)
    }

    @Test
    fun findSegmentAppendsSkipsRemovedAndStopsAtClosed() {
        val make = { id: Long, prev: ListSegment -> ListSegment(id, prev) }
        val first = ListSegment(0, null)
        // Asking for id 2 from segment 0 creates ids 1 and 2 through make, linked in order.
        val third = BelnetUtils.findSegmentInternal(first, 2, make) as ListSegment
        val second = first.next as ListSegment
        assertEquals(1L to 2L, second.id to third.id)
        second.remove()
        // With segment 1 removed, a search for id 1 returns the next live segment, 2, and relinks
        // first past the removed one.
        assertSame(third, BelnetUtils.findSegmentInternal(first, 1, make))
        assertSame(third, first.next)
        third.next = BelnetUtils.CLOSED
        // Reaching the closed marker ends the search: it is returned instead of new segments for
        // ids beyond it.
        assertSame(BelnetUtils.CLOSED, BelnetUtils.findSegmentInternal(first, 5, make))
    }

    @Test
    fun flushPendingRunsQueuedTasks() {
        val owner = PendingOwner()
        val ran = mutableListOf<Int>()
        // The first task queues a second one. flushPending runs both, so tasks added during the
        // flush are drained too.
        owner.queue.add { ran += 1; owner.queue.add { ran += 2 } }
        PlatformBridge(owner).flushPending()
        assertEquals(listOf(1, 2), ran)
    }

    @Test
    fun olderVersionAndFinalStateAreKept() {
        val sink = PlatformBridge(19)
        sink.updateState(ValueState("v3", 3))
        sink.updateState(ValueState("v2", 2))
        // Version 2 is below the current 3, so that update is ignored.
        assertEquals("v3" to 3, value(sink))
        sink.updateState(ErrorState(Exception(), 9))
        sink.updateState(ValueState("v1", 1))
        // An error state does not raise the bar: version 1 is accepted after an error with version
        // 9.
        assertEquals("v1" to 1, value(sink))
        val closed = FinalState(Exception("closed"))
        sink.updateState(closed)
        sink.updateState(ValueState("v5", 5))
        // Once a FinalState is set, later updates leave it in place, even with a higher version.
        assertSame(closed, sink.currentState)
    }

    @Test
    fun failedReloadLeavesCompletionPending() = runBlocking {
        val file = tempFile()
        val decoder = VobsubDecoder(Store(file), emptyList<Any>())
        val sink = (decoder.third as Store).sink
        // The inner runBlocking gives assertThrows a plain blocking call. The missing file throws
        // and nothing is published.
        assertThrows(FileNotFoundException::class.java) { runBlocking { decoder.reloadIfPending() } }
        assertSame(InitialState.INSTANCE, sink.currentState)
        file.writeText("ok")
        decoder.reloadIfPending()
        // Once the file exists, the next reload runs and publishes "ok" with version 0. So the
        // failed attempt left the reload pending.
        assertEquals("ok" to 0, value(sink))
    }
}
