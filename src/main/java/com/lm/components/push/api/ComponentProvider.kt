/*
 * Single access point through which the push component obtains its settings, key config, thread
 * pool, logger, event tracker, monitor and optional receive handler.
 */
package com.lm.components.push.api

import com.lm.components.push.config.PushKeyConfig
import com.lm.components.push.config.PushSettings

/**
 * Components
 */
interface ComponentProvider {
    fun getSettings(): PushSettings
    fun getKeyConfig(): PushKeyConfig
    fun getThreadManager(): PushThreadPool
    fun getLogger(): Logger2
    fun getEventTracker(): EventTracker
    fun getMonitor(): PushMonitor
    fun getReceiveHandler(): PushReceiveHandler?
}
