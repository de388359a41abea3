package com.lm.components.push.api

import com.lm.components.push.config.PushKeyConfig
import com.lm.components.push.config.PushSettings

/**
 * Components
 */
interface ComponentProvider {
    fun getSettings(): PushSettings
    fun getClient(): PushKeyConfig
    fun getThreadManager(): PushThreadPool
    fun getLogger(): Logger2
    fun getEventTracker(): EventTracker
    /**
     * Method names differ from their return types; callers get the types shown.
     */
    fun getTaskExecutor(): PushMonitor
    fun getPushStore(): PushReceiveHandler?
}
