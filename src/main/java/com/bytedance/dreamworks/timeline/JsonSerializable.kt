/*
 * Anything that can write itself out as a JSONObject.
 */
package com.bytedance.dreamworks.timeline

import org.json.JSONException
import org.json.JSONObject

interface JsonSerializable {
    @Throws(JSONException::class)
    fun toJson(): JSONObject
}
