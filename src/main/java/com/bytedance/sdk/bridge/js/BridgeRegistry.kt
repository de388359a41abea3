package com.bytedance.sdk.bridge.js

import com.bytedance.sdk.bridge.BridgeAuthenticator
import com.bytedance.sdk.bridge.BridgeManager
import com.bytedance.sdk.bridge.BridgeMethodInfo
import com.bytedance.sdk.bridge.js.auth.JSBridgeAuthenticator
import com.bytedance.sdk.bridge.js.auth.PrivilegeAuthFilter
import com.bytedance.sdk.bridge.js.settings.JsBridgeSettings
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Which pages may call which methods. Public methods, and every method while the config's auth is
 * off, are open; the others pass the settings' interceptors, then every added authenticator (the
 * privilege check when none is added) must grant the page's url.
 */
object BridgeRegistry {
    private val interceptors = CopyOnWriteArrayList<BridgeAuthenticator<String>>()

    @JvmStatic
    fun addInterceptor(authenticator: BridgeAuthenticator<String>) {
        interceptors.add(authenticator)
    }

    fun isAllowed(url: String?, method: BridgeMethodInfo): Boolean {
        if (method.privilege == "public" || !BridgeManager.config.isAuthEnabled) {
            return true
        }
        val checks = JsBridgeSettings.getInterceptors() +
            interceptors.ifEmpty { listOf(JSBridgeAuthenticator.inst().authenticate(PrivilegeAuthFilter.inst())) }
        return checks.all { it.auth(url ?: "", method) }
    }
}
