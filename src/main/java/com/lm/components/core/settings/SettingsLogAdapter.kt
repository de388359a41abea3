/*
 * Bridges the settings component's logger to the log component: isEnabled returns the flag given
 * at construction, info goes to debug level and errors go to error level.
 */
package com.lm.components.core.settings

import com.lm.components.settings.callback.Logger2

/**
 * 管控日志收集
 */
class SettingsLogAdapter(private var debugEnabled: Boolean) : Logger2 {
    override fun isEnabled(): Boolean {
        return debugEnabled
    }

    override fun logInfo(tag: String, msg: String) {
        com.lm.components.log.Logger2.debug(tag, msg)
    }

    override fun logError(tag: String, msg: String) {
        com.lm.components.log.Logger2.error(tag, msg)
    }
}
