/*
 * Pairs the network callback with the URL settings for network setup.
 */
package com.lm.components.core.network

import com.lm.components.network.NetworkCallback
import com.lm.components.network.settings.UrlConfig

data class CoreNetWorkConfig(
    val netWorkCallback: NetworkCallback,
    val netWorkUrlConfig: UrlConfig
)
