package com.bytedance.expr.logger

import android.util.Log
import com.bytedance.expr.ExprEngine
import org.json.JSONObject

/**
 * Logs and events of the engine, handed to ExprEngine.monitor; with no monitor they are dropped.
 */
object ExprLogger {
    fun log(tag: String, msg: String, throwable: Throwable? = null) {
        ExprEngine.monitor?.log(tag, msg, throwable, if (throwable == null) Log.DEBUG else Log.ERROR)
    }

    fun log(tag: String, msg: () -> String) {
        ExprEngine.monitor?.let { it.log(tag, msg(), null, Log.DEBUG) }
    }

    fun event(name: String, category: JSONObject, metric: JSONObject, extra: JSONObject) {
        ExprEngine.monitor?.event(name, category, metric, extra)
    }
}
