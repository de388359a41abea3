/*
 * Adapts the frames module's Logger2 interface onto AppLogger as a singleton whose four overloads
 * each forward the tag, the message and, where given, the throwable to one AppLogger call.
 */
package com.bytedance.heycan.init.biz.frames

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.logging.Logger2

object DelegateLogger : Logger2 {
    override fun debug(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        AppLogger.logError(tag, msg)
    }

    override fun debug(tag: String, msg: String, e: Throwable?) {
        AppLogger.logDebug(tag, msg, e)
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
        AppLogger.logError(tag, msg, e)
    }
}
