/*
 * Coroutine lock: kotlinx's Mutex (lock suspends until free; unlock(owner)).
 */
package unnamed

import kotlinx.coroutines.sync.Mutex

class AsyncLock : Mutex by Mutex()
