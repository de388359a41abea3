/*
 * Routes Logger2 calls to AppLogger. Plain log and logWarning both write at warning level, and
 * logError forwards the throwable, which may be null.
 */
package com.bytedance.heycan.init.biz.publish

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.publish.api.Logger2

class PublishLogger: Logger2 {

    override fun log(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun logWarning(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun logError(tag: String, msg: String, e: Throwable?) {
        AppLogger.logError(tag, msg, e)
    }
}
