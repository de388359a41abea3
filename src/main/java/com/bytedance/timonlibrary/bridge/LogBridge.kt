/*
 * Adapts the rule engine's Logger interface onto TimonLogger, so engine messages get the same
 * "Timon-" tag prefix and sink as library logs.
 */
package com.bytedance.timonlibrary.bridge

import com.bytedance.rule.service.Logger
import com.bytedance.timonlibrary.core.TimonLogger

object LogBridge : Logger {
    override fun info(tag: String, message: String) {
        TimonLogger.info(tag, message)
    }

    override fun debug(tag: String, message: String) {
        TimonLogger.debug(tag, message)
    }

    override fun verbose(tag: String, message: String) {
        TimonLogger.verbose(tag, message)
    }

    /**
     * Warnings and errors always go to the throwable variants, even when ex is null.
     */
    override fun error(tag: String, message: String, ex: Throwable?) {
        TimonLogger.errorWithThrowable(tag, message, ex)
    }

    override fun warn(tag: String, message: String, ex: Throwable?) {
        TimonLogger.warnWithThrowable(tag, message, ex)
    }
}
