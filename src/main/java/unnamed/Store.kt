/*
 * A store of text kept in a file. load reads it as a ValueState at the store's version; the runner
 * runs a FilteredLoadTask with the store's lock held, and each write bumps the version. sink is the
 * versioned state holder into which VobsubDecoder kind 4 publishes what it loaded.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class Store(private val file: File) {
    @JvmField
    val sink = PlatformBridge(19)

    private val lock = Mutex()

    /** Number of writes made through this store; guarded by lock. */
    private var version = 0

    fun runner(): Runner = Runner()

    /** Reads the file; lockHeld tells that the caller already holds the store's lock. */
    suspend fun load(lockHeld: Boolean): DataState =
        if (lockHeld) read() else lock.withLock { read() }

    private fun read(): DataState = ValueState(file.readText(), version)

    /** Writes new text; the caller holds the lock. Gives the state at the new version. */
    internal fun write(text: String): DataState {
        file.writeText(text)
        version++
        return ValueState(text, version)
    }

    inner class Runner {
        suspend fun run(task: FilteredLoadTask): DataState = lock.withLock { task.run() }
    }
}
