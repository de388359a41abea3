/*
 * Forwards messages to Android's log: log at info level, d at debug.
 */
package com.bytedance.helios.sdk.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
