package com.bytedance.sdk.bridge.js.auth

import com.bytedance.sdk.bridge.BridgeAuthenticator
import com.bytedance.sdk.bridge.BridgeMethodInfo

/**
 * Makes the bridge's authenticator of page urls from a privilege filter.
 */
class JSBridgeAuthenticator private constructor() {

    fun authenticate(filter: PrivilegeAuthFilter): BridgeAuthenticator<String> =
        BridgeAuthenticator { url, method: BridgeMethodInfo -> filter.allows(url, method) }

    companion object {
        private val instance = JSBridgeAuthenticator()

        @JvmStatic
        fun inst() = instance
    }
}
