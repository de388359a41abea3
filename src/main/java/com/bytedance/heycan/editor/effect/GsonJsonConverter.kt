/*
 * Lets the effect SDK parse and write JSON through Gson, reusing one Gson instance for every call
 * on a converter.
 */
package com.bytedance.heycan.editor.effect

import com.google.gson.Gson

class GsonJsonConverter : com.ss.ugc.effectplatform.bridge.json.IJsonConverter {

  private val gson = Gson()

  override fun <T> convertJsonToObj(json: String, cls: Class<T>): T {
    return gson.fromJson(json, cls)
  }

  override fun <T> convertObjToJson(obj: T): String {
    return gson.toJson(obj)
  }
}
