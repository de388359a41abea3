/*
 * Contract for types that turn themselves into a JSONObject, which may be null or throw
 * JSONException.
 */
package com.bytedance.heycan.editor.export

import org.json.JSONException
import org.json.JSONObject

interface JsonExportable {
    @Throws(JSONException::class)
    fun toJson(): JSONObject?
}
