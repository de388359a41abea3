package com.bytedance.sdk.bridge.js.auth

import com.bytedance.sdk.bridge.BridgeAuthenticator
import com.bytedance.sdk.bridge.BridgeMethodInfo

/**
 * Runs before every JS call: a method that is not public makes sure the auth package has been
 * asked for; it refuses nothing itself.
 */
object AuthInterceptor : BridgeAuthenticator<String> {
    override fun auth(source: String?, method: BridgeMethodInfo): Boolean {
        if (method.privilege != "public") {
            AuthManager.getInstance().checker.requestAuth()
        }
        return true
    }
}
