package com.bytedance.sdk.bridge.js.auth

import com.bytedance.sdk.bridge.BridgeMethodInfo

/**
 * Grants a method to a page when the app's auth checker white-lists its url or the page's config
 * (loaded through "config") lists the method.
 */
class PrivilegeAuthFilter private constructor() {

    fun allows(url: String, method: BridgeMethodInfo): Boolean {
        if (method.privilege == "public") {
            return true
        }
        val checker = AuthManager.getInstance().checker
        return checker.isWhiteListed(url) || checker.hasPermission(url, method.name)
    }

    companion object {
        private val instance = PrivilegeAuthFilter()

        @JvmStatic
        fun inst() = instance
    }
}
