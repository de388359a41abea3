/*
 * Caches parsed command lists in an Android LruCache keyed by the trimmed expression, so texts
 * that differ only in outer whitespace share an entry. A size of zero or less removes the cache
 * entirely.
 */
package com.bytedance.expr.cache

import android.os.Build
import android.util.LruCache
import com.bytedance.expr.ExprEngine
import com.bytedance.expr.command.ExprCommand

internal class ExprCache(cacheSize: Int) {
    var lruCache: LruCache<String, List<ExprCommand>>? = null
    init {
        if (cacheSize > 0) {
            lruCache = LruCache(cacheSize)
        }
    }

    fun resize(cacheSize: Int) {
        if (cacheSize <= 0) {
            lruCache = null
        } else if (lruCache == null) {
            lruCache = LruCache(cacheSize)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lruCache!!.resize(cacheSize)
        }
    }

    fun put(expr:String, commands: List<ExprCommand>) {
        ExprEngine.monitor?.runSync {
            lruCache?.put(expr.trim(), commands)
        }
    }

    fun get(expr:String):List<ExprCommand>? = lruCache?.get(expr.trim())
}
