// Stands in for the Helios privacy SDK's report handler: one background thread the detectors post
// their reports to.
package com.bytedance.helios.common.utils

import android.os.Handler
import android.os.HandlerThread

object HandlerUtils {
    private val worker: Handler by lazy {
        Handler(HandlerThread("helios.report").apply { isDaemon = true; start() }.looper)
    }

    @JvmStatic
    fun getHandler(): Handler = worker
}
