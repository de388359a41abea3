package com.bytedance.sdk.bridge.js.auth

import com.bytedance.sdk.bridge.auth.base.BaseAuthChecker

/**
 * The app's auth checker (one for the process): register sets it, getChecker gives it, null
 * until the app registers one.
 */
object AuthCheckerHolder {
    @Volatile
    var checker: BaseAuthChecker<String, AuthConfig>? = null
        private set

    fun register(checker: BaseAuthChecker<String, AuthConfig>) {
        this.checker = checker
    }
}
