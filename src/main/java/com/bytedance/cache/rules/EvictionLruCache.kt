/*
 * Extends Android's LruCache so a listener is told when an entry is dropped to stay within
 * maxSize, while clearAll empties the cache without telling it.
 */
package com.bytedance.cache.rules

import android.util.LruCache

class EvictionLruCache<K, V>(maxSize: Int) : LruCache<K, V>(maxSize) {
    private var listener: EvictionListener<K, V>? = null
    private var suppressCallbacks = false

    fun setListener(lruCacheListener: EvictionListener<K, V>) {
        listener = lruCacheListener
    }

    // Only size-based evictions are reported, not replacements or clearAll()
    override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
        super.entryRemoved(evicted, key, oldValue, newValue)
        if (newValue == null && evicted && !suppressCallbacks) {
            listener?.onEntryEvicted(key, oldValue)
        }
    }

    fun clearAll() {
        // evictAll reports each entry as evicted, so without this flag clearing would call the
        // listener.
        suppressCallbacks = true
        evictAll()
        suppressCallbacks = false
    }

    interface EvictionListener<K, V> {
        fun onEntryEvicted(key: K, value: V)
    }
}
