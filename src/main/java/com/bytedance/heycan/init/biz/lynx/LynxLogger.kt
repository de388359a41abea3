/*
 * Adapts the Lynx logging interface onto AppLogger: debug calls go to logInfo, warn calls go to
 * logWarning, and the throwable overloads forward the throwable unchanged.
 */
package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.lynx.api.LynxLogger as LynxLogDelegate

/**
 * lynx 日志组件实现
 */
class LynxLogger : LynxLogDelegate {

    override fun debug(tag: String, msg: String) {
        AppLogger.logInfo(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    /**
     * A null throwable is passed through as is.
     */
    override fun debug(tag: String, msg: String, throwable: Throwable?) {
        AppLogger.logInfo(tag, msg, throwable)
    }

    override fun warn(tag: String, msg: String, throwable: Throwable?) {
        AppLogger.logWarning(tag, msg, throwable)
    }
}
