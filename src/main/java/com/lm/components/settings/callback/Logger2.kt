/*
 * Logging callback that the settings code sends info and error messages to.
 */
package com.lm.components.settings.callback

interface Logger2 {
    fun logInfo(tag: String, msg: String)
    fun isEnabled(): Boolean
    fun logError(tag: String, msg: String)
}
