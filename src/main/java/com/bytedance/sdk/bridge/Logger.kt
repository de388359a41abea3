/*
 * Forwards to android.util.Log; error logs an empty string for a null message.
 */
package com.bytedance.sdk.bridge

import android.util.Log

/**
 * The bridge's log.
 */
object Logger {
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun error(tag: String, msg: String?) {
        Log.e(tag, msg ?: "")
    }
}
