package com.bytedance.heycan.editor.effect

import com.google.gson.Gson

class GsonJsonConverter : com.ss.ugc.effectplatform.a.a.a_2 {

  /**
   * One Gson instance serves every call; Gson is thread-safe.
   */
  private val gson = Gson()

  override fun <T : Any?> a(json: String, cls: Class<T>): T {
    return gson.fromJson(json, cls)
  }

  override fun <T : Any?> a(obj: T): String {
    return gson.toJson(obj)
  }
}
