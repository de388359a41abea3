// Stands in for the Helios privacy SDK's handler of uncaught errors on its threads: it logs them,
// so the thread's error does not reach the app's handler.
package com.bytedance.helios.api.exception

import android.util.Log

class ThreadExceptionHandler private constructor() : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e("Helios", "uncaught on ${t.name}", e)
    }

    companion object {
        @JvmStatic
        val instance = ThreadExceptionHandler()
    }
}
