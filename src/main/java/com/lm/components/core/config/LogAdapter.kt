/*
 * Adapts the report component's Logger2 interface by forwarding each call to the log component's
 * Logger2, keeping tag and message unchanged.
 */
package com.lm.components.core.config

import com.lm.components.report.Logger2

/**
 * 日志收集
 */
class LogAdapter : Logger2 {
    override fun debug(tag: String, msg: String) {
        com.lm.components.log.Logger2.verbose(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        com.lm.components.log.Logger2.debug(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        com.lm.components.log.Logger2.debug(tag, msg)
    }

    override fun debug(tag: String, msg: String, e: Throwable?) {
        com.lm.components.log.Logger2.warnFormat(tag, msg)
    }

    /**
     * Passes the throwable to errorFormat along with the tag and message.
     */
    override fun info(tag: String, msg: String, e: Throwable?) {
        com.lm.components.log.Logger2.errorFormat(tag, msg, e)
    }
}
