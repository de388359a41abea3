/*
 * Sits at the top of the timeline JSON tree and holds the canvas ratio, a begin/end range, ordered
 * tracks and extra parameters. It serialises itself by delegating to each Track2, which in turn
 * delegates to its clips.
 */
package com.bytedance.dreamworks.timeline

import org.json.JSONArray
import org.json.JSONObject

class Timeline : JsonSerializable {

    var ratio: Float = 1f // 画布的宽高比

    var begin: Int = 0 // 时间轴起点

    var end: Int = 0 // 时间轴终点

    val tracks = ArrayList<Track2>()

    var extParams = JSONObject()

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            // JSONObject.put rejects NaN, so a NaN ratio is written as 0 to keep toJson from
            // throwing.
            put("ratio", if (ratio.isNaN()) 0f else ratio)
            put("begin", begin)
            put("end", end)
            put("tracks", JSONArray().apply {
                tracks.forEach {
                    put(it.toJson())
                }
            })
            put("extParams", extParams)
        }
    }

    fun fromJson(json: JSONObject) {
        // A missing ratio defaults to 1.0, while a missing begin or end becomes 0.
        ratio = json.optDouble("ratio", 1.0).toFloat()
        begin = json.optInt("begin")
        end = json.optInt("end")
        json.optJSONArray("tracks")?.also { tracks ->
            for (i in 0 until tracks.length()) {
                // Tracks are rebuilt in array order and appended to whatever the list already
                // holds.
                this.tracks.add(Track2().apply { fromJson(tracks.optJSONObject(i)) })
            }
            extParams = json.optJSONObject("extParams") ?: JSONObject()
        }
    }
}
