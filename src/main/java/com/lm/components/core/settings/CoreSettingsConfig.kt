/*
 * Bundles the settings component's setup: a required URL provider, a network client that defaults
 * to SettingsNetwork, and two flags that are off by default.
 */
package com.lm.components.core.settings

import com.lm.components.settings.callback.NetworkClient
import com.lm.components.settings.callback.UrlProvider

data class CoreSettingsConfig(
    // 管控回调
    val settingsCallback: UrlProvider,
    // 网络请求
    val settingsNetwork: NetworkClient = SettingsNetwork(),
    // 是否立即请求管控.
    val immediatelyRequest: Boolean = false,
    // 回调是否在主线程
    val callbackOnMainThread: Boolean = false,
)
