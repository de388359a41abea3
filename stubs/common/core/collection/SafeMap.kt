// Stands in for the effect SDK's cross-platform map: a thread-safe hash map.
package common.core.collection

import java.util.concurrent.ConcurrentHashMap

class SafeMap<K : Any, V : Any> {
    private val map = ConcurrentHashMap<K, V>()

    operator fun get(key: K): V? = map[key]

    fun put(key: K, value: V) {
        map[key] = value
    }

    fun remove(key: K): V? = map.remove(key)
}
