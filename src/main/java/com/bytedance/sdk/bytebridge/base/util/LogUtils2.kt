/*
 * Writes info-level Android log lines only while the host config's enableLog flag is set.
 */
package com.bytedance.sdk.bytebridge.base.util

import android.util.Log
import com.bytedance.sdk.bytebridge.base.BridgeRuntime

object LogUtils2 {

    fun log(className: String, message: String) {
        val enableLog = BridgeRuntime.getHostConfig().enableLog
        if (enableLog) {
            Log.i(className, message)
        }
    }
}
