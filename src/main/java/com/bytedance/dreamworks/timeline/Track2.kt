/*
 * Ordered list of clips. It serialises each clip in turn and rebuilds clips from JSON by
 * dispatching on each entry's "type" tag.
 */
package com.bytedance.dreamworks.timeline

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Track2 : JsonSerializable {
    val clips = ArrayList<Clip>()

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("clips", JSONArray().apply {
                clips.forEach {
                    put(it.toJson())
                }
            })
        }
    }

    fun fromJson(json: JSONObject) {
        // Without a clips array nothing is added. The local name shadows the field, which is why
        // the list below is reached as this.clips.
        val clips = json.optJSONArray("clips") ?: return
        for (i in 0 until clips.length()) {
            // "image", "video", "gif" and "text_template" map to their clip classes, and any other
            // tag yields null and is skipped. For example, [{type:"image"},{type:"audio"}] adds
            // one ImageClip2.
            clips.optJSONObject(i).let { clipJSON ->
                when (clipJSON.optString("type") ?: return@let null) {
                    "image" -> {
                        ImageClip2().apply { fromJson(clipJSON) }
                    }

                    "video" -> {
                        VideoClip2().apply { fromJson(clipJSON) }
                    }

                    "gif" -> {
                        GifClip2().apply { fromJson(clipJSON) }
                    }

                    "text_template" -> {
                        TextTemplateClip2().apply { fromJson(clipJSON) }
                    }

                    else -> null
                }
            }?.let {
                // Only recognised clips reach this point, and they keep their order from the
                // array.
                this.clips.add(it)
            }
        }
    }

}
