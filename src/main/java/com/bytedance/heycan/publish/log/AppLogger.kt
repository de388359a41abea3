/*
 * Forwards each log, warning and error call unchanged to PublishConfig.logger. The delegate is
 * read once, when AppLogger is first initialized, so a logger assigned later is not used.
 */
package com.bytedance.heycan.publish.log

import com.bytedance.heycan.publish.api.Logger2
import com.bytedance.heycan.publish.api.PublishConfig

object AppLogger : Logger2 {
    private val delegate = PublishConfig.logger
    override fun log(tag: String, msg: String) {
        delegate.log(tag, msg)
    }

    override fun logError(tag: String, msg: String, throwable: Throwable?) {
        delegate.logError(tag, msg, throwable)
    }

    override fun logWarning(tag: String, msg: String) {
        delegate.logWarning(tag, msg)
    }
}
