/*
 * Debug-logs with the sender's simple class name as tag, if Ruler.logger exists.
 */
package com.bytedance.rule.strategy.utils

import com.bytedance.rule.Ruler

object RuleLogger {
    fun log(from: Any, message: String) {
        Ruler.logger?.debug(from.javaClass.simpleName, message)
    }
}
