// Stands in for the Helios privacy SDK's worker handler: one background thread for checks that
// must not run inside a hooked call.
package com.bytedance.helios.common.utils

import android.os.Handler
import android.os.HandlerThread

object HeliosThreadUtils {
    private val worker: Handler by lazy {
        Handler(HandlerThread("helios.worker").apply { isDaemon = true; start() }.looper)
    }

    @JvmStatic
    fun getHandler(): Handler = worker
}
