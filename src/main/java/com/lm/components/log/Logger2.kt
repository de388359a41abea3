/*
 * Static logging front end over ALog, with one call per level, each gated by isLogEnabled, which
 * returns true. The format variants build the message only after that check passes. flush and
 * getLogFiles pass straight to ALog, giving the flush-then-list pair a LogFileFetcher needs.
 */
package com.lm.components.log

import android.util.Log
import com.ss.android.agilelogger.ALog

object Logger2 {


    /**
     * Private with no setter, so it stays Log.INFO; verbose and debug compare against it to pick
     * which ALog method they call.
     */
    private var logLevel = Log.INFO


    @JvmStatic
    fun verbose(tag: String, msg: String) {
        if (logLevel <= Log.VERBOSE) {
            if (isLogEnabled()) {
                ALog.i(tag, msg)
            }
        } else {
            ALog.v(tag, msg)
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (logLevel <= Log.DEBUG) {
            if (isLogEnabled()) {
                ALog.i(tag, msg)
            }
        } else {
            ALog.d(tag, msg)
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        if (isLogEnabled()) {
            ALog.i(tag, msg)
        }
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (isLogEnabled()) {
            ALog.w(tag, msg)
        }

    }

    @JvmStatic
    fun warnThrowable(tag: String, msg: String, tr: Throwable) {
        if (isLogEnabled()) {
            ALog.w(tag, msg, tr)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (isLogEnabled()) {
            ALog.e(tag, msg)
        }
    }

    @JvmStatic
    fun errorThrowable(tag: String, msg: String, tr: Throwable) {
        if (isLogEnabled()) {
            ALog.e(tag, msg, tr)
        }
    }

    @Deprecated("请不要在日志方法中传入 format 参数，因为对于 Release 版本，会产生不必要的耗时")
    @JvmStatic
    fun warnFormat(tag: String, format: String?, vararg args: Any?) {
        if (isLogEnabled()) {
            // A null format becomes an empty string, and String.format ignores arguments that have
            // no placeholder to fill.
            ALog.w(tag, String.format(format ?: "", *args))
        }
    }

    @Deprecated("请不要在日志方法中传入 format 参数，因为对于 Release 版本，会产生不必要的耗时")
    @JvmStatic
    fun errorFormat(tag: String, format: String?, vararg args: Any?) {
        if (isLogEnabled()) {
            ALog.e(tag, String.format(format ?: "", *args))
        }
    }

    @JvmStatic
    fun flush() {
        ALog.flush()
    }

    fun getLogFiles(startTime: Long, endTime: Long): List<String>  {
         return  ALog.getALogFiles(startTime, endTime)
    }

    // 日志输出开关，当前始终开启
    private fun isLogEnabled(): Boolean {
        return true
    }
}
