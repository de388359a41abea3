package com.bytedance.heycan.delegate

import com.lm.components.log.c_2
import com.ss.android.agilelogger.ALog

object AppLogger {
    fun logInfo(tag: String, msg: String) {
        // Every tag is prefixed, so "HeycanAccount" logs as "Heycan-HeycanAccount".
        c_2.a("Heycan-$tag", msg)
    }

    /**
     * A two-argument call resolves to the overload above, not to this one with its default.
     */
    fun logInfo(tag: String, msg: String, error: Throwable? = null) {
        error?.let {
            c_2.a("Heycan-$tag", msg, it)
        } ?: run {
            c_2.d("Heycan-$tag", msg)
        }
    }

    fun logDebug(tag: String, msg: String) {
        c_2.b("Heycan-$tag", msg)
    }

    fun logDebug(tag: String, msg: String, error: Throwable? = null) {
        error?.let {
            c_2.b("Heycan-$tag", msg, it)
        } ?: run {
            c_2.e("Heycan-$tag", msg)
        }
    }

    fun logWarning(tag: String, msg: String) {
        c_2.c("Heycan-$tag", msg)
    }

    fun flush() {
        c_2.a()
    }

    fun getLogDirectory(): String? {
        // Null when ALog has no config.
        return ALog.sConfig?.f
    }
}
