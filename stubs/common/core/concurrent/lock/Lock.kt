// Stands in for the effect SDK's cross-platform lock: a reentrant lock.
package common.core.concurrent.lock

import java.util.concurrent.locks.ReentrantLock

class Lock {
    @PublishedApi
    internal val lock = ReentrantLock()

    inline fun <T> withLock(block: () -> T): T {
        lock.lock()
        try {
            return block()
        } finally {
            lock.unlock()
        }
    }
}
