/*
 * Video clip that adds its file path and the "video" type tag to the base clip JSON, and Track2
 * uses that tag to rebuild it.
 */
package com.bytedance.dreamworks.timeline

import org.json.JSONException
import org.json.JSONObject

class VideoClip2 : BaseClip() {

    var path: String = ""

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            put("type", "video")
            put("path", path)
        }
    }

    override fun fromJson(json: JSONObject) {
        super.fromJson(json)
        path = json.optString("path")
    }
}
