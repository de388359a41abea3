/*
 * Forwards log calls to Logger2 and prefixes each tag with "Heycan-", so tag "Account" is logged
 * as "Heycan-Account". The overloads that take a Throwable use a throwable-aware call when the
 * error is non-null and otherwise log the plain message.
 */
package com.bytedance.heycan.delegate

import com.lm.components.log.Logger2
import com.ss.android.agilelogger.ALog

object AppLogger {
    fun logInfo(tag: String, msg: String) {
        Logger2.info("Heycan-$tag", msg)
    }

    fun logInfo(tag: String, msg: String, error: Throwable? = null) {
        error?.let {
            Logger2.warnThrowable("Heycan-$tag", msg, it)
        } ?: run {
            Logger2.info("Heycan-$tag", msg)
        }
    }

    fun logDebug(tag: String, msg: String) {
        Logger2.debug("Heycan-$tag", msg)
    }

    fun logDebug(tag: String, msg: String, error: Throwable? = null) {
        error?.let {
            Logger2.errorThrowable("Heycan-$tag", msg, it)
        } ?: run {
            Logger2.debug("Heycan-$tag", msg)
        }
    }

    fun logWarning(tag: String, msg: String) {
        Logger2.warn("Heycan-$tag", msg)
    }

    fun logWarning(tag: String, msg: String, error: Throwable?) {
        error?.let {
            Logger2.warnThrowable("Heycan-$tag", msg, it)
        } ?: logWarning(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Logger2.error("Heycan-$tag", msg)
    }

    fun logError(tag: String, msg: String, error: Throwable?) {
        error?.let {
            Logger2.errorThrowable("Heycan-$tag", msg, it)
        } ?: logError(tag, msg)
    }

    fun flush() {
        Logger2.flush()
    }

    fun getLogDirectory(): String? {
        // Null when ALog has no config.
        return ALog.sConfig?.logDir
    }
}
