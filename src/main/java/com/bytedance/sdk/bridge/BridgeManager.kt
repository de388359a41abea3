/*
 * Holds the bridge configuration for the process, taken from a BridgeService found through
 * ServiceManager, or built from fixed defaults when there is no service or it returns no config.
 */
package com.bytedance.sdk.bridge

import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.api.BridgeService

/**
 * 桥梁管理
 */
object BridgeManager {
    private val debugMode = false
    private var bridgeType: String = "nativeapp"
    private var enabled = true
    private var bridgeService: BridgeService? = ServiceManager.getService(
        BridgeService::class.java
    )

    /**
     * The defaults are interception off, app id nativeapp and auth on; other code can read this
     * value but cannot replace it.
     */
    var config: BridgeConfig = bridgeService?.initBridgeConfig()
        ?: BridgeConfig.Builder()
            .setInterceptEnabled(debugMode)
            .setAppId(bridgeType)
            .setAuthEnabled(enabled) // 安全校验
            .setDebugEnabled(false) // 详细报错
            .setCacheEnabled(false) // 缓存
            .build()
        private set
}
