/*
 * Host hooks the engine uses for logging, event reporting, and running work asynchronously or
 * synchronously.
 */
package com.bytedance.expr

import org.json.JSONException
import org.json.JSONObject

interface ExprMonitor {
    fun log(tag:String, msg:String?, throwable: Throwable?, level: Int)

    @Throws(JSONException::class)
    fun event(name:String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)

    fun runAsync(block:()->Unit)
    fun runSync(block:()->Unit)

}
