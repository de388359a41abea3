/*
 * Adapts the push SDK's logger interface onto the app's Logger2 with one call each; verbose is
 * folded into debug, and error passes its throwable to errorThrowable.
 */
package com.lm.components.core.push

import com.lm.components.log.Logger2
import com.lm.components.push.api.Logger2 as PushLogger

class PushLogAdapter : PushLogger {
    override fun verbose(tag: String, message: String) {
        Logger2.debug(tag, message)
    }

    override fun info(tag: String, message: String) {
        Logger2.info(tag, message)
    }

    override fun debug(tag: String, message: String) {
        Logger2.debug(tag, message)
    }

    override fun warn(tag: String, message: String) {
        Logger2.warn(tag, message)
    }

    override fun error(tag: String, message: String, throwable: Throwable) {
        Logger2.errorThrowable(tag, message, throwable)
    }
}
