/*
 * Caches GIF durations by path. The first lookup of a path calls Dreamworks.gifDuration and stores
 * the result, later lookups reuse it, and entries are never removed.
 */
package com.bytedance.dreamworks.cache

import com.bytedance.dreamworks.api.Dreamworks

object DurationCache{

    private val durationMap = HashMap<String, Long>()

    fun getDuration(path: String): Long{
        var duration = durationMap[path]
        if(duration == null){
            duration = Dreamworks.gifDuration(path)
            durationMap[path] = duration
        }
        return duration
    }

}
