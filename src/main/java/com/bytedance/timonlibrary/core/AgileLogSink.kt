/*
 * LogSink that writes every level straight to ALog, mapping debug, verbose, info, warn and error
 * to d, v, i, w and e. TimonLogger creates it lazily as its sink.
 */
package com.bytedance.timonlibrary.core

import com.ss.android.agilelogger.ALog

class AgileLogSink : LogSink {
    override fun debug(tag: String, message: String) {
        ALog.d(tag, message)
    }

    override fun verbose(tag: String, message: String) {
        ALog.v(tag, message)
    }

    override fun info(tag: String, message: String) {
        ALog.i(tag, message)
    }

    override fun warn(tag: String, message: String) {
        ALog.w(tag, message)
    }

    override fun error(tag: String, message: String) {
        ALog.e(tag, message)
    }

    /**
     * The throwable variants pass ex through to ALog unchanged, including when it is null.
     */
    override fun warnWithThrowable(tag: String, message: String, ex: Throwable?) {
        ALog.w(tag, message, ex)
    }

    override fun errorWithThrowable(tag: String, message: String, ex: Throwable?) {
        ALog.e(tag, message, ex)
    }
}
