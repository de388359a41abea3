/*
 * Holds the position, rotation, scale, start time and visibility shared by timeline clips.
 * Subclasses extend the JSON with a type tag and their own fields.
 */
package com.bytedance.dreamworks.timeline

import org.json.JSONException
import org.json.JSONObject

abstract class BaseClip : Clip {
    var x: Float = 0f
    var y: Float = 0f
    var rotation: Float = 0f
    var scaleX: Float = 1f
    var scaleY: Float = 1f
    var startTimeMs: Int = 0
    var visible: Boolean = true

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("x", x)
            put("y", y)
            put("scaleX", scaleX)
            put("scaleY", scaleY)
            put("rotation", rotation)
            // startTimeMs is stored under the key "duration", and fromJson reads that same key, so
            // the two must change together.
            put("duration", startTimeMs)
            put("visible", visible)
        }
    }

    /**
     * A missing key gives NaN for the float fields, 0 for startTimeMs and false for visible, not
     * the property defaults.
     */
    open fun fromJson(json: JSONObject) {
        x = json.optDouble("x").toFloat()
        y = json.optDouble("y").toFloat()
        rotation = json.optDouble("rotation").toFloat()
        scaleX = json.optDouble("scaleX").toFloat()
        scaleY = json.optDouble("scaleY").toFloat()
        startTimeMs = json.optInt("duration")
        visible = json.optBoolean("visible")
    }

}
