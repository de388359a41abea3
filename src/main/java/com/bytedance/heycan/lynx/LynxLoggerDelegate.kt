/*
 * Singleton LynxLogger that forwards every call unchanged to LynxConfig.logger, so it can be
 * passed wherever a LynxLogger object is expected.
 */
package com.bytedance.heycan.lynx

import com.bytedance.heycan.lynx.api.LynxLogger
import com.bytedance.heycan.lynx.bridge.LynxConfig

object LynxLoggerDelegate : LynxLogger {

    /**
     * Read once when the object initialises, so LynxConfig.logger must be set before first use.
     */
    private val delegate: LynxLogger = LynxConfig.logger

    override fun debug(tag: String, msg: String) {
        delegate.debug(tag, msg)
    }

    override fun debug(tag: String, msg: String, throwable: Throwable?) {
        delegate.debug(tag, msg, throwable)
    }

    override fun info(tag: String, msg: String) {
        delegate.info(tag, msg)
    }

    override fun warn(tag: String, msg: String, throwable: Throwable?) {
        delegate.warn(tag, msg, throwable)
    }

    override fun warn(tag: String, msg: String) {
        delegate.warn(tag, msg)
    }
}
