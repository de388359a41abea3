/*
 * Routes network log calls into Logger2. Info, warn and debug all go out at debug level, and only
 * error keeps its throwable, through warnThrowable.
 */
package com.lm.components.core.network

import com.lm.components.log.Logger2
import com.lm.components.network.LogDelegate

class NetworkLogger: LogDelegate {
    override fun info(tag: String, msg: String) =
        Logger2.debug(tag, msg)

    override fun error(tag: String, msg: String, tr: Throwable) =
        Logger2.warnThrowable(tag, msg, tr)

    override fun warn(tag: String, msg: String) =
        Logger2.debug(tag, msg)

    override fun debug(tag: String, msg: String) =
        Logger2.debug(tag, msg)
}
