package com.bytedance.heycan.lynx.api

/**
 * Read-only environment state: debug and offline flags, a base URL and a user agent.
 */
interface LynxStatus {

    val isDebug: Boolean

    val isOffline: Boolean

    val baseUrl: String

    val userAgent: String

}
